/*
 * Copies the receiver id, account, check key, language and name from a SOKPaymentForm onto the
 * payment registered as 'sok' and returns SUCCESS.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.SOKPayment;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifySOKPaymentAction extends Action<SOKPaymentForm>{
	private static final Logger logger = Logger.getLogger(ModifySOKPaymentAction.class);
	
	public ActionResult perform(SOKPaymentForm form, HttpServletRequest request){
		String msg;
		SOKPayment sok;
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		// Exceptions here are only logged, so the caller sees SUCCESS even when no field was
		// stored. Fields set before a failure remain changed.
		try{
			sok = (SOKPayment)paymentManager.getPayment("sok");
			
			sok.setRcvId(form.getRcvId());
			sok.setRcvAccount(form.getRcvAccount());
			sok.setRcvCheckKey(form.getRcvCheckKey());
			sok.setRcvLanguage(form.getRcvLanguage());
			sok.setRcvName(form.getRcvName());
		}catch(Exception e){
			msg = "Failed to get Payment";
			logger.error(msg, e);
		}
		return ActionResult.SUCCESS;
	}
}
