/*
 * Carries the String that openHQLIterator returns, which is the id later passed to iterate and
 * closeIterator. The no-argument constructor leaves it null.
 */
package jalnotia.openinterface;

/**
 * Response wrapper holding the value returned by openHQLIterator.
 */
public class OpenInterfaceIF_openHQLIterator_ResponseStruct {
    protected String result;

    public OpenInterfaceIF_openHQLIterator_ResponseStruct() {
    }

    public OpenInterfaceIF_openHQLIterator_ResponseStruct(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
