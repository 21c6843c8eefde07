/*
 * Renders the wizard's preview step, showing sender, reply-to, subject and plain-text body as one
 * recipient would receive them. The recipient is the one stored in the session as
 * "customer_preview" if the source container still finds that address. Otherwise a random
 * recipient is picked and stored there, so later previews, including the HTML preview, reuse it.
 * Subject and body have their variables replaced by the recipient's fillers and the form's product
 * blocks, falling back to plain template rendering when neither exists. Caption and info box are
 * rendered last.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.TemplateFiller;

public class PreviewMessageView extends GenericWizardView{
    protected void fillTemplate(HttpServletRequest req, Template template) {
    	MailingList mailingList = null;
    	SourceContainer container = null;
		try{
	    	mailingList = getMailingList(req);
	    	container = getSourceContainer(req);
		}catch(IllegalStateException ise){
			// Either a missing mailing list or an unloadable container ends rendering here with
			// the redirect flag set.
			template.setVariable("isPageNeedsToBeRedirected","true");
			return;
		}
    	
    	if (mailingList!=null) {
	    	mailingList.setCurrentView(WizardViews.PREVIEW_MESSAGE_VIEW);
	    	template.setVariable("viewName", mailingList.getCurrentView().getViewName());
    	}
    	GroupLetterForm form = (GroupLetterForm)getController().getForm(req,"groupLetterForm");
    	
	 	template.setGlobalVariable("servletName", "CustomerGroupMail");
	    
		template.setVariable("openWindowScriptSrc",BuildConstants.getHTMLRoot() + "open.js");
		
		template.setVariable("from", form.getFrom()== null? "" : Utils.htmlentities(form.getFrom().toString()));
		template.setVariable("replyTo", form.getReplyTo()== null? "" : Utils.htmlentities(form.getReplyTo().toString()));
		
		AbstractRecipient preview = (AbstractRecipient)req.getSession().getAttribute("customer_preview");
		
		// The recipient is looked up again with the same arguments, and that second result is what
		// gets rendered.
		if(preview != null && container.getRecipient(preview.getEmail(),true,form.getCheckUsers(),form.getBlacklistActive()) != null) {
		   fillRecipientValues(template, form, container.getRecipient(preview.getEmail(),true,form.getCheckUsers(),form.getBlacklistActive()) );
		}else{
			// Fallback order: a random recipient from the container, then product placeholders
			// only when the form found products, then plain rendering with no fillers.
			AbstractRecipient rec = container.getRandomRecipient();

			if(rec != null){
		  		req.getSession().setAttribute("customer_preview",rec);
		  		fillRecipientValues(template, form, rec);
			} else if(form.productsFound()) 
				fillOnlyProductValues(template, form, new ProductTemplateFiller(form.getProductBlocks()));				
			else
				fillRecipientValues(template, form);
		}
     
		
		   
        
        renderCaption(req,template.getBlock("caption"));
        renderInfoBox(req,template.getBlock("information"));
    }
    
    /**
     * Renders subject and body through Template without any filler, then escapes the text for
     * HTML.
     */
    private void fillRecipientValues(Template template, GroupLetterForm form) {
    	Template t = Template.createTemplate(form.getSubject());
    	t.write();
    	template.setVariable("subject",Utils.htmlentities(t.toString()));
  	    t = Template.createTemplate(form.getPlaintext());
  	    t.write();
  	    template.setVariable("message", Utils.htmlentities(t.toString()));
    }
    
    /**
     * Recipient fillers are passed as null, so only product variables are replaced.
     */
    private void fillOnlyProductValues(Template template, GroupLetterForm form, ProductTemplateFiller ptf) {
    	if(ptf != null) {
    		template.setVariable("subject",Utils.htmlentities(EmailMessage.replaceVars(Template.createTemplate(form.getSubject()),null,ptf)));
    		template.setVariable("message",Utils.htmlentities(EmailMessage.replaceVars(Template.createTemplate(form.getPlaintext()),null,ptf)));
    	}
    }
    
    private void fillRecipientValues(Template template,GroupLetterForm form, AbstractRecipient recipient)
    {
    	Set<TemplateFiller>  fillers = null;
    	
    	// sendTo is set only when the recipient has an address, and an empty filler set is treated
    	// the same as none.
    	if(recipient != null) {
    		InternetAddress email = recipient.getEmail();
    		if(email != null)
    			template.setGlobalVariable("sendTo", Utils.htmlentities(email.toString()));
    		
    		if(recipient.getTemplateFillers() != null && recipient.getTemplateFillers().size() > 0)
			   fillers = recipient.getTemplateFillers();    		
    	} 
    	
    	ProductTemplateFiller ptf = null;
		if(form.productsFound()) {
			ptf = new ProductTemplateFiller(form.getProductBlocks());
		}
    		
    	// Without recipient fillers and without products, the plain rendering is used instead of
    	// replaceVars.
    	if(fillers == null && ptf == null) {
    		fillRecipientValues(template, form);
    	}
    	else {
    		template.setVariable("subject",Utils.htmlentities(EmailMessage.replaceVars(Template.createTemplate(form.getSubject()),fillers,ptf)));
        	template.setVariable("message",Utils.htmlentities(EmailMessage.replaceVars(Template.createTemplate(form.getPlaintext()),fillers,ptf)));
    	}    	    	    		
    }  
}
