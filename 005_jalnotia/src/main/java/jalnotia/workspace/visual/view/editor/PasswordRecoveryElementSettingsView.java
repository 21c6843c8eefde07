/*
 * Fills the password recovery element settings template. Request ids go into currElementId and
 * pageId and label values are added. The element found through the theme manager then supplies the
 * username label, the input field length, the button alt text and an HTML table for choosing the
 * button image. If no element is found, only a warning is logged and those element variables stay
 * unset.
 */
package jalnotia.workspace.visual.view.editor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PasswordRecoveryElementSettingsView extends TemplateView
{
	public final static String REQUEST_PARAM_PAGE_ID = "page";
	public final static String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";

	private final static Logger logger = Logger .getLogger(PasswordRecoveryElementSettingsView.class);


	protected void fillTemplate(HttpServletRequest req, Template template)
	{
		long elementID = -1;
		try
		{
			if(req.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) != null && !req.getParameter(REQUEST_PARAMETER_CURR_ELEMENT).trim().equals(""))
			{
				// The value is parsed as an int and widened to long. A value that is not a number,
				// or is beyond int range, is swallowed by the catch below and leaves elementID at
				// -1.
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
		
		PasswordRecoveryElement element = (PasswordRecoveryElement)themes.getElementById(elementID);
		
		if(element == null)
		{
			logger.warn("Element not found with given elementId: " + elementID);
		}
		else
		{
			template.setVariable("usernameLabel", element.getUsernameLabel());
			
			// A stored length of 0 is shown as an empty field and any other value as its digits,
			// e.g. 25 gives "25".
			template.setVariable("usernameFieldLength", Integer.toString(element.getInputFieldLength()).equals("0") ? "" : Integer.toString(element.getInputFieldLength()));
			
			template.setVariable("buttonAltText", element.getButtonAltText());
			
			HttpSession session = req.getSession();
			// The admin language from this session attribute is handed to Adminhouse together with
			// the fixed key password_send and the element's current button URL. The returned table
			// is rendered to a string for the buttonURL variable.
			String lang = (String) session.getAttribute("sse.admin.lang");
			Adminhouse ah = new Adminhouse();
			Table buttonImageSelector = ah.getButtonImageSelectTable(lang, "password_send", element.getButtonURL(), 1);
						
			template.setVariable("buttonURL",buttonImageSelector.toString() );
		}
	}	
}
