/*
 * Carries the single ExportResult that exportCustomers returns, set either through the constructor
 * or by the response serializer and builder.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportCustomers_ResponseStruct {
    protected ExportResult result;
    
    public OpenInterfaceIF_exportCustomers_ResponseStruct() {
    }
    
    public OpenInterfaceIF_exportCustomers_ResponseStruct(ExportResult result) {
	this.result = result;
    }
    
    public ExportResult getResult() {
	return result;
    }
    
    public void setResult(ExportResult result) {
	this.result = result;
    }
}
