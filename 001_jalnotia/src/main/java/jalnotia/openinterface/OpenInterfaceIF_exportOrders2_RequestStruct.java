/*
 * Holds the three exportOrders2 request parameters, login data, order criteria and a string, as
 * plain properties. The no-argument constructor lets the SOAP deserializer create an empty object
 * and fill it through the setters. The three-argument constructor sets all three at once.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrders2_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected OrderCriteria OrderCriteria_2;
    protected String String_3;
    
    public OpenInterfaceIF_exportOrders2_RequestStruct() {
    }
    
    public OpenInterfaceIF_exportOrders2_RequestStruct(LoginInfo LoginInfo_1, OrderCriteria OrderCriteria_2, String String_3) {
        this.LoginInfo_1 = LoginInfo_1;
        this.OrderCriteria_2 = OrderCriteria_2;
        this.String_3 = String_3;
    }
    
    public LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }
    
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    public OrderCriteria getOrderCriteria_2() {
        return OrderCriteria_2;
    }
    
    public void setOrderCriteria_2(OrderCriteria OrderCriteria_2) {
        this.OrderCriteria_2 = OrderCriteria_2;
    }
    
    public String getString_3() {
        return String_3;
    }
    
    public void setString_3(String String_3) {
        this.String_3 = String_3;
    }
}
