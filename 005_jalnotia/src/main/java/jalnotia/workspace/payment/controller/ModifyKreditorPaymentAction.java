/*
 * Writes the seller id, proxy URL, secret and default language from a KreditorPaymentForm onto the
 * payment registered as 'kreditor'. Question mappings are not copied here, because the form's
 * populate already wrote them onto the payment.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.payment.domain.KreditorPayment;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyKreditorPaymentAction extends Action<KreditorPaymentForm>{
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(ModifyKreditorPaymentAction.class);
	
	public ActionResult perform(KreditorPaymentForm form, HttpServletRequest request){
		String msg;
		KreditorPayment kreditorPayment;
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		// Any exception, including a failed cast when the registered payment is not a
		// KreditorPayment, is logged and the action still returns SUCCESS. Setters that ran before
		// the failure stay applied.
		try{
			kreditorPayment = (KreditorPayment)paymentManager.getPayment("kreditor");
			kreditorPayment.setSellerId(form.getSellerId());
			kreditorPayment.setProxyUrl(form.getProxyUrl());
			kreditorPayment.setSecret(form.getSecret());
			kreditorPayment.setShopDefaultLanguage(form.getShopDefaultLanguage());
		}catch(Exception e){
			msg = "Failed to get Payment";
			logger.error(msg, e);
		}
		return ActionResult.SUCCESS;
	}
}
