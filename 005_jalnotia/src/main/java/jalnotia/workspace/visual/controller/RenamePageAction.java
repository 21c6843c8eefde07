/*
 * Renames one page of a stored theme. perform checks and parses the page id, finds the owning
 * theme, cuts the requested name to the page name limit, sets it on the page and saves the theme.
 * Input problems are logged at warn level and end in FAILURE, and no change is saved.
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
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class RenamePageAction extends Action {
    private static final String REQUEST_PARAM_PAGE_ID = "pageId";
    private static final String REQUEST_PARAM_PAGE_NAME = "pageName";
	private static final Logger logger = Logger.getLogger(RenamePageAction.class);
	
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long pageId;
        // A missing or empty id and a non-numeric id both return FAILURE; only the log message
        // differs.
        if(request.getParameter(REQUEST_PARAM_PAGE_ID)==null || request.getParameter(REQUEST_PARAM_PAGE_ID).equals("")){
            String msg = "The request did not contain the required parameter: "+REQUEST_PARAM_PAGE_ID;
    		logger.warn(msg);
            return ActionResult.FAILURE;
        }
        try{
            pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE_ID));
        }
        catch(NumberFormatException e){
            String msg = "The required parameter is not Long: "+REQUEST_PARAM_PAGE_ID;
    		logger.warn(msg);
            return ActionResult.FAILURE;
        }
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Theme t = factory.getThemeManager().getThemeByPageId(pageId);
        if(t==null){
        	logger.warn("Theme not found with given pageId");
        	return ActionResult.FAILURE;
        }
        Page p = t.getPage(pageId);

        String pageName = request.getParameter(REQUEST_PARAM_PAGE_NAME);
        // Truncation keeps the first MAX_PAGE_NAME_LENGTH characters, and a null name skips the
        // check and reaches setName unchanged.
        if(pageName!=null && pageName.length()>Page.MAX_PAGE_NAME_LENGTH)
            pageName = pageName.substring(0,Page.MAX_PAGE_NAME_LENGTH);
        p.setName(pageName);

        // The rename is persisted by saving the theme that contains the page.
        factory.getThemeManager().saveTheme(t);
        return ActionResult.SUCCESS;
    }
}
