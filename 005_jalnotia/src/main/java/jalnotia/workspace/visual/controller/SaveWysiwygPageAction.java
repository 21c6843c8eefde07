/*
 * Writes the editor's submitted content onto a free-form WYSIWYG page. The typed Action passes
 * perform a WysiwygEditorForm. The form's page id selects the theme and the page, and the form's
 * content replaces the page's content.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SaveWysiwygPageAction extends Action<WysiwygEditorForm>{
	private static final Logger logger = Logger.getLogger(SaveWysiwygPageAction.class);

	@Override
	public ActionResult perform(WysiwygEditorForm form, HttpServletRequest request) {
		
		Long padeId = form.getPageId();
		
		
		ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
		Theme theme = factory.getThemeManager().getThemeByPageId(padeId);
        if(theme==null){
        	logger.error("Theme not found with given pageId");
        	return ActionResult.FAILURE;
        }
        // The page is cast to WysiwygFreePage, so the id must name a page of that kind.
        WysiwygFreePage page = (WysiwygFreePage)theme.getPage(padeId);       

		String pageContent = form.getContent();
		page.setContent(pageContent);

		return ActionResult.SUCCESS;
	}

}
