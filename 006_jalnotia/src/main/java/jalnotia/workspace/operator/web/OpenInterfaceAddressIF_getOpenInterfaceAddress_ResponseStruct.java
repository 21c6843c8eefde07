package jalnotia.workspace.operator.web;

/**
 * Wraps the address getOpenInterfaceAddress returns. The Tie sets it through setResult.
 */
public class OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct {
    protected String result;

    public OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct() {}
    public OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct(String result) {
        this.result = result;
    }
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
}
