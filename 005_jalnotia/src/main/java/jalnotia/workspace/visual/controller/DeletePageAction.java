/*
 * Deletes the page named by the "pageId" request parameter. It checks that the parameter is
 * present and numeric, looks up the theme that contains the page, removes the page from that theme
 * and saves the theme through the same manager. Every problem is logged at error level and returns
 * FAILURE, and an id that no theme holds is reported as a page that does not exist.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action method for delete page
 */
public class DeletePageAction extends Action {

    /** request parameter page id */
    private static final String REQUEST_PARAM_PAGE_ID = "pageId";

    private static final Logger logger = Logger.getLogger(DeletePageAction.class);
    
    /**
     * No user specified parameters.
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form, javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request) {
        // get pageId
        if(request.getParameter(REQUEST_PARAM_PAGE_ID)==null 
                || request.getParameter(REQUEST_PARAM_PAGE_ID).equals("")) {
            // Missing and empty values get their own message here, before parsing. A
            // whitespace-only value passes this check and fails in parseLong instead.
            String msg = "The request did not contain the required parameter: " + REQUEST_PARAM_PAGE_ID;
            logger.error(msg);
            return ActionResult.FAILURE;
        }
        
        Long pageId;
        try {
            // "12" parses to 12, while "12a" or a value beyond the long range such as
            // "99999999999999999999" throws NumberFormatException.
            pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE_ID));
        } catch (NumberFormatException nfe) {
            String msg = "The required parameter is not Long: " + REQUEST_PARAM_PAGE_ID;
            logger.error(msg, nfe);
            return ActionResult.FAILURE;
        }
        
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        ThemeManager manager = factory.getThemeManager();
        // Null means that no theme holds a page with this id.
        Theme theme = manager.getThemeByPageId(pageId);
        
        if(theme != null) {
            Page page = theme.getPage(pageId);
            // The page is taken out of the loaded theme object, and saveTheme then writes the
            // changed theme.
            theme.removePage(page);
            manager.saveTheme(theme);
        } else {
            String msg = "There is no Page with the id: " + pageId;
            logger.error(msg);
            return ActionResult.FAILURE;
        }

        return ActionResult.SUCCESS;
    }
}
