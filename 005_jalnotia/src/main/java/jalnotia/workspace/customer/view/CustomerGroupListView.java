/*
 * Renders the customer group list page: each group becomes a row with alternating even/odd
 * styling, its own validation errors, a theme selector and a price-group selector, followed by a
 * form section filled from the submitted CustomerGroupForm. Groups and themes come from managers
 * looked up for the request, while the form and its errors come from the controller under the key
 * "groupForm". Each block is taken from its parent with getBlock, filled and written, and nested
 * blocks are written before their enclosing block.
 */
package jalnotia.workspace.customer.view;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.controller.CustomerGroupForm;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.view.ThemeValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerGroupListView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request, Template template) {
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory(request).getCustomerManager();
        ThemeManager themeManager = ManagerFactoryLocator.getManagerFactory(request).getThemeManager();

        CustomerGroupForm form = (CustomerGroupForm) this.getController().getForm(request, "groupForm");
        FormErrors errors = this.getController().getErrors(request, "groupForm");

        // Starts at -1 so the pre-increment below gives 0 for the first group, which therefore
        // takes the evenRow block; the second takes oddRow, and so on.
        int i = -1;
        for (CustomerGroup group : customerManager.getGroups()) {
            Template groupBlock = template.getBlock("group");

            if (++i % 2 == 0) {
                groupBlock.getBlock("evenRow").write();
            } else {
                groupBlock.getBlock("oddRow").write();
            }

            new SystemValueSource().fillTemplate(groupBlock);
            new BeanValueSource(group).fillTemplate(groupBlock);
            Theme groupTheme = group.getTheme();
            Integer priceGroup = group.getPriceGroup();

            // Per-group errors are keyed by group id, so a group with id 7 reads the messages
            // stored under "group_7"; with none, no groupError block is written.
            Iterator messages = errors.getErrors("group_" + group.getId()).iterator();
            while (messages.hasNext()) {
                Template errorBlock = groupBlock.getBlock("groupError");
                Message message = (Message) messages.next();
                new MessageValueSource(message, LabelValueSource.create(request)).fillTemplate(errorBlock);
                errorBlock.write();
            }

            Iterator allThemes = themeManager.getThemes().iterator();
            while (allThemes.hasNext()) {
                Template themeBlock = groupBlock.getBlock("customerGroupTheme");
                Theme theme = (Theme) allThemes.next();

                new ThemeValueSource(theme).fillTemplate(themeBlock);
                // A group without a theme leaves every option unselected; otherwise only the
                // option whose id equals the group's theme id is marked.
                if (groupTheme != null && theme.getId().equals(groupTheme.getId())) {
                    themeBlock.getBlock("selected").write();
                }

                themeBlock.write();
            }

            // Offers price groups numbered 1 to CustomerGroup.PRICEGROUPS; a null price group on
            // the group matches none, since Integer.equals(null) is false.
            for (int j = 1; j <= CustomerGroup.PRICEGROUPS; j++) {
                Template priceGroupBlock = groupBlock.getBlock("customerGroupPriceGroup");
                priceGroupBlock.setVariable("priceGroup", Integer.toString(j));
                
                if (new Integer(j).equals(priceGroup)) {
                    priceGroupBlock.getBlock("selected").write();
                }
                
                priceGroupBlock.write();
            }

            groupBlock.write();
        }

        // Errors under "name" belong to the form section below the list, not to any single group.
        Iterator messages = errors.getErrors("name").iterator();
        while (messages.hasNext()) {
            Template errorBlock = template.getBlock("nameError");
            Message message = (Message) messages.next();
            new MessageValueSource(message, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }

        // The submitted name is redisplayed after encoding by Utils.htmlentities rather than
        // inserted raw.
        template.setVariable("name", Utils.htmlentities(form.getName()));

        Iterator allThemes = themeManager.getThemes().iterator();
        
        while (allThemes.hasNext()) {
            Template themeBlock = template.getBlock("theme");
            Theme theme = (Theme) allThemes.next();

            new ThemeValueSource(theme).fillTemplate(themeBlock);
            if (theme.getId().equals(form.getThemeId())) {
                themeBlock.getBlock("selected").write();
            }

            themeBlock.write();
        }

        // Same 1..PRICEGROUPS range as each row, but the selection follows the submitted form's
        // price group.
        for (int priceGroupNumber = 1; priceGroupNumber <= CustomerGroup.PRICEGROUPS; priceGroupNumber++) {
            Template priceGroupBlock = template.getBlock("priceGroup");
            priceGroupBlock.setVariable("priceGroup", Integer.toString(priceGroupNumber));
            
            if (new Integer(priceGroupNumber).equals(form.getPriceGroup())) {
                priceGroupBlock.getBlock("selected").write();
            }

            priceGroupBlock.write();
        }
    }
}
