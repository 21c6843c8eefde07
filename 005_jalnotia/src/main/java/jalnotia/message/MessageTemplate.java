/*
 * Holds one email template as a serializable bean: sender, reply-to, subject, plain and HTML
 * bodies, internal receiver IDs, a customer flag, a comma-separated list of other addresses and
 * attachment settings. MessageSender reads these fields when a matching event fires, and
 * MessageSession stores and loads them through Hibernate. The template with the fixed ID is the
 * one MessageSession creates when its start-up lookup throws.
 */
package jalnotia.message;

import java.io.Serializable;
import java.util.Set;

/************************************************************************************ 
 * MessageTemplate class represents message template for sending email.
************************************************************************************/
public class MessageTemplate implements Serializable {
  /**
   * Fixed ID of the default template that MessageSession looks up, and creates if the lookup
   * throws.
   */
  public static final Long ID = new Long(0);
  private Long id = null;
  private String name;
  private String from = null;
  /**
   * Comma-separated list that may contain tags; only the first entry that is valid after tag
   * replacement is used.
   */
  private String replyTo = null;
  private String subject = null;
  private String errorsTo = null;
  private String returnPath = null;
  private String messagePlain = null;
  private String messageHtml = null;
  /**
   * User IDs whose users receive the mail as BCC; IDs without a user are skipped when sending.
   */
  private Set receiverIDs = null;
  /**
   * When true, the mail goes To the order's or customer's address. The default is false, but the
   * public constructor can store null.
   */
  private Boolean toCustomer = new Boolean(false);
  /**
   * Comma-separated addresses or tags; every entry that is valid after replacement is added as
   * BCC.
   */
  private String toOther = null;
  /**
   * A null value, possible through a constructor or setter, is read as false by MessageSender.
   */
  private Boolean attachHtml = new Boolean(false);
  private String attachmentName = null;
  /**
   * Message events that refer to this template; only the private constructor and the protected
   * accessors touch it.
   */
  private Set messageEvents = null;
  

  public MessageTemplate() {
  }

  /**
   * Builds a template with no ID and no linked message events.
   */
  public MessageTemplate(String name, String from, String replyTo, String subject, String errorsTo, String returnPath, String messagePlain, String messageHtml, Set receiverIDs, Boolean toCustomer, String toOther, Boolean attachHtml, String attachmentName) {
    this(name, from, replyTo, subject, errorsTo, returnPath, messagePlain, messageHtml, receiverIDs, toCustomer, toOther, attachHtml, attachmentName, null);
  }

  private MessageTemplate(String name, String from, String replyTo, String subject, String errorsTo, String returnPath, String messagePlain, String messageHtml, Set receiverIDs, Boolean toCustomer, String toOther, Boolean attachHtml, String attachmentName, Set messageEvents) {
    this.name = name;
    this.from = from;
    this.replyTo = replyTo;
    this.subject = subject;
    this.errorsTo = errorsTo;
    this.returnPath = returnPath;
    this.messagePlain = messagePlain;
    this.messageHtml = messageHtml;
    this.receiverIDs = receiverIDs;
    this.toCustomer = toCustomer;
    this.toOther = toOther;
    this.attachHtml = attachHtml;
    this.attachmentName = attachmentName;
    this.messageEvents = messageEvents;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getId() {
    return id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public String getFrom() {
    return from;
  }

  public void setReplyTo(String replyTo) {
    this.replyTo = replyTo;
  }

  public String getReplyTo() {
    return replyTo;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getSubject() {
    return subject;
  }

  public String getErrorsTo() {
    return errorsTo;
  }

  public void setErrorsTo(String errorsTo) {
    this.errorsTo = errorsTo;
  }

  public String getReturnPath() {
    return returnPath;
  }

  public void setReturnPath(String returnPath) {
    this.returnPath = returnPath;
  }

  public void setMessagePlain(String messagePlain) {
    this.messagePlain = messagePlain;
  }

  public String getMessagePlain() {
    return messagePlain;
  }

  public void setMessageHtml(String messageHtml) {
    this.messageHtml = messageHtml;
  }

  public String getMessageHtml() {
    return messageHtml;
  }

  public void setReceiverIDs(Set receiverIDs) {
    this.receiverIDs = receiverIDs;
  }

  public Set getReceiverIDs() {
    return receiverIDs;
  }

  public void setToCustomer(Boolean toCustomer) {
    this.toCustomer = toCustomer;
  }

  public Boolean getToCustomer() {
    return toCustomer;
  }

  public void setToOther(String toOther) {
    this.toOther = toOther;
  }

  public String getToOther() {
    return toOther;
  }

  public void setAttachHtml(Boolean attachHtml) {
    this.attachHtml = attachHtml;
  }

  public Boolean getAttachHtml() {
    return attachHtml;
  }

  public void setAttachmentName(String attachmentName) {
    this.attachmentName = attachmentName;
  }

  public String getAttachmentName() {
    return attachmentName;
  }

  protected void setMessageEvents(Set messageEvents) {
    this.messageEvents = messageEvents;
  }

  protected Set getMessageEvents() {
    return messageEvents;
  }
}
