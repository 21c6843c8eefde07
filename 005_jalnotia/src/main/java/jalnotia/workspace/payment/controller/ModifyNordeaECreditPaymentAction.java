/*
 * Copies the seller id, version, MAC and test-mode flag from a NordeaECreditPaymentForm onto the
 * payment registered as 'ecredit', then returns SUCCESS.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.NordeaECreditPayment;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyNordeaECreditPaymentAction extends Action<NordeaECreditPaymentForm>{
	private static final Logger logger = Logger.getLogger(ModifyNordeaECreditPaymentAction.class);
	
	public ActionResult perform(NordeaECreditPaymentForm form, HttpServletRequest request){
		
		String msg;
		NordeaECreditPayment nordea;
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		// A failure in the lookup, the cast or any setter is logged and swallowed, so the result
		// is SUCCESS either way. Fields set before the failure keep their new values.
		try{
			nordea = (NordeaECreditPayment)paymentManager.getPayment("ecredit");
			nordea.setSellerId(form.getSellerId());
			nordea.setVersion(form.getVersion());
			nordea.setMac(form.getMac());
			nordea.setTestMode(form.getTestMode());
		}catch(Exception e){
			msg = "Failed to get Payment";
			logger.error(msg, e);
		}
		return ActionResult.SUCCESS;
	}
}
