/*
 * Shows the plugins installed for the session organization together with their properties. The
 * locator returns a map from plugin object to Properties. Entries whose key or properties are null
 * are skipped both by hasNonDefaultPluginsInstalled, when deciding whether to show the table, and
 * by the row loop. Each remaining plugin gets a row labelled with its simple class name and one
 * nested line per property, and the total counts only those rows.
 */
package jalnotia.workspace.system.view;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;

public class PluginsInfoView extends TemplateView {
    /**
     * Obtained once when the view is constructed and reused for every request the view renders.
     */
    private PluginServiceLocator locator = PluginServiceLocator.getInstance();

    @Override
    protected void fillTemplate(final HttpServletRequest request, final Template template)  {
        // The organization attribute must be present in the session; if it is missing, the
        // toString call fails.
        String org = request.getSession().getAttribute("sse.admin.organization").toString();

        Map<Object, Properties> plugins = locator.getInstalledPluginsWithProperties(org);

        int pluginCounter = 0; 
                
        LabelValueSource labels = LabelValueSource.create(request);
        
        if (hasNonDefaultPluginsInstalled(plugins)) {
            
            Template hasPlugins = template.getBlock("hasPlugins");
            hasPlugins.setVariable("classname", labels.getValue("label.systemmenu_plugins_className"));
            hasPlugins.setVariable("details", labels.getValue("label.systemmenu_plugins_properties"));

            Template pluginsInfo = hasPlugins.getBlock("pluginsInfo");

            Iterator pluginsKeys = plugins.keySet().iterator();
            int row = 0;
            while (pluginsKeys.hasNext()) {
                Object plugin = pluginsKeys.next();

                Properties prop = plugins.get(plugin);

                // Default plugins don't have properties in file.
                if (plugin != null && prop != null) {
                    
                    row++;
                    // row counts only the plugins actually written, so colours alternate across
                    // visible rows even when skipped entries lie between them.
                    Template rowColor = pluginsInfo.getBlock(row % 2 == 0 ? "evenColor" : "oddColor");
                    rowColor.write();
                    
                    String pluginName = plugin.getClass().getSimpleName();
                    
                    pluginsInfo.setVariable("cname", pluginName);
                    pluginCounter++;

                    Enumeration keys = prop.keys();

                    Template properties = pluginsInfo.getBlock("properties");
                    // The loop runs prop.size() times and takes one key from the enumeration per
                    // pass; each value is read back by its key and escaped along with it.
                    for (int k = 0; k < prop.size(); k++) {
                        Object key = keys.nextElement();
                        properties.setVariable("name", Utils.htmlentities(key.toString()));
                        properties.setVariable("value", Utils.htmlentities(prop.getProperty(key.toString())));
                        properties.write();
                    }
                    pluginsInfo.write();
                }
            }
            // pluginCounter equals row at this point, since both count only plugins that had
            // properties.
            hasPlugins.setVariable("totalplugins", 
                    labels.getValue("label.systemmenu_plugins_totalPlugins") + " " + pluginCounter);
            hasPlugins.write();
        } else {
            Template noPlugins = template.getBlock("noPlugins");
            noPlugins.setVariable("noPlugins", labels.getValue("label.systemmenu_plugins_noPluginsInstalled"));
            noPlugins.write();
        }
    }

    /**
     * Returns true if jalnotia plugins, which are not default plugins is installed
     */
    private boolean hasNonDefaultPluginsInstalled(Map<Object, Properties> plugins) {
        // Returns at the first entry with a non-null key and non-null properties. An empty map, or
        // one holding only plugins without properties, yields false, and the noPlugins block is
        // shown.
        Iterator keys = plugins.keySet().iterator();
        while (keys.hasNext()) {
            Object plugin = keys.next();
            // Default plugins don't have properties in file.
            if (plugin != null && plugins.get(plugin) != null) {
                return true;
            }
        }

        return false;
    }
}
