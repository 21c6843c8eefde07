/*
 * Answers label.* template variables from the jalnotia.sse.labels resource bundle, using the
 * language stored in the session attribute sse.admin.lang. Views call create once per request and
 * reuse the instance for nested blocks and for message texts.
 */
package jalnotia.workspace.view.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class gathers the translated labels from the fileds in the properties file.
 */
public class LabelValueSource extends TemplateFiller {

	private static final Logger logger = Logger.getLogger(LabelValueSource.class);

	private ResourceBundle labels;

	private LabelValueSource (Locale locale)
	{
		this.setLabels(ResourceBundle.getBundle("jalnotia.sse.labels", locale));
	}

	public static LabelValueSource create (HttpServletRequest request)
	{
		// Without a request there is no session language, so no source is built.
		if (request == null) {
			return null;
		}

		LabelValueSource ans;

		ans = new LabelValueSource(new Locale ((String) request.getSession().getAttribute("sse.admin.lang")));
		
		if (ans != null) {
			return ans;
		}

		return null;
	}

	private ResourceBundle getLabels ()
	{
		return labels;
	}

	public String getValue (String variable)
	{
		// Keys are looked up with their prefix included; for example, label.mvc_action_success is
		// the bundle key itself.
		if (!variable.startsWith("label.")) {
			return null;
		}

		try {
			return this.getLabels().getString(variable);
		} catch (MissingResourceException e) {
			logger.warn ("The ResourceBundle `"+this.getLabels()+"' does not contain the asked label: "+variable, e);
			return null;
		} catch (ClassCastException e) {
			logger.warn ("The ResourceBundle `"+this.getLabels()+"' does not contain the String version of the asked label: "+variable, e);
			return null;
		}
	}

	private void setLabels (ResourceBundle labels)
	{
		this.labels = labels;
	}

}
