/*
 * Routes a multi-page product export wizard. Each page before the requested next page is validated
 * in order, and the first page that has errors is shown again. If none have errors, the requested
 * page is shown, or success is returned once that page lies past the last one.
 */
package jalnotia.workspace.product.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;

public class WizardExportAction extends Action {

	private Map<Integer, ActionResult> redirects = new HashMap<Integer, ActionResult>();
	
	public WizardExportAction() {
		redirects.put(1, new ActionResult("firstExportPage"));
		redirects.put(2, new ActionResult("secondExportPage"));
	}
	
	public ActionResult perform(Form form, HttpServletRequest request) {
		ProductExportForm exportForm = (ProductExportForm) form;
		// Set errors even if there are none, replacing any earlier ones
		FormErrors errors = new FormErrors();
		getController().setErrors(request, "productExport", errors);
		
		// With nextPage 3, pages 1 and 2 are checked; errors on page 1 return the first page
		// before page 2 is ever validated.
		for (int page=1; page < exportForm.getNextPage(); page++) {
			errors.addAll(exportForm.validate(page));
			
			if (!errors.isEmpty()) {
				return redirects.get(page);
			}
		}
		if (exportForm.getNextPage() <= ProductExportForm.PAGES) {
			return redirects.get((exportForm.getNextPage()));
		} else {
			return ActionResult.SUCCESS;
		}
	}
}
