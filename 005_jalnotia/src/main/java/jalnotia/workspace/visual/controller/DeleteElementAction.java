/*
 * Removes one element, named by the "element" request parameter, and saves the theme that holds
 * it. The theme is found by the element id, then the page within that theme, then the element
 * within that page. A missing or non-numeric id, or no theme holding the element, gives FAILURE.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Deletes element from specified theme.
 */
public class DeleteElementAction extends Action {

    /** Request parameter containing the ID of the element to delete. */
    private static final String REQUEST_ATTR_ELEMENT = "element";
    
    private static final Logger logger = Logger.getLogger(DeleteElementAction.class);
    
    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request) {
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Long elementId;
        try {
            // A missing parameter passes null to parseLong, which also throws
            // NumberFormatException, so both cases end in the same branch.
            elementId = Long.parseLong(
                    request.getParameter(REQUEST_ATTR_ELEMENT));
        } catch (NumberFormatException e) {
            logger.warn("Invalid or missing element parameter");
            return ActionResult.FAILURE;
        }
        
        Theme theme = factory.getThemeManager().getThemeByElementId(elementId);
        if(theme == null){
            logger.warn("Theme not found with given elementId");
            return ActionResult.FAILURE;
        }
        // Get page that contains the element
        Page page = theme.getPageByElementId(elementId);
        // The theme was chosen by this same element id, so the page and element lookups rely on
        // that theme containing the element.
        Element element = page.getElement(elementId);
        page.removeElement(element);
        // The removal is written by saving the whole theme, not the element alone.
        factory.getThemeManager().saveTheme(theme);

        return ActionResult.SUCCESS;
    }
}
