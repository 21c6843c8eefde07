/*
 * Answers three system.* variables (adminRoot, charset and htmlRoot) from build constants and
 * workspace defaults. TemplateView fills every page with it, and any other variable gives null.
 */
package jalnotia.workspace.view.util;

import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;

/**
 * This class gathers system-wide values from the application to the template.
 */
public class SystemValueSource extends TemplateFiller {

	private final static String PREFIX = "system.";

	public String getValue (String variable)
	{
		if (!variable.startsWith(PREFIX)) {
			return null;
		}

		if (variable.equals("system.adminRoot")) {
			return BuildConstants.getAdminRoot();
		}

		if (variable.equals("system.charset")) {
			return WorkspaceDefaults.getCharsetWWW();
		}

		if (variable.equals("system.htmlRoot")) {
			return BuildConstants.getHTMLRoot();
		}

		return null;
	}

}
