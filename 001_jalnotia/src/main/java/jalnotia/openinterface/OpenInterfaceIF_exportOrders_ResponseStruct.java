/*
 * Holds the single ExportResult of an exportOrders response, supplied through the constructor or
 * setResult and read back with getResult.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrders_ResponseStruct {
    protected ExportResult result;

    public OpenInterfaceIF_exportOrders_ResponseStruct() {
    }

    public OpenInterfaceIF_exportOrders_ResponseStruct(ExportResult _result) {
        this.result = _result;
    }

    public ExportResult getResult() {
        return result;
    }

    public void setResult(ExportResult _result) {
        this.result = _result;
    }
}
