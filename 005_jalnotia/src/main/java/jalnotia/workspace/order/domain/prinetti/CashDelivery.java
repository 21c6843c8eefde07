/*
 * A cash-on-delivery block: one optional checkbox plus three required text inputs whose defaults
 * are dollar-delimited tokens, read back by getters.
 */
package jalnotia.workspace.order.domain.prinetti;

public class CashDelivery extends TemplateData {

    public static final String ADDIT_SERVICE = "cash_delivery_code";
    public static final String CASH_AMOUNT = "cash_delivery_amount";
    public static final String CASH_ACCOUNT = "cash_delivery_account";
    public static final String CASH_REFERENCE = "cash_delivery_reference";

    public static final String NAME_OF_BLOCK = "cashDelivery";

    public CashDelivery() {
        // The checkbox starts empty and is not required, unlike the three text fields below.
        prinettiData.put(ADDIT_SERVICE, new PropertyInput(false, "", PropertyInput.Type.CHECK));
        // Defaults are tokens such as $order_total_no_currency$, not literal amounts;
        // getCashDeliveryAmount returns whatever text is stored, token or value.
        prinettiData.put(CASH_AMOUNT, new PropertyInput(true, "$order_total_no_currency$", PropertyInput.Type.TEXT));
        prinettiData.put(CASH_ACCOUNT, new PropertyInput(true, "$webshop_account_1$", PropertyInput.Type.TEXT));
        prinettiData.put(CASH_REFERENCE, new PropertyInput(true, "$order_reference_number$", PropertyInput.Type.TEXT));

    }
    /**
     * Returns the checkbox's stored text as given, with no conversion to a boolean.
     */
    public String getAddServiceCode(){
        return getPrinettiData().get(ADDIT_SERVICE).getValue();
    }
    public String getCashDeliveryAccount(){
        return getPrinettiData().get(CASH_ACCOUNT).getValue();
    }
    public String getCashDeliveryAmount(){
        return getPrinettiData().get(CASH_AMOUNT).getValue();
    }
    public String getCashDeliveryReference(){
        return getPrinettiData().get(CASH_REFERENCE).getValue();
    }
}
