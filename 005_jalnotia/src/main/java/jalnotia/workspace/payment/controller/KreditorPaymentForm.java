/*
 * Form behind the editor for the payment registered as 'kreditor'. reset copies the seller id,
 * proxy URL, secret and default language from the payment object and restores the default question
 * mappings. populate reads the same values from request parameters and writes the user's question
 * mappings onto the payment. validate then checks the copied values and collects errors per field.
 * ModifyKreditorPaymentAction reads the getters to store the values back.
 */
package jalnotia.workspace.payment.controller;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.KreditorPayment;
import jalnotia.workspace.payment.kreditor.paymentproxy.KreditorProxy;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class KreditorPaymentForm extends Form{
	
	private static final Logger logger = Logger.getLogger(KreditorPaymentForm.class);
	
	private static final long serialVersionUID = 1L;
	
	// Payment attributes
	public static final String PARAM_SELLER_ID = "kreditor_eid";
	public static final String PARAM_PROXYURL = "kreditor_proxy_url";
	public static final String PARAM_SECRET = "kreditor_secret";
	public static final String PARAM_SHOP_DEFAULT_LANGUAGE = "kreditor_shop_default_language";
	
	
	private Integer sellerId;
	private String proxyUrl;
	private String secret;
	private String shopDefaultLanguage;
	private String secretKey; // not editable
	
	public Integer getSellerId() {
		return sellerId;
	}
	public String getProxyUrl() {
		return proxyUrl;
	}
	
	public String getSecret() {
		return secret;
	}
	
	public String getShopDefaultLanguage() {
		return shopDefaultLanguage;
	}
	
	public String getProxySecretKey() {
		return secretKey;
	}
	
	private void setSellerId(Integer sellerId) {
		this.sellerId = sellerId;
	}
	private void setProxyUrl(String host) {
		this.proxyUrl = host;
	}
	
	private void setSecret(String secret) {
		this.secret = secret;
	}
	
	private void setShopDefaultLanguage(String defaultLang) {
		this.shopDefaultLanguage = defaultLang;
	}
	
	public void reset(HttpServletRequest request) {
		PaymentManager purchaseManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		KreditorPayment payment = (KreditorPayment)purchaseManager.getPayment("kreditor");
		setSellerId(payment.getSellerId());
		setProxyUrl(payment.getProxyUrl());
		setSecret(payment.getSecret());
		setShopDefaultLanguage(payment.getShopDefaultLanguage());
		setQuestionMappingsToDefault(payment);
	}

	public void populate(HttpServletRequest request) {
		PaymentManager purchaseManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		KreditorPayment payment = (KreditorPayment)purchaseManager.getPayment("kreditor");
		try{
			// A missing parameter leaves sellerId at its previous value. A non-numeric value such
			// as 'abc', or an empty one, throws NumberFormatException and sets sellerId to null,
			// so validate reports it as required.
			if (request.getParameter(PARAM_SELLER_ID)!= null){
					this.setSellerId(Integer.parseInt(request.getParameter(PARAM_SELLER_ID)));
			}
		}catch(NumberFormatException nfe){
			setSellerId(null);
		}
		setProxyUrl(request.getParameter(PARAM_PROXYURL));
		setSecret(request.getParameter(PARAM_SECRET));
		setShopDefaultLanguage(request.getParameter(PARAM_SHOP_DEFAULT_LANGUAGE));
		// Question mappings are written onto the payment object itself rather than kept in the
		// form, so they are not among the values the action copies.
		setQuestionMappingsToUserValues(payment, request.getParameterMap());
	}

	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		if ( getSellerId() == null ) {
    		errors.rejectValue(PARAM_SELLER_ID,  new Message("label.required"));
    	}
		if (getProxyUrl() == null || getProxyUrl().trim().length() == 0){
			errors.rejectValue(PARAM_PROXYURL,  new Message("label.required"));
		}
		if (getSecret() == null || getSecret().trim().length() == 0){
			errors.rejectValue(PARAM_SECRET, new Message("label.required"));
		}
		else if(! getSecret().matches("\\p{Alnum}+") && getSecret().trim().length() > 0){
			errors.rejectValue(PARAM_SECRET,  new Message("label.only_alpha_numeric"));
		}
	
		if (getShopDefaultLanguage() == null || getShopDefaultLanguage().trim().length() == 0){
			errors.rejectValue(PARAM_SHOP_DEFAULT_LANGUAGE, new Message("label.required"));
		}else if (!KreditorProxy.supportedLanguages.contains(getShopDefaultLanguage())){
			errors.rejectValue(PARAM_SHOP_DEFAULT_LANGUAGE, new Message("label.kreditor_default_language_wrong_code"));
		}
		return errors;
	}
	
	/**
	 * Re-applies, for each question-mappable parameter, the question that kp.getQuestionForParam
	 * returns for it.
	 */
	public void setQuestionMappingsToDefault(KreditorPayment kp){
		List<String> paramNames = kp.getQuestionMappableParameters();
		for(String inParam: paramNames){
			kp.mapOutParamToQuestion(inParam, kp.getQuestionForParam(inParam));
		}
	}
	
	public void setQuestionMappingsToUserValues(KreditorPayment kp, Map userVals){
		List<String> paramNames = kp.getQuestionMappableParameters();
		for(String param: paramNames){
			// getParameterMap values are String arrays, so only the first value of each parameter
			// is used. Parameters absent from the request keep their current mapping.
			String[] vals= (String[]) userVals.get(param);
			if (vals != null && vals[0] != null){
				String question = vals[0]; // TODO: maybe some sanity checks here
				kp.mapOutParamToQuestion(param, question);
			}
		}
		
	}
}
