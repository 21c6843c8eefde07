/*
 * Data-access interface for MailingList that adds lookup of the list belonging to a container id.
 */
package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;

public interface MailingListDAO extends DAO<MailingList> {

    public MailingList loadByContainerId(Long containerId);

}
