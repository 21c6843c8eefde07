/*
 * Renders the HTML body of the message being composed, for the wizard's HTML preview. It needs the
 * session's source container and returns without filling anything when none can be loaded.
 * Variables in the form's HTML text are replaced through EmailMessage.replaceVars. That uses the
 * fillers of the recipient stored as "customer_preview", but only while the container still
 * resolves that address, and product blocks when the form found any.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.TemplateFiller;

public class PreviewHtmlMessageView extends TemplateView{
	protected void fillTemplate(HttpServletRequest req, Template template) {
		SourceContainer container = null;
		try{
			container = GenericWizardView.getSourceContainer(req);
		}catch(IllegalStateException ise){
			return;
		}
		LabelValueSource labels = LabelValueSource.create(req);
		labels.fillTemplate(template);
		GroupLetterForm form = (GroupLetterForm)getController().getForm(req,"groupLetterForm");
		String htmlMessage = form.getHtmltext();
		AbstractRecipient preview = (AbstractRecipient)req.getSession().getAttribute("customer_preview");
		// A blank HTML body leaves htmlMessage unset; only the labels are filled.
		if(htmlMessage.trim().length() > 0)
		{
			Set<TemplateFiller> fillers = null;
			// Fillers stay null when there is no preview recipient or the container no longer
			// returns it for the current user-check and blacklist settings.
			if(preview != null && container.getRecipient(preview.getEmail(),true,form.getCheckUsers(),form.getBlacklistActive()) != null) 
				fillers = preview.getTemplateFillers();
			ProductTemplateFiller ptf = null;
			if(form.productsFound()) {
				ptf = new ProductTemplateFiller(form.getProductBlocks());
			}			
			template.setVariable("htmlMessage",EmailMessage.replaceVars(Template.createTemplate(htmlMessage),fillers,ptf));
		}
		
	}
}
