/*
 * Holds the four arguments of an exportOrders request (a LoginInfo, an OrderCriteria, a Long and a
 * String) as plain mutable fields. It has a no-argument constructor and getter/setter pairs, so
 * the SOAP serializer can fill it one field at a time through the setters and read it back through
 * the getters.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrders_RequestStruct {
    /**
     * All four fields start null, and the serializer leaves a field null when its element is
     * absent from the XML.
     */
    protected LoginInfo LoginInfo_1;
    protected OrderCriteria OrderCriteria_2;
    protected Long Long_3;
    protected String String_4;

    public OpenInterfaceIF_exportOrders_RequestStruct() {
    }

    public OpenInterfaceIF_exportOrders_RequestStruct(LoginInfo _LoginInfo_1, OrderCriteria _OrderCriteria_2, Long _Long_3, String _String_4) {
        this.LoginInfo_1 = _LoginInfo_1;
        this.OrderCriteria_2 = _OrderCriteria_2;
        this.Long_3 = _Long_3;
        this.String_4 = _String_4;
    }

    public LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }

    public void setLoginInfo_1(LoginInfo _LoginInfo_1) {
        this.LoginInfo_1 = _LoginInfo_1;
    }

    public OrderCriteria getOrderCriteria_2() {
        return OrderCriteria_2;
    }

    public void setOrderCriteria_2(OrderCriteria _OrderCriteria_2) {
        this.OrderCriteria_2 = _OrderCriteria_2;
    }

    public Long getLong_3() {
        return Long_3;
    }

    public void setLong_3(Long _Long_3) {
        this.Long_3 = _Long_3;
    }

    public String getString_4() {
        return String_4;
    }

    public void setString_4(String _String_4) {
        this.String_4 = _String_4;
    }
}
