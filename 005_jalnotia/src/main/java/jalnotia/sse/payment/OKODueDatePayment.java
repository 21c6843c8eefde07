/*
 * Builds the HTML POST form that sends an OKO due-date payment for a transaction. It reads the
 * inherited configuration parameters and the transaction's reference, amount, currency and stamp.
 * It turns the configured ERAPVM day count into a due date and adds every value to the form as a
 * hidden field.
 */
package jalnotia.sse.payment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.ecs.html.Form;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * OKODueDatePayment handles OKO payments where the payment is requested after the
 * transaction time.
 *
 */
public class OKODueDatePayment extends OsuuspankkiPayment {
    
    public static final String paymentId = "okoduedate";

	public String getPaymentId() {
		return paymentId;
	}
	
	public OKODueDatePayment() {
	}

    
    public OKODueDatePayment(VatCategory vatCategory) {
        super("OKO Eräpäivämaksu", null, vatCategory);
    }

    
    public String getDefaultName() {
        return "OKO Eräpäivämaksu";
    }

    static SimpleDateFormat dueDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public Form getPaymentForm(PaymentTransaction transaction) 
    throws PaymentException {
        Map<String, String> parameters = getParameters();
        // A returnURL with no '?' gets '?', one that already has a query gets '&', and one already
        // ending in '?' or '&' gets nothing.
        String separator = ""; // to separate the parameters if the returnURL doesn't end with ? or &
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }

        // Integer.parseInt throws NumberFormatException on a null or non-numeric ERAPVM, so a
        // missing setting falls back to 0 due days.
        int dueDays = 0;
        try {
            dueDays = Integer.parseInt(parameters.get("ERAPVM"));
        }
        catch (NumberFormatException nfe) {
            dueDays = 0;
        }
        
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("action_id", "701");
        formParams.put("VERSIO", "1");
        formParams.put("VIITE", transaction.getReference());
        formParams.put("SUMMA", sumFormatter.format(transaction.getTotalCost()));
        formParams.put("TARKISTE-VERSIO", "1");
        // The return link carries result=0 and the cancel link result=2, so the callback can tell
        // the two apart.
        formParams.put("PALUU-LINKKI", returnURL + separator + "result=" + 0);
       	formParams.put("PERUUTUS-LINKKI", returnURL + separator + "result=" + 2);
        formParams.put("VAHVISTUS", "K");
        formParams.put("MAKSUTUNNUS", getStamp(transaction));
        formParams.put("MYYJA", parameters.get("MYYJA"));
        formParams.put("VALUUTTALAJI", transaction.getCurrencyCode());
        formParams.put("VIEST1", "");
        formParams.put("VIEST2", "");
        // The checksum is computed before ERAPVM is put into the map.
        formParams.put("TARKISTE", parameterTool.getMD5Hash(formParams, PAYMENT_FORM_HASH_PARAMETERS));   	
        formParams.put("ERAPVM", calculateDueDate(transaction, dueDateFormat, dueDays));

        Form form =  new Form(providerUrl("https://kultaraha.op.fi/cgi-bin/krcgi"), "POST",
		    								"application/x-www-form-urlencoded").
		    								setAcceptCharset("UTF-8").
		    								setName("paymentform").
		    								setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);
		return form;
    }
}
