/*
 * Runs one sending round for one organization's group-letter queue, using a GroupLetterManager for
 * all storage. sendEmails takes the first queued mailing list and sends up to a set number of its
 * messages through one SMTP connection. It records successes and errors on the list and retires
 * the list when nothing is left. The mail Properties, Session and Transport fields live only for
 * one call: initProperties sets them up at the start and releaseResources clears them on every
 * return path.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.groupletter.view.GenericWizardView;
import jalnotia.workspace.marketing.groupletter.view.ProductTemplateFiller;

public class MailSenderOrganization {
    private static final Logger logger = Logger.getLogger(MailSenderOrganization.class);
    private Properties properties;
    private Session session;
    private GroupLetterManager manager;
    private Transport transport;

    public MailSenderOrganization(GroupLetterManager manager) {
        this.manager = manager;
    }

    /**
     * True when at least one mailing list is queued; a null result from the manager counts as no
     * work.
     */
    public boolean hasWorkToDo() {
        return manager.loadMailingLists() != null ? manager.loadMailingLists().size() > 0 : false;
    }

    private void log(long start, String msg) {
        if (logger.isDebugEnabled()) {
            logger.debug((System.currentTimeMillis() - start) + "ms :" + msg);
        }
    }

    /**
     * Returns the number of messages sent successfully in this round. Example: with
     * maxEmailsToSend 30, 28 successful sends and 2 failures, it returns 28. The list's sent count
     * goes up by 28 and its error count by 2.
     */
    public int sendEmails(int maxEmailsToSend) {
        long roundStart = System.currentTimeMillis();
        int tempCounter = 0;

        initProperties();

        List<MailingList> mailingLists = manager.loadMailingLists();

        if (mailingLists.size() == 0) {
            releaseResources();
            return tempCounter;
        }

        // Only the first list is served in a round. The others wait until it has been removed.
        MailingList mailingList = mailingLists.get(0);
        if (mailingList.getStatistics().getStartTime() == null) {
            mailingList.getStatistics().setStartTime(new Date());
        }

        log(roundStart, "mailingList chosen");

        List<EmailMessage> messagesToSend = manager.loadRoundEmailMessages(mailingList.getId(), maxEmailsToSend);

        log(roundStart, "messagesToSend loaded");

        int previouslySentMessages = manager.removeSentMessages(mailingList.getId());

        log(roundStart, "previously sent messages deleted");

        // Nothing is queued and nothing was sent before, so the list is dropped without a report.
        // A locked list is kept.
        if (previouslySentMessages == 0 && messagesToSend.size() == 0) {
            if (!mailingList.isLocked()) {
                manager.delete(mailingList);
            }
            releaseResources();
            return tempCounter;
        }

        log(roundStart, "checked this mailing list is active");

        // Messages were sent earlier but none are left, so the list is finished. The report is
        // sent before releaseResources because it needs the open session. After that the container
        // and the list are deleted.
        if (messagesToSend.size() == 0) {
            if (mailingList.getEmailErrorsTo() != null) {
                sendFinalStatistics(mailingList);
            }
            manager.deleteContainer(mailingList.getContainerId());
            manager.delete(mailingList);
            releaseResources();
            return tempCounter;
        }

        List<ProductBlock> productBlocks = mailingList.getProductBlocks();

        log(roundStart, "products loaded");

        ProductTemplateFiller ptf = null;
        // A ProductTemplateFiller is built only when at least one block holds products; otherwise
        // null is passed to compileMessage.
        if (productBlocks.size() != 0) {
            boolean productsFound = false;
            for (ProductBlock productBlock : productBlocks) {
                if (!productBlock.getProducts().isEmpty()) {
                    productsFound = true;
                }
            }
            if (productsFound) {
                ptf = new ProductTemplateFiller(productBlocks);
            }
        }

        log(roundStart, "productTemplateFiller loaded");

        // The templates are parsed once per round. Each message gets copyStructure() copies so
        // that filling one message doesn't carry over into the next.
        Template subjectT = Template.createTemplate(mailingList.getSubject());
        Template plainT = Template.createTemplate(mailingList.getMessage());
        Template htmlT = Template.createTemplate(mailingList.getHtmlMessage());

        // Every message is marked sent before the send is tried. A failed send shows up only in
        // the list's error count.
        for (EmailMessage email : messagesToSend) {
            email.
                    setSent(true).
                    setReturnPath(mailingList.getEmailReturnPath()).
                    setFrom(mailingList.getEmailFrom()).
                    setReplyTo(mailingList.getEmailReplyTo()).
                    setSubject(mailingList.getSubject()).
                    setText(mailingList.getMessage()).
                    setProductBlocks(productBlocks).
                    setAttachmentText(mailingList.getHtmlMessage()).
                    setAttachmentName(mailingList.getAttachmentName());
            log(roundStart, "message marked");
            javax.mail.Message message = email.compileMessage(session, ptf, subjectT.copyStructure(), plainT.copyStructure(), htmlT.copyStructure(), WorkspaceDefaults.getCharsetMail());
            log(roundStart, "message compiled");
            // A null compiled message counts as an error, just like a failed send.
            if (message != null && sendMessage(message)) {
                mailingList.increaseSentMailsNumber();
                tempCounter ++;
            } else {
                mailingList.increaseErrorsNumber();
            }
            log(roundStart, "message sent");
        }
        log(roundStart, "all messages sent");
        // The list is saved once, after the loop, so its updated counters are written together at
        // the end of the round.
        manager.save(mailingList);
        log(roundStart, "mailinglist saved");
        releaseResources();
        log(roundStart, "released resources, round ready");
        return tempCounter;
    }

    private void initProperties() {
        properties = new Properties();
        properties.setProperty("mail.smtp.host", WorkspaceDefaults.getSMTPHostURL());
        // Session.getDefaultInstance returns the JVM-wide default session. Once that session
        // exists, the properties passed in later calls are not applied to it.
        session = Session.getDefaultInstance(properties, null);
    }

    /**
     * Closes the SMTP connection if it is open and nulls all three fields, so the next sendEmails
     * call starts fresh.
     */
    private void releaseResources() {
        if (transport != null) {
            if (transport.isConnected()) {
                try {
                    transport.close();
                } catch (MessagingException e) {
                    logger.error("couldn't close smtp connection", e);
                }
            }
            transport = null;
        }
        properties = null;
        session = null;
    }

    /**
     * Returns false when sending fails; any Throwable is logged rather than thrown, so one bad
     * message does not stop the round.
     */
    private boolean sendMessage(Message message) {
        boolean success = false;
        try {
            if (transport == null) {
                transport = session.getTransport("smtp");
            }
            if (!transport.isConnected()) {
                // Opened on the first send, opened again whenever the connection is lost, and
                // reused for the rest of the round. It connects with an empty user name and password.
                transport.connect(WorkspaceDefaults.getSMTPHostURL(), "", "");
            }
            if (transport.isConnected()) {
                transport.sendMessage(message, message.getAllRecipients());
                success = true;
            }
        } catch (Throwable all) {
            logger.error("cant send message", all);
        } finally {
            message = null;
        }
        return success;
    }

    /**
     * The report template is read from the classpath next to GenericWizardView as ISO-8859-1.
     * totalEmails is successes plus errors, for example 95 + 5 = 100. The report goes to the
     * errors-to address and is also sent from that address. Its result is ignored.
     */
    private void sendFinalStatistics(MailingList mailingList) {
        Template stats = Template.load(GenericWizardView.class.getResourceAsStream("FinalStatisticsTemplate.html"), "ISO-8859-1");
        stats.setVariable("completeStartDate", mailingList.getStatistics().getStartTime().toString());
        stats.setVariable("completeFinishDate", (new Date()).toString());
        stats.setVariable("totalEmails", (mailingList.getStatistics().getSuccessCounter() + mailingList.getStatistics().getErrorCounter()) + "");
        stats.setVariable("actualEmailsSent", mailingList.getStatistics().getSuccessCounter() + "");
        stats.setVariable("errorCounter", mailingList.getStatistics().getErrorCounter() + "");
        stats.write();
        EmailMessage statsEmailMessage = new EmailMessage(mailingList.getEmailErrorsTo()).setFrom(mailingList.getEmailErrorsTo()).setSubject("Final statistics report").setText(stats.toString());
        MimeMessage email = statsEmailMessage.compileMessage(session, null, WorkspaceDefaults.getCharsetMail());
        if (email != null) {
            sendMessage(email);
        }
    }
}
