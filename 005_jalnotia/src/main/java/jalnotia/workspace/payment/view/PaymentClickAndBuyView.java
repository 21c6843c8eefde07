/*
 * Fills the ClickAndBuy payment settings template. The paymentClickAndBuyForm bean supplies the
 * field values, and each validation message on order_desc_text, seller_ID or slave_merchant_ID is
 * written into that field's error block. Errors and form are both read under the same form name.
 */
package jalnotia.workspace.payment.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.payment.controller.PaymentClickAndBuyForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class PaymentClickAndBuyView extends TemplateView {
    protected void fillTemplate(HttpServletRequest request, Template template) {
        FormErrors formErrors = getController().getErrors(request, "paymentClickAndBuyForm");
        PaymentClickAndBuyForm form = (PaymentClickAndBuyForm) getController().getForm(request, "paymentClickAndBuyForm");
        new BeanValueSource(form).fillTemplate(template);
        // One label source is shared by all three error loops.
        LabelValueSource labels = LabelValueSource.create(request);

        // Block names differ from field names: order_desc_text maps to descTextError, seller_ID to
        // sellerIDError and slave_merchant_ID to slaveMerchantIDError, with one block write per
        // message.
        for (Message message : formErrors.getErrors("order_desc_text")) {
            Template inputSizeErrorBlock = template.getBlock("descTextError");
            new MessageValueSource(message, labels).fillTemplate(inputSizeErrorBlock);
            inputSizeErrorBlock.write();
        }

        for (Message message : formErrors.getErrors("seller_ID")) {
            Template inputSizeErrorBlock = template.getBlock("sellerIDError");
            new MessageValueSource(message, labels).fillTemplate(inputSizeErrorBlock);
            inputSizeErrorBlock.write();
        }

        for (Message message : formErrors.getErrors("slave_merchant_ID")) {
            Template inputSizeErrorBlock = template.getBlock("slaveMerchantIDError");
            new MessageValueSource(message, labels).fillTemplate(inputSizeErrorBlock);
            inputSizeErrorBlock.write();
        }

    }


}
