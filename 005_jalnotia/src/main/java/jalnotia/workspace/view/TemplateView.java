/*
 * Base for views rendered from an HTML template named after the class. It loads the template and
 * sets the form token variables. It then fills labels and system values and lets the subclass fill
 * its own variables and blocks. Finally it writes the template and returns the text.
 */
package jalnotia.workspace.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.View;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.FormToken;

public abstract class TemplateView extends View {
	
	protected static final String VAR_TOKEN_PARAMETER_HTML = "token.parameter.html";

	protected static final String VAR_TOKEN_PARAMETER = "token.parameter";
	
	protected abstract void fillTemplate(HttpServletRequest request, Template t);
	
	@Override
	public String getContentType ()
	{
		return "text/html; charset=UTF-8";
	}

	protected String getTemplateName()
	{
		// Strips the package, so jalnotia.workspace.system.view.WebshopSettingsView becomes
		// WebshopSettingsView.html, resolved next to the class.
		return this.getClass().getName().replaceAll("\\w+\\.","") + ".html";
	}

	@Override
	public String renderResponse (HttpServletRequest request)
	{
		// Templates are read as ISO-8859-1, while the response is declared as UTF-8.
		Template t = Template.load (this.getClass().getResource (getTemplateName()), "ISO-8859-1");

		t.setGlobalVariable(VAR_TOKEN_PARAMETER_HTML, FormToken.getTokenParameterHtml(request));
		
		t.setGlobalVariable(VAR_TOKEN_PARAMETER, FormToken.getTokenFromSession(request));
		
		LabelValueSource.create(request).fillTemplate(t);
		new SystemValueSource().fillTemplate(t);
		// The subclass runs last, so the common variables are already set when it fills its
		// blocks.
		fillTemplate(request, t);
		t.write();

		return t.toString();
	}
}
