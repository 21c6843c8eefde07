/*
 * Holds one ExportResult for an exportOrders response in a mutable field, set by the constructor
 * or setResult and read with getResult.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrders_ResponseStruct1 {
    protected ExportResult result;

    public OpenInterfaceIF_exportOrders_ResponseStruct1() {
    }

    public OpenInterfaceIF_exportOrders_ResponseStruct1(ExportResult _result) {
        this.result = _result;
    }

    public ExportResult getResult() {
        return result;
    }

    public void setResult(ExportResult _result) {
        this.result = _result;
    }
}
