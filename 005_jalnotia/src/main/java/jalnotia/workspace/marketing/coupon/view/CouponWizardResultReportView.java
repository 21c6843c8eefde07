/*
 * Renders the outcome of a coupon wizard action into a template. The controller's stored action
 * result chooses between the "success" and "failure" blocks. A value source built from that result
 * and the request's labels fills the chosen block, which is then written.
 */
package jalnotia.workspace.marketing.coupon.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.ActionResultValueSource;
import jalnotia.workspace.view.util.LabelValueSource;

/**
 * Viewer for result from coupon wizard action.
 */
public class CouponWizardResultReportView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request,
                                Template template)
    {
        ActionResult actionResult = getController().getActionResult(request);
        Template block;
        if (actionResult != null && !actionResult.isError()) {
            block = template.getBlock("success");
        }
        else {
            block = template.getBlock("failure");
        }
        // With no result the failure block is still looked up, but it is neither filled nor
        // written, so the page shows neither block.
        if (actionResult != null) {
            ActionResultValueSource valueSource =
                new ActionResultValueSource(actionResult,
                                            LabelValueSource.create(request));
            valueSource.fillTemplate(block);
            block.write();
        }
    }
}
