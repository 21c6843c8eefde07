/*
 * Renames one element of a stored theme from request parameters. perform checks and parses the
 * element id and finds the theme that owns it. It reaches the element through its page, applies
 * the name (cut to length if needed) and saves the whole theme through the theme manager.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class RenameElementAction extends Action {
    public static final String REQUEST_PARAM_ELEM_ID = "elementId";
    public static final String REQUEST_PARAM_ELEM_NAME = "elementName";
	private static final Logger logger = Logger.getLogger(RenamePageAction.class);
	
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long elementId;
        // An absent or empty id fails before parsing, with a log message of its own that is
        // separate from the non-numeric case below.
        if(request.getParameter(REQUEST_PARAM_ELEM_ID)==null || request.getParameter(REQUEST_PARAM_ELEM_ID).equals("")){
            String msg = "The request did not contain the required parameter: "+REQUEST_PARAM_ELEM_ID;
    		logger.error(msg);
            return ActionResult.FAILURE;
        }
        try{
            elementId = Long.parseLong(request.getParameter(REQUEST_PARAM_ELEM_ID));
        }
        catch(NumberFormatException e){
            String msg = "The required parameter is not Long: "+REQUEST_PARAM_ELEM_ID;
    		logger.error(msg,e);
            return ActionResult.FAILURE;
        }
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Theme t = factory.getThemeManager().getThemeByElementId(elementId);
        if(t==null){
        	logger.error("Theme not found with given elementId");
        	return ActionResult.FAILURE;
        }
        // The theme lookup succeeded for this id, so the page and then the element are fetched
        // from that same theme.
        Element e = t.getPageByElementId(elementId).getElement(elementId);

        String elementName = request.getParameter(REQUEST_PARAM_ELEM_NAME);
        // A name longer than MAX_ELEMENT_NAME_LENGTH keeps only its leading characters, and a
        // missing name parameter stays null and is passed to setName as is.
        if(elementName!=null && elementName.length()>Element.MAX_ELEMENT_NAME_LENGTH)
            elementName = elementName.substring(0,Element.MAX_ELEMENT_NAME_LENGTH);
        e.setName(elementName);

        factory.getThemeManager().saveTheme(t);

    	return ActionResult.SUCCESS;
    }
}
