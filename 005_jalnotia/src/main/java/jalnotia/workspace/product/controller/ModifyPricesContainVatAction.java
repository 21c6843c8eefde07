/*
 * Sets the prices-contain-VAT flag on the loaded product settings from the pricesContainVat
 * request parameter.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyPricesContainVatAction extends Action {

	@Override
	public ActionResult perform(Form form, HttpServletRequest request) {
		ProductSession pSession =
			ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		ProductSettings settings = pSession.loadSettings();
		// parseBoolean is true only for "true" in any letter case; a missing or other value sets
		// the flag to false.
		settings.setPricesContainVat(Boolean.parseBoolean(request.getParameter("pricesContainVat")));
		return ActionResult.SUCCESS;
	}

}
