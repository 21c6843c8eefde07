/*
 * Builds the HTML for the order form of a shop page as a single string. orderForm has two phases
 * chosen by the approved flag. The first is an editable question form that posts back to the page.
 * The second is a confirmation form that posts every answer as hidden inputs to the payment
 * redirect, once a payment method has been resolved and the return URL saved in the session.
 * printQuestion renders the question table for both phases. It reads the orderFormSent parameter
 * that the first phase writes, and decides from it whether to load and validate the submitted
 * answers or start from reset values. Layout, fonts, pictures and checkbox texts all come from an
 * OrderFormModel.
 */
package jalnotia.sse.client;

import java.net.URL;
import java.util.List;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.orders.Basket;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.util.Notification;
import jalnotia.util.ECSElementPrinter;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.CheckboxInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderFormPrinter implements ElementData {
    private static Logger logger = Logger.getLogger(OrderFormPrinter.class);
    
    /**
     * The hidden field written into the first-phase form. printQuestion compares its stored value
     * with FORM_SENT_VALUE to tell a resubmission from a first visit.
     */
    public static final String FORM_SENT_PARAMETER = "orderFormSent";
    private static final String FORM_SENT_VALUE = "true";
    
    /**
     * When approved is false, the result is an editable form whose image button is named
     * "order_sent". When approved is true, it is a confirmation form whose button is named
     * "order_confirmed", unless resolving the payment method fails.
     */
    public static String orderForm(OrderFormModel oModel, boolean approved, ClientInfo info) throws Exception {
        List<Basket> baskets = info.getBaskets();
        // An empty basket short-circuits to the empty-basket notification, and no form is built.
        if (baskets.size() == 0) {
            Notification cartEmpty = new Notification("notification_empty_basket", info.getThemeObject());
            return cartEmpty.getHtml(info.getFreeHtmlTemplateContentWriter(),
                                     info.getCurrencyFormat());
        }
        
        // The hidden fields send the browser back to the same page. orderFormSent=true is what
        // makes the next printQuestion call populate and validate the answers.
        Form form = ElementPrinter.getForm(info, "orderForm")
                .addElement(new Input().setType("HIDDEN")
                                       .setName("file")
                                       .setValue("page"))
                .addElement(new Input().setType("HIDDEN")
                                       .setName("pageID")
                                       .setValue(8))
                .addElement(new Input().setType("HIDDEN")
                                       .setName(FORM_SENT_PARAMETER)
                                       .setValue(FORM_SENT_VALUE));                  
        // The first-phase button is an image input whose source is the model's order picture.
        Input submit = new Input().setName("order_sent").setValue("order_sent").setSrc(oModel.getOrderPicture()).setType("IMAGE");
        submit.setClass("OrderFormSendButton");
        
        TR additionalLogos = null;
        if (approved) {
        	Payment paymentMethod = null;
        	// Any exception here, including the PaymentMethodNotAvailableException for a
        	// non-external method, abandons the confirmation step. The editable question table is
        	// drawn on the original form and returned at once, and in that table the
        	// restriction-text row is always present, even when the text is empty.
        	try {
        		paymentMethod = getPaymentMethod(info);
        	} catch (Exception e) {
        		 // write form that is shown when approve is pressed
                String formAlign = "right";
                // Right is the default. isFormInCenter is false whenever isFormInLeft is true, so
                // the two checks never conflict.
                if (oModel.isFormInLeft())
                    formAlign = "left";
                if (oModel.isFormInCenter())
                    formAlign = "center";
                       
                form.addElement(new Table().setAlign(formAlign)
                                           .setBorder(0)
                                           .setCellSpacing(0)
                                           .setCellPadding(0)
                        .addElement(new TR().addElement(new TD().setAlign("center")
                                                                .addElement(printQuestion(oModel, info, false))))
                        .addElement(new TR().addElement(new TD().setAlign("center").addElement(submit)))
                        .addElement(new TR().addElement(new TD().setAlign("center").addElement(printConfirmHtml(oModel))))
                        .addElement(new TR().addElement(new TD().setAlign("center")
                                                                .addElement(new Font().setSize(1)
                                                                                      .setColor("#707070")
                                                                                      .addElement(BuildConstants.getOrderFormRestrictionText()))))
                        );
                return ECSElementPrinter.elementToString(form);
        	}
        	
        	// The first-phase form and its hidden page fields are replaced by a POST to the client
        	// URL's RedirectPayment handler. Its target is "_top", so the response leaves any
        	// frameset.
        	form = new Form(ShopEngine.getClientURL(info.getDBModel()) + info.encodeUrl("RedirectPayment"),
                    "POST",
                    "application/x-www-form-urlencoded").
			setTarget("_top").
			setName("orderConfirm").
			setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        	
        	// The answers are loaded from the request, and each order question is written as a
        	// hidden input, so the confirmation submit carries all of them, including ones shown
        	// only as text.
        	OrderForm orderForm = new OrderForm();
        	orderForm.populate(info);
        	
        	QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        	for (Question question : questionManager.getOrderQuestions()) {
        		form.addElement(question.
        				createInput(orderForm.get(question.getInputName()), info).
        				renderHidden());
        	}
        	
        	// The return URL and database are stored in the session before the confirm button is
        	// offered.
        	preparePaymentHandlerParameters(info);
        	
            submit = new Input().setName("order_confirmed").setValue("order_confirmed").setType("IMAGE");
            submit.setClass("OrderFormConfirmButton");

            // The picture is chosen in order: the payment method's button under "pics/payment/",
            // then the model's confirmation picture when there is no method or it has no button.
            // If both are missing or empty, the input becomes a plain SUBMIT button instead of an
            // image.
            String src = (paymentMethod == null) ? null : ShopEngine.getClientURL(info.getDBModel()) + "pics/payment/" + paymentMethod.getButton();
            // The additional logos row is created only when the payment method supplies one, and
            // is otherwise left null.
            if (paymentMethod != null && paymentMethod.getAdditionalLogos() != null) {
                additionalLogos = setAdditionalLogos(paymentMethod);
            }

            if (paymentMethod == null || paymentMethod.getButton() == null) {
                src = oModel.getConfirmPicture();
            }
            if (src == null || src.length() < 1) {
                submit.setType("SUBMIT");
            } else {
                submit.setSrc(src);
            }
        }
        // Same alignment rule as the fallback above, and it applies to both phases.
        String formAlign = "right";
        if (oModel.isFormInLeft()) {
            formAlign = "left";
        }
        if (oModel.isFormInCenter()) {
            formAlign = "center";
        }
        // Left null when the restriction text is empty, so no empty grey row is built.
        TR restrictionRow = null;
        if (!BuildConstants.getOrderFormRestrictionText().equals("")) {
            restrictionRow = new TR().addElement(new TD().setAlign("center")
                                                         .addElement(new Font().setSize(1)
                                                                               .setColor("#707070")
                                                                               .addElement(BuildConstants.getOrderFormRestrictionText())));
        }
        
        // The rows go in this order: questions, restriction text, submit button, confirmation HTML
        // and payment logos.
        form.addElement(new Table().setAlign(formAlign)
                                   .setBorder(0)
                                   .setCellSpacing(0)
                                   .setCellPadding(0)
                .addElement(new TR().addElement(new TD().setAlign("center").addElement(printQuestion(oModel, info, approved))))
                .addElement(restrictionRow)
                .addElement(new TR().addElement(new TD().setAlign("center").addElement(submit)))
                .addElement(new TR().addElement(new TD().setAlign("center").addElement(printConfirmHtml(oModel))))
                .addElement(additionalLogos)
                );
        return ECSElementPrinter.elementToString(form);
    }

    /**
     * The return URL is the shop's base URL. A client shown in a frameset uses the frameset URL
     * instead, but only when java.net.URL accepts it, and a malformed value is ignored.
     */
    public static void preparePaymentHandlerParameters(ClientInfo info) {
        String returnUrl = info.getBaseURL();		
        ClientTypeBean cType = info.getClientType();		
        if (cType.isInFrameset()) {		
            String framesetUrl = cType.getFramesetURL();		
            try {		
                new URL(framesetUrl);		
                // the frameset URL is used only if it is a valid URL		
                returnUrl = framesetUrl;		
            } catch(Exception ee) {		
            }		
        }
		
        // The session attributes "shopurl" and "database" are stored here for use after the
        // redirect to payment.
        info.getSession().setAttribute("shopurl", returnUrl);		
        info.getSession().setAttribute("database", info.getDatabase());
    }
    
    /**
     * Wraps the payment method's logo cell in a row. The row stays empty when the cell is null.
     */
    private static TR setAdditionalLogos(Payment paymentMethod) {
        TR tr = new TR();
        TD td = paymentMethod.getAdditionalLogos();
        if (td != null) tr.addElement(td);
        return tr;
    }
    
    private static String printConfirmHtml(OrderFormModel oModel) {
        return oModel.getConfirmHtml();
    }
    
    /**
     * Resolves the external payment method chosen through the stored "payment_method" parameter.
     * It passes the order form, the organization and the delivery method name, or null when there
     * is no delivery method. A resolved method that is not external is logged and rejected with
     * PaymentMethodNotAvailableException. A null result is returned as is, and orderForm then
     * falls back to the model's confirmation picture.
     */
    public static Payment getPaymentMethod(ClientInfo info) throws Exception {
        ClientSessionOrderInfo orderInfo = new ClientSessionOrderInfo(info);
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = locator.getPaymentContainer(info.getDatabase());
        
        String paymentID = info.getStoredParameter("payment_method");
        Payment payment = pContainer.resolveSelectedExternalPaymentMethod(info, paymentID,
                orderInfo.getOrderForm(), info.getOrganization(),
                (orderInfo.getDeliveryMethod() != null) ? orderInfo.getDeliveryMethod().getName() : null);

        if (payment != null && !payment.isExternal()) {
            logger.warn("Payment " + payment.getName() + " is not external.");
            throw new PaymentMethodNotAvailableException(payment.getPaymentId());
        }
        return payment;
    }
    
    private static ElementContainer printQuestion(OrderFormModel oModel, ClientInfo info, boolean approved) throws Exception {
        // On a resubmission, the answers come from the request and are validated. Otherwise the
        // form is reset, and the error set stays empty.
        boolean formSent = FORM_SENT_VALUE.equals(info.getStoredParameter(FORM_SENT_PARAMETER));
        OrderForm orderForm = new OrderForm();
        FormErrors errors = new FormErrors();
        if (formSent) {
            orderForm.populate(info);
            errors = orderForm.validate(info);
        } else {
            orderForm.reset(info);
        }
        
        ElementContainer result = new ElementContainer();
        
        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // The first pass emits hidden-mode questions as hidden inputs outside the table, so they
        // are submitted without taking a row.
        for (Question question : questionManager.getOrderQuestions()) {
            if (question.getClientMode() != Question.ClientMode.HIDDEN) {
                continue;
            }
            result.addElement(question.
                    createInput(orderForm.get(question.getInputName()), info).
                    renderHidden());
        }
        
        Table table = new Table().setBorder(0).setCellSpacing(0).setCellPadding(3).setWidth("100%");
        result.addElement(table);
        // The background colour is set only when the model has one, and an empty string leaves the
        // table without a bgcolor attribute.
        if (!oModel.getBgColor().equals("")) {
            table.addAttribute("bgcolor", oModel.getBgColor());
        }

        // The second pass gives every question that is not hidden a row, with the label in one
        // cell and the input, asterisk and errors in the other.
        for (Question question : questionManager.getOrderQuestions()) {
            if (question.getClientMode() == Question.ClientMode.HIDDEN) {
                continue;
            }
            jalnotia.workspace.question.domain.input.Input input = question.createInput(orderForm.get(question.getInputName()), info);
            
            ElementContainer labelElement = new ElementContainer();
            ElementContainer inputElement = new ElementContainer();
            ElementContainer trailElement = new ElementContainer();
            // Bold labels and the red asterisk mark required questions only while editing. In the
            // approved phase, labels are plain.
            if (question.isRequired() && !approved) {
                if (oModel.useBold()) {
                    labelElement.addElement(new B().addElement(input.renderLabel()));
                } else {
                    labelElement.addElement(input.renderLabel());
                }
                if (oModel.useAsterisk()) {
                    trailElement.addElement("<font color=\"red\">*</font> ");
                }
            } else {
                labelElement.addElement(input.renderLabel());
            }
            
            // An editable input is drawn only for modifiable questions while not approved.
            // Otherwise the answer is shown as text. Checkboxes show the model's yes or no text,
            // or "Yes" or "No" when that text is empty, and any other stored value shows nothing.
            if (!approved && question.getClientMode() == Question.ClientMode.MODIFIABLE) {
                inputElement.addElement(input.render());
            } else if (input instanceof CheckboxInput) {
                if ("yes".equals(orderForm.get(question.getInputName()))) {
                    if (oModel.getCheckboxAnswerYes().length() > 0) {
                        inputElement.addElement(oModel.getCheckboxAnswerYes());
                    } else {
                        inputElement.addElement("Yes");
                    }
                } else if ("no".equals(orderForm.get(question.getInputName()))) {
                    if (oModel.getCheckboxAnswerNo().length() > 0) {
                        inputElement.addElement(oModel.getCheckboxAnswerNo());
                    } else {
                        inputElement.addElement("No");
                    }
                }
            } else {
                inputElement.addElement(input.renderValue());
            }
            
            // Validation messages are added only after a resubmission in the editing phase, so the
            // confirmation view never shows errors.
            if (formSent && !approved) {
                for (Message error : errors.getErrors(question.getInputName())) {
                    trailElement.addElement(new Notification(error.getKey(), info.getThemeObject()).
                            getHtml(
                            info.getFreeHtmlTemplateContentWriter(),
                            info.getCurrencyFormat()
                            ));
                }
            }
        
            // Labels align right unless the model asks for left alignment. Fields align left only
            // when isFieldsInLeft is true, so a centre setting still renders as right here.
            String align = "right";
            if (oModel.isLeftAlign())
                align = "left";
            
            String fieldAlign = "left";
            if (!oModel.isFieldsInLeft())
                fieldAlign = "right";
        
            // The model font's start and end tags wrap only the label cell, not the input cell.
            table.addElement(new TR().addElement(new TD().setVAlign("top")
                                                         .setAlign(align)
                                                         .addElement(oModel.getFont().getFontStartTags())
                                                         .addElement(labelElement)
                                                         .addElement(oModel.getFont().getFontEndTags())
                    ).addElement(new TD().setVAlign("top")
                                         .setAlign(fieldAlign)
                                         .addElement(inputElement)
                                         .addElement(trailElement)
                    ));
        }
        return result;
    }
}
