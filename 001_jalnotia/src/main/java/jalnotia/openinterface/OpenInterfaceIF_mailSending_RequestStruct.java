/*
 * Carries the five arguments of the mailSending request, a LoginInfo followed by four strings, as
 * plain fields with a getter and a setter each. The fields are set either through the
 * five-argument constructor or one by one after the no-argument constructor. Nothing is validated,
 * so any of them may be null.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_mailSending_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected String String_2;
    protected String String_3;
    protected String String_4;
    protected String String_5;

    public OpenInterfaceIF_mailSending_RequestStruct() {
    }

    /**
     * Assigns each argument to the field of the same name, with no checks.
     */
    public OpenInterfaceIF_mailSending_RequestStruct(
        LoginInfo LoginInfo_1,
        String String_2,
        String String_3,
        String String_4,
        String String_5)
    {
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.String_3 = String_3;
        this.String_4 = String_4;
        this.String_5 = String_5;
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

    public String getString_3() {
        return String_3;
    }

    public void setString_3(String String_3) {
        this.String_3 = String_3;
    }

    public String getString_4() {
        return String_4;
    }

    public void setString_4(String String_4) {
        this.String_4 = String_4;
    }

    public String getString_5() {
        return String_5;
    }

    public void setString_5(String String_5) {
        this.String_5 = String_5;
    }
}
