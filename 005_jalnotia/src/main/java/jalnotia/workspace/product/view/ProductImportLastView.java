/*
 * Renders the final import page. It takes the controller's action result for this request, fills
 * the "success" block from it through ActionResultValueSource with the request's labels, and
 * writes that block once.
 */
package jalnotia.workspace.product.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.ActionResultValueSource;
import jalnotia.workspace.view.util.LabelValueSource;

public class ProductImportLastView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        ActionResult result = this.getController().getActionResult(request);
        Template resultBlock = template.getBlock("success");
        new ActionResultValueSource(result, LabelValueSource.create(request)).fillTemplate(resultBlock);
        resultBlock.write();
    }

}
