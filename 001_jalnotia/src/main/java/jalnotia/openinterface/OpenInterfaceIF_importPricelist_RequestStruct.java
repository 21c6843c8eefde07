/*
 * Holds the three importPricelist request parameters: a LoginInfo, a String and an int. The
 * request serializer fills it through the no-argument constructor and setters, or through the
 * builder when a member arrives by reference.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importPricelist_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected String String_2;
    /**
     * Defaults to 0 when not set, for example when the request omits the int_3 element.
     */
    protected int int_3;
    
    public OpenInterfaceIF_importPricelist_RequestStruct(){
    }
    
    public OpenInterfaceIF_importPricelist_RequestStruct(
        jalnotia.openinterface.LoginInfo LoginInfo_1,
        java.lang.String String_2,
        int int_3){
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.int_3 = int_3;
    }
    
    public jalnotia.openinterface.LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }
    
    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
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
}
