/*
 * Adds an element of a requested type to a page. It parses the "page" and "factory" parameters as
 * longs, loads the theme that owns the page and checks that the page lists an element factory with
 * that type id. Only then does it create the element and save the whole theme. An unparsable
 * parameter, a missing theme or an unlisted type ends in FAILURE with nothing saved.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Creates a new element of the given type on the given page.
 */
public class CreateElementAction extends Action {

    /** Spesifies the request parameter with element type id */
    private static final String REQUEST_PARAM_ELEMENT_TYPE_ID = "factory";

    /** Page to that element was created */
    private static final String REQUEST_PARAM_PAGE_ID = "page";

    private static final Logger logger = Logger.getLogger(CreateElementAction.class);

    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request) {
        // The manager factory is taken from the request before any parameter is checked.
        ManagerFactory factory = ManagerFactoryLocator
                .getManagerFactory(request);
        Long pageId = null;
        Long elementTypeId;
        try {
            // Long.parseLong throws NumberFormatException for a missing (null) or non-numeric
            // value, and the broad catch turns that into FAILURE.
            pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE_ID));
            elementTypeId = null;
        } catch (Exception ex) {
            return ActionResult.FAILURE;
        }

        try {
            elementTypeId = Long.parseLong(request.getParameter(REQUEST_PARAM_ELEMENT_TYPE_ID));
        } catch (Exception ex) {
            // malicious request
            return ActionResult.FAILURE;
        }
     // Get the theme
        Theme theme = factory.getThemeManager().getThemeByPageId(pageId);
        if(theme == null){
            logger.warn("Theme not found with given pageId");
            return ActionResult.FAILURE;
        }
        
        //check if element factory id is valid
        boolean elementFactoryInValid = false;
        // elementFactoryInValid is set to true when a listed factory's type id matches the
        // requested one, and the action goes on only when it is true.
        Object o[] = theme.getPage(pageId).getElementFactories().toArray();
        for(Object obj : o ){
        	ElementFactory elfactory = (ElementFactory)obj;
        	if(elfactory.getElementTypeId() == elementTypeId)
        		elementFactoryInValid = true;
        }
        if(!elementFactoryInValid)
        	return ActionResult.FAILURE;        
        
        
        // The element is created on the page object first, and then the whole theme is saved so
        // that the save includes it.
        theme.getPage(pageId).createElement(elementTypeId);
        factory.getThemeManager().saveTheme(theme);

        return ActionResult.SUCCESS;
    }
}
