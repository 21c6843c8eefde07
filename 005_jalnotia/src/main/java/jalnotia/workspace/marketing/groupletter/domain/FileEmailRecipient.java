/*
 * Recipient loaded from an uploaded list. Keeps the address plus the raw comma-separated values
 * that followed it, and exposes those values to templates as numbered variables alongside the
 * default and date fillers.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import jalnotia.workspace.marketing.groupletter.view.DateTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.FileEmailRecipientTemplateFiller;
import jalnotia.workspace.marketing.groupletter.view.GroupLetterDefaultTemplateFiller;
import jalnotia.workspace.view.util.TemplateFiller;

public class FileEmailRecipient extends AbstractRecipient implements Serializable {

	private String csvVars;

	protected FileEmailRecipient() {
	}

	public FileEmailRecipient(InternetAddress email, String csvVars) {
		this.setEmail(email);
		this.setCsvVars(csvVars);
	}

	private void setCsvVars(String csvVars) {
		this.csvVars = csvVars;
	}

	public String getCsvVars() {
		return this.csvVars;
	}

	/**
	 * Splits on commas without trimming and numbers from zero: "Anna, Berlin" gives customer_var_0
	 * as "Anna" and customer_var_1 as " Berlin". String.split drops trailing empty values, and a
	 * null or blank string yields an empty map.
	 */
	private Map<String, String> getCSVVars() {
		final Map<String, String> vars = new HashMap<String, String>();
		String csv = this.getCsvVars();
		if (csv != null && csv.trim().length() > 0) {
			final String[] values = this.getCsvVars().split(",");
			int index = 0;
			for (final String value : values) {
				vars.put("customer_var_" + index + "", value);
				index++;
			}
		}
		return vars;
	}

	public Set<TemplateFiller> getTemplateFillers() {
		final Set<TemplateFiller> fillers = new HashSet<TemplateFiller>();
		fillers.add(new FileEmailRecipientTemplateFiller(this.getCSVVars()));
		fillers.add(new GroupLetterDefaultTemplateFiller(this.getEmail()));
		fillers.add(new DateTemplateFiller());
		return fillers;
	}
}
