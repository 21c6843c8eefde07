/*
 * Contract for plugins that render a PluginElement into a string for a given client and give a
 * description of themselves.
 */
package jalnotia.workspace.visual.domain.element.elementplugin;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.visual.domain.element.PluginElement;

public interface ElementPlugin {
	public String render(ClientInfo info, PluginElement element);
	public String getDescription();
}
