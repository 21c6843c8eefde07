/*
 * Copies every field of a PaymentClickAndBuyForm onto the payment object registered as
 * 'clickandbuy' and returns SUCCESS. It makes no checks of its own; the null and character checks
 * live in the form's validate.
 */
package jalnotia.workspace.payment.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.payment.ClickAndBuyPayment;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyClickandBuyPaymentAction extends Action<PaymentClickAndBuyForm>{

	public ActionResult perform(PaymentClickAndBuyForm form, HttpServletRequest request) {
		PaymentManager purchaseManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		ClickAndBuyPayment payment = (ClickAndBuyPayment)purchaseManager.getPayment("clickandbuy");
		payment.setURL(form.getURL());
		payment.setOrderDescText(form.getDescText());
		payment.setSecretWord(form.getSecretWord());
		payment.setTMIPassword(form.getTMIPassword());
		payment.setSellerID(form.getSellerID());
		payment.setSlaveMerchantID(form.getSlaveMerchantID());
		return ActionResult.SUCCESS;
	}

}
