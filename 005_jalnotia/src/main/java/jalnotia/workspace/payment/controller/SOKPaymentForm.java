/*
 * Form for the payment registered as 'sok'. reset loads the receiver id, account, check key, name
 * and language from the payment object, and populate replaces all five with request parameters.
 * validate requires non-blank values for four of them. ModifySOKPaymentAction copies the values
 * back onto the payment.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.SOKPayment;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SOKPaymentForm extends Form{
	
	// Payment attributes
	public static final String PARAM_RCV_ID = "rcvId";
	public static final String PARAM_RCV_ACCOUNT = "rcvAccount";
	public static final String PARAM_RCV_CHECK_KEY = "rcvCheckKey";
	public static final String PARAM_RCV_NAME = "rcvName";
	public static final String PARAM_RCV_LANGUAGE = "rcvLanguage";
	
	private String rcvId;
	private String rcvAccount;
	private String rcvCheckKey;
	private String rcvName;
	private String rcvLanguage;
	
	public String getRcvLanguage() {
		return rcvLanguage;
	}

	public void setRcvLanguage(String rcvLanguage) {
		this.rcvLanguage = rcvLanguage;
	}

	public String getRcvName() {
		return rcvName;
	}

	public void setRcvName(String rcvName) {
		this.rcvName = rcvName;
	}

	public String getRcvCheckKey() {
		return rcvCheckKey;
	}

	public void setRcvCheckKey(String mac) {
		this.rcvCheckKey = mac;
	}

	public String getRcvAccount() {
		return rcvAccount;
	}

	public void setRcvAccount(String rcv_account) {
		this.rcvAccount = rcv_account;
	}

	public String getRcvId() {
		return rcvId;
	}

	public void setRcvId(String rcv_id) {
		this.rcvId = rcv_id;
	}

	public void reset(HttpServletRequest request) {
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		SOKPayment payment = (SOKPayment)paymentManager.getPayment("sok");
		setRcvId(payment.getRcvId());
		setRcvAccount(payment.getRcvAccount());
		setRcvCheckKey(payment.getRcvCheckKey());
		setRcvName(payment.getRcvName());
		setRcvLanguage(payment.getRcvLanguage());
		
	}

	public void populate(HttpServletRequest request) {
		
		// Every field is overwritten, so a parameter missing from the request becomes null.
		setRcvId(request.getParameter(PARAM_RCV_ID));
		setRcvAccount(request.getParameter(PARAM_RCV_ACCOUNT));
		setRcvCheckKey(request.getParameter(PARAM_RCV_CHECK_KEY));
		setRcvName(request.getParameter(PARAM_RCV_NAME));
		setRcvLanguage(request.getParameter(PARAM_RCV_LANGUAGE));
	}

	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		
		
		// A value of only spaces counts as missing because it is trimmed before the length check;
		// the stored value itself stays untrimmed.
		if (getRcvId() == null || getRcvId().trim().length() == 0){
    		errors.rejectValue(PARAM_RCV_ID, new Message("label.required"));
		}
		
		if (getRcvAccount() == null || getRcvAccount().trim().length() == 0){
    		errors.rejectValue(PARAM_RCV_ACCOUNT, new Message("label.required"));
		}
		
		if (getRcvCheckKey() == null || getRcvCheckKey().trim().length() == 0){
    		errors.rejectValue(PARAM_RCV_CHECK_KEY, new Message("label.required"));
		}
		
		if (getRcvName() == null || getRcvName().trim().length() == 0){
    		errors.rejectValue(PARAM_RCV_NAME, new Message("label.required"));
		}
		// rcvLanguage is not checked, so a null or blank language still passes validation.
		return errors;
	}

}
