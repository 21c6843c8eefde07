/*
 * Lists every plugin option in a table. When options exist, it writes the title and column labels,
 * then one pluginOptionsInfo row per option with an alternating row colour, the escaped name and
 * description, and a shortened value. Otherwise only a no-options message block is written.
 */
package jalnotia.workspace.system.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.domain.PluginOption;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PluginOptionsView extends TemplateView {

    private static final long serialVersionUID = 1L;
    
    public PluginOptionsView() {
        super();
    }
    
    @Override
    protected void fillTemplate(final HttpServletRequest request, final Template template) {
        List<PluginOption> pluginOptions = ManagerFactoryLocator.getManagerFactory().getPluginResourceManager().getAllOptions();
        LabelValueSource labels = LabelValueSource.create(request);
        if (pluginOptions.size() > 0) {
            Template hasPluginOptions = template.getBlock("hasPluginOptions");
            // The title is set on the outer template, so it appears only when options exist.
            template.setVariable("pluginOptionsTitle", labels.getValue("label.systemmenu_plugin_options"));
            hasPluginOptions.setVariable("optionName", labels.getValue("label.systemmenu_plugins_options_name")); 
            hasPluginOptions.setVariable("description", labels.getValue("label.systemmenu_plugins_options_description"));
            hasPluginOptions.setVariable("optionValue", labels.getValue("label.systemmenu_plugins_options_editableOptionValue"));
            
            Template pluginOptionsInfo = hasPluginOptions.getBlock("pluginOptionsInfo");
            int row = 0;
            for (PluginOption pOption : pluginOptions) {
                row++;
                // row is 1 for the first option, so rows 1, 3 and 5 get oddColor and rows 2 and 4
                // get evenColor.
                Template rowColor = pluginOptionsInfo.getBlock(row % 2 == 0 ? "evenColor" : "oddColor");
                rowColor.write();
                pluginOptionsInfo.setVariable("optname", Utils.htmlentities(pOption.getName()));
                pluginOptionsInfo.setVariable("optionDescription", Utils.htmlentities(pOption.getDescription()));
                String optionValue = pOption.getValue();
                // A null value shows as empty. Values longer than 20 characters are cut to their
                // first 20 plus "...", so a 25-character value shows as 23 characters. Cutting
                // happens before escaping, so an entity is never split.
                if (optionValue == null) {
                    optionValue = "";
                } else {
                    if (optionValue.length() > 20) {
                        optionValue = optionValue.substring(0, 20) + "...";
                    }
                } 
                pluginOptionsInfo.setVariable("pluginOptionValue", Utils.htmlentities(optionValue));
                pluginOptionsInfo.write();
            }
            hasPluginOptions.write();
        } else {
            Template noPluginOptions = template.getBlock("noPluginOptions");
            noPluginOptions.setVariable("noPluginOptions", 
                    labels.getValue("label.systemmenu_plugins_options_noOptionsDefined"));
            noPluginOptions.write();
        }
    }
}
