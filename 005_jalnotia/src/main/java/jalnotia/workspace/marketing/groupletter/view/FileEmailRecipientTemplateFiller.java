/*
 * Answers template variables for a recipient from a map supplied at construction.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.Map;

import jalnotia.workspace.view.util.TemplateFiller;

public class FileEmailRecipientTemplateFiller extends TemplateFiller {	
	
	public static final String VARIABLE_TEMPLATE = "customer_var_";
	
	private Map<String, String> varsMap;
	
	public FileEmailRecipientTemplateFiller(Map<String, String> vars) {
		varsMap = vars;
	}

	public String getValue(String variable) throws Exception {
		
		// The full name, prefix included, is the map key; other names and absent keys give null.
		if (variable.startsWith(VARIABLE_TEMPLATE)) {
			return varsMap.get(variable);
		}

	    return null;
	}

}
