/*
 * Plain holder for the six request parameters of the import products call. The no-argument
 * constructor serves the deserializer and the full constructor serves callers. The request
 * serializer fills it through the setters and reads it back through the getters in the same order.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importProducts_RequestStruct {
    protected jalnotia.openinterface.LoginInfo LoginInfo_1;
    protected java.lang.String String_2;
    /**
     * When int_3, boolean_5 or boolean_6 is absent from the XML, these primitive fields stay at 0
     * or false, since they cannot hold null.
     */
    protected int int_3;
    protected java.lang.String[] arrayOfString_4;
    protected boolean boolean_5;
    protected boolean boolean_6;
    
    public OpenInterfaceIF_importProducts_RequestStruct() {
    }
    
    /**
     * Arguments are stored as given. The array is kept by reference, so later changes a caller
     * makes to it show through getArrayOfString_4.
     */
    public OpenInterfaceIF_importProducts_RequestStruct(jalnotia.openinterface.LoginInfo LoginInfo_1, java.lang.String String_2, int int_3, java.lang.String[] arrayOfString_4, boolean boolean_5, boolean boolean_6) {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.int_3 = int_3;
        this.arrayOfString_4 = arrayOfString_4;
        this.boolean_5 = boolean_5;
        this.boolean_6 = boolean_6;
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
    
    public java.lang.String[] getArrayOfString_4() {
        return arrayOfString_4;
    }
    
    public void setArrayOfString_4(java.lang.String[] arrayOfString_4) {
        this.arrayOfString_4 = arrayOfString_4;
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
