/*
 * Form for the payment registered as 'clickandbuy'. reset loads the URL, order description text,
 * secret word, TMI password and two numeric ids from the payment object, and populate overwrites
 * them from request parameters. validate reports each missing value and any forbidden character in
 * the description. ModifyClickandBuyPaymentAction copies the getters back onto the payment.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.payment.ClickAndBuyPayment;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PaymentClickAndBuyForm extends Form {
	/**
	 * Request parameter names that populate reads; they are also the field keys for validation
	 * errors.
	 */
	private static final String PARAM_URL = "url";
	private static final String PARAM_DESC_TEXT = "order_desc_text";
	private static final String PARAM_SECRET_WORD = "secret_word";
	private static final String PARAM_TMI_PASSWORD = "TMI_password";
	private static final String PARAM_SELLER_ID = "seller_ID";
	private static final String PARAM_SLAVE_MERCHANT_ID = "slave_merchant_ID";
	
	private String url;
	private String decs_text;
	private String secret_word;
	private String TMI_password;
	private Long seller_ID;
	private Long slave_merchant_ID;
	
	
	
	
	/**
	 * Returns the url.
	 * @return String
	 */
	public String getURL() {
		return url;
	}
	
	public String getDescText(){
		return decs_text;
	}
	
	public String getSecretWord(){
		return secret_word;
	}
	
	public String getTMIPassword(){
		return TMI_password;
	}
	
	public Long getSellerID(){
		return seller_ID;
	}
	
	public Long getSlaveMerchantID(){
		return slave_merchant_ID;
	}

	/**
	 * Sets the url.
	 * @param path The url to set
	 */
	private void setURL(String path) {
		this.url = path;
	}
	
	private void setDescText(String text) {
		this.decs_text = text;
	}
	
	private void setSecretWord(String word) {
		this.secret_word = word;
	}
	
	private void setTMI_password(String password) {
		this.TMI_password = password;
	}
	
	private void setSellerID(Long id) {
		this.seller_ID = id;
	}
	private void setSlaveMerchantID(Long id) {
		this.slave_merchant_ID = id;
	}
	
	public void populate(HttpServletRequest request) {
		// String fields take the parameter as it is, so an absent parameter sets the field to
		// null. The ids below instead keep their old value when absent.
		setURL(request.getParameter(PARAM_URL));
		setDescText(request.getParameter(PARAM_DESC_TEXT));
		setSecretWord(request.getParameter(PARAM_SECRET_WORD));
		setTMI_password(request.getParameter(PARAM_TMI_PASSWORD));
		// An absent id parameter keeps the value from reset. A non-numeric value such as '12a', or
		// one beyond the long range, becomes null and is later reported as required.
		if (request.getParameter(PARAM_SELLER_ID)!=null){
			try{
				setSellerID(Long.parseLong(request.getParameter(PARAM_SELLER_ID)));
			}catch(NumberFormatException nfe){
				setSellerID(null);
			}
		}
		if (request.getParameter(PARAM_SLAVE_MERCHANT_ID)!=null){
			try{
				setSlaveMerchantID(Long.parseLong(request.getParameter(PARAM_SLAVE_MERCHANT_ID)));
			}catch(NumberFormatException nfe){
				setSlaveMerchantID(null);
			}
		}
		
	}

	public void reset(HttpServletRequest request) {
		PaymentManager purchaseManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		ClickAndBuyPayment clickandbuy = (ClickAndBuyPayment) purchaseManager.getPayment("clickandbuy");
		setURL(clickandbuy.getURL());
		setDescText(clickandbuy.getOrderDescText());
		setSecretWord(clickandbuy.getSecretWord());
		setTMI_password(clickandbuy.getTMIPassword());
		setSellerID(clickandbuy.getSellerID());
		setSlaveMerchantID(clickandbuy.getSlaveMerchantID());
	}

	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		
		// The string fields are checked only for null, so an empty submitted value '' passes.
		if (getURL() == null) 
			errors.rejectValue(PARAM_URL,  new Message("label.required"));
			
		if (getDescText() == null){
    		errors.rejectValue(PARAM_DESC_TEXT, new Message("label.required"));
		}
		else if (getDescText().contains("&") || getDescText().contains("\\") || getDescText().contains("/")||getDescText().contains("\"")||getDescText().contains("'")||getDescText().contains("<")||getDescText().contains(">")||getDescText().contains("©")||getDescText().contains("%")||getDescText().contains("#")){
			errors.rejectValue(PARAM_DESC_TEXT, new Message("label.clickandbuy_special_characters_not_allowed"));
		}
		
		if (getSecretWord() == null) 
			errors.rejectValue(PARAM_SECRET_WORD,  new Message("label.required"));
		
		if (getTMIPassword() == null) 
			errors.rejectValue(PARAM_TMI_PASSWORD,  new Message("label.required"));
		
		// A null id here means the parameter held no valid long, or reset loaded null from the
		// payment.
		if (getSellerID() == null) 
			errors.rejectValue(PARAM_SELLER_ID,  new Message("label.required"));
		
		if (getSlaveMerchantID() == null) 
			errors.rejectValue(PARAM_SLAVE_MERCHANT_ID,  new Message("label.required"));
		return errors;
	}

}
