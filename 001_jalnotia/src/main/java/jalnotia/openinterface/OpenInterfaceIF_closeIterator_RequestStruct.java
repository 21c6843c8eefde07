/*
 * Carries the two arguments of a closeIterator call, a LoginInfo and a string, as a mutable bean
 * that the SOAP serializer and builder fill and read through its getters and setters.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_closeIterator_RequestStruct {
    protected jalnotia.openinterface.LoginInfo LoginInfo_1;
    protected java.lang.String String_2;

    public OpenInterfaceIF_closeIterator_RequestStruct() {
    }

    /**
     * Stores both references as given; either may be null.
     */
    public OpenInterfaceIF_closeIterator_RequestStruct(jalnotia.openinterface.LoginInfo LoginInfo_1, java.lang.String String_2) {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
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

}
