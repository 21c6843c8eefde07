/*
 * Builds the customer registration form as HTML and runs its two-step submit cycle: an entry page
 * first, then a confirmation page once the fields pass the checks. registerForm wraps the table
 * from printQuestion in a form that carries hidden state fields. printQuestion renders three fixed
 * rows (a login and two password fields), labelled from the model's texts, then one row per
 * modifiable registration question, either as inputs or as read-only answers. checkInputFields
 * validates the request and leaves flags in the client's stored parameters for printQuestion to
 * read. registerNewCustomer saves the customer and stores "registration_success" as "0".
 * clearRegistrationParameters removes that stored state.
 */
package jalnotia.sse.client;

import java.util.List;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.event.CustomerCreatedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.util.Notification;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.CheckboxInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Printout for the Registration form.
 */
public class RegistrationFormPrinter implements ElementData {
    // Parameter for indicating that the form has been sent.
    public static final String FORM_SENT_VALUE = "true";

    /**
     * Its value must equal FORM_SENT_VALUE for printQuestion to show the missing-field, password
     * and login notifications.
     */
    public static final String FORM_SENT_PARAMETER = "registerFormSent";

    // Parameters that define the form input parameter's names.
    public static final String REQUIRED_FIELD_0 = "required_0";

    /**
     * Index 1 and 2 are the two password entries; checkInputFields requires them to be equal.
     */
    public static final String REQUIRED_FIELD_1 = "required_1";

    public static final String REQUIRED_FIELD_2 = "required_2";
    
    /**
     * Prefix joined with a row index, so index 0 gives "required_0", the same key as
     * REQUIRED_FIELD_0.
     */
    public static final String REQUIRED_FIELD = "required_";

    /**
     * Hidden field naming the form element; registerNewCustomer reads it back to load the model
     * and its customer group.
     */
    private static final String ELEMENT_ID = "element_id";
    
    // Question parameter name prefix.
    public static final String QUESTION = "reg_question";

    /**
     * Prints the form.
     * 
     * @param model
     * @param approved
     * @param info
     * @param target
     * @return the registration form
     * @throws Exception
     */
    public static Form registerForm(RegistrationFormModel model, boolean approved, ClientInfo info, String target) throws Exception {
    	// Becomes true only when "registration_success" parses to 0, the value registerNewCustomer
    	// stores after saving.
    	boolean registered = false;
        Form form = ElementPrinter.getForm(info, "customerRegistrationForm" ).addElement(
                new Input().setType("HIDDEN").setName("file").setValue("page")).addElement(
                new Input().setType("HIDDEN").setName(FORM_SENT_PARAMETER).setValue(FORM_SENT_VALUE));
        // Only a customer-registration element gets its id posted, so registerNewCustomer finds a
        // model, and so sets the group and fires the event, only for such forms.
        if (model.getTypeId().longValue()==MOD_CUSTOMER_REGISTRATION) {
        	form.addElement(new Input().setType("HIDDEN").setName(ELEMENT_ID).setValue(model.getId().intValue()));
        }
		Input submit = null;
        if (!approved) form.addElement(new Input().setType("HIDDEN").setName("register_hidden_request").setValue("register_hidden_request"));
        // A non-empty register picture turns the submit into an image button; otherwise a plain
        // "Register" button is used.
        if (model.getRegisterPicture() != null && !model.getRegisterPicture().equals("")) {
        	submit = new Input().setName("register_req_sent").setValue("register_req_sent").setSrc(model.getRegisterPicture()).setType("IMAGE");
        } else { 
        	submit = new Input().setName("Submit").setValue("Register").setType("SUBMIT");
        }
        submit.setClass("RegisterFormSendButton");
        // In the approved (confirmation) pass the submit button is replaced below, so the register
        // button built above is shown only on the entry page.
        if (approved) {
        	int index = -1;
        	try {
        		// A missing or non-numeric value lands in the catch and leaves index at -1, so
        		// registered stays false.
        		index = Integer.parseInt(info.getStoredParameter("registration_success"));
        	} catch(NumberFormatException nmfe) {
        		index = -1;
        	}
        	if (index == 0) registered = true;
        	String[] fields = Utils.split(model.getTexts(), "¤¤");
            QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            // Until the customer is saved, the entered values are re-posted as hidden fields so
            // that confirming sends them again.
            if (!registered) {
	        	form.addElement(new Input("HIDDEN", "regNewCustomer", "true"));
	        	for (Question question: questionManager.getReqistrationQuestions()) {
	        		// Only modifiable questions are carried, matching the ones printQuestion
	        		// renders.
	        		if (!question.getClientMode().equals(Question.ClientMode.MODIFIABLE)) continue;
	        		String[] values = info.getStoredParameterValues(question.getInputName());
	        		if (values != null && values.length > 0) {
	        			// Questions whose format returns null for the stored values are left out
	        			// of the hidden fields.
	        			if (question.format(values, info) != null)
	        			    form.addElement(new Input("HIDDEN", question.getInputName(), Utils.htmlentities(question.format(values, info))));
	        		}
	        	}
		        // One hidden required_j field per part of the model's texts, with an empty value
		        // when nothing was stored.
		        for (int j=0; j<fields.length; j++) {
		        	String required = info.getStoredParameter(REQUIRED_FIELD + j);
		        	if (required == null) required = "";
		        	form.addElement(new Input("HIDDEN", REQUIRED_FIELD + j, Utils.htmlentities(required)));
		        }
		        // pageID 12 marks the confirmation submit; the entry page posts 11 below.
		        form.addElement(new Input().setType("HIDDEN").setName("pageID").setValue(12));
        	}
            if (model.getConfirmPicture() != null && !model.getConfirmPicture().equals("")) {
            	// Direct login retargets the form only when a confirm picture is set; the plain
            	// Confirm button keeps the default target.
            	if (model.useDirectLogin()) form.setTarget(info.getTargetInfo().getAllTarget());
            	submit = new Input().setName("register_confirm").setValue("register_confirm").setSrc(model.getConfirmPicture()).setType("IMAGE");
	            submit.setClass("RegisterFormConfirmButton");
            } else { 
            	submit = new Input().setName("Confirm").setValue("Confirm").setType("SUBMIT");
	            submit.setClass("RegisterFormConfirmButton");
            }
        } else {
        	form.addElement(new Input().setType("HIDDEN").setName("pageID").setValue(11));
        }
        // Center wins over left when both flags are set, because it is checked last; with neither
        // flag the form is right-aligned.
        String formAlignType = "right";
        if (model.isFormInLeft()) formAlignType = "left";
        if (model.isFormInCenter()) formAlignType = "center";
        // A two-row table: the question rows first, then the model's confirmation HTML followed by
        // the chosen submit button.
        form.addElement(new Table().setAlign(formAlignType).setBorder(0).setCellSpacing(0).setCellPadding(0).addElement(
                        (new TR()).addElement(
                        (new TD()).setAlign("center").addElement(
                        printQuestion(model, info, approved, registered)))).addElement(
                        (new TR()).addElement((new TD()).setAlign("center").addElement(
                        printConfirmHtml(model)).addElement(submit))));
        return form;
    }
    
    /**
     * Prints the content for the confirmation page
     * 
     * @param model
     * @return the confirmation html
     * @throws Exception
     */
    private static String printConfirmHtml(RegistrationFormModel model) throws Exception {
        return model.getConfirmHtml();
    }

    /**
     * Prints the main question for the form. Also for the confirmation page..
     * 
     * @param model
     * @param info
     * @param approved
     * @param registered
     * @return the question table
     * @throws Exception
     */
    private static Table printQuestion(RegistrationFormModel model, ClientInfo info, boolean approved, boolean registered) throws Exception {
        // The background colour is added only when the model's colour is non-empty.
        Table table = (new Table()).setBorder(0).setCellSpacing(0).setCellPadding(3).setWidth("100%");
        if (!model.getBgColor().equals("")) table.addAttribute("bgcolor", model.getBgColor());
        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        List<Question> newQuestions = questionManager.getReqistrationQuestions();
        boolean passwords = true;
        boolean userexists = false;
        // The model's texts must split into at least three parts, because the first three become
        // the labels of the login and two password rows; an empty label falls back to the stored
        // reg_question value for that row.
        String[] texts = Utils.split(model.getTexts(), "¤¤");
        String[] fields = {texts[0], texts[1], texts[2]};
        String userID = "";
        if (info.getStoredParameter(REQUIRED_FIELD_0) != null) userID = Utils.htmlentities(info.getStoredParameter(REQUIRED_FIELD_0));
        // A login stored by checkInputFields overrides the one read from required_0, because it is
        // assigned second.
        if (info.getStoredParameter("reg_user_id") != null) userID = Utils.htmlentities(info.getStoredParameter("reg_user_id"));
        // "nomatch" is set by checkInputFields when the two passwords differ, and it triggers the
        // notification on the third row.
        if (info.getStoredParameter("nomatch") != null) passwords = false;
        Customer customer = customerManager.getCustomerByLogin(userID);
        // A login that already belongs to a customer forces the editable view for every row and
        // adds the "already exists" notification on the first row.
        if (customer != null && !userID.equals("")) {
        	approved = false;
        	userexists = true;
        }
        for (int i=0; i<fields.length; i++) {
	        ElementContainer question = new ElementContainer();
	        ElementContainer input = new ElementContainer();
	        ElementContainer trail = new ElementContainer();
	        String parameterValue = info.getStoredParameter(QUESTION+i);
	        if (parameterValue == null) parameterValue = "";
	        // A non-empty label from the model takes priority; the stored reg_question value is
	        // used only when the label is empty.
	        String fieldValue = fields[i].equals("") ? parameterValue : fields[i];
	        if (fieldValue != null) fieldValue = Utils.htmlentities(fieldValue);
	        input.addElement(new Input("HIDDEN", QUESTION+i, fieldValue));
	        // On the entry page the label is shown; on the confirmation page the first stored
	        // reg_question value is shown instead.
	        if (!approved) {
	            if (model.useBold()) {
	                if (!fields[i].equals("")) question.addElement(new B().addElement(Utils.htmlentities(fields[i])));
	                else question.addElement(new B(Utils.htmlentities(parameterValue)));
	            } else {
	                if (!fields[i].equals("")) question.addElement(Utils.htmlentities(fields[i]));
	                else question.addElement(Utils.htmlentities(parameterValue));
	            }
	            if (model.useAsterisk()) {
	                trail.addElement("<font color=\"red\">*</font> ");
	            }
	        } else {
	            String qAnswer = "";
	            String[] values = info.getStoredParameterValues(QUESTION+i);
	            if (values != null) {
	                qAnswer = Utils.htmlentities(values[0]);
	            }
	            if (model.useBold()) {
	                question.addElement(new B(qAnswer));
	            } else {
	                question.addElement(qAnswer);
	            }
	        }
	        String answer = "";
	        try { answer = info.getStoredParameter(REQUIRED_FIELD + i); } catch (Exception f) { answer = null; } 
	        // The local approved flag stays false for the rest of the call, so one missing row
	        // turns every later row and question into inputs. For example, if required_1 is
	        // missing, row 0 stays confirmed text while rows 1, 2 and all questions become
	        // editable.
	        if (answer == null) {
	            answer = "";
	            approved = false;
	        } else { 
	            answer = Utils.htmlentities(answer);
	        }
	        if (!approved) {   
	            if (i == 0) {
	            	// Row 0 is the login as plain text; rows 1 and 2 are password inputs that keep
	            	// the entered value.
	            	input.addElement(new Input("TEXT", REQUIRED_FIELD + i, answer));
	            }
	            else {
	            	input.addElement(new Input("PASSWORD", REQUIRED_FIELD + i, answer));
	            }
	        } else {
	            if (answer != null && !answer.equals("")) {
	                String confirmAnswer = answer;
                    // The password rows are masked with one star per character of the escaped
                    // answer, so "abc" is shown as "***".
                    if (i == 1 || i == 2) {
                        StringBuffer stars = new StringBuffer();
                        for (int charIndex = 0; charIndex < answer.length(); charIndex++) {
                            stars.append('*');
                        }
                        confirmAnswer = stars.toString();
                    }
	                input.addElement(confirmAnswer);	
	            } else {
	                input.addElement("&#160;");
	            }
	        }
	        String formSentParameter = info.getStoredParameter(FORM_SENT_PARAMETER);
            boolean formSent = formSentParameter != null && formSentParameter.equals(FORM_SENT_VALUE);
	        // A required row counts as unanswered when it is empty or holds "no".
	        if (formSent && !approved) {
	            if (answer == null || answer.equals("") || answer.equals("no")) {
	                Notification necessaryComplaint = new Notification("notification_necessary_field", info.getThemeObject());                
	                trail.addElement(necessaryComplaint.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));	    		            
	            }
	        }
	        // The mismatch notice is attached only to the third row, the repeated password.
	        if (formSent && !approved && !passwords && i == 2) {
	            Notification noPasswordMatch = new Notification("passwords_dont_match", info.getThemeObject());                
	            trail.addElement(noPasswordMatch.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));    		            	        
	        }
	        if (formSent && !approved && userexists && i == 0) {
	            Notification userIdExists = new Notification("user_id_already_exists", info.getThemeObject());                
	            trail.addElement(userIdExists.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));    		            	        
	        }
	        // Labels are right-aligned unless left alignment is set; the fields go left unless
	        // isFieldsInLeft is false.
	        String align = "right";
	        if (model.isLeftAlign()) align = "left";
	        String fieldAlign = "left";
	        if (!model.isFieldsInLeft()) fieldAlign = "right";
	        table.addElement(new TR().addElement(new TD().setVAlign("top").setAlign(align).addElement(
                model.getFont().getFontStartTags()).addElement(question).addElement(model.getFont().getFontEndTags())).addElement(
                new TD().setAlign(fieldAlign).addElement(input).addElement(trail)));
        }
        for (Question question: newQuestions) {
        	ElementContainer questionContainer = new ElementContainer();
	        ElementContainer input = new ElementContainer();
	        ElementContainer trail = new ElementContainer();
	        // Non-modifiable questions are skipped before anything is rendered, so they get no row
	        // at all.
	        if (!question.getClientMode().equals(Question.ClientMode.MODIFIABLE)) continue;
        	// Required questions get the bold label and the optional asterisk; optional ones
        	// always get a plain label.
        	if (question.isRequired()) {
		        if (model.useBold()) questionContainer.addElement(new B().addElement(question.createInput(null, null).renderLabel()));
		        else questionContainer.addElement(question.createInput(null, null).renderLabel());
	            if (model.useAsterisk()) trail.addElement("<font color=\"red\">*</font> ");
        	} else questionContainer.addElement(question.createInput(null, null).renderLabel());
        	String answer = null;
    		// The stored values are run through the question's own format, and the answer stays
    		// null when nothing was stored.
    		String[] values = info.getStoredParameterValues(question.getInputName());
    		if (values != null) {
    			answer = question.format(values, info);
    		}
	        if (!approved) {
	        	input.addElement(question.createInput(answer, info).render());
	        } else {
	            if (answer != null && !answer.equals("")) {
	                // On confirmation, checkbox answers "yes" and "no" are replaced by the model's
	                // texts when those are non-empty; other answers are rendered by the question's
	                // input.
	                if (question.getInputTypeId().equals(CheckboxInput.TYPE_ID)) {
	                	if (answer.equals("yes")) {
	                		if (model.getCheckboxAnswerYes().length()>0) answer = model.getCheckboxAnswerYes();
	                		else answer = "yes";
	                	}
	                	else if (answer.equals("no")) {
                    		if (model.getCheckboxAnswerNo().length()>0) answer = model.getCheckboxAnswerNo();
	                		else answer = "no";
	                	}
	                	input.addElement(Utils.htmlentities(answer));
	                } else input.addElement(question.createInput(answer, info).renderValue());
	            } else input.addElement("&#160;");
	        }
	        String formSentParameter = info.getStoredParameter(FORM_SENT_PARAMETER);
            boolean formSent = formSentParameter != null && formSentParameter.equals(FORM_SENT_VALUE);
	        if (formSent && !approved) {
	            // An empty required answer gets the necessary-field notice; any non-null answer
	            // instead gets one notice per validation message key.
	            if (question.isRequired() && (answer == null || answer.equals(""))) {
	                trail.addElement((new Notification("notification_necessary_field", info.getThemeObject())).getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
	            } else if (answer != null) {
	            	for (Message error: question.validate(answer, info)) {
	            		trail.addElement((new Notification(error.getKey(), info.getThemeObject())).getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat()));
	            	}
	            }
	        }
	        String align = "right";
	        if (model.isLeftAlign()) align = "left";
	        String fieldAlign = "left";
	        if (!model.isFieldsInLeft()) fieldAlign = "right";
	        table.addElement(new TR().addElement(new TD().setVAlign("top").setAlign(align).addElement(
                    model.getFont().getFontStartTags()).addElement(questionContainer).addElement(model.getFont().getFontEndTags())).addElement(
                    new TD().setAlign(fieldAlign).addElement(input).addElement(trail)));
        }
        return table;
    }

    /**
     * Registers a new customer.
     * Note: Before calling this method all fields should be checked by calling
     * method checkInputFields
     * 
     * @param info
     * @return True: registered a new customer
     * @throws Exception
     */
    public static boolean registerNewCustomer(ClientInfo info) throws Exception {
        // Reads the raw request parameters, not the stored ones, so this must run on the submit
        // that carries required_0 and required_1.
        String userid = ((info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"0") != null) ? info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"0") : "");
        String passwd_1 = ((info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"1") != null) ? info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"1") : "");
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // A login that is already taken stops registration before anything is created, and false
        // is returned.
        if (customerManager.getCustomerByLogin(userid) != null) return false;
        List<Question> newQuestions = questionManager.getReqistrationQuestions();
        Account account = new Account(userid, passwd_1);
        // The customer number is taken from the manager's next number.
        Long nextId = customerManager.getNextCustomerNumber();
        Customer newCustomer = new Customer(nextId.toString(), account);
	    // Every registration question gets an answer, with an empty string when the request lacks
	    // it, including non-modifiable ones.
	    for(Question question: newQuestions) {
	    	String qAnswer = info.getHttpServletRequest().getParameter(question.getInputName());
	    	if (qAnswer==null) qAnswer = "";
	    	newCustomer.addAnswer(new CustomerAnswer(question, qAnswer));
	    }
	    newCustomer.setModifiedByCustomer(newCustomer.getCreated());
        customerManager.save(newCustomer);
        // The stored "0" is what makes registerForm treat the next rendering as already
        // registered.
        info.setStoredParameter("registration_success", String.valueOf(0));
        // The model is looked up by the element id that registerForm posts only for
        // customer-registration elements; without it, the group, the session attribute and the
        // event are all skipped.
        RegistrationFormModel form = RegistrationFormModel.getModel(info.getStoredParameter(ELEMENT_ID), info.getDBModel());
        if (form!=null) {
        	String group = form.getCustomersGroup();
        	// The group is assigned only when the model names one and the manager can find it.
        	if (group!=null && group.length()>0 && customerManager.getGroup(group)!=null) newCustomer.setPrimaryGroup(customerManager.getGroup(group));
        	info.getSession().setAttribute("directLogin.customer", newCustomer.getNumber());
        	EventInvoker.getInstance().invokeEvent(new CustomerCreatedEvent(info.getDatabase(), newCustomer.getNumber()));
        }
	    return true;
	}
    
    /**
     * Checks input fields.
     * Note: if false is returned, register new customer is illegal.
     * 
     * @param info
     * @return True: field values ok
     * @throws Exception
     */
    public static boolean checkInputFields(ClientInfo info) throws Exception {
        boolean approved = true;
        // Entered values are escaped before comparison and storage, so the stored reg_user_id is
        // the escaped login.
        String userid = ((info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"0") != null) ? Utils.htmlentities(info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"0")) : "");
        String passwd_1 = ((info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"1") != null) ? Utils.htmlentities(info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"1")) : "");
        String passwd_2 = ((info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"2") != null) ? Utils.htmlentities(info.getHttpServletRequest().getParameter(REQUIRED_FIELD+"2")) : "");
        // Any missing or empty required_0..2 returns false at once, before "nomatch" or
        // "reg_user_id" can be stored.
        for (int i = 0; i < 3; i++) {
            if (info.getHttpServletRequest().getParameter(REQUIRED_FIELD+i) == null || info.getHttpServletRequest().getParameter(REQUIRED_FIELD+i).equals("")) {
                return false;
            }
        }
        // Passwords made only of spaces are rejected here even though they passed the emptiness
        // check above.
        if (passwd_1 == null || passwd_1.trim().equals("") || passwd_2 == null || passwd_2.trim().equals("")) {
            return false;
        }
        
        // For example, "abc" and "abd" store nomatch=true and return false, so the login and the
        // questions are never checked.
        if (!passwd_1.equals(passwd_2)) {
            info.setStoredParameter("nomatch", "true");
            return false;
        }
        
        // A taken login lowers approved but does not return, so the question checks below still
        // run and store their checkbox values.
        if (userid != null && !userid.trim().equals("")) {
        	info.setStoredParameter("reg_user_id", userid);
            CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            if (manager.getCustomerByLogin(userid) != null) {
            	approved = false;
            }
        }
        
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question question: manager.getReqistrationQuestions()) {
        	String answer = question.format(info.getHttpServletRequest().getParameterValues(question.getInputName()), info);
        	if (question.isRequired() && (answer==null || answer.trim().equals(""))) {
        		approved = false;
        	}
        	// Validation runs on every non-null answer, required or not, and any message makes the
        	// result false.
        	if (answer!=null && !question.validate(answer, info).isEmpty()) {
        		approved = false;
        	}
        	// A checkbox is stored as "no" when absent or "no", and as "yes" for any other value;
        	// printQuestion later maps these to the model's texts.
        	if (question.getInputTypeId().equals(CheckboxInput.TYPE_ID)) {
	        	if (answer==null || answer.equals("no")) {
	        		info.setStoredParameter(question.getInputName(), "no");
	        	}
	        	else {
            		info.setStoredParameter(question.getInputName(), "yes");
            	}
        	}
        }
        return approved;
    }
    
    /**
     * Clear form temporary parameters.
     * 
     * @param info
     * @param model
     */
    public static void clearRegistrationParameters(ClientInfo info, RegistrationFormModel model) throws Exception {
    	// The number of required_j keys removed follows the number of parts in the model's texts.
    	String[] fields = Utils.split(model.getTexts(), "¤¤");
        info.removeStoredParameter("registration_success");
        info.removeStoredParameter("reg_user_id");
        // Plain password keys are removed as well; required_1 and required_2 are cleared by the
        // loop below.
        info.removeStoredParameter("passwd1");
        info.removeStoredParameter("passwd2");
        info.removeStoredParameter("nomatch");
        info.removeStoredParameter("registerFormSent");
        for (int j=0; j<fields.length; j++) {
        	info.removeStoredParameter(REQUIRED_FIELD+j);
        }
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
    	// Each registration question's stored answer is removed, whether it is modifiable or not.
    	for (Question question: manager.getReqistrationQuestions()) {
    		info.removeStoredParameter(question.getInputName());
    	}
    }
}
