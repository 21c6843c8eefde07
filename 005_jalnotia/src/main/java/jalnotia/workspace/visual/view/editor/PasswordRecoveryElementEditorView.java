/*
 * Fills the password recovery element editor template from the request. The element id and page id
 * parameters are copied into currElementId and pageId, with -1 when absent, and label values are
 * added. The element found through the thread's theme manager then supplies its template form. The
 * parsed element id is also the lookup key, so a missing or unparsable id leaves it at -1.
 */
package jalnotia.workspace.visual.view.editor;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PasswordRecoveryElementEditorView extends TemplateView {
	public final static String REQUEST_PARAM_PAGE_ID = "page";
	public final static String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";

	private final static Logger logger = Logger.getLogger(PasswordRecoveryElementEditorView.class);


	protected void fillTemplate(HttpServletRequest req, Template template)
	{
		long elementID = -1;
		try
		{
			// A missing or blank value sets -1. A value that is not a number throws out of the try
			// block, so variables not yet set at that point, including pageId, are left unset.
			if(req.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) != null && !req.getParameter(REQUEST_PARAMETER_CURR_ELEMENT).trim().equals(""))
			{
				elementID = Integer.parseInt(req.getParameter(REQUEST_PARAMETER_CURR_ELEMENT));
				template.setVariable("currElementId", Long.toString(elementID));
			}
			else
			{
				template.setVariable("currElementId", "-1");
			}

			if(req.getParameter(REQUEST_PARAM_PAGE_ID) != null && !req.getParameter(REQUEST_PARAM_PAGE_ID).trim().equals(""))
				template.setVariable("pageId", Integer.toString(Integer.parseInt(req.getParameter(REQUEST_PARAM_PAGE_ID))));
			else
				template.setVariable("pageId", "-1");
		}
		catch(NumberFormatException nfe){}

		LabelValueSource labels = LabelValueSource.create(req);
		labels.fillTemplate(template);

        ThemeManager themes = ManagerFactoryLocator.getManagerFactory().getThemeManager();
        PasswordRecoveryElement element = (PasswordRecoveryElement) themes.getElementById(elementID);
		
        if(element == null) 
            logger.warn("Element not found with given elementId: " + elementID);

        else {
            template.setVariable("passwordRecoveryForm", element.getTemplateForm());
        }
	}

	
	
}
