/*
 * Command pairing the inherited Google order number with a merchant order number held as a plain
 * bean property.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class AddMerchantOrderNumber extends Command {

    private String merchantOrderNumber;
        
    public String getMerchantOrderNumber() {
        return merchantOrderNumber;
    }

    public void setMerchantOrderNumber(String merchantOrderNumber) {
        this.merchantOrderNumber = merchantOrderNumber;
    }

}
