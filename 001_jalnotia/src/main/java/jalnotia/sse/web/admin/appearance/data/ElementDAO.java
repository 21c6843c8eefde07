/*
 * Data access contract for Element objects that adds nothing to the generic DAO operations.
 */
package jalnotia.sse.web.admin.appearance.data;

import jalnotia.data.DAO;
import jalnotia.sse.web.admin.appearance.data.model.Element;

public interface ElementDAO extends DAO<Element>{
}
