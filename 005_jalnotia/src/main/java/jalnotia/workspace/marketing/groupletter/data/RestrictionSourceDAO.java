/*
 * Data-access interface for RestrictionSource, offering only the inherited generic DAO operations.
 */
package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;

public interface RestrictionSourceDAO extends DAO<RestrictionSource> {

}
