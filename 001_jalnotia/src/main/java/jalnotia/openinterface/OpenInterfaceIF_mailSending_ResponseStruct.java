/*
 * Holds the String that mailSending returns in a single result member, read and written through
 * getResult and setResult. The no-argument constructor leaves it null.
 */
package jalnotia.openinterface;

/**
 * Response wrapper holding the value returned by mailSending.
 */
public class OpenInterfaceIF_mailSending_ResponseStruct {
    protected String result;

    public OpenInterfaceIF_mailSending_ResponseStruct() {
    }

    public OpenInterfaceIF_mailSending_ResponseStruct(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
