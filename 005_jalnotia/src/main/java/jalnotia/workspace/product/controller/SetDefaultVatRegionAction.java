package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * {@link Action} which sets the default vat region.
 *
 */
public class SetDefaultVatRegionAction extends Action {

	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ActionResult perform(Form form, HttpServletRequest request) {
		
		// Obtain the request parameters with checks
		Long defaultRegionId = null;
		// A missing or non-numeric id leaves defaultRegionId null. The action then fails without
		// touching the manager.
		if (request.getParameter("defaultRegionId") != null)
			try {defaultRegionId = Long.parseLong(request.getParameter("defaultRegionId"));} catch (NumberFormatException nfe) {}
		if (defaultRegionId == null)
			return ActionResult.FAILURE;
		
		// Obtain the vat region
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		// An id that parses but names no region also fails. The default is changed only after both
		// checks pass.
		VatRegion defaultRegion = manager.getVatRegion(defaultRegionId);
		if (defaultRegion == null)
			return ActionResult.FAILURE;
		
		// Set it as default and return
		manager.setDefaultVatRegion(defaultRegion);
		return ActionResult.SUCCESS;
	}
}
