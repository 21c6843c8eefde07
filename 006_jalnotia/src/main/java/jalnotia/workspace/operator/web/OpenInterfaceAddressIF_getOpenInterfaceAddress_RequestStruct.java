/*
 * Holds the single string argument of a getOpenInterfaceAddress call; the builder fills it through
 * setString_1, and the tie reads it with getString_1.
 */
package jalnotia.workspace.operator.web;

public class OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct {
    protected String String_1;
    
    public OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct() {}
    public OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct(String string1) {
        String_1 = string1;
    }
    public String getString_1() {
        return String_1;
    }
    public void setString_1(String string1) {
        this.String_1 = string1;
    }
}
