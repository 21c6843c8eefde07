/*
 * Sets the template text of a password recovery element. The "elementID" request parameter must be
 * a long. The text is read through a ParameterManager that is built from this object and the
 * request, and the parameter is declared in initParameters. The element is loaded by id from the
 * theme manager and its template form is set from that text.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Modifies PasswordRecoveryElement
 */
public class ModifyPasswordRecoveryElementAction extends Action
	implements  ParameterInitializer {

	/**
	 * The element id is checked after trimming, so a value made only of whitespace counts as
	 * missing.
	 */
	private static final String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";	

	private static final String PASSWORD_RECOVERY_TEXT = "password_recovery_text";
	
    public void initParameters(ParameterManager pm) {
        // Declares the one parameter that perform reads through ParameterManager, with an empty
        // string as its value argument.
        pm.addParameter(PASSWORD_RECOVERY_TEXT, 0,"");    
    }
	private static final Logger logger = Logger.getLogger(ModifyPasswordRecoveryElementAction.class);
	
	
	public ActionResult perform(Form form, HttpServletRequest request) {
		 Long elementId = null;
	        if (request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) == null
	                || request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT).trim().equals("")) {
	            String msg = "The request did not contain the required parameter: " + REQUEST_PARAMETER_CURR_ELEMENT;
	            logger.error(msg);
	            return ActionResult.FAILURE;
	        }

	        try {
	            elementId = Long.parseLong(request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT));
	        } catch (NumberFormatException ex) {
	            String msg = "The required parameter is not Long: " + REQUEST_PARAMETER_CURR_ELEMENT;
	            logger.error(msg, ex);
	            return ActionResult.FAILURE;
	        }
	        // PASSWORD_RECOVERY_TEXT, read below, is the parameter declared in initParameters.
	        ParameterManager parameters = new ParameterManager(this, request);
	        // Here the theme manager comes from the request-less getManagerFactory.
	        ThemeManager manager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
	        // The cast assumes the id names a PasswordRecoveryElement, and an element of another
	        // type throws ClassCastException, which is not caught here.
	        PasswordRecoveryElement element = (PasswordRecoveryElement)manager.getElementById(elementId);
	        if (element == null) {
	            logger.error("No element found for " + REQUEST_PARAMETER_CURR_ELEMENT + ": " + elementId);
	            return ActionResult.FAILURE;
	        }
	        
	        // The text is stored as received, with no HTML escaping.
	        element.setTemplateForm(parameters.getString(PASSWORD_RECOVERY_TEXT));
	        
	        return ActionResult.SUCCESS;	
		
	}

}
