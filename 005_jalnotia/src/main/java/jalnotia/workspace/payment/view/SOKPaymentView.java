/*
 * Fills the SOK payment settings template from the sokPayment form. Bean values go in first, then
 * a block marking the chosen receiver language, then error blocks for the receiver id, account,
 * check key and name fields.
 */
package jalnotia.workspace.payment.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.payment.controller.SOKPaymentForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class SOKPaymentView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request, Template template) {

        SOKPaymentForm sokPaymentForm = (SOKPaymentForm) getController().getForm(request, "sokPayment");
        new BeanValueSource(sokPaymentForm).fillTemplate(template);
        FormErrors errors = getController().getErrors(request, "sokPayment");

        // Language code 1 selects the Finnish block and any other non-null code selects the
        // Swedish one; with a null code neither block is written, so no language is marked.
        if (sokPaymentForm.getRcvLanguage() != null) {
            if (sokPaymentForm.getRcvLanguage().equals("1")) {
                template.getBlock("finnishLanguageSelected").write();
            } else {
                template.getBlock("swedishLanguageSelected").write();
            }
        }

        // Field names map to template blocks as they stand: rcvId to marchentIdError, rcvAccount
        // to marchentAccountError, rcvCheckKey to macError and rcvName to merchantNameError. Each
        // message writes its block once, using a new label source per message.
        for (Message error : errors.getErrors("rcvId")) {
            Template errorBlock = template.getBlock("marchentIdError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("rcvAccount")) {
            Template errorBlock = template.getBlock("marchentAccountError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("rcvCheckKey")) {
            Template errorBlock = template.getBlock("macError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("rcvName")) {
            Template errorBlock = template.getBlock("merchantNameError");
            new MessageValueSource(error, LabelValueSource.create(request)).fillTemplate(errorBlock);
            errorBlock.write();
        }
    }
}
