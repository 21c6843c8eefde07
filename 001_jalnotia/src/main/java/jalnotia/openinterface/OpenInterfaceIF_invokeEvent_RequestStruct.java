/*
 * Holds the three positional arguments of an invokeEvent request: login info, a string and an
 * arbitrary object. The no-argument constructor lets a deserializer create the struct empty and
 * fill it through the setters, while the other constructor sets all three at once.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_invokeEvent_RequestStruct {
    protected LoginInfo LoginInfo_1;
    protected String String_2;
    protected Object Object_3;

    public OpenInterfaceIF_invokeEvent_RequestStruct(){
    }

    public OpenInterfaceIF_invokeEvent_RequestStruct(LoginInfo LoginInfo_1,String String_2,Object Object_3){
        this.LoginInfo_1 = LoginInfo_1;
        this.String_2 = String_2;
        this.Object_3 = Object_3;
    }

    public LoginInfo getLoginInfo_1(){
        return LoginInfo_1;
    }

    public void setLoginInfo_1(LoginInfo LoginInfo_1){
        this.LoginInfo_1 = LoginInfo_1;
    }

    public String getString_2(){
        return String_2;
    }

    public void setString_2(String String_2){
        this.String_2 = String_2;
    }

    public Object getObject_3(){
        return Object_3;
    }

    public void setObject_3(Object Object_3){
        this.Object_3 = Object_3;
    }
}
