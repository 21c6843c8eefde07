/*
 * Holds the seven parameters of an importProducts2 request as fields with a getter and setter
 * each; they are filled either by the full constructor or one member at a time through the setters
 * as the request serializer reads them.
 */
package jalnotia.openinterface;

/**
 * OpenInterfaceIF_importProducts2_RequestStruct is a struct class. See OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder
 * and OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer
 */
public class OpenInterfaceIF_importProducts2_RequestStruct  {
    /**
     * Leaves LoginInfo_1, String_2 and the array null, int_3 zero and every boolean false. The
     * serializer starts from this state, so a member missing from the incoming XML keeps these
     * defaults.
     */
    public OpenInterfaceIF_importProducts2_RequestStruct() {}

    /**
     * Each argument is stored in its matching field; the array is kept by reference, not copied.
     */
    public OpenInterfaceIF_importProducts2_RequestStruct(jalnotia.openinterface.LoginInfo LoginInfo_1, java.lang.String String_2, int int_3, boolean boolean_4, boolean boolean_5, java.lang.String[] ArrayOfString_6, boolean boolean_7) {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.int_3 = int_3;
        this.boolean_4 = boolean_4;
        this.boolean_5 = boolean_5;
        this.arrayOfString_6 = ArrayOfString_6;
        this.boolean_7 = boolean_7;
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

    /**
     * Returns the stored array itself, so changes to its elements also change this object.
     */
    public java.lang.String[] getArrayOfString_6() {
        return arrayOfString_6;
    }
    public void setArrayOfString_6(java.lang.String[] ArrayOfString_6) {
        this.arrayOfString_6 = ArrayOfString_6;
    }

    public boolean isBoolean_7() {
        return boolean_7;
    }
    public void setBoolean_7(boolean boolean_7) {
        this.boolean_7 = boolean_7;
    }

    /**
     * Protected, so subclasses and classes in this package can reach these fields without the
     * accessors.
     */
    protected jalnotia.openinterface.LoginInfo LoginInfo_1;
    protected java.lang.String String_2;
    protected int int_3;
    protected boolean boolean_4;
    protected boolean boolean_5;
    protected java.lang.String[] arrayOfString_6;
    protected boolean boolean_7;
}
