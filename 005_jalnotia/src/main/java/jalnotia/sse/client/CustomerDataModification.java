/*
 * Renders and processes the form a logged-in customer uses to change their password and their
 * answers to registration questions. modificationForm builds the form, and printQuestion fills it
 * with labelled rows: the login, two password fields, and one row per registration question.
 * Previously stored request parameters are used to show mismatch and missing-field notices. After
 * submission, checkInputFields checks the request, and modifyCustomerData writes the new password
 * and answers onto the session's Customer. Both of those methods read the same parameter names
 * that the form emits: required_1 and required_2 for the passwords, and each question's input
 * name.
 */
package jalnotia.sse.client;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.event.CustomerModifiedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.sse.util.Notification;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.CheckboxInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerDataModification implements ElementData {

    private static final String FORM_SENT_VALUE = "true";

    /**
     * This hidden field and its value travel with every submission of the form, so the submitted
     * request carries modifyFormSent=true.
     */
    private static final String FORM_SENT_PARAMETER = "modifyFormSent";

    public static Form modificationForm(RegistrationFormModel rmodel, String target, ClientInfo info) {

        Customer customer = info.getCustomer();

        Input submit = null;
        // A non-empty modify picture turns the button into an image input; otherwise a plain
        // submit button is used, with the register picture as its src.
        if (rmodel.getModifyPicture() != null && !rmodel.getModifyPicture().equals(""))
            submit = new Input().setName("submit_button").setValue("Submit").setSrc(rmodel.getModifyPicture()).setBorder(0).setType("IMAGE");
        else
            submit = new Input().setName("submit_button").setValue("Submit").setSrc(rmodel.getRegisterPicture()).setType("SUBMIT");
        submit.setClass("RegisterFormSendButton");

        // The hidden fields route the post back to page 7 and flag it as a customer-data
        // modification.
        Form form = ElementPrinter.getForm(info, "customerRegistrationForm").addElement(new Input().setType("HIDDEN").setName("modifyCustomerData").setValue("modifyCustomerData")).addElement(new Input().setType("HIDDEN").setName("file").setValue("page")).addElement(new Input().setType("HIDDEN").setName("pageID").setValue(7)).addElement(new Input().setType("HIDDEN").setName(FORM_SENT_PARAMETER).setValue(FORM_SENT_VALUE));

        String formAlignType = "right";
        if (rmodel.isFormInLeft()) formAlignType = "left";
        // The checks run in order, so center wins over left, and left wins over the default right.
        if (rmodel.isFormInCenter()) formAlignType = "center";

        // If printQuestion throws, the exception is swallowed and the form is returned with only
        // its hidden inputs and no table.
        try {
            form.addElement(new Table().setAlign(formAlignType).setBorder(0).setCellSpacing(0).setCellPadding(0).addElement(new TR().addElement(new TD().setAlign("center").addElement(printQuestion(rmodel, info, customer)))).addElement(new TR().addElement(new TD().setAlign("center").addElement(submit))));
        } catch (Exception e) {}

        return form;
    }

    private static Table printQuestion(RegistrationFormModel rmodel, ClientInfo info, Customer customer) throws Exception {
        Table table = new Table().setBorder(0).setCellSpacing(0).setCellPadding(3).setWidth("100%");
        if (!rmodel.getBgColor().equals("")) table.addAttribute("bgcolor", rmodel.getBgColor());

        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

        // At least three parts are needed here, because the first three become the login and
        // password labels. Fewer parts throw an index exception, which modificationForm swallows.
        String[] texts = Utils.split(rmodel.getTexts(), "\u00a4\u00a4");
        String[] fields = { texts[0], texts[1], texts[2] };

        boolean passwords = true;
        String password_1 = info.getStoredParameter("required_1");
        String password_2 = info.getStoredParameter("required_2");
        // A mismatch is flagged only when both stored passwords are present. The first display of
        // the form, with no parameters yet, shows no error.
        if (password_1 != null && password_2 != null && !password_1.equals(password_2)) passwords = false;

        for (int i = 0; i < fields.length; i++) {
            ElementContainer question = new ElementContainer();
            ElementContainer input = new ElementContainer();
            ElementContainer trail = new ElementContainer();

            if (rmodel.useBold()) question.addElement(new B().addElement(fields[i]));
            else question.addElement(fields[i]);

            // Row 0 shows the login as plain text, which cannot be edited. Rows 1 and 2 become the
            // password inputs required_1 and required_2 that checkInputFields compares.
            if (i == 0) {
                input.addElement(customer.getAccount().getLogin());
            } else {
                input.addElement(new Input("PASSWORD", "required_" + i, ""));
            }

            String align = "right";
            if (rmodel.isLeftAlign()) align = "left";

            // Error check
            if (!passwords && i != 0) {
                Notification noPasswordMatch = new Notification("passwords_dont_match", (info.getThemeObject()));
                trail.addElement(noPasswordMatch.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }

            String fieldAlign = "right";
            if (rmodel.isFieldsInLeft()) fieldAlign = "left";

            table.addElement(new TR().addElement(new TD().setVAlign("top").setAlign(align).addElement(rmodel.getFont().getFontStartTags()).addElement(question).addElement(rmodel.getFont().getFontEndTags())).addElement(new TD().setAlign(fieldAlign).addElement(input).addElement(trail)));
        }

        for (Question question : questionManager.getReqistrationQuestions()) {
            ElementContainer questionContainer = new ElementContainer();
            ElementContainer input = new ElementContainer();
            ElementContainer trail = new ElementContainer();

            String answer = "";
            if ( customer.getAnswer(question) != null) answer = customer.getAnswer(question).getValue();

            // Only required questions get a bold label and the optional red asterisk. Non-required
            // labels are always plain.
            if (question.isRequired()) {
                if (rmodel.useBold()) questionContainer.addElement(new B().addElement(question.createInput(null, null).renderLabel()));
                else questionContainer.addElement(question.createInput(null, null).renderLabel());

                if (rmodel.useAsterisk()) trail.addElement("<font color=\"red\">*</font> ");
            } else {
                questionContainer.addElement(question.createInput(null, null).renderLabel());
            }

            String newAnswer = info.getStoredParameter(question.getInputName());

            // Error checks
            if (question.isRequired() && newAnswer != null && newAnswer.trim().equals("")) {
                Notification necessaryComplaint = new Notification("notification_necessary_field", (info.getThemeObject()));
                trail.addElement(necessaryComplaint.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
            }

            // Modifiable questions render an input prefilled with the stored answer. Any other
            // mode shows the stored answer as read-only text.
            if (question.getClientMode().equals(Question.ClientMode.MODIFIABLE)) {
                input.addElement(question.createInput(answer, info).render());
            }
            else {
                // For read-only checkbox questions, the stored "yes" or "no" is replaced by the
                // theme's display texts. Other values are shown unchanged.
                if (question.getInputTypeId().equals(CheckboxInput.TYPE_ID)) {
                    if (answer.equals("yes")) answer = rmodel.getCheckboxAnswerYes();
                    else if (answer.equals("no")) answer = rmodel.getCheckboxAnswerNo();
                }
                input.addElement(answer);
            }

            String align = "right";
            if (rmodel.isLeftAlign()) align = "left";

            String fieldAlign = "right";
            if (rmodel.isFieldsInLeft()) fieldAlign = "left";

            table.addElement(new TR().addElement(new TD().setVAlign("top").setAlign(align).addElement(rmodel.getFont().getFontStartTags()).addElement(questionContainer).addElement(rmodel.getFont().getFontEndTags())).addElement(new TD().setAlign(fieldAlign).addElement(input).addElement(trail)));
        }

        return table;
    }

    public static boolean checkInputFields(ClientInfo info) {

        HttpServletRequest req = info.getHttpServletRequest();

        // The two password fields must be equal. Two empty fields pass, which lets the customer
        // keep the current password.
        if (!req.getParameter("required_1").equals(req.getParameter("required_2"))) return false;

        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

        for (Question question : manager.getReqistrationQuestions()) {
            if (question.getClientMode().equals(Question.ClientMode.MODIFIABLE)) {
                // Only modifiable questions are checked, because read-only ones are never posted
                // back by the form.
                String answer = Utils.htmlentities(info.getStoredParameter(question.getInputName()));
                // A required question fails when its answer is missing or whitespace only. An
                // optional question fails only when it is non-blank and question.validate reports
                // a problem.
                if (question.isRequired() && (answer == null || answer.trim().equals(""))) return false;
                if (answer != null && !answer.trim().equals("") && !question.validate(answer, info).isEmpty()) return false;
            }
        }

        return true;
    }

    /**
     * This method does no validation of its own; the checks live in checkInputFields. It returns
     * false only when no customer is logged in.
     */
    public static boolean modifyCustomerData(ClientInfo info) {

        Customer customer = info.getCustomer();
        if (customer == null)
            return false;

        boolean customerUpdated = false;

        HttpServletRequest req = info.getHttpServletRequest();

        String passwd = req.getParameter("required_1");

        // A blank password leaves the account's existing password unchanged.
        if (passwd != null  && !passwd.trim().equals(""))
        {
            customer.getAccount().setPassword(passwd);
            customerUpdated = true;
        }

        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();

        for (Question question : manager.getReqistrationQuestions()) {
            if (question.getClientMode().equals(Question.ClientMode.MODIFIABLE)) {
                // All values of the parameter are read, so a multi-value input is passed to format
                // as one array. A null result from format is stored as an empty answer.
                String[] answers = req.getParameterValues(question.getInputName());
                String answer = "";
                if (question.format(answers, info) != null) answer = question.format(answers, info);

                // An existing answer is updated in place; a new CustomerAnswer is created only
                // when the customer has none for this question.
                if (customer.getAnswer(question) != null) {
                    customer.getAnswer(question).setValue(answer);
                } else customer.addAnswer(new CustomerAnswer(question, answer));

                // The flag is set for every modifiable question, even when the value did not
                // change, so the event fires whenever any modifiable question exists.
                customerUpdated = true;
            }
        }

        if(customerUpdated)
        {
            // The event carries the database name and the customer number of the changed customer.
            EventInvoker.getInstance().invokeEvent(new CustomerModifiedEvent(info.getDBModel().getDatabaseName(), customer.getNumber()));
        }

        return true;
    }
}
