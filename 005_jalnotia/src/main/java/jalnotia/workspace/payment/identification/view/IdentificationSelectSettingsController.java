/*
 * Applies the posted settings to every identification method in the order loadAllMethods returns
 * them. The i-th method reads the request parameters name_i, description_i and active_i, so the
 * third method reads name_2. That index must match the order the form was rendered in.
 */
package jalnotia.workspace.payment.identification.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Saves the name, description and active state of identification methods
 */
public class IdentificationSelectSettingsController extends Action {

	/** Name */
	private static final String NAME = "name";
	
	/** Description */
	private static final String DESCRIPTION = "description";
	
	/** Active */
	private static final String ACTIVE = "active";
	

	/**
	 * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
	 */
	public ActionResult perform(Form form, HttpServletRequest request) {
		
		IdentificationManager im = ManagerFactoryLocator.getManagerFactory(request).getIdentificationManager();
		List<Identification> methods = im.loadAllMethods();
		// The position in the method list, used as the parameter suffix.
		int i = 0;
		if (methods != null) {
			for (Identification method : methods) {
				
				String _name = request.getParameter(NAME+"_"+i);
				String _description = request.getParameter(DESCRIPTION+"_"+i);
				String _active = request.getParameter(ACTIVE+"_"+i);
								
				// A missing name or description keeps the stored value.
				if (_description != null) {
					method.setDescription(_description);
				}
				if (_name != null) {
					method.setName(_name);
				}
				// The active flag is set only by the parameter being present, as with a checkbox;
				// when it is absent the method is deactivated.
				if (_active != null) {
					method.setActive(true);
				}
				else {
					method.setActive(false);
				}
								
				// Each method is saved on its own, even when nothing changed.
				im.save(method);
				i++;
			}
		}
		
		// SUCCESS is returned even when the method list is null and nothing is saved.
		return ActionResult.SUCCESS;
	}


}
