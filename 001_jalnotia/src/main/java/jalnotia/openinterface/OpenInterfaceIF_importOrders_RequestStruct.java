/*
 * Holds the six inputs of an importOrders request, a LoginInfo, a String, an int and three
 * booleans, in a mutable bean whose fields are read and written through paired getters and
 * setters. The SOAP serializer fills it with the no-argument constructor and the setters when it
 * reads a request, and reads it back through the getters when it writes one.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importOrders_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected java.lang.String String_2;
    protected int int_3;
    protected boolean boolean_4;
    protected boolean boolean_5;
    protected boolean boolean_6;
    
    /**
     * Leaves every field at its Java default (null, 0, false), which is what a deserialized
     * request keeps for any element that is absent.
     */
    public OpenInterfaceIF_importOrders_RequestStruct() {
    }
    
    public OpenInterfaceIF_importOrders_RequestStruct(
        LoginInfo LoginInfo_1,
        java.lang.String String_2,
        int int_3,
        boolean boolean_4,
        boolean boolean_5,
        boolean boolean_6) {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.int_3 = int_3;
        this.boolean_4 = boolean_4;
        this.boolean_5 = boolean_5;
        this.boolean_6 = boolean_6;
    }
    
    public LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }
    
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    public java.lang.String getString_2() {
        return String_2;
    }
    
    public void setString_2(java.lang.String String_2) {
        this.String_2 = String_2;
    }
    
    public int getInt_3() {
        return int_3;
    }
    
    public void setInt_3(int int_3) {
        this.int_3 = int_3;
    }
    
    public boolean isBoolean_4() {
        return boolean_4;
    }
    
    public void setBoolean_4(boolean boolean_4) {
        this.boolean_4 = boolean_4;
    }
    
    public boolean isBoolean_5() {
        return boolean_5;
    }
    
    public void setBoolean_5(boolean boolean_5) {
        this.boolean_5 = boolean_5;
    }
    
    public boolean isBoolean_6() {
        return boolean_6;
    }
    
    public void setBoolean_6(boolean boolean_6) {
        this.boolean_6 = boolean_6;
    }
}
