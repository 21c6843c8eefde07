/*
 * Wraps the single ImportResult returned by importOrders in a bean that the response serializer
 * fills through setResult and reads through getResult.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importOrders_ResponseStruct {
    
    protected ImportResult result;
    
    public OpenInterfaceIF_importOrders_ResponseStruct() {
    }
    
    public OpenInterfaceIF_importOrders_ResponseStruct(ImportResult result) {
        this.result = result;
    }
    
    public ImportResult getResult() {
        return result;
    }
    
    public void setResult(ImportResult result) {
        this.result = result;
    }
}
