/*
 * Data-access interface for AbstractRecipient, adding nothing to the generic DAO.
 */
package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;

public interface AbstractRecipientDAO extends DAO<AbstractRecipient> {

}
