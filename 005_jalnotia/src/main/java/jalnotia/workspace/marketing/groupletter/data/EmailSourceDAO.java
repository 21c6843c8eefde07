/*
 * Data-access interface for AbstractInternetAddressCollection sources, offering only the inherited
 * generic DAO operations.
 */
package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;

public interface EmailSourceDAO extends DAO<AbstractInternetAddressCollection> {

}
