/*
 * Holds the ImportResult of the import products call, with a no-argument constructor for
 * deserialization and one that sets the result directly.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importProducts_ResponseStruct {
    protected jalnotia.openinterface.ImportResult result;
    
    public OpenInterfaceIF_importProducts_ResponseStruct() {
    }
    
    public OpenInterfaceIF_importProducts_ResponseStruct(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
    
    public jalnotia.openinterface.ImportResult getResult() {
        return result;
    }
    
    public void setResult(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
}
