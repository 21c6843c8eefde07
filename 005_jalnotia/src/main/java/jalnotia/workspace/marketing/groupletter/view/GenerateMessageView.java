/*
 * Renders the message-composition step of the group-letter wizard. It needs the mailing list
 * stored in the session; without one it only sets a redirect flag and returns. Otherwise it marks
 * the list as being on this step and lists the saved message templates in a select block. It then
 * fills the subject, sender, body, header and attachment fields from the chosen template or from
 * the submitted form. The shared caption is rendered last, and it reads the current view set at
 * the start.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.message.MessageSession;
import jalnotia.message.MessageTemplate;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class GenerateMessageView extends GenericWizardView {
    protected void fillTemplate(HttpServletRequest req, Template template){
    	MailingList mailingList = null;
		try{
			// getMailingList throws IllegalStateException when the session holds no mailing list,
			// so the catch tells the page to redirect instead of rendering with a null list.
			mailingList = getMailingList(req);
		}catch(IllegalStateException ise){
			template.setVariable("isPageNeedsToBeRedirected","true");
			return;
		}
        // This must happen before renderCaption at the end, because the caption's stage number is
        // computed from the current view.
        mailingList.setCurrentView(WizardViews.GENERATE_MESSAGE_VIEW);
        
        GroupLetterForm form = (GroupLetterForm)getController().getForm(req,"groupLetterForm");
        LabelValueSource labels = LabelValueSource.create(req);
        labels.fillTemplate(template);
        
        // A template id of -1 means nothing is selected. templateChanged decides whether the
        // selected template's stored values replace what the form currently holds.
        long currentTemplateId = form.getTemplate();
        boolean templateChanged = form.getTemplateChanged();
        
        //Load message templates
        MessageSession ms = ManagerFactoryLocator.getManagerFactory().getPersister().getMessageSession();
        List listOfTemplates = ms.loadMessageTemplates();
  
        template.setVariable("viewName", WizardViews.GENERATE_MESSAGE_VIEW.getViewName());
        
        //Set the currently select message template
        Template listRow = template.getBlock("templateSelect");
        
        // With no selection, a placeholder row with id -1 and the "choose template" label is
        // written before the saved templates, so it heads the list.
        if (currentTemplateId == -1) {
        	listRow.setVariable("id", "-1");
        	listRow.setVariable("templateName", labels.getValue("label.customer_groupmail_choose_template"));
        	listRow.write();
        }
        
        //Set all the saved message templates.
        MessageTemplate activeTemplate = null;
        // When no saved templates exist, this whole block is skipped, so subject, bodies, header
        // variables and the attachment block are all left unset.
        if (listOfTemplates.size() > 0) {
        	for (int n = 0;n < listOfTemplates.size();n++) {
        		MessageTemplate curr = (MessageTemplate)listOfTemplates.get(n);
        		// The row whose id equals the form's template id is marked selected and remembered
        		// as the active template; if several matched, the last one would win.
        		if(currentTemplateId == curr.getId().longValue()) {
					listRow.setVariable("selected","selected");
					activeTemplate = curr;
        		}
	        	listRow.setVariable("id", curr.getId()+"");
	        	listRow.setVariable("templateName", Utils.htmlentities(curr.getName()));
	        	listRow.write();
        	}
        	// Template values are used only when the user switched templates and the chosen id
        	// matched a loaded template; in every other case the form's own values are shown
        	// again.
        	if(templateChanged && activeTemplate != null) {
        		template.setVariable("subject", Utils.htmlentities(activeTemplate.getSubject()));
        		template.setVariable("from", Utils.htmlentities(activeTemplate.getFrom()));
        		template.setVariable("plaintext", Utils.htmlentities(activeTemplate.getMessagePlain()));
        		template.setVariable("htmltext", Utils.htmlentities(activeTemplate.getMessageHtml()));
        		template.setVariable("replyTo", Utils.htmlentities(activeTemplate.getReplyTo()));
        		template.setVariable("errorsTo", Utils.htmlentities(activeTemplate.getErrorsTo()));
        		template.setVariable("returnPath", Utils.htmlentities(activeTemplate.getReturnPath()));
        		// A non-blank attachment name shows the "visible" block with the escaped name; a
        		// null or whitespace-only name writes the "invisible" block instead.
        		if(activeTemplate.getAttachmentName() != null && !activeTemplate.getAttachmentName().trim().equals("")) {
            		Template attachment = template.getBlock("visible");
            		labels.fillTemplate(attachment);
            		attachment.setVariable("attachmentName",Utils.htmlentities(activeTemplate.getAttachmentName()));
            		attachment.write();
            	}
            	else {
            		Template attachment = template.getBlock("invisible");
            		labels.fillTemplate(attachment);
            		attachment.write();
            	}
        	}        	
        	else {
        		template.setVariable("subject", Utils.htmlentities(form.getSubject()));
            	// Address-valued form fields may be null and are then shown as an empty string;
            	// the subject and bodies are passed to htmlentities as they are.
            	template.setVariable("from", form.getFrom() == null? "" : Utils.htmlentities(form.getFrom().toString()));
            	template.setVariable("plaintext", Utils.htmlentities(form.getPlaintext()));
            	template.setVariable("htmltext", Utils.htmlentities(form.getHtmltext()));
            	template.setVariable("replyTo", form.getReplyTo()== null? "" : Utils.htmlentities(form.getReplyTo().toString()));
            	template.setVariable("errorsTo", form.getErrorsTo()== null? "" : Utils.htmlentities(form.getErrorsTo().toString()));
            	template.setVariable("returnPath", form.getReturnPath()== null? "" : Utils.htmlentities(form.getReturnPath().toString()));
            	if(form.getAttachmentName() != null && !form.getAttachmentName().trim().equals("")) {
            		Template attachment = template.getBlock("visible");
            		labels.fillTemplate(attachment);
            		attachment.setVariable("attachmentName",Utils.htmlentities(form.getAttachmentName()));
            		attachment.write();
            	}
            	else {
            		Template attachment = template.getBlock("invisible");
            		labels.fillTemplate(attachment);
            		attachment.write();
            	}
        	}           
        } 
        // The caption is rendered after all fields, into the "caption" sub-block.
        renderCaption(req,template.getBlock("caption"));
    }
}
