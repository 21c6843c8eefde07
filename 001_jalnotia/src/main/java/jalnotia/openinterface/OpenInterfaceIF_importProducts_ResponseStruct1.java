/*
 * Has the same single ImportResult holder shape as the other response struct but is a separate
 * type. The builder below fills this one.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importProducts_ResponseStruct1 {
    protected jalnotia.openinterface.ImportResult result;
    
    public OpenInterfaceIF_importProducts_ResponseStruct1() {
    }
    
    public OpenInterfaceIF_importProducts_ResponseStruct1(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
    
    public jalnotia.openinterface.ImportResult getResult() {
        return result;
    }
    
    public void setResult(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
}
