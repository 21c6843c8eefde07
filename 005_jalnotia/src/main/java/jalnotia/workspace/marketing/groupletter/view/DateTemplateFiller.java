/*
 * Supplies date values to letter templates from a DateValueSource created in the constructor and
 * replaceable through the setter. fillTemplate sets every variable the source offers and logs any
 * failure instead of throwing, while getValue passes exceptions to its caller.
 */
package jalnotia.workspace.marketing.groupletter.view;

import org.apache.log4j.Logger;

import jalnotia.sse.client.valuesource.DateValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.util.TemplateFiller;

public class DateTemplateFiller extends TemplateFiller {
	
	Logger logger = Logger.getLogger(DateTemplateFiller.class);
	
	private DateValueSource dateValueSource;
	
	public DateTemplateFiller() {
		setDateValueSource(new DateValueSource());
	}
	
	
	public String getValue(String variable) throws Exception {
		return getDateValueSource().getValue(variable);
	}


	public DateValueSource getDateValueSource() {
		return dateValueSource;
	}


	public void setDateValueSource(DateValueSource dateValueSource) {
		this.dateValueSource = dateValueSource;
	}
	
	@Override
	public void fillTemplate(Template template) {
		// A failure is logged and swallowed, so callers of fillTemplate never see it.
		try {
			template.setVariablesFromSource(getDateValueSource());
		} catch (Exception e) {
			logger.error("Setting date variables threw exception", e);
		}
	}
}
