/*
 * Fills the VAT settings page. It shows whether prices include VAT, a picker for the default VAT
 * region, and validation errors from three forms. It then adds one row per VAT category and a grid
 * with one row per region and one cell per category, each cell holding that pair's rate.
 * Categories and regions come from the product manager, while the rates and the per-cell errors
 * come from the form stored under "vatsForm", so a rejected submission is shown again with the
 * values that were entered. Each row fetches its block, fills it from label, system and bean
 * sources, and writes it.
 */
package jalnotia.workspace.product.view;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.product.controller.VatsForm;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class VatSettingsView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        SystemValueSource systemValueSource = new SystemValueSource();
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        ProductSettings settings = pSession.loadSettings();
        
        // The product settings decide whether the pricesContainVat block appears. Nothing is
        // written when the flag is off.
        if (settings.isPricesContainVat()) {
            template.getBlock("pricesContainVat").write();
        }
        
        ProductManager manager = ManagerFactoryLocator.getManagerFactory(request).getProductManager();
        // The manager's default region is fetched again for each region and compared with equals
        // to mark the selected option.
        for (VatRegion vatRegion : manager.getVatRegions()) {
            Template vatRegionBlock = template.getBlock("defaultVatRegion");
            new BeanValueSource("vatRegion", vatRegion).fillTemplate(vatRegionBlock);
            if (vatRegion.equals(manager.getDefaultVatRegion())) {
                vatRegionBlock.getBlock("default").write();
            }
            vatRegionBlock.write();
        }

        Template errorBlock;
        Message message;
        
        // For the category form and then the region form, the list from getErrors() is rendered
        // first and then the list from getErrors("name"). All of them go into the same top-level
        // "error" block.
        FormErrors vatCategoryFormErrors = getController().getErrors(request, "vatCategoryForm");

        for (Iterator iter = vatCategoryFormErrors.getErrors().iterator(); iter.hasNext();) {
            message = (Message) iter.next();
            errorBlock = template.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
        for (Iterator iter = vatCategoryFormErrors.getErrors("name").iterator(); iter.hasNext();) {
            message = (Message) iter.next();
            errorBlock = template.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
        FormErrors vatRegionFormErrors = getController().getErrors(request, "vatRegionForm");

        for (Iterator iter = vatRegionFormErrors.getErrors().iterator(); iter.hasNext();) {
            message = (Message) iter.next();
            errorBlock = template.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
        for (Iterator iter = vatRegionFormErrors.getErrors("name").iterator(); iter.hasNext();) {
            message = (Message) iter.next();
            errorBlock = template.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
        // The vats form supplies both the rates shown in the grid and the errors attached to
        // single cells further down.
        VatsForm vatsForm = (VatsForm) getController().getForm(request, "vatsForm");
        FormErrors vatsFormErrors = getController().getErrors(request, "vatsForm");
        
        for (Iterator iter = vatsFormErrors.getErrors().iterator(); iter.hasNext();) {
            message = (Message) iter.next();
            errorBlock = template.getBlock("error");
            new MessageValueSource(message, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
        List<VatCategory> vatCategories = manager.getVatCategories();
        for (VatCategory vatCategory : vatCategories) {
            Template vatCategoryBlock = template.getBlock("vatCategory");
            labelValueSource.fillTemplate(vatCategoryBlock);
            systemValueSource.fillTemplate(vatCategoryBlock);
            BeanValueSource vatCategoryValueSource = new BeanValueSource(vatCategory);
            vatCategoryValueSource.fillTemplate(vatCategoryBlock);
            // The category name is escaped for a JavaScript string first and then HTML-encoded, so
            // the template can place it in script text inside the markup.
            vatCategoryBlock.setVariable("vatCategoryName", Utils.htmlentities(Utils.escapeJavaScriptString(vatCategory.getName())));
            
            // The delete control is written only when more than one category exists, so the page
            // never offers to delete the last one.
            if (vatCategories.size() > 1) {
                Template deleteVatCategoryBlock = vatCategoryBlock.getBlock("deleteVatCategory");
                labelValueSource.fillTemplate(deleteVatCategoryBlock);
                systemValueSource.fillTemplate(deleteVatCategoryBlock);
                vatCategoryValueSource.fillTemplate(deleteVatCategoryBlock);
                deleteVatCategoryBlock.write();
            }
            vatCategoryBlock.write();
        }
        
        // The counter rises before the parity test, so the first region gets oddRow, the second
        // gets evenRow, and so on.
        int row = 0;
        for (VatRegion vatRegion : manager.getVatRegions()) {
            Template vatRegionBlock = template.getBlock("vatRegion");
            
            row++;
            
            if (row % 2 == 0) {
                vatRegionBlock.getBlock("evenRow").write();
            }
            else {
                vatRegionBlock.getBlock("oddRow").write();
            }
            
            labelValueSource.fillTemplate(vatRegionBlock);
            systemValueSource.fillTemplate(vatRegionBlock);
            BeanValueSource vatRegionValueSource = new BeanValueSource("vatRegion", vatRegion);
            vatRegionValueSource.fillTemplate(vatRegionBlock);
        
            // As with categories, the delete control appears only while more than one region
            // exists. getVatRegions is called again here to get the size.
            if (manager.getVatRegions().size() > 1) {
                Template deleteVatRegionBlock = vatRegionBlock.getBlock("deleteVatRegion");
                labelValueSource.fillTemplate(deleteVatRegionBlock);
                systemValueSource.fillTemplate(deleteVatRegionBlock);
                vatRegionValueSource.fillTemplate(deleteVatRegionBlock);
                deleteVatRegionBlock.write();
            }
            
            for (VatCategory vatCategory : vatCategories) {
                Template vatBlock = vatRegionBlock.getBlock("vat");
                new BeanValueSource(vatCategory).fillTemplate(vatBlock);
                // Rates are held per category as a map from region id to rate. If the category's
                // map or the region's entry is missing, vat.rate is not set for this cell.
                Map<Long, Double> regionVats = vatsForm.getRegionVats(vatCategory.getId());
                if (regionVats != null) {
                    Double vatRate = regionVats.get(vatRegion.getId());
                    if (vatRate != null) {
                        vatBlock.setVariable("vat.rate", vatRate.toString());
                    }
                }
                // Cell errors are keyed by category and region joined with two U+00A4 characters.
                // For example, category 3 and region 7 give "vatCategory.3¤¤vatRegion.7".
                List<Message> messages = vatsFormErrors.getErrors("vatCategory." + vatCategory.getId() + "\u00a4\u00a4vatRegion." + vatRegion.getId());
                for (Message message2 : messages) {
                    errorBlock = vatBlock.getBlock("error");
                    new MessageValueSource(message2, labelValueSource).fillTemplate(errorBlock);
                    errorBlock.write();
                }
                // The region bean fills the cell after its error blocks, so region values are
                // available in each cell alongside the category's values.
                vatRegionValueSource.fillTemplate(vatBlock);
                vatBlock.write();
            }
            
            // The region name gets the same JavaScript-then-HTML escaping as the category names.
            vatRegionBlock.setVariable("vatRegionName", Utils.htmlentities(Utils.escapeJavaScriptString(vatRegion.getName())));
            vatRegionBlock.write();
        }
        
        // The category count is also given to the whole page, as a decimal string.
        template.setVariable("vatCategories.size", Integer.toString(vatCategories.size()));
    }
    
}
