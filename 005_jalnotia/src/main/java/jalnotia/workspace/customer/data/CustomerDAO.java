/*
 * Declares the customer lookups a storage backend must supply on top of the generic DAO
 * operations: by group, by filter with or without paging, and single customers by login, number or
 * cookie.
 */
package jalnotia.workspace.customer.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;

public interface CustomerDAO extends DAO<Customer> {

	public List<Customer> load(CustomerGroup customerGroup);

	public List<Customer> load(Filter<Customer> filter);

	public Page<Customer> load(Filter<Customer> filter, int limit, int offset);

	public Customer loadByLogin(String login);

	public Customer loadByNumber(String number);

	public Customer loadByCookie(String cookie);
}
