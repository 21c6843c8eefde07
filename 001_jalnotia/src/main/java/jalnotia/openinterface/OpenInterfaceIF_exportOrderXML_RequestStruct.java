/*
 * Holds the five request parameters of exportOrderXML as a mutable bean: three strings, an
 * OrderCriteria and a Long. The no-argument constructor lets the request serializer create an
 * empty instance and fill it one member at a time through the setters, while the full constructor
 * sets all five at once. Members that are never set stay null.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrderXML_RequestStruct {
    protected String String_1;
    protected String String_2;
    protected String String_3;
    protected OrderCriteria OrderCriteria_4;
    /**
     * Boxed Long, so a value that was not sent is null rather than zero.
     */
    protected Long Long_5;

    public OpenInterfaceIF_exportOrderXML_RequestStruct() {
    }

    public OpenInterfaceIF_exportOrderXML_RequestStruct(String string_1, String string_2, String string_3, OrderCriteria orderCriteria_4, Long long_5) {
        this.String_1 = string_1;
        this.String_2 = string_2;
        this.String_3 = string_3;
        this.OrderCriteria_4 = orderCriteria_4;
        this.Long_5 = long_5;
    }

    public String getString_1() {
        return this.String_1;
    }

    public void setString_1(String String_1) {
        this.String_1 = String_1;
    }

    public String getString_2() {
        return this.String_2;
    }

    public void setString_2(String String_2) {
        this.String_2 = String_2;
    }

    public String getString_3() {
        return this.String_3;
    }

    public void setString_3(String String_3) {
        this.String_3 = String_3;
    }

    public OrderCriteria getOrderCriteria_4() {
        return this.OrderCriteria_4;
    }

    public void setOrderCriteria_4(OrderCriteria OrderCriteria_4) {
        this.OrderCriteria_4 = OrderCriteria_4;
    }

    public Long getLong_5() {
        return this.Long_5;
    }

    public void setLong_5(Long Long_5) {
        this.Long_5 = Long_5;
    }
}
