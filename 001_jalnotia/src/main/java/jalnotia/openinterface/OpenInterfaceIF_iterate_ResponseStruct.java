/*
 * Holds the single ExportResult returned by the iterate operation; it is filled either through the
 * one-argument constructor or through the no-argument constructor followed by setResult.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_iterate_ResponseStruct {
    protected jalnotia.openinterface.ExportResult result;

    public OpenInterfaceIF_iterate_ResponseStruct() {
    }

    public OpenInterfaceIF_iterate_ResponseStruct(
        jalnotia.openinterface.ExportResult result)
    {
        this.result = result;
    }

    public jalnotia.openinterface.ExportResult getResult() {
        return result;
    }

    public void setResult(jalnotia.openinterface.ExportResult result) {
        this.result = result;
    }
}
