/*
 * Adds a lookup of one customer group by its name to the generic DAO operations.
 */
package jalnotia.workspace.customer.data;

import jalnotia.data.DAO;
import jalnotia.workspace.customer.domain.CustomerGroup;

public interface CustomerGroupDAO extends DAO<CustomerGroup> {

	public CustomerGroup load(String name);
}
