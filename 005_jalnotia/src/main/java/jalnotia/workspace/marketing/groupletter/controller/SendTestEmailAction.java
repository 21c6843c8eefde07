/*
 * Sends one test copy of the letter being edited to the address entered on the form. A preview
 * recipient may be stored in the session under customer_preview. If so, the HTML text, plain text
 * and subject are first filled through that recipient's template fillers and the form's product
 * blocks. Otherwise the form text is used exactly as entered. The message is compiled for a mail
 * session on the configured SMTP host and sent, and the action returns SUCCESS whether or not
 * sending worked.
 */
package jalnotia.workspace.marketing.groupletter.controller;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.tools.template.Template;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;
import jalnotia.workspace.marketing.groupletter.view.ProductTemplateFiller;

public class SendTestEmailAction extends Action<GroupLetterForm> {
    public static final String TEST_MESSAGE_EMAIL = "customerEmail";

    @Override
    public ActionResult perform(GroupLetterForm form,
	    HttpServletRequest request) {

	InternetAddress sendTestEmailTo = form.getTestEmail();
	AbstractRecipient testRecipient;
	testRecipient = (AbstractRecipient) request.getSession().getAttribute(
		"customer_preview");
	// Without a test address nothing is built or sent, yet the result is still SUCCESS.
	if (sendTestEmailTo != null) {
	    EmailMessage message = null;

	    ProductTemplateFiller ptf = null;
	    // ptf stays null when the form has no products, and it is passed to replaceVars and
	    // compileMessage either way.
	    if (form.productsFound()) {
		ptf = new ProductTemplateFiller(form.getProductBlocks());
	    }

	    // With no preview recipient, the HTML, plain text and subject go out unfilled, exactly as
	    // typed on the form.
	    if (testRecipient == null)
		message = new EmailMessage(sendTestEmailTo)
			.setAttachmentName(form.getAttachmentName())
			.setAttachmentText(form.getHtmltext()).setText(
				form.getPlaintext()).setSubject(
				form.getSubject()).setFrom(form.getFrom())
			.setReturnPath(form.getReturnPath()).setReplyTo(
				form.getReplyTo());
	    else
		message = new EmailMessage(sendTestEmailTo)
			.setAttachmentName(form.getAttachmentName())
			.setAttachmentText(
				EmailMessage.replaceVars(Template
					.createTemplate(form.getHtmltext()),
					testRecipient.getTemplateFillers(), ptf))
			.setText(
				EmailMessage.replaceVars(Template
					.createTemplate(form.getPlaintext()),
					testRecipient.getTemplateFillers(), ptf))
			.setSubject(
				EmailMessage.replaceVars(Template
					.createTemplate(form.getSubject()),
					testRecipient.getTemplateFillers(), ptf))
			.setFrom(form.getFrom()).setReturnPath(
				form.getReturnPath()).setReplyTo(
				form.getReplyTo());

	    Properties properties = new Properties();
	    properties.setProperty("mail.smtp.host", WorkspaceDefaults
		    .getSMTPHostURL());
	    // getDefaultInstance creates the JavaMail default session on first use and returns that
	    // same session afterwards, so these properties only take effect on the first call in the
	    // JVM.
	    Session session = Session.getDefaultInstance(properties, null);

	    MimeMessage compiledMessage = message.compileMessage(session, ptf,
		    WorkspaceDefaults.getCharsetMail());

	    try {
		// A null compiled message is skipped without any error.
		if (compiledMessage != null)
		    Transport.send(compiledMessage);
		session = null;
		properties = null;
		compiledMessage = null;
	    } catch (Throwable e1) {
		/* Sending failures of the test message are ignored */
	    } finally {
		session = null;
		properties = null;
		compiledMessage = null;
	    }
	}

	return ActionResult.SUCCESS;
    }
}
