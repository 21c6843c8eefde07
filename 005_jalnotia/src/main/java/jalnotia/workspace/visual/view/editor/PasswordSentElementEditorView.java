/*
 * Fills the editor for the password sent element. After copying the ids and the label and system
 * values into the template, it renders a two-option select that chooses between the
 * sent-confirmation and sent-failure notification, marking the option named by the key parameter.
 * Only when key is 1 or 2 does it load the element. It then fills the notificationEditor block
 * with that variant's text and a style table built from the variant's background color and font.
 */
package jalnotia.workspace.visual.view.editor;

import javax.servlet.http.HttpServletRequest;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PasswordSentElement;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PasswordSentElementEditorView extends TemplateView
{
	public final static String REQUEST_PARAM_PAGE_ID = "page";
	public final static String REQUEST_PARAMETER_CURR_ELEMENT = "elementID";
	public static final String REQUEST_PARAMETER_KEY = "key";

	protected void fillTemplate(HttpServletRequest req, Template template)
	{
		long elementID = -1;
		// 0 means no variant is chosen. Key stays 0 when its parameter is absent, blank or not a
		// number, or when an earlier parameter fails to parse.
		Integer key=0;
		
		try
		{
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
			
			if(req.getParameter(REQUEST_PARAMETER_KEY) != null && !req.getParameter(REQUEST_PARAMETER_KEY).trim().equals(""))
				key =  Integer.parseInt(req.getParameter(REQUEST_PARAMETER_KEY));
		}
		catch(NumberFormatException nfe){}

		LabelValueSource labels = LabelValueSource.create(req);
		labels.fillTemplate(template);

		SystemValueSource systemSource = new SystemValueSource();
		systemSource.fillTemplate(template);
		
		Template select = template.getBlock("select_confirm");
		// Options 1 and 2 take their captions from label.choose_sent_confirm_1 and
		// label.choose_sent_confirm_2. The nested selected block is written only for the option
		// equal to key, before the option row itself is written.
		for (int i=1; i<=2; i++)
		{
		    select.setVariable("optionValue", String.valueOf(i));
		    select.setVariable("optionName", labels.getValue("label.choose_sent_confirm_" + i));
		
		    if (key.intValue() == i)
		    {
		    	Template t = select.getBlock("selected");
		    	t.write();
		    }
		    
		    select.write();
		}
		
		// Any other key, such as 0 or 3, skips the notificationEditor block entirely.
		if(key>0 && key<=2) {
			Template template2 = template.getBlock("notificationEditor");
			systemSource.fillTemplate(template2);
			labels.fillTemplate(template2);
			ThemeManager themes = ManagerFactoryLocator.getManagerFactory().getThemeManager();
			PasswordSentElement element = (PasswordSentElement) themes.getElementById(elementID);
			// When the element is missing the method returns before template2.write(), so the
			// editor block is not output.
			if(element == null)
				return;

			String bgColor = "";
			FontDefinitionParser fdp=null;
			
			if(key==1) {
				template2.setVariable("passwordSentElement", element.getSentOk());
				bgColor = element.getBgColorForSentOk();
				fdp = new FontDefinitionParser(element.getFontForSentOk());				
			}
			else if(key==2) {	
			    template2.setVariable("passwordSentElement", element.getSentFailed());
			    bgColor = element.getBgColorForSentFailed();
			    fdp = new FontDefinitionParser(element.getFontForSentFailed());
			}
		
						
			// The style table is built from the admin language in the session, the form name
			// PasswordSentForm, and the chosen variant's background color and parsed font
			// definition.
			Adminhouse ah = new Adminhouse();
			template2.setVariable("styleTable",  
					ah.getStyleTable((String)req.getSession().getAttribute("sse.admin.lang"),"PasswordSentForm", bgColor, fdp).toString()
			  );
			
			template2.write();
		}

	}

}
