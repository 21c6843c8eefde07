package jalnotia.workspace.marketing.groupletter.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;

/**
 * Queue access for email messages grouped by a list identifier. Unsent messages are read in
 * limited batches, and sent ones are removed together.
 */
public interface EmailMessageDAO extends DAO<EmailMessage> {

    /**
         * Load a number of <code>EmailMessage</code>s that need to be sent.
         * 
         * @param containerId
         *                an identifier of the list to load <code>EmailMessage</code>s from
         * @param emailMessagesNum
         *                the maximum number of <code>EmailMessage</code>s to load
         * @return the <code>EmailMessage</code>s in the list
         */
    public List<EmailMessage> loadEmailMessages(Long containerId,
	    int emailMessagesNum);

    /**
     * Remove all sent messages from the mailing list.
     * 
     * @param containerId
     *                an identifier of the list to remove sent messages from
     * @return the number of removed messages
     */
    public int removeSentMessages(Long containerId);
}
