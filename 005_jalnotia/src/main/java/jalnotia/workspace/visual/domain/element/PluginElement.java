/*
 * Lets a page element hand its rendering to a plugin chosen by class name. The name is stored in
 * the inherited customer data field. render compares it with the runtime class name of each
 * element plugin from PluginServiceLocator and passes the client info and this element to the
 * first match.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.element.elementplugin.ElementPlugin;

public class PluginElement extends Element {

	
	public static final String EDITOR = "Visual_pluginElementEditor.do";
	public static final String NAME = "pluginElement";
	private static final String VIEW = "pluginElementEditor";
	public static final Long TYPE_ID = Long.valueOf(31);

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getEditor()
	 */
	public String getEditor() {
		return EDITOR;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeId()
	 */
	public Long getTypeId() {
		return TYPE_ID;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeName()
	 */
	public String getTypeName() {
		return NAME;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#isCart()
	 */
	public boolean isCart() {
		return false;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getView()
	 */
	public String getView() {
		return VIEW;
	}
	
	public void setPluginClassName(String className) {
		setCustomerData(className);
	}
	
	public String getPluginClassName() {
		return getCustomerData();
	}
	
    public String render(ClientInfo info) {
		// A null or empty name yields the "No plugin selected" text, and a name matching no plugin
		// yields "Could not find the plugin!"; both strings become the page output instead of an
		// exception.
		if (getPluginClassName() != null && getPluginClassName().length() > 0) {
			for (ElementPlugin plugin : PluginServiceLocator.getInstance()
					.getElementPlugins()) {
				// The match is exact against getClass().getName(), so the stored value must be the
				// fully qualified name, with '$' for nested classes.
				if (plugin.getClass().getName().equals(getPluginClassName())) {
					return plugin.render(info, this);
				}
			}
			return "Could not find the plugin!";
		}
		return "No plugin selected for this element!";
    }
}
