/*
 * Adds to the generic ELogi persistence a query for unprocessed records and a lookup by order id.
 */
package jalnotia.integrations.elogi.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.integrations.elogi.domain.ELogi;

public interface ELogiDAO extends DAO<ELogi> {
    public List<ELogi> loadNotProcessedOrders();
    public ELogi loadByOrderId(Long orderId);
}
