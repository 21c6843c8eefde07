/*
 * Wraps the single ExportResult returned by exportOrderXML; the no-argument constructor and
 * setResult let a deserializer fill it after creating it.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportOrderXML_ResponseStruct {
    protected ExportResult result;

    public OpenInterfaceIF_exportOrderXML_ResponseStruct() {
    }

    public OpenInterfaceIF_exportOrderXML_ResponseStruct(ExportResult result) {
        this.result = result;
    }

    public ExportResult getResult() {
        return this.result;
    }

    public void setResult(ExportResult result) {
        this.result = result;
    }
}
