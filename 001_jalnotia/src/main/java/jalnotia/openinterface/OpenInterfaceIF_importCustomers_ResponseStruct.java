/*
 * Carries the single ImportResult returned by importCustomers; the no-argument constructor leaves
 * result null, and the response serializer fills it in while reading.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importCustomers_ResponseStruct {
    
    protected jalnotia.openinterface.ImportResult result;
    
    public OpenInterfaceIF_importCustomers_ResponseStruct() {
    }
    
    public OpenInterfaceIF_importCustomers_ResponseStruct(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
    
    public jalnotia.openinterface.ImportResult getResult() {
        return result;
    }
    
    public void setResult(jalnotia.openinterface.ImportResult value) {
        this.result = value;
    }
}
