/*
 * Fills the Nordea e-credit payment settings template from the nordeaECreditPayment form and its
 * errors. The form bean's properties go in first, then a marker block if test mode is on, then one
 * error block per message on the sellerId, version and mac fields.
 */
package jalnotia.workspace.payment.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.payment.controller.NordeaECreditPaymentForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class NordeaECreditPaymentView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request, Template template) {

        NordeaECreditPaymentForm nordeaECreditPaymentForm = (NordeaECreditPaymentForm) getController().getForm(request, "nordeaECreditPayment");
        new BeanValueSource(nordeaECreditPaymentForm).fillTemplate(template);

        // The testModeEnabled block is written only when test mode is on; otherwise nothing is
        // written for it.
        if (nordeaECreditPaymentForm.getTestMode()) {
            template.getBlock("testModeEnabled").write();
        }

        FormErrors errors = getController().getErrors(request, "nordeaECreditPayment");
        for (Message error : errors.getErrors("sellerId")) {
            Template errorBlock = template.getBlock("sellerIdError");
            // A new label source is created for each message; each message fills the block and
            // writes it once, so several messages on one field give several written blocks.
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("version")) {
            Template errorBlock = template.getBlock("versionError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("mac")) {
            Template errorBlock = template.getBlock("macError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
    }
}
