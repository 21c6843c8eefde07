package jalnotia.workspace.customer.domain;

import java.security.SecureRandom;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.RegistrationFormModel;
import jalnotia.util.MD5;
import jalnotia.workspace.customer.data.CustomerDAO;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.customer.data.CustomerGroupDAO;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/** Manager class for all the Customers. */
public class CustomerManager {

	private final static Logger logger = Logger.getLogger(CustomerManager.class);

	/** The name of the database option from which the next customer number is gotten. */
	private static final String nextNumberOptionName = "next_customer_id";

	/** The name of the database option telling whether automatic login is allowed for customers. */
	private static final String customerAutomaticLoginOptionName = "customer_automatic_login";

	/**
	 * How many times we try to generate an unique cookie with a hash of string
	 * and a random number.
	 */
	private static final int maxCookieGeneratingTries = 10;

	/**
	 * Reference to the Customer Data Access Object.
	 */
	private CustomerDAO customerDAO;

	/**
	 * Reference to the CustomerGroup Data Access Object.
	 */
	private CustomerGroupDAO groupDAO;

	/**
	 * Reference to the Option DAO.
	 */
	private OptionDAO optionDAO;

	public CustomerManager(final WorkspaceDAOFactory factory) {
		this(factory.getCustomerDAO(), factory.getCustomerGroupDAO(),
			 factory.getOptionDAO());
	}

	public CustomerManager(final CustomerDAO cDAO,
						   final CustomerGroupDAO cgDAO, final OptionDAO oDAO) {
		this.setCustomerDAO(cDAO);
		this.setGroupDAO(cgDAO);
		this.setOptionDAO(oDAO);
	}

	/** Getter for the DAO used on Customer entities. */
	private CustomerDAO getCustomerDAO() {
		return this.customerDAO;
	}
		

	/**
	 * Deletes a Customer. The Customer's Orders will be orphaned instead of
	 * removed.
	 * 
	 * @param customer
	 *            the Customer to delete.
	 */
	public void delete(final Customer customer) {
		OrderSession orderManager = ManagerFactoryLocator.getManagerFactory()
				.getPersister().getOrderSession();
		for (Order order : orderManager.findOrdersByCustomerId(customer.getNumber())) {
			order.setCustomerId(null);
			orderManager.update(order);
		}
		this.getCustomerDAO().delete(customer);
	}

	/**
	 * Deletes a GroupManager. Registration forms using the group are cleared
	 * and all Customers leave the group.
	 * 
	 * @param group
	 *            the Group to be deleted
	 */
	public void delete(final CustomerGroup group) {
		DBModel model = ManagerFactoryLocator.getManagerFactory().getPersister().getModel();
		try {
			for (RegistrationFormModel registrationForm : RegistrationFormModel.load(model)) {
				if (group.getName().equals(registrationForm.getCustomersGroup())) {
					registrationForm.setCustomersGroup(null);
					RegistrationFormModel.saveModel(
							registrationForm.getId().toString(), model,
							registrationForm);
				}
			}
		} catch (Exception e) {
			String msg = "Could not get the RegistrationFormModel";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}

		for (Customer customer : this.getCustomers(group)) {
			customer.leaveGroup(group);
		}
		this.getGroupDAO().delete(group);
	}

	/**
	 * Deletes all Customers.
	 * 
	 * @return the number of Customer entities deleted
	 */
	public int deleteAll() {
		List<Customer> allCustomers = this.getCustomers();
		int size = allCustomers.size();

		for (Customer doomed : allCustomers) {
			this.delete(doomed);
		}

		return size;
	}
	

	public AccountCookie generateCookie(final Account account) {
		AccountCookie accCookie = null;
		for ( int tries = 0; tries < maxCookieGeneratingTries; tries++ ) {
			String cookieValue = MD5.getAsString(account.getLogin() + new SecureRandom().nextLong());
			if ( this.getCustomerByCookie(cookieValue) == null ) {
				accCookie = new AccountCookie(cookieValue);
				break;
			}
		}

		return accCookie;
	}


	/**
	 * Getter for a single Customer.
	 * 
	 * @param id
	 *            the ID of a single Customer
	 * @return the requested Customer, if found, <code>null</code> otherwise
	 */
	public Customer getCustomer(final Long id) {
		return this.getCustomerDAO().load(id);
	}

	/**
	 * Retrieves the Customer by his/her login.
	 * 
	 * @param login
	 *            the login of the Customer
	 * @return the Customer if found, <code>null</code> otherwise
	 */
	public Customer getCustomerByLogin(final String login) {
		return this.getCustomerDAO().loadByLogin(login);
	}

	/**
	 * Retrieves the Customer by the saved cookie.
	 *
	 * @param cookie
	 *            saved in users computer
	 * @return the Customer if found, <code>null</code> otherwise
	 *
	 */
	public Customer getCustomerByCookie(final String cookie) {
		return this.getCustomerDAO().loadByCookie(cookie);
	}

	/**
	 * Retrieves the Customer by his or her unique user number.
	 * 
	 * @param number
	 *            the unique number of the Customer.
	 * @return the requested Customer, if found. <code>null</code> otherwise
	 */
	public Customer getCustomerByNumber(final String number) {
		return this.getCustomerDAO().loadByNumber(number);
	}

	/**
	 * Returns all Customers in no particular order.
	 * 
	 * @return all Customers
	 */
	public List<Customer> getCustomers() {
		return this.getCustomerDAO().load();
	}

	/**
	 * Returns all Customers of a CustomerGroup in no particular order.
	 * 
	 * @param group
	 *            the CustomerGroup from which the Customers would like to be
	 *            loaded
	 * @return the Customers in the CustomerGroup <code>group</code>
	 */
	public List<Customer> getCustomers(final CustomerGroup group) {
		return this.getCustomerDAO().load(group);
	}

	/**
	 * Retrieves Customers based on the given Filter.
	 * 
	 * @param filter
	 *            a Filter
	 * @return All Customers based on the Filter
	 */
	public List<Customer> getCustomers(final Filter<Customer> filter) {
		return this.getCustomerDAO().load(filter);
	}

	/**
	 * Retrieves a Page of Customers, filtered by the given CustomerFilter.
	 * 
	 * @param filter
	 *            the filter for the Customers
	 * @param pageSize
	 *            the desired size of the page
	 * @param pageIndex
	 *            the index of the page to retrieve
	 * @return the requested Page
	 */
	public Page<Customer> getCustomers(final CustomerFilter filter,
			final int pageSize, final int pageIndex) {
		return this.getCustomerDAO().load(filter, pageSize, pageIndex);
	}

	/** Getter for the CustomerGroup DAO. */
	private CustomerGroupDAO getGroupDAO() {
		return this.groupDAO;
	}

	/**
	 * Getter for a single Customer GroupManager.
	 * 
	 * @param id
	 *            the id of the of the GroupManager
	 * @return the GroupManager, if found, <code>null</code> otherwise
	 */
	public CustomerGroup getGroup(final Long id) {
		return this.getGroupDAO().load(id);
	}

	/**
	 * Getter for a single Customer GroupManager.
	 * 
	 * @param name
	 *            the name fo the GroupManager
	 * @return the GroupManager, if found, <code>null</code> otherwise
	 */
	public CustomerGroup getGroup(final String name) {
		return this.getGroupDAO().load(name);
	}

	/**
	 * Getter for all of the Customer GroupManager's.
	 * 
	 * @return a List of all the Customer GroupManager's
	 */
	public List<CustomerGroup> getGroups() {
		return this.getGroupDAO().load();
	}

	/**
	 * Retrieves the next number for a customer entity to use, i.e. the first
	 * unused number, and advances the stored counter past it.
	 * 
	 * @return the next number to be used as the customer number
	 */
	public synchronized Long getNextCustomerNumber() {
		Long nextNumber = this.peekNextCustomerNumber();
		this.setNextCustomerNumber(nextNumber + 1);
		return nextNumber;
	}

	/**
	 * Retrieves the number of the arising customer registration, without
	 * incrementing the 'next_customer_id' option. Calling this method
	 * multiple times with no intervening call to <code>getNextCustomerNumber</code>
	 * will return the same value.
	 * 
	 * @return the next number to be used as the customer number
	 */
	public Long peekNextCustomerNumber() {
		Long nextNumber = getOptionDAO().load(nextNumberOptionName).getLongValue();
		while (getCustomerByNumber(Long.toString(nextNumber)) != null) {
			nextNumber++;
		}
		return nextNumber;
	}

	/**
	 * Getter for the option DAO.
	 */
	private OptionDAO getOptionDAO() {
		return this.optionDAO;
	}

	/**
	 * Getter for the option if automatic login is allowed for customer
	 */
	public Boolean isAutomaticLoginAllowed(){
		Option customerAutomaticLogin = getOptionDAO().load(customerAutomaticLoginOptionName);
		return customerAutomaticLogin.getBooleanValue();
	}

	/**
	 * Sets the option if automatic login is allowed for customer
	 */
	public void setAutomaticLogin(final Boolean allowAutomaticLogin){
		Option customerAutomaticLogin = getOptionDAO().load(customerAutomaticLoginOptionName);
		customerAutomaticLogin.setBooleanValue(allowAutomaticLogin);
	}


	/**
	 * Sets the number that will be used for any arising Customer registration
	 * or new Customer entity. This method does not check whether the number
	 * is already used by a Customer; use {@link #getNextCustomerNumber()}
	 * for that.
	 *
	 * @param number the number to be used as the customer number
	 */
	public void setNextCustomerNumber(final long number) {
		Option nextNumberOption = this.getOptionDAO().load(nextNumberOptionName);
		nextNumberOption.setLongValue(number);
	}

	/** Saves a Customer. */
	public void save(final Customer customer) {
		this.getCustomerDAO().save(customer);
	}

	/** Saves a GroupManager. */
	public void save(final CustomerGroup group) {
		this.getGroupDAO().save(group);
	}

	/** Setter for the Customer data access object. */
	private void setCustomerDAO(final CustomerDAO dao) {
		this.customerDAO = dao;
	}

	/**
	 * Sets the Group data access object.
	 */
	private void setGroupDAO(final CustomerGroupDAO dao) {
		this.groupDAO = dao;
	}

	/**
	 * Sets the Option data access object.
	 */
	private void setOptionDAO(final OptionDAO dao) {
		this.optionDAO = dao;
	}

}
