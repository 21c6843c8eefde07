package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Modify PasswordRecoveryElementAction. Modifies PasswordRecoveryElement
 * 
 */
public class ModifyPasswordRecoveryElementSettingsAction extends Action
	implements ParameterInitializer {

	private static final String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";	

	private static final String USERNAME_LABEL = "username_label";
	private static final String USERNAME_FIELD_LENGTH = "username_field_length";
	private static final String BUTTON_ALT_TEXT = "button_alt_text";
	private static final String BUTTON_IMAGE_SRC = "button_image_src_1";
	private static final Logger logger = Logger.getLogger(ModifyPasswordRecoveryElementAction.class);
	
	
	/**
	 * @see
	 * jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,
	 * javax.servlet.http.HttpServletRequest)
	 */
	public ActionResult perform(Form form, HttpServletRequest request) {
		Long elementId = null;
		if (request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) == null
				|| request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT).trim().equals("")) {
			String msg = "The request did not contain the required parameter: "
					+ REQUEST_PARAMETER_CURR_ELEMENT;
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
		
		ParameterManager parameters = new ParameterManager(this, request);
		ThemeManager themeManager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		PasswordRecoveryElement element = (PasswordRecoveryElement) themeManager.getElementById(elementId);
		
		if (element == null) {
			logger.warn("Element not found with given elementId: " + elementId);
			return ActionResult.FAILURE;
		}
		
		// Only the label goes through Utils.htmlentities, while the image URL and alt text are
		// stored as read.
		element.setUsernameLabel(Utils.htmlentities(parameters.getString(USERNAME_LABEL)));
		element.setInputFieldLength(parameters.getInt(USERNAME_FIELD_LENGTH));
		element.setButtonURL(parameters.getString(BUTTON_IMAGE_SRC));
		
		SystemManager systemManager = ManagerFactoryLocator.getManagerFactory(request).getSystemManager();
    	Option optionLength = systemManager.getOption("length_of_memory");
    	// Here the limit is parsed without a catch, so a non-numeric option value throws
    	// NumberFormatException out of perform.
    	int maxLength = Integer.parseInt(optionLength.getValue());
    	
    	Option optionButton = systemManager.getOption("user_memory_URL");
    	String buttonHistory = optionButton.getValue();
    	// The stored history is split on the doubled separator into entries, with index 0 the most
    	// recent.
    	String[] userInputs = Utils.split(buttonHistory, "\u00a4\u00a4");
    	boolean duplicate = false;
    	int duplicatePosition = 0;
    	// checks for duplicates
    	for (int i = 0; i < userInputs.length; i++) {
    		// Every entry is compared with the submitted URL, so if several match, the last
    		// matching index is the one kept.
    		if (userInputs[i].equals(parameters.getString(BUTTON_IMAGE_SRC))) {
    			duplicate = true;
    			duplicatePosition = i;
    		}
    	}
    	// In the duplicate case both names refer to the same array, so the rotation below changes
    	// the list in place.
    	String[] userInputsNew = userInputs;
    	// moves an already stored value to the first position
		if (duplicate) {
			// Example: for the history [a, b, c] and the URL c at position 2, temp is c, the shift
			// gives [a, a, b], and then [c, a, b]. The size does not change, so the limit is not
			// applied again.
			String temp = userInputsNew[duplicatePosition];
			for (int i = duplicatePosition; i > 0; i--) {
				userInputsNew[i] = userInputsNew[i-1];
			}
			userInputsNew[0] = temp;
		}
		// puts element to first when inserting a new one
		else {
			// A new URL can grow the list by at most one. With a limit of 5 and 3 entries there
			// are 4 slots. With a limit of 3 and 3 entries there stay 3 slots, so the oldest entry
			// drops off.
			if (maxLength > userInputs.length) {
				maxLength = userInputs.length+1;
			}
			// An empty first entry means no real history is stored, so the size stays at the
			// current count and the empty slot is replaced, turning [""] into [url].
			if (userInputs[0].equals("")) {
				maxLength = userInputs.length;
			}
	    	userInputsNew = new String[maxLength];
	    	userInputsNew[0] = parameters.getString(BUTTON_IMAGE_SRC);
	    	// Older entries move one place to the right, and any past maxLength are left out.
	    	for (int i = 1; i < maxLength; i++) {
	    		userInputsNew[i] = userInputs[i-1];
	    	}
		}		
		// The entries are joined again and passed through Utils.escapeString before being set as
		// the option's value.
		buttonHistory = Utils.join(userInputsNew, "\u00a4\u00a4");
		buttonHistory = Utils.escapeString(buttonHistory);
		optionButton.setValue(buttonHistory);
		
		element.setButtonAltText(parameters.getString(BUTTON_ALT_TEXT));
		
		return ActionResult.SUCCESS;
		 
	} 

	/**
	 * The field length is declared with Integer 0 and read with getInt, while the three text
	 * values are declared with empty strings and read with getString.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(USERNAME_LABEL, 0, "");
		pm.addParameter(USERNAME_FIELD_LENGTH, 1, Integer.valueOf(0));
	    pm.addParameter(BUTTON_ALT_TEXT, 0, "");
	    pm.addParameter(BUTTON_IMAGE_SRC, 0, "");
		
	}
	
}
