/*
 * Moves one element on a page by an explicit position and offset taken from the request, then
 * saves the owning theme. Here the client supplies the offset directly, whereas the reorder action
 * derives it from a full ordering.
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

public class RepositionElementAction extends Action {
    private static final String REQUEST_PARAM_PAGE = "page";
    private static final String REQUEST_PARAM_POSITION = "position";
    private static final String REQUEST_PARAM_OFFSET = "offset";
    private static final Logger logger = Logger.getLogger(RepositionElementAction.class);
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Long pageId = null;
        // Long.parseLong throws NumberFormatException for a missing or non-numeric page id, so
        // both cases return FAILURE without logging.
        try{
        	pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE));
        }
        catch(NumberFormatException nfe){
        	return ActionResult.FAILURE;
        }
        Theme theme = factory.getThemeManager().getThemeByPageId(pageId);
        if(theme==null){
        	logger.warn("Theme not found with given pageId");
        	return ActionResult.FAILURE;
        }
        Page p = theme.getPage(pageId);
        // position and offset are parsed outside any catch, so a missing or non-numeric value
        // raises NumberFormatException out of perform.
        int position = Integer.parseInt(request.getParameter(REQUEST_PARAM_POSITION));
        int offset = Integer.parseInt(request.getParameter(REQUEST_PARAM_OFFSET));
        try {
        p.moveElement(position, offset);
        }
        catch(IndexOutOfBoundsException e){
        	logger.warn(e.getMessage());
        }
        factory.getThemeManager().saveTheme(theme);
        return ActionResult.SUCCESS;
    }
}
