/*
 * Builds the hidden-field POST form that sends a customer to the Nordea Solo due-date payment page
 * for one transaction. getPaymentForm reads the configured merchant settings from getParameters
 * and fills the Solo fields from the transaction. It derives the return, cancel and reject URLs
 * from returnURL, signs the map through parameterTool, and then copies every field into the form.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.ecs.html.Form;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;

public class NordeaDueDatePayment extends SoloPayment
{
  
  /**
   * Holds the same identifier that getPaymentId returns as a literal, so a change to one needs the
   * same change to the other.
   */
  public static final String paymentId = "nordeaduedate";
  
  public NordeaDueDatePayment()
  {
  }
  
  public NordeaDueDatePayment(VatCategory vatCategory)
  {
    super("Nordea Eräpäivämaksu", null, vatCategory);
  }
  
  public String getPaymentId()
  {
    return "nordeaduedate";
  }
  
  public String getDefaultName()
  {
    return "Nordean Eräpäivämaksu";
  }
  
  static SimpleDateFormat dueDateFormat = new SimpleDateFormat("dd.MM.yyyy");
  
  protected static final String[] PAYMENT_RETURN_MAC_PARAMETERS_FOR_DUE_DATE = new String[] {
      "SOLOPMT_RETURN_VERSION", "SOLOPMT_RETURN_STAMP", "SOLOPMT_RETURN_REF",
      "SOLOPMT_RETURN_PAID" };
  
  public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
  {
    Map<String, String> parameters = getParameters();
    DecimalFormat df = this.getDecimalFormat("0.00", ',');
    
    String separator = "";
    
    // Picks how to append the result query: "/ret" gets "?", "/ret?id=5" gets "&", and a URL
    // already ending in "?" or "&" gets nothing, so the return URL becomes "/ret?id=5&result=0".
    if (!(returnURL.endsWith("?") || returnURL.endsWith("&")))
    {
      separator = returnURL.indexOf('?') == -1 ? "?" : "&";
    }
    
    int dueDays = 0;
    
    try
    {
      // A missing or non-numeric SOLOPMT_DATE makes parseInt throw NumberFormatException, and the
      // catch leaves zero days for calculateDueDate.
      dueDays = Integer.parseInt(parameters.get("SOLOPMT_DATE"));
    } catch (NumberFormatException nfe)
    {
      dueDays = 0;
    }
    
    HashMap<String, String> formParams = new HashMap<String, String>();
    formParams.put("SOLOPMT_VERSION", "0003");
    formParams.put("SOLOPMT_STAMP", getStamp(transaction));
    formParams.put("SOLOPMT_RCV_ID", parameters.get("SOLOPMT_RCV_ID"));
    formParams.put("SOLOPMT_RCV_ACCOUNT", parameters.get("SOLOPMT_RCV_ACCOUNT"));
    formParams.put("SOLOPMT_RCV_NAME", parameters.get("SOLOPMT_RCV_NAME"));
    formParams.put("SOLOPMT_LANGUAGE", parameters.get("SOLOPMT_LANGUAGE"));
    formParams.put("SOLOPMT_AMOUNT", df.format(transaction.getTotalCost()));
    formParams.put("SOLOPMT_REF", transaction.getReference());
    formParams.put("SOLOPMT_DATE", calculateDueDate(transaction, dueDateFormat, dueDays));
    // result codes: 0 = ok, 2 = cancelled, 1 = rejected
    formParams.put("SOLOPMT_RETURN", returnURL + separator + "result=" + 0);
    formParams.put("SOLOPMT_CANCEL", returnURL + separator + "result=" + 2);
    formParams.put("SOLOPMT_REJECT", returnURL + separator + "result=" + 1);
    formParams.put("SOLOPMT_CONFIRM", "YES");
    formParams.put("SOLOPMT_CUR", transaction.getCurrencyCode());

    // The hash is taken once the fields above are in the map; SOLOPMT_MAC and SOLOPMT_KEYVERS are
    // put only afterwards, so their values are absent when it is computed.
    formParams.put("SOLOPMT_MAC", parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
    formParams.put("SOLOPMT_KEYVERS", parameters.get("SOLOPMT_KEYVERS"));
    
    Form form = new Form(providerUrl("https://solo3.nordea.fi/cgi-bin/SOLOPM01"), "POST", "application/x-www-form-urlencoded")
        .setAcceptCharset("UTF-8")
        .setName("paymentform").setTarget("_top");
    
    parameterTool.addHiddenFields(formParams, form);
    
    return form;
    
  }
  
}
