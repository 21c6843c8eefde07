/*
 * Holds the double that getVersion returns in a single result member. The no-argument constructor
 * leaves it at 0.0.
 */
package jalnotia.openinterface;

/**
 * Response wrapper holding the value returned by getVersion.
 */
public class OpenInterfaceIF_getVersion_ResponseStruct {
    protected double result;

    public OpenInterfaceIF_getVersion_ResponseStruct() {
    }

    public OpenInterfaceIF_getVersion_ResponseStruct(double result) {
        this.result = result;
    }

    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }
}
