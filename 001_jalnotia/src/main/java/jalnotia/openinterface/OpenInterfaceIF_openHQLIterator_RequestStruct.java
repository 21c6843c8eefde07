/*
 * Holds the parameters of an openHQLIterator request, namely login info, a string and a long, with
 * getters and setters for each one. The no-argument constructor leaves the references null and the
 * long at 0, so callers set the members afterwards. The three-argument constructor sets all of
 * them at once.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_openHQLIterator_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected String String_2;
    /**
     * A primitive, so it can never be null; when not set it stays 0.
     */
    protected long long_3;

    public OpenInterfaceIF_openHQLIterator_RequestStruct() {
    }

    public OpenInterfaceIF_openHQLIterator_RequestStruct(LoginInfo LoginInfo_1, String String_2, long long_3) {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.long_3 = long_3;
    }

    public LoginInfo getLoginInfo_1() {
        return LoginInfo_1;
    }

    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }

    public String getString_2() {
        return String_2;
    }

    public void setString_2(String String_2) {
        this.String_2 = String_2;
    }

    public long getLong_3() {
        return long_3;
    }

    public void setLong_3(long long_3) {
        this.long_3 = long_3;
    }
}
