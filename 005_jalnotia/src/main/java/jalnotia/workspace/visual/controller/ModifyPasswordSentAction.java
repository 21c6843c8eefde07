/*
 * Edits one of the two message templates of a password-sent element, chosen by the integer "key"
 * parameter: 1 for a successful send, 2 for a failed one. For that template it sets the text, the
 * background color and a font structure built from the font request parameters. After the template
 * step, whatever the key, it records the background and font colors in the most-recent-first lists
 * held in the options "user_memory_BG_COLOR" and "user_memory_FONT_COLOR", whose size limit is the
 * option "length_of_memory". The element id is checked as in the other actions.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordSentElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Modifies PasswordSentElement
 *
 */

public class ModifyPasswordSentAction extends Action
	implements  ParameterInitializer {

	private static final String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";	
	/**
	 * The key chooses the template: 1 for success, 2 for failure, and any other value changes no
	 * template.
	 */
	private static final String PARAM_KEY			= "key";
	private static final String PARAM_BG_COLOR		= "bgColor";
	/**
	 * The template text arrives in the request parameter named "value".
	 */
	private static final String PASSWORD_SENT_TEXT = "value";
	
    public void initParameters(ParameterManager pm) {
        pm.addParameter(PASSWORD_SENT_TEXT, 0,"");
        // The key is declared with Integer 0 and read with getInt.
        pm.addParameter(PARAM_KEY, 1, Integer.valueOf(0));        
    }
	
	private static final Logger logger = Logger.getLogger(ModifyPasswordSentAction.class);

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
		ThemeManager manager = ManagerFactoryLocator.getManagerFactory().getThemeManager();
		PasswordSentElement element = (PasswordSentElement) manager.getElementById(elementId);
		if (element == null) {
			logger.error("No element found with id: " + elementId);
			return ActionResult.FAILURE;
		}
		// Both colors come straight from the request and may be null; they are stored that way and
		// passed on to saveHistory.
		String bgColor = request.getParameter(PARAM_BG_COLOR);
		String fontColor = request.getParameter("fontColor");
		
		if (parameters.getInt(PARAM_KEY) == 1) {
            // VALUE ON: template for succesful attempt
            element.setSentOk(parameters.getString(PASSWORD_SENT_TEXT));
            element.setBgColorForSentOk(bgColor);
            // getFont builds a new parser from the request each time, and the element stores the
            // string that getStructure returns.
            element.setFontForSentOk(getFont(request).getStructure());
            
        } else if (parameters.getInt(PARAM_KEY) == 2) {
            // VALUE OFF: template for failed attempt
            element.setSentFailed(parameters.getString(PASSWORD_SENT_TEXT));
            element.setBgColorForSentFailed(bgColor);
            element.setFontForSentFailed(getFont(request).getStructure());
        }
		// The history is updated even when the key matches neither template.
		saveHistory(bgColor, "BG_COLOR");
		saveHistory(fontColor, "FONT_COLOR");
		return ActionResult.SUCCESS;	

	}
	
	/**
	 * Moves value to the front of the list kept in the option "user_memory_" + type, or adds it
	 * there, limiting the size by "length_of_memory". It uses the same steps as the button history
	 * in the settings action.
	 */
	private void saveHistory(String value, String type) {
		SystemManager systemManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
    	Option userMemory = systemManager.getOption("user_memory_" + type);
    	Option memoryLength = systemManager.getOption("length_of_memory");
    	int mLength = 0;
    	try {
    		// A non-numeric limit is ignored and mLength stays 0.
    		mLength = Integer.parseInt(memoryLength.getValue());
        } catch (NumberFormatException nfe) {
        	/* just ignore this */
        }
		String[] userInputs = Utils.split(userMemory.getValue(), "\u00a4\u00a4"); //$NON-NLS-1$
		
		boolean duplicate = false;
		int duplicatePosition = 0;
		// checks for duplicates
		for (int i = 0; i < userInputs.length; i++) {
			// A null value never matches here, so it always takes the new-entry branch.
			if (userInputs[i].equals(value)) {
				duplicate = true;
				duplicatePosition = i;
			}
		}
		String[] userInputsNew = userInputs;
		// moves an already stored value to the first position
		if (duplicate) {
			// Example: for [x, y, v] and the value v at position 2, the entries shift to give [v,
			// x, y], keeping the same size.
			String temp = userInputsNew[duplicatePosition];
			for (int i = duplicatePosition; i > 0; i--) {
				userInputsNew[i] = userInputsNew[i-1];
			}
			userInputsNew[0] = temp;
		}
		// puts element to first when inserting a new one
		else {
			// With a limit of 10 and [x, y], this gives 3 slots, [v, x, y]. With a limit of 2 and
			// [x, y, z], it gives [v, x].
			if (mLength > userInputs.length) {
				mLength = userInputs.length+1;
			}
			// An empty first entry means no real history is stored, so [""] becomes [v] instead of
			// [v, ""].
			if (userInputs[0].equals("")) { //$NON-NLS-1$
				mLength = userInputs.length;
			}
	    	userInputsNew = new String[mLength];
	    	userInputsNew[0] = value;
	    	for (int i = 1; i < mLength; i++) {
	    		userInputsNew[i] = userInputs[i-1];
	    	}
		}
		
		
		
		// The joined list is escaped with Utils.escapeString and written back to the option.
		userMemory.setValue(Utils.escapeString(Utils.join(userInputsNew, "\u00a4\u00a4"))); //$NON-NLS-1$
	}
	
	/**
	 * Builds a FontDefinitionParser from the fontColor, fontSize and fontType request parameters
	 * and the three style flags.
	 */
	private FontDefinitionParser getFont(HttpServletRequest req) {
		String fontColor = req.getParameter("fontColor");
		String fontSize = req.getParameter("fontSize");
		String fontFace = req.getParameter("fontType");
		String fontBold = req.getParameter("fontStyleBold");
		String fontItalic = req.getParameter("fontStyleItalic");
		String fontUnderline = req.getParameter("fontStyleUnderline");
		
		// Nulls become "" so that the setters and the equals checks below never receive null.
		if (fontColor == null) {
			fontColor = "";
		}
		if (fontSize == null) {
			fontSize = "";
		}
		if (fontFace == null) {
			fontFace = "";
		}
		if (fontBold == null) {
			fontBold = "";
		}
		if (fontItalic == null) {
			fontItalic = "";
		}
		if (fontUnderline == null) {
			fontUnderline = "";
		}
		
		FontDefinitionParser parse = new FontDefinitionParser();
		FontAttributes attribs = new FontAttributes();
		
		attribs.setColor(fontColor);
		attribs.setSize(fontSize);
		attribs.setFace(fontFace);
		
    	// Any non-empty value, such as "on", turns a style on, while an absent or empty parameter
    	// leaves it off.
    	if (!fontUnderline.equals("")) {
    		parse.setFontStyleUnderline();
    	}
		
		if (!fontItalic.equals("")) {
			parse.setFontStyleItalic();
		}
		
		if (!fontBold.equals("")) {
			parse.setFontStyleBold();
		}
		
		
		
		// The color, size and face attributes are attached to the parser after the style flags
		// have been set.
		parse.setAttributes(attribs);
		
		return parse;
	}
}
