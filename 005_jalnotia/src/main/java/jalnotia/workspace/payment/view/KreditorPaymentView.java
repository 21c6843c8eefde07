/*
 * Renders the settings page for the Kreditor payment method into a template. fillTemplate copies
 * the form bean's properties into the template and inserts an HTML table that links each mappable
 * payment parameter to an order question. It then writes one language block per entry in
 * KreditorProxy.supportedLanguages, and finally writes error blocks for four form fields.
 * generateQuestionMappableBlock assembles that table by hand from the payment manager's kreditor
 * payment, and makeQuestionSelectBox supplies one select element per parameter from the question
 * manager's order questions.
 */
package jalnotia.workspace.payment.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.tools.template.Template;
import jalnotia.workspace.payment.controller.KreditorPaymentForm;
import jalnotia.workspace.payment.domain.KreditorPayment;
import jalnotia.workspace.payment.kreditor.paymentproxy.KreditorProxy;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class KreditorPaymentView extends TemplateView {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(KreditorPaymentView.class);

    protected void fillTemplate(HttpServletRequest request, Template template) {

        KreditorPaymentForm kreditorPaymentForm = (KreditorPaymentForm) getController().getForm(request, "kreditorPayment");
        new BeanValueSource(kreditorPaymentForm).fillTemplate(template);
        
        // Created once and shared by the question labels and all four error loops below.
        LabelValueSource lvs = LabelValueSource.create(request);
        
        Template mappableQuestionBlock = template.getBlock ("MappableQuestion");
        // The whole generated table is set as a single variable value and the block is written
        // once.
        mappableQuestionBlock.setVariable("MappableQuestion", generateQuestionMappableBlock (lvs));
        mappableQuestionBlock.write();
        
       for (String language : KreditorProxy.supportedLanguages) {
        	
        	Template languageBlock = template.getBlock ("language");
        	languageBlock.setVariable("languageCode", language);
        	
        	// Only the language equal to the shop's default gets its selected sub-block, written
        	// before the language block itself; every other language block is written without it.
        	if (language.equals(kreditorPaymentForm.getShopDefaultLanguage())) {
        		
        		languageBlock.getBlock("selected").write();
        	}
        	
        	languageBlock.write();
        }

        // Errors are keyed by form field name, and each field has its own template block: messages
        // on kreditor_eid fill sellerIdError, kreditor_proxy_url fills hostError, kreditor_secret
        // fills secretError and kreditor_shop_default_language fills
        // kreditorShopDefaultLanguageError, with one block write per message.
        FormErrors errors = getController().getErrors(request, "kreditorPayment");
        for (Message error : errors.getErrors("kreditor_eid")) {
            Template errorBlock = template.getBlock("sellerIdError");
            new MessageValueSource(error, lvs).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("kreditor_proxy_url")) {
            Template errorBlock = template.getBlock("hostError");
            new MessageValueSource(error, lvs).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("kreditor_secret")) {
            Template errorBlock = template.getBlock("secretError");
            new MessageValueSource(error, lvs).fillTemplate(errorBlock);
            errorBlock.write();
        }
        for (Message error : errors.getErrors("kreditor_shop_default_language")) {
            Template errorBlock = template.getBlock("kreditorShopDefaultLanguageError");
            new MessageValueSource(error, lvs).fillTemplate(errorBlock);
            errorBlock.write();
        }
        
    }
    
    /**
     * Builds a table with one row per parameter that the kreditor payment lists as mappable. Each
     * row holds a label looked up under label.kreditor_map_ followed by the parameter name, and a
     * select box named after the parameter whose preset is the question already stored for it.
     */
    protected String generateQuestionMappableBlock (LabelValueSource lvs) {
    	
    	String outString = "";
    	
    	PaymentManager manager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
    	
    	KreditorPayment payment = (KreditorPayment) manager.getPayment("kreditor");
    	
    	List <String> mappableFields = payment.getQuestionMappableParameters();
    	
    	outString += "<table>\n";
    	
    	for (String field: mappableFields) {
    	
    		String selectedQuestion = payment.getQuestionForParam (field);
    		
    		if (selectedQuestion == null) {
    			selectedQuestion = "";
    		}
    			
    		outString += "<tr><td>";
    		outString += "<label for=\"" + field + "\">" + lvs.getValue("label.kreditor_map_" + field) + "</label><br>";
    		outString += makeQuestionSelectBox (field, selectedQuestion);
            outString += "</td></tr>\n";
    	}
    	    	
    	outString += "</table>";
    	
    	return outString;
    }
    
    /**
     * The first option has an empty value and the text Not mapped. Each order question then
     * becomes an option whose value is its input name and whose text is its label, marked selected
     * when the input name equals defaultVal. The select's id and name are both the given name, so
     * the chosen input name is submitted under the parameter name.
     */
    public String makeQuestionSelectBox (String name, String defaultVal) {
    	
    	String outString = "";
    	
    	QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
    	
    	outString += "<select id=\"" + name + "\" name=\"" + name + "\">\n";
    	outString += "<option value=\"\">Not mapped\n";
    	
        for (Question q : manager.getOrderQuestions()) {
                
                outString += "<option value=\"" + q.getInputName() + "\"";
                
                if (q.getInputName().equals(defaultVal)) {
                	outString += " selected=\"selected\"";
                }
                
                outString += ">" + q.getLabel() + "\n";             
        }
        
        outString += "</select>\n";
        
        return outString;
    }
}
