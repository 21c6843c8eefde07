/*
 * Handles a drag reorder of a page's elements by turning the submitted ordering into one move. The
 * loop finds the single entry that is out of sequence and derives a position and an offset from
 * it. These are passed to Page.moveElement, and then the theme is saved.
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

public class ReorderElementsAction extends Action {
    private static final String REQUEST_PARAM_PAGE = "page";
    private static final String REQUEST_PARAM_ELEMENTS = "elements[]";
    private static final Logger logger = Logger.getLogger(ReorderElementsAction.class);
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        int expectedPosition = -1;
        int position = -1;
        int offset = 0;
        // Find the first element out of sequence; its distance from the expected slot is the offset
        for(String posStr: request.getParameterValues("elements[]") ) {
        	expectedPosition++;
        	position = Integer.parseInt(posStr);
        	// An entry may equal its index or exceed it by one; any other entry is taken as the
        	// moved element. For [0,1,4,2,3] the third entry gives position 4 and offset 2-4=-2.
        	// For [1,2,0] the last entry gives position 0 and offset 2.
        	if( position<expectedPosition || position>expectedPosition+1) {
        		offset = expectedPosition - position;
        		break;
        	}
        }
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        Long pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE));
        Theme theme = factory.getThemeManager().getThemeByPageId(pageId);
        if(theme == null){
        	logger.error("Theme was not found with given pageId");
        	return ActionResult.FAILURE;
        }
        Page p = theme.getPage(pageId);
        // A move outside the page's bounds is only logged; the theme is still saved and SUCCESS is
        // returned.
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
