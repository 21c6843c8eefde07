/*
 * Renders an element by parsing its HTML as a template, letting the subclass fill it, then writing
 * it out; an element with no HTML renders as an empty string.
 */
package jalnotia.workspace.visual.domain.element.elementplugin;

import jalnotia.sse.client.ClientInfo;
import jalnotia.tools.template.Template;
import jalnotia.workspace.visual.domain.element.PluginElement;

public abstract class TemplateElementPlugin implements ElementPlugin {
	public String render(ClientInfo info, PluginElement element) {
		String templateStr = element.getHtml();
		if (templateStr != null) {
			Template template = Template.createTemplate(templateStr);
			this.fillTemplate(template, info, element);
			template.write();
			return template.toString();
		}
		else {
			return "";
		}
	}
	
	/**
	 * Called after the template is created and before write(), so any values set here appear in
	 * the output.
	 */
	public abstract void fillTemplate(Template template, ClientInfo info, PluginElement element);
}
