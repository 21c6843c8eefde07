/*
 * Renders the editor for a single plugin option. The optionName request parameter selects the
 * option through the plugin resource manager; without that parameter, the first of all options is
 * shown. Only one of three blocks is written: the editable-option block filled by
 * fillEditableOptionValues, a not-found block naming the requested option, or a no-options block
 * when none exist. The page title is set before branching, so it appears in every case.
 */
package jalnotia.workspace.system.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.domain.PluginOption;
import jalnotia.workspace.plugin.domain.PluginResourceManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PluginOptionEditorView extends TemplateView {

    private static final long serialVersionUID = 1L;
    
    public PluginOptionEditorView() {
        super();
    }
    
    @Override
    protected void fillTemplate(final HttpServletRequest request, final Template template) {
        LabelValueSource labels = LabelValueSource.create(request);
        
        template.setVariable("editablePluginOptionsTitle", labels.getValue("label.systemmenu_plugin_optionEditor"));
        String name = request.getParameter("optionName");
        PluginResourceManager prm = ManagerFactoryLocator.getManagerFactory().getPluginResourceManager();
        
        PluginOption pluginOption = null;
        // A name that is present but unknown shows the not-found block instead of falling back to
        // the first option.
        if (name != null) {
            pluginOption = prm.getOption(name);
            if (pluginOption == null) {
                Template noFound = template.getBlock("noEditablePluginOptionFound");
                // The requested name is escaped because it comes straight from the request and is
                // echoed into the page.
                noFound.setVariable("noEditablePluginOptionFound", 
                        labels.getValue("label.systemmenu_plugins_options_editableOptionNoFound") + " : " 
                        + Utils.htmlentities(name));
                noFound.write();
            } else {
                     this.fillEditableOptionValues(template, labels, pluginOption);
            }
         } else {
            // The size check guards get(0) against an empty option list.
            if (prm.getAllOptions().size() > 0) {
                pluginOption = prm.getAllOptions().get(0);
                this.fillEditableOptionValues(template, labels, pluginOption);                
            } else {
                Template noPluginOption = template.getBlock("noEditablePluginOptions");
                noPluginOption.setVariable("noEditablePluginOptions", 
                        labels.getValue("label.systemmenu_plugins_options_noOptionsDefined"));
                noPluginOption.write();

            }
         }
     }

    /**
     * Fills the hasEditablePluginOptions block with the option's escaped name, description and
     * value, plus the button and field labels, then writes it once. The two button labels go in
     * unescaped, while the value-field label is escaped.
     */
    private void fillEditableOptionValues(final Template template, final LabelValueSource labels, PluginOption pluginOption) {
        Template found = template.getBlock("hasEditablePluginOptions");
        found.setVariable("editableOptionName", Utils.htmlentities(pluginOption.getName()));
        found.setVariable("optionDescription", Utils.htmlentities(pluginOption.getDescription()));
        found.setVariable("editableOptionValue", Utils.htmlentities(pluginOption.getValue()));
        found.setVariable("acceptOptionValue", 
                labels.getValue("label.systemmenu_plugins_options_editableOptionAcceptButton"));
        found.setVariable("cancelOptionValue", 
                labels.getValue("label.systemmenu_plugins_options_editableOptionCancelButton"));
        found.setVariable("valueText", 
                Utils.htmlentities(labels.getValue("label.systemmenu_plugins_options_editableOptionValue")));
        found.write();
    }
}
