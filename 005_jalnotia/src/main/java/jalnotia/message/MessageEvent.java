package jalnotia.message;

import java.io.Serializable;

/**
 * Maps an event key (column KeyField of table MessageEvents) to the MessageTemplate that
 * MessageSender mails when an event with that key fires.
 */
public class MessageEvent implements Serializable {

  private Long id;
  private String key;
  private MessageTemplate messageTemplate;

  public MessageEvent() {
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public MessageTemplate getMessageTemplate() {
    return messageTemplate;
  }

  public void setMessageTemplate(MessageTemplate messageTemplate) {
    this.messageTemplate = messageTemplate;
  }
}
