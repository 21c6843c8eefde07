package jalnotia.workspace.view.util;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.tools.template.ValueSource;

/**
 * Base for value sources that fill a template from their own getValue.
 */
public abstract class TemplateFiller implements ValueSource {

	private static final Logger logger = Logger.getLogger(TemplateFiller.class);

	/**
	 * Fills the given template with the data in this bean.
	 * @param t the template
	 */
	public void fillTemplate (Template t)
	{
		try {
			t.setVariablesFromSource(this);
		} catch (Exception e) {
			// Any template failure is logged and rethrown unchecked with the template in the
			// message, so callers need no try block.
			String msg = "Template failed to set values: " + t;
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

}
