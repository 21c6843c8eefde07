/*
 * Holds the importPricelist response, a single ImportResult, set through the constructor or
 * through setResult.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importPricelist_ResponseStruct {
    protected ImportResult result;
    
    public OpenInterfaceIF_importPricelist_ResponseStruct(){
    }
    
    public OpenInterfaceIF_importPricelist_ResponseStruct(
        jalnotia.openinterface.ImportResult result){
        this.result = result;
    }
    
    public jalnotia.openinterface.ImportResult getResult() {
        return result;
    }
    
    public void setResult(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
}
