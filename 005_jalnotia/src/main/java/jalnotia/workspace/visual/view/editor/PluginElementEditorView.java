/*
 * Fills the plugin element editor. A ParameterManager reads and checks the element id, and the
 * element is loaded through the theme manager. The template then lists every element plugin from
 * PluginServiceLocator by class name, marking the one whose class name equals the element's stored
 * plugin class and showing that plugin's description. Finally the element's own properties are put
 * into the template through a BeanValueSource under the name element.
 */
package jalnotia.workspace.visual.view.editor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PluginElement;
import jalnotia.workspace.visual.domain.element.elementplugin.ElementPlugin;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PluginElementEditorView extends TemplateView implements
        ParameterInitializer {
    private final static Logger logger = Logger
            .getLogger(PluginElementEditorView.class);

    public final static String PARAM_ELEMENT_ID = "elementID";

    /**
     * Registers elementID with the ParameterManager so that fillTemplate can ask whether it was
     * given and legal, and read it as a long.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(PARAM_ELEMENT_ID, 4);
    }

    @Override
    protected void fillTemplate(HttpServletRequest req, Template template) {
        ParameterManager pm = new ParameterManager(this, req);

        // Without a given, legal element id nothing at all is filled, not even labels.
        if (pm.wasGiven(PARAM_ELEMENT_ID) && !pm.wasIllegal(PARAM_ELEMENT_ID)) {
            final long elementId = pm.getLong(PARAM_ELEMENT_ID);

            template.setVariable("currElementId", Long.toString(elementId));

            LabelValueSource labels = LabelValueSource.create(req);
            labels.fillTemplate(template);

            ThemeManager themes = ManagerFactoryLocator.getManagerFactory()
                    .getThemeManager();

            PluginElement element = (PluginElement) themes
                    .getElementById(elementId);
            if (element == null) {
                logger.error("Could not find element with id " + elementId);
                return;
            }

            // A null or empty plugin class name writes the noneSelected block. The list below is
            // still written, and since no class name equals null or the empty string, no row gets
            // the selected marker.
            if (element.getPluginClassName() == null
                    || element.getPluginClassName().length() == 0) {
                Template noneSelected = template.getBlock("noneSelected");
                noneSelected.write();
            }

            List<ElementPlugin> plugins = PluginServiceLocator.getInstance()
                    .getElementPlugins();
            logger.debug("Plugins: " + plugins);

            Template pluginsSelection = template.getBlock("installed");
            labels.fillTemplate(pluginsSelection);

            // Each plugin becomes one row keyed by its runtime class name. If two plugins share
            // the matching class, description ends up holding the last one's text.
            for (ElementPlugin plugin : plugins) {
                pluginsSelection.setVariable("className", plugin.getClass()
                        .getName());
                if (plugin.getClass().getName().equals(
                        element.getPluginClassName())) {
                    Template selectedBlock = pluginsSelection
                            .getBlock("selected");
                    selectedBlock.write();

                    template.setVariable("description", plugin.getDescription());
                }
                pluginsSelection.write();
            }

            BeanValueSource bvs = new BeanValueSource("element", element);
            bvs.fillTemplate(template);
        }
    }
}
