/*
 * Supplies the unsubscribe value for one recipient during template filling. The variable
 * "unsubscribe_link" resolves to "unsubscribe=" followed by the BlacklistLinkGenerator link for
 * the address given at construction, and every other variable resolves to null.
 */
package jalnotia.workspace.marketing.groupletter.view;

import javax.mail.internet.InternetAddress;

import jalnotia.workspace.marketing.groupletter.domain.BlacklistLinkGenerator;
import jalnotia.workspace.view.util.TemplateFiller;

public class GroupLetterDefaultTemplateFiller extends  TemplateFiller{
	public static final String VARIABLE_TEMPLATE = "unsubscribe_link";
	public static final String PARAMETER = "unsubscribe";
	
	private InternetAddress email;
	
	public GroupLetterDefaultTemplateFiller(InternetAddress email) {
		this.email = email;
	}
	
	public String getValue(String variable) throws Exception {		
		if(variable.equals(VARIABLE_TEMPLATE)) return PARAMETER+"="+BlacklistLinkGenerator.generateLink(email);
		return null;
	}

}
