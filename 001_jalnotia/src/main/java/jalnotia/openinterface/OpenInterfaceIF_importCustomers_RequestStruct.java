package jalnotia.openinterface;

/**
 * Parameters of importCustomers, named by type and position in the call.
 */
public class OpenInterfaceIF_importCustomers_RequestStruct {
    protected jalnotia.openinterface.LoginInfo LoginInfo_1;
    protected java.lang.String String_2;
    /**
     * int_3 and boolean_4 default to 0 and false when the no-argument constructor is used, for
     * example while deserializing.
     */
    protected int int_3;
    protected boolean boolean_4;

    public OpenInterfaceIF_importCustomers_RequestStruct() {
    }

    /**
     * Stores the arguments as given with no checks, so LoginInfo_1 and String_2 may be null.
     */
    public OpenInterfaceIF_importCustomers_RequestStruct(
           jalnotia.openinterface.LoginInfo LoginInfo_1,
           java.lang.String String_2,
           int int_3,
           boolean boolean_4) {
           this.LoginInfo_1 = LoginInfo_1;
           this.String_2 = String_2;
           this.int_3 = int_3;
           this.boolean_4 = boolean_4;
    }


    /**
     * Gets the LoginInfo_1 value for this request struct.
     * 
     * @return LoginInfo_1
     */
    public jalnotia.openinterface.LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }


    /**
     * Sets the LoginInfo_1 value for this request struct.
     * 
     * @param LoginInfo_1
     */
    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }


    /**
     * Gets the String_2 value for this request struct.
     * 
     * @return String_2
     */
    public java.lang.String getString_2() {
        return String_2;
    }


    /**
     * Sets the String_2 value for this request struct.
     * 
     * @param String_2
     */
    public void setString_2(java.lang.String String_2) {
        this.String_2 = String_2;
    }


    /**
     * Gets the int_3 value for this request struct.
     * 
     * @return int_3
     */
    public int getInt_3() {
        return int_3;
    }


    /**
     * Sets the int_3 value for this request struct.
     * 
     * @param int_3
     */
    public void setInt_3(int int_3) {
        this.int_3 = int_3;
    }


    /**
     * Gets the boolean_4 value for this request struct.
     * 
     * @return boolean_4
     */
    public boolean isBoolean_4() {
        return boolean_4;
    }


    /**
     * Sets the boolean_4 value for this request struct.
     * 
     * @param boolean_4
     */
    public void setBoolean_4(boolean boolean_4) {
        this.boolean_4 = boolean_4;
    }

}
