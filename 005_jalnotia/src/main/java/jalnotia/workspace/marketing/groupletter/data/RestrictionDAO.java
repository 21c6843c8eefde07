/*
 * Data-access interface for Restriction, offering only the inherited generic DAO operations.
 */
package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.Restriction;

public interface RestrictionDAO extends DAO<Restriction> {

}
