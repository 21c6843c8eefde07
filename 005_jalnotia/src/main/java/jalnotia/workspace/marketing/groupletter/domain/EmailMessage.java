/*
 * Models one outgoing group letter addressed to a single e-mail and turns it into a MIME message.
 * Chainable setters hold the subject, plain text, optional HTML text and headers. compileMessage
 * collects the template fillers of every attached recipient and runs them, with an optional
 * product filler, over the subject and both bodies through replaceVars. It then assembles the
 * results into a multipart/alternative message. Two messages are equal when their addresses match
 * regardless of case and surrounding spaces, so hash-based sets keep one message per address.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.view.ProductTemplateFiller;
import jalnotia.workspace.view.util.TemplateFiller;

public class EmailMessage extends AbstractIdentifiable {

    private static final Logger logger = Logger.getLogger(EmailMessage.class);
    
    /**
     * The To address of the compiled message, and the key for equals and hashCode.
     */
    InternetAddress email;
    /**
     * Recipients whose template fillers personalise this message; both public constructors start
     * it as an empty LinkedList.
     */
    private List<AbstractRecipient> recipients;
    private boolean sent;
    private String subject;
    private String text;
    private String attachmentText;
    private String attachmentName;
    private InternetAddress from;
    private InternetAddress replyTo;
    private InternetAddress returnPath;
    private List<ProductBlock> productBlocks;
    private Long mailQueueId;

    public final static int MAX_EMAIL_LENGTH = 150;

    protected EmailMessage() {
    }

    public EmailMessage(final InternetAddress email) {
        this.setEmail(email);
        setRecipients(new LinkedList<AbstractRecipient>());
    }

    /**
     * Takes the address from the recipient and starts the list with that recipient, so its fillers
     * are applied when the message is compiled.
     */
    public EmailMessage(AbstractRecipient recipient) {
        this.setEmail(recipient.getEmail());
        this.setRecipients(new LinkedList<AbstractRecipient>());
        this.addRecipient(recipient);
    }

    public void addRecipient(AbstractRecipient recipient) {
        recipients.add(recipient);
    }

    public InternetAddress getEmail() {
        return this.email;
    }

    public void setEmail(final InternetAddress email) {
        this.email = email;
    }

    public List<AbstractRecipient> getRecipients() {
        return recipients;
    }

    private void setRecipients(List<AbstractRecipient> recipients) {
        this.recipients = recipients;
    }

    /**
     * These setters return this, so calls can be chained while a message is being built.
     */
    public EmailMessage setProductBlocks(final List<ProductBlock> pBlocks) {
        this.productBlocks = pBlocks;
        return this;
    }

    private List<ProductBlock> getproductBlocks() {
        return this.productBlocks;
    }

    /**
     * Hashes the trimmed, lower-cased address so the hash agrees with equals. Two addresses
     * differing only in case or surrounding spaces give the same hash.
     */
    @Override
    public int hashCode() {
        return this.getEmail().getAddress().trim().toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object emailMessage) {
        if (!(emailMessage instanceof EmailMessage)) {
            return false;
        }
        final String email = ((EmailMessage) emailMessage).getEmail().getAddress().trim();
        return this.getEmail().getAddress().trim().equalsIgnoreCase(email);
    }

    public EmailMessage setSent(final boolean sent) {
        this.sent = sent;
        return this;
    }

    public boolean isSent() {
        return this.sent;
    }

    private void setMailQueueId(Long mailQueueId) {
        this.mailQueueId = mailQueueId;
    }

    public Long getMailQueueId() {
        return this.mailQueueId;
    }

    public String getAttachmentName() {
        return this.attachmentName;
    }

    public EmailMessage setAttachmentName(final String attachmentName) {
        this.attachmentName = attachmentName;
        return this;
    }

    public String getAttachmentText() {
        return this.attachmentText;
    }

    public EmailMessage setAttachmentText(final String attachmentText) {
        this.attachmentText = attachmentText;
        return this;
    }

    public InternetAddress getFrom() {
        return this.from;
    }

    public EmailMessage setFrom(final InternetAddress from) {
        this.from = from;
        return this;
    }

    public InternetAddress getReplyTo() {
        return this.replyTo;
    }

    public EmailMessage setReplyTo(final InternetAddress replyTo) {
        this.replyTo = replyTo;
        return this;
    }

    public InternetAddress getReturnPath() {
        return this.returnPath;
    }

    public EmailMessage setReturnPath(final InternetAddress returnPath) {
        this.returnPath = returnPath;
        return this;
    }

    public String getSubject() {
        return this.subject;
    }

    public EmailMessage setSubject(final String subject) {
        this.subject = subject;
        return this;
    }

    public String getText() {
        return this.text;
    }

    public EmailMessage setText(final String text) {
        this.text = text;
        return this;
    }

    /**
     * Parses the subject, plain text and attachment text into templates, then delegates to the
     * full overload.
     */
    public MimeMessage compileMessage(final Session session,
                                      final ProductTemplateFiller ptf,
                                      final String charset) {
        final Template subjectT = Template.createTemplate(this.getSubject());
        final Template plainBodyT = Template.createTemplate(this.getText());
        final Template htmlBodyT = Template.createTemplate(this.getAttachmentText());
        return this.compileMessage(session, ptf, subjectT, plainBodyT, htmlBodyT, charset);
    }
    
    /**
     * Logs the milliseconds elapsed since start, building the string only when debug logging is
     * on.
     */
    private void log(long start, String msg)
    {
    	if(logger.isDebugEnabled())
    	{
    		logger.debug((System.currentTimeMillis() - start)+"ms :"+msg);
    	}
    }

    /**
     * Sets the headers first, then the To recipient, then the subject and the body parts. Any
     * failure along the way, including an Error, is logged and produces a null result rather than
     * an exception.
     */
    public MimeMessage compileMessage(final Session session, 
            final ProductTemplateFiller ptf, 
            final Template subjectT,
            final Template plainBodyT,
            final Template htmlBodyT,
            final String charset) {
    	long compileStart = System.currentTimeMillis();
    	log(compileStart, "compile begin");
        MimeMessage compiledMessage = null;
        try {
            compiledMessage = new MimeMessage(session);
            // Return-Path, From and Reply-To are set only when present and non-blank. Return-Path
            // is additionally wrapped in angle brackets.
            if (this.getReturnPath() != null && this.getReturnPath().toString().trim().length() > 0)
                compiledMessage.setHeader("Return-Path".toString(), "<"
                        + this.getReturnPath().toString()
                        + ">");
            if (this.getFrom() != null && this.getFrom().toString().trim().length() > 0)
                compiledMessage.setHeader("From", this.getFrom().toString());
            if (this.getReplyTo() != null && this.getReplyTo().toString().trim().length() > 0)
                compiledMessage.setHeader("Reply-To", this.getReplyTo().toString());
            compiledMessage.addRecipient(Message.RecipientType.TO, this.getEmail());
            log(compileStart, "recipients set");
            // A HashSet merges the fillers of all recipients, so every recipient contributes its
            // values. The order in which fillers run is not defined.
            Set<TemplateFiller> fillers = new HashSet<TemplateFiller>();
            for (AbstractRecipient rec : this.recipients) {
                fillers.addAll(rec.getTemplateFillers());
            }
            log(compileStart, "templateFillers loaded");
            String subject = replaceVars(subjectT, fillers, ptf);
            compiledMessage.setSubject(subject, charset);
            // The body is multipart/alternative. The plain part is always added first, and the
            // HTML part only when the attachment text is non-empty. Mail readers usually show the
            // last alternative they can render.
            log(compileStart, "subject set");

            // create MIME Multipart
            MimeMultipart multipart = new MimeMultipart("alternative");
            //create the plain text part of the message
            multipart.addBodyPart(generateMessageTextPart(replaceVars(plainBodyT, fillers, ptf),charset));
            log(compileStart, "plain body set");
            //create the html part of the message
            if (this.getAttachmentText() != null
                    && !this.getAttachmentText().equals("")) {
                // The HTML part also takes the attachment name as its file name when one is given.
                multipart.addBodyPart(generateMessageAttachmentPart(replaceVars(htmlBodyT, fillers, ptf),
                                                                    this.getAttachmentName(), charset));
                log(compileStart, "html attachment set");
            }
            //set the multipart object to the message object
            compiledMessage.setContent(multipart);
            log(compileStart, "message compiled");
        } catch (Throwable t) {
            // The failing address is logged so the broken message can be traced.
            logger.error("Failed to compile message for " + this.getEmail(), t);
            return null;
        }
        return compiledMessage;
    }

    /**
     * Returns null when the content cannot be set.
     */
    private MimeBodyPart generateMessageTextPart(final String message, final String charset) {
        MimeBodyPart emailMessage = new MimeBodyPart();
        try {
            String contentType = getContentType("text/plain", charset);
            emailMessage.setContent(message, contentType);
            return emailMessage;
        } catch (MessagingException me) {
            return null;
        }
    }

    /**
     * Appends the charset parameter when one is given: "text/plain" with "UTF-8" becomes
     * "text/plain; charset=UTF-8". A null charset leaves the bare type.
     */
    private String getContentType(String mimeType, String charset) {
        if (charset != null) {
            mimeType += "; charset=" + charset;
        }
        return mimeType;
    }
    
    /**
     * The file name is trimmed and set only when non-blank. A MessagingException is swallowed, and
     * the part is returned as far as it got.
     */
    private MimeBodyPart generateMessageAttachmentPart(final String htmlText, final String attachmentName, final String charset) {
        MimeBodyPart attachment = null;
        try {
            attachment = new MimeBodyPart();
            String contentType = getContentType("text/html", charset);
            attachment.setContent(htmlText, contentType);
            if (attachmentName != null && attachmentName.trim().length() > 0) {
            	attachment.setFileName(attachmentName.trim());
            }
        } catch (MessagingException me) {
        }
        return attachment;
    }

    /**
     * Runs each general filler over the template, logging and skipping any that throw. The product
     * filler runs last, so it acts after all of them, and its exceptions are not caught here.
     * Finally write renders the template and its string form is returned.
     */
    public static String replaceVars(final Template template, 
                                        final Set<TemplateFiller> fillers, 
                                        final ProductTemplateFiller ptf) {
        // A null or empty filler set goes straight to the product filler.
        if (fillers == null || fillers.size() == 0) {
            ;
        } else {
            for (final TemplateFiller filler : fillers) {
                try {
                    filler.fillTemplate(template);
                } catch (Exception ex) {
                    logger.error("Template filler failed", ex);
                }
            }
        }
        if (ptf != null) {
            ptf.fillTemplate(template);
        }

        template.write();
        return template.toString();
    }

}
