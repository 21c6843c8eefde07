/*
 * Holds the settings and send queue of one group letter: sender and bounce addresses, subject,
 * plain and HTML bodies, attachment name, wizard position and a set of queued EmailMessage
 * objects. Batches of unsent messages are taken with getEmailMessages, which also prunes messages
 * already marked sent. Send outcomes are counted through increaseSentMailsNumber and
 * increaseErrorsNumber, which delegate to the MailingListStatistics object created in the
 * constructor. Lookups by address either probe the set through EmailMessage equality (contains) or
 * scan it comparing trimmed addresses without regard to case (getEmailMessage).
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import jalnotia.domain.AbstractIdentifiable;

public class MailingList extends AbstractIdentifiable implements Serializable{

    private Long                                        containerId;
    /**
     * These addresses have no default: they stay null until their setters are called.
     */
    private InternetAddress                             emailFrom,
                                                        emailReplyTo,
                                                        emailReturnPath,
                                                        emailErrorsTo;
    private String                                      subject,
                                                        message,
                                                        htmlMessage,
                                                        attachmentName,
                                                        additionalEmails,
                                                        additionalRestrictions; 
    private Long                                        currentTemplate;
    private WizardViews                                 currentView;
    private InfoboxValueContainer                       infoboxValueContainer; 
    private boolean                                     locked;
    /**
     * Always a HashSet, because its setter is private and only the constructor calls it, so
     * membership and removal depend on EmailMessage's equals and hashCode, and iteration order is
     * unspecified.
     */
    private Set<EmailMessage>                           mailQueue;    
    private List<ProductBlock>                    productBlock;
    private MailingListStatistics                       statistics;
    
    /**
     * Text fields start as empty strings rather than null, the queue starts empty, the template as
     * -1 and the view as CHOOSE_GROUP_VIEW. Container id, addresses, infobox values and product
     * blocks stay null, and locked stays false.
     */
    public MailingList(){
        setSubject("");
        setMessage("");
        setHtmlMessage("");
        setAttachmentName("");
        setAdditionalEmails("");
        setAdditionalRestrictions("");
        setMailQueue(new HashSet<EmailMessage>());
        setCurrentTemplate(new Long(-1));
        setCurrentView(WizardViews.CHOOSE_GROUP_VIEW);
        setStatistics(new MailingListStatistics()); 
    }
    
    /**
     * Returns up to maxToReturn unsent messages and deletes sent ones it meets on the way. The
     * returned messages stay in the queue. Example: the queue iterates as sent A, unsent B, unsent
     * C, and maxToReturn is 1. A is removed, B is returned, and the loop stops before C; a sent
     * message after that point would survive until a later call. A maxToReturn of zero or less
     * returns an empty set and removes nothing.
     */
    public Set<EmailMessage> getEmailMessages(int maxToReturn) {
        Set<EmailMessage> result = new HashSet<EmailMessage>();
        int i=0;
        // The counter test comes before hasNext, so no element is read once the batch is full.
        for(Iterator<EmailMessage> it = mailQueue.iterator();i<maxToReturn && it.hasNext();) {
           EmailMessage queued = it.next();
           if(queued.isSent()) {
               // Removing through the iterator is what lets the set shrink mid-loop without a
               // ConcurrentModificationException.
               it.remove();
            } else {
               result.add(queued);
               i++;
            }
        }  
        return result;
    }

    public boolean contains(InternetAddress email) {
        // Builds a throwaway message for the address so the HashSet lookup uses EmailMessage
        // equality; this can match differently from the trimmed, case-insensitive scan in
        // getEmailMessage.
        EmailMessage probe = new EmailMessage(email);
        return mailQueue.contains(probe);   
    }
    
    /**
     * Linear scan returning the first message whose trimmed address equals the given one ignoring
     * case, or null if none does; a null argument throws NullPointerException as soon as the queue
     * has an entry.
     */
    public EmailMessage getEmailMessage(InternetAddress email) {
        for(EmailMessage m : mailQueue) {
            if(m.getEmail().getAddress().trim().equalsIgnoreCase(email.getAddress().trim())) {
                return m;
            }
        }
        
        return null;
    }

    public EmailMessage getEmailMessage(AbstractRecipient rec) {
        return getEmailMessage(rec.getEmail());
    }

    /**
     * Adding a message equal to one already queued leaves the set unchanged.
     */
    public void addToMailQueue(EmailMessage message) {
        mailQueue.add(message);
    }
    
    public Long getContainerId() {
        return containerId;
    }

    public void setContainerId(Long containerId) {
        this.containerId = containerId;
    }

    public void setEmailFrom(InternetAddress emailFrom) {
        this.emailFrom = emailFrom;
    }

    public InternetAddress getEmailFrom() {
        return emailFrom;
    }

    public void setEmailReturnPath(InternetAddress emailReturnPath) {
        this.emailReturnPath = emailReturnPath;
    }

    public InternetAddress getEmailReturnPath() {
        return emailReturnPath;
    }

    public void setEmailErrorsTo(InternetAddress emailErrorsTo) {
        this.emailErrorsTo = emailErrorsTo;
    }

    public InternetAddress getEmailErrorsTo() {
        return emailErrorsTo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setEmailReplyTo(InternetAddress emailReplyTo) {
        this.emailReplyTo = emailReplyTo;
    }

    public InternetAddress getEmailReplyTo() {
        return emailReplyTo;
    }

    public void setCurrentTemplate(Long currentTemplate) {
        this.currentTemplate = currentTemplate;
    }

    public Long getCurrentTemplate() {
        return currentTemplate;
    }

    public void setCurrentView(WizardViews currentView) {
        this.currentView = currentView;
    }

    public WizardViews getCurrentView() {
        return currentView;
    }

    public void setAdditionalEmails(String additionalEmails) {
        this.additionalEmails = additionalEmails;
    }

    public String getAdditionalEmails() {
        return additionalEmails;
    }

    public void setAdditionalRestrictions(String additionalRestrictions) {
        this.additionalRestrictions = additionalRestrictions;
    }

    public String getAdditionalRestrictions() {
        return additionalRestrictions;
    }

    private void setMailQueue(Set<EmailMessage> mailQueue) {
        this.mailQueue = mailQueue;
    }

    /**
     * Returns the live set, so changes a caller makes go straight into the queue.
     */
    public Set<EmailMessage> getMailQueue() {
        return mailQueue;
    }

    public void setInfoboxValueContainer(InfoboxValueContainer infoboxValueContainer) {
        this.infoboxValueContainer = infoboxValueContainer;
    }

    public InfoboxValueContainer getInfoboxValueContainer() {
        return infoboxValueContainer;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setStatistics(MailingListStatistics statistics) {
        this.statistics = statistics;
    }

    public MailingListStatistics getStatistics() {
        return statistics;
    }
    
    /**
     * Fails with NullPointerException if setStatistics was given null.
     */
    public void increaseSentMailsNumber() {
        statistics.increaseSentMails();
    }
    
    public void increaseErrorsNumber() {
        statistics.increaseErrors();
    }

    /**
     * Null until setProductBlocks is called; the stored list itself is returned and shared with
     * the caller.
     */
    public List<ProductBlock> getProductBlocks() {
        return productBlock;
    }

    public void setProductBlocks(List<ProductBlock> productBlocks) {
        this.productBlock = productBlocks;
    }
    
}
