/*
 * Shows the outcome counts of a product import, meaning the entries added, updated and failed. The
 * counts are read from the form stored under "productImport" and written into the template as
 * decimal strings.
 */
package jalnotia.workspace.product.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.product.controller.ProductImportForm;
import jalnotia.workspace.view.TemplateView;

public class ProductImportInsertEntriesView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        ProductImportForm form = (ProductImportForm) this.getController().getForm(request, "productImport");
        template.setVariable("addCount", new Integer(form.getAddCount()).toString());
        template.setVariable("updateCount", new Integer(form.getUpdateCount()).toString());
        template.setVariable("failedCount", new Integer(form.getFailedCount()).toString());
    }

}
