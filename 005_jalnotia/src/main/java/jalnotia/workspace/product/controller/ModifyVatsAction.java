/*
 * Writes a VAT rate for every pairing of VAT category and VAT region, taking each rate from the
 * form's per-category map of region id to rate.
 */
package jalnotia.workspace.product.controller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyVatsAction extends Action<VatsForm> {

	@Override
	public ActionResult perform(VatsForm form, HttpServletRequest request) {
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();

		for (VatCategory vatCategory : manager.getVatCategories()) {
			Map<Long, Double> regionVats = form.getRegionVats(vatCategory.getId());
			for (VatRegion vatRegion : manager.getVatRegions()) {
				// A region missing from a category's map passes null as the rate. For example, 2
				// categories and 3 regions make 6 calls.
				vatCategory.setRegionVatRate(vatRegion, regionVats.get(vatRegion.getId()));
			}
		}
		return ActionResult.SUCCESS;
	}

}
