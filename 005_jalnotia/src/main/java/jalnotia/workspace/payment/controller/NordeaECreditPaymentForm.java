/*
 * Form for the payment registered as 'ecredit'. reset loads the seller id, version, MAC and test
 * mode from the payment object, and populate replaces them with request parameters. validate
 * checks them but skips every check when test mode is on. ModifyNordeaECreditPaymentAction reads
 * the getters to store the values.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.NordeaECreditPayment;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class NordeaECreditPaymentForm extends Form {

	// Payment attributes
	public static final String PARAM_SELLER_ID = "sellerId";
	public static final String PARAM_VERSION = "version";
	public static final String PARAM_MAC = "mac";
	public static final String PARAM_TEST_MODE = "test_mode";
	
	private String sellerId;
	private String version;
	private String mac;
	private boolean testMode;
	
	public String getSellerId() {
		return sellerId;
	}
	public String getVersion() {
		return version;
	}
	
	public String getMac() {
		return mac;
	}
	
	public boolean getTestMode() {
		return testMode;
	}
	
	private void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	private void setVersion(String version) {
		this.version = version;
	}
	
	private void setMac(String mac) {
		this.mac = mac;
	}
	
	private void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
	
	public void reset(HttpServletRequest request) {
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		NordeaECreditPayment payment = (NordeaECreditPayment)paymentManager.getPayment("ecredit");
		setSellerId(payment.getSellerId());
		setVersion(payment.getVersion());
		setMac(payment.getMac());
		setTestMode(payment.getTestMode());
	}

	public void populate(HttpServletRequest request) {
		
		setSellerId(request.getParameter(PARAM_SELLER_ID));
		setVersion(request.getParameter(PARAM_VERSION));
		setMac(request.getParameter(PARAM_MAC));
		// Boolean.parseBoolean returns true only for 'true', ignoring case, so an absent parameter
		// (null) or any other value turns test mode off.
		setTestMode(Boolean.parseBoolean(request.getParameter(PARAM_TEST_MODE)));
	}

	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		
		// In test mode the form is accepted whatever the other fields hold, including null.
		if (!getTestMode()) {
		
			if (getSellerId() == null || getSellerId().trim().length() == 0){
				errors.rejectValue(PARAM_SELLER_ID, new Message("label.required"));
			}
			else if (!getSellerId().matches("\\p{Alnum}+") && getSellerId().trim().length() > 0){
				errors.rejectValue(PARAM_SELLER_ID, new Message("label.only_alpha_numeric"));
			}
			
			if (getVersion() == null || getVersion().trim().length() == 0){
				errors.rejectValue(PARAM_VERSION, new Message("label.required"));
			}
			else if (!getVersion().matches("\\p{Digit}+") && getVersion().trim().length() > 0){
				errors.rejectValue(PARAM_VERSION, new Message("label.only_numeric"));
			}
			
			if (getMac() == null || getMac().trim().length() == 0){
				errors.rejectValue(PARAM_MAC, new Message("label.required"));
			}
			else if (!getMac().matches("\\p{Alnum}+") && getMac().trim().length() > 0){
				errors.rejectValue(PARAM_MAC, new Message("label.only_alpha_numeric"));
			}
		}
	
		return errors;
	}
}
