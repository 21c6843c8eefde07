/*
 * Provides a generic offline payment whose id is supplied by the caller. It builds no form and
 * reads no reference number or stamp, and every call to readPaymentResult reports ORDER_PENDING.
 */
package jalnotia.sse.payment;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Custom payment, can be used for WAP payments
 *
 */
public class CustomPayment extends Payment {

    public static final String type = "CUSTOM";

    private String paymentId;

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	protected CustomPayment(){}

	/**
	 * The id is passed to the superclass as both names and is kept as the payment id. The
	 * parameter map is replaced with one holding only WAP_PAYMENT_IN_USE set to "0".
	 */
	public CustomPayment(String id, VatCategory vatCategory){
		super(id,id,vatCategory);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("WAP_PAYMENT_IN_USE",String.valueOf(0));
		super.setParameters(param);
		paymentId = id;
	}

	public String getPaymentId(){
		return paymentId;
	}
	
	/**
	 * Stores any value, including null, without validation.
	 */
	public void setPaymentId(String paymentId){
		this.paymentId = paymentId;
	}

	public String getButton(){
		return null;
	}

	public String getDefaultName(){
		return "Custom";
	}

	public String getType(){
		return type;
	}

	public String readReferenceNumber(HttpServletRequest req){
		return null;
	}

	public String readStamp(HttpServletRequest req){
		return null;
	}

	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException{
		return null;
	}
	
	/**
	 * Ignores the request and response and always returns ORDER_PENDING.
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

		return ORDER_PENDING;
	}

	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		return null;	
	}	

	public TD getAdditionalLogos(){
		return null;
	}
    
	public Long getTransactionId(HttpServletRequest req){
        return null;
    }
	
	/**
	 * Returns null, not an empty array.
	 */
	public Currency[] getSupportedCurrencies(){
	    return null;
	}

    public boolean isOnlinePayment(){
        return false;
    }

    public String getContentTypeEncoding(){
        return "UTF-8";
    }

    public String[] getSupportedLanguages(){
        return null;
    }

    public String convertLanguageFromPGtoBank(String lang){
        return null;
    }

    public String getDefaultLanguage(){
        return null;
    }
}
