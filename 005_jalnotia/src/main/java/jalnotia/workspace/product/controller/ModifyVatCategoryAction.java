/*
 * Renames the VAT category with the form's id to the form's name, and fails when no category has
 * that id.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyVatCategoryAction extends Action<VatCategoryForm> {
	
	@Override
	public ActionResult perform(VatCategoryForm form, HttpServletRequest request) {
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		VatCategory vatCategory = manager.getVatCategory(form.getId());
		if (vatCategory == null) {
			return ActionResult.FAILURE;
		}
		// The loaded category is changed in place, and the method makes no save call.
		vatCategory.setName(form.getName());
		return ActionResult.SUCCESS;
	}
}
