package jalnotia.workspace.customer.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.AnswerCollection;
import jalnotia.workspace.question.domain.question.ThemeQuestion;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.visual.domain.Theme;

/**
 * General entity class for Customer information.
 */
public class Customer extends AnswerCollection<CustomerAnswer> {

	private final static Logger logger = Logger.getLogger(Customer.class);

	/** This customer's account which includes the email, password, etc. */
	private Account account;

	/** The comments a User has created about this Customer. */
	private Set<CustomerComment> comments;

	/** Store owner's contact person for this Customer. */
	private User contactPerson;

	/** Creation time of the Customer entity. */
	private Date created;

	/** Groups the Custmers belongs to. */
	private Set<CustomerGroup> groups;

	/** Last modification date by an administrator. */
	private Date modifiedByAdmin;

	/** Last modification date by the customer. */
	private Date modifiedByCustomer;

	/** By whom the Customer was last modified. */
	private User modifier;

	/** Customer's number, i.e. the identifier used by the store owner. */
	private String number;

	/** The Customer's primary GroupManager. */
	private CustomerGroup primaryGroup;

	/** Order statistics of this Customer. */
	private OrderStatistics statistics;

	/** A Wishlist for this Customer. */
	private Set<Wishlist> wishlists;

	/** Don't instantiate manually. */
	protected Customer() {
	}

	/**
	 * Creates a new Customer entity, but does not save it to the database.
	 * 
	 * @param account
	 *            the <tt>Customer</tt>'s account
	 * @param number
	 *            the number of the customer
	 */
	public Customer(final String number, final Account account) {
		this();
		this.setAccount(account);
		this.setComments(new HashSet<CustomerComment>());
		this.setCreated(new Date());
		this.setGroups(new HashSet<CustomerGroup>());
		this.setNumber(number);
		this.setStatistics(new OrderStatistics());
		this.setWishlists(new HashSet<Wishlist>());
		this.setModifier(null);
	}

	/**
	 * Adds a CustomerComment to this Customer.
	 * 
	 * @param comment
	 *            the CustomerComment to add
	 * @throws IllegalArgumentException
	 *             if the comment is already added to another Customer
	 */
	public void addComment(final CustomerComment comment) {
		if(comment.getCustomer() != null) {
			String msg = "Cannot add a CustomerComment which is already"+
				" added to a Customer: " + comment;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		comment.setCustomer(this);
		this.comments.add(comment);
	}

	private void addWishlist(final Wishlist wishlist) {
		if(wishlist.getCustomer() != null) {
			String msg = "Cannot add a Wishlist which is already added to a Customer: " + wishlist;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		wishlist.setCustomer(this);
		this.wishlists.add(wishlist);
	}


	public boolean canAccessTheme(final Theme theme) {
		if(!theme.isPasswordProtected())
			return true;
		if(theme.getId().equals(this.getThemeId()))
			return true;
		for(CustomerGroup group: this.getGroups())
			if(theme.equals(group.getTheme()))
				return true;
		return false;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || !(obj instanceof Customer)) {
			return false;
		}
		Customer other = (Customer) obj;
		return other.getNumber().equals(this.getNumber());
	}

	/**
	 * Getter for the account of the Customer.
	 * @return the account of the Customer
	 */
	public Account getAccount() {
		return this.account;
	}

	/**
	 * Getter for a single customer comment.
	 * 
	 * @param commentId
	 *            the id of a single customer comment
	 * @return the requested comment, if found, <code>null</code> otherwise.
	 */
	public CustomerComment getComment(final Long commentId) {
		for (CustomerComment comment : this.getComments()) {
			if (commentId.equals(comment.getId())) {
				return comment;
			}
		}
		return null;
	}

	/**
	 * Getter for the comments made about a Customer.
	 * 
	 * @return a Set of the comments (if any) made about the Customer
	 */
	public Set<CustomerComment> getComments() {
		return this.comments;
	}

	/**
	 * Returns a contact person for the customer. This person can be set for
	 * every customer.
	 * 
	 * @see jalnotia.workspace.customer.domain.Customer.setContactPerson()
	 * 
	 * @return The primary contact person for a customer, or <code>null</code> if
	 *         none is set.
	 */
	public User getContactPerson() {
		return this.contactPerson;
	}

	/**
	 * Getter for the date of this Customer entity's creation.
	 * 
	 * @return the date of the creation of this Customer entity.
	 */
	public Date getCreated() {
		return this.created;
	}

	/**
	 * Getter for the GroupManager's of this Customer.
	 * 
	 * @return all GroupManager's the Customer is assigned to
	 */
	public Set<CustomerGroup> getGroups() {
		return this.groups;
	}

	/**
	 * Getter for the time of the last modification by an administrator.
	 * 
	 * @return the time of the last modification by an administrator
	 */
	public Date getModifiedByAdmin() {
		return this.modifiedByAdmin;
	}

	public Date getModifiedByCustomer(){
		return this.modifiedByCustomer;
	}

	/**
	 * Getter for the modifier of the Customer.
	 * 
	 * @return the last user who modified the <tt>Customer</tt>
	 */
	public User getModifier() {
		return this.modifier;
	}

	/**
	 * Getter for the unique, user id of the <tt>Customer</tt>, which is used to
	 * identify all other transactions.
	 * 
	 * @return the unique, user id of the <tt>Customer</tt>, which is used to
	 *         identify all other transactions
	 */
	public String getNumber() {
		return this.number;
	}

	/**
	 * Returns the primary GroupManager for this Customer.
	 * 
	 * @return the primary GroupManager for this Customer. Returns
	 *         <code>null</code> if no primary GroupManager is set.
	 */
	public CustomerGroup getPrimaryGroup() {
		return this.primaryGroup;
	}

	/**
	 * Getter for the Customer's Statistics.
	 * 
	 * @return the Customer's Statistics
	 */
	public OrderStatistics getStatistics() {
		return this.statistics;
	}

	/**
	 * Gets the theme id from the customer's answer to the theme question.
	 * @return id of the theme, or <code>null</code> if missing or not a number
	 */
	public Long getThemeId() {
		String themeIdString = this.getAnswer(ThemeQuestion.TYPE_ID);
		Long themeId = null;
		if (themeIdString != null) {
			try {
				themeId = Long.parseLong(themeIdString);
			} catch (NumberFormatException ignored) {
			}
		}
		return themeId;
	}

	/**
	 * Returns the Wishlist from this Customer, creating one if none exists.
	 * @return a Wishlist from this Customer
	 */
	public Wishlist getWishlist() {
		if(this.getWishlists().isEmpty())
			this.wishlists.add(new Wishlist("Wishlist", this));
		return this.getWishlists().iterator().next();
	}

	/** Getter for all Wishlists. Only for internal use. */
	private Set<Wishlist> getWishlists() {
		return this.wishlists;
	}

	/**
	 * Checks if this Customer has joined the given CustomerGroup.
	 * 
	 * @param group
	 *            the CustomerGroup to check
	 * @return <code>true</code> if the Customer is a member of the CustomerGroup
	 *         <code>group</code>, <code>false</code> otherwise
	 */
	public boolean hasJoined(final CustomerGroup group) {
		return this.getGroups().contains(group);
	}

	@Override
	public int hashCode() {
		return this.getNumber().hashCode();
	}

	/**
	 * Lets the Customer join a CustomerGroup. If the Customer has already
	 * joined, nothing is done.
	 * 
	 * @param group
	 *            the CustomerGroup to join
	 */
	public void joinGroup(final CustomerGroup group) {
		if (group == null) {
			String msg = "Cannot join a null CustomerGroup";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		if (!this.hasJoined(group)) {
			this.groups.add(group);
		}
	}

	/**
	 * Lets the Customer leave a CustomerGroup. It is assumed that the user does
	 * not want to have the CustomerGroup at all in that case, i.e. if the
	 * CustomerGroup is currently assigned as the primary group of the Customer,
	 * the primary group will be set to <code>null</code>.
	 * 
	 * @param group
	 *            the CustomerGroup to leave
	 */
	public void leaveGroup(final CustomerGroup group) {
		if (group == null) {
			String msg = "Cannot leave a null CustomerGroup";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		if (this.hasJoined(group)) {
			if (group.equals(this.getPrimaryGroup())) {
				this.setPrimaryGroup(null);
			}
			this.groups.remove(group);
		}
	}

	/**
	 * Removes one of the comments made about this Customer.
	 * 
	 * @param comment
	 *            the CustomerComment to remove
	 * @throws IllegalArgumentException
	 *             if the comment is not added to this Customer
	 */
	public void removeComment(final CustomerComment comment) {
		if(!this.equals(comment.getCustomer())) {
			String msg = "Cannot remove a CustomerComment which does not belong to me: " + comment;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.comments.remove(comment);
		comment.setCustomer(null);
	}

	/**
	 * Sets the <tt>Customer</tt>'s account. This method is protected against
	 * attempts to set <code>null</code>.
	 * 
	 * @param account
	 *            the account of the <tt>Customer</tt>
	 */
	private void setAccount(final Account account) {
		if (account == null) {
			String msg = "The Customer must have an Account";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.account = account;
	}

	/**
	 * Setter for the comments made about this Customer.
	 * 
	 * @param comments
	 *            the comments made about this Customer
	 */
	private void setComments(final Set<CustomerComment> comments) {
		this.comments = comments;
	}

	/**
	 * Sets the contact person associated with this customer.
	 * 
	 * @param user
	 *            The contact person for this customer.
	 */
	public void setContactPerson(final User user) {
		this.contactPerson = user;
	}

	/**
	 * Setter for the <tt>Custmer</tt> entity's creation time.
	 * 
	 * @param created
	 *            creation time of the Customer entity
	 */
	public void setCreated(final Date created) {
		this.created = created;
	}

	/**
	 * Sets the GroupManager's of this Customer.
	 * 
	 * @param groups
	 *            the GroupManager's of this Customer
	 */
	private void setGroups(final Set<CustomerGroup> groups) {
		this.groups = groups;
	}

	/**
	 * Setter for the time of the last modification by an administrator.
	 * @param time
	 *            the time of the last modification by an administrator
	 */
	public void setModifiedByAdmin(final Date time) {
		this.modifiedByAdmin = time;
	}

	public void setModifiedByCustomer(final Date time){
		this.modifiedByCustomer = time;
	}

	/**
	 * Setter for the modifier of the Customer.
	 * 
	 * @param modifier
	 *            the last user who modified the client
	 */
	public void setModifier(final User modifier) {
		this.modifier = modifier;
	}

	/**
	 * Sets the user id of the <tt>Customer</tt>. The value cannot be
	 * <code>null</code> or empty.
	 * 
	 * @param number
	 *            the user id of the <tt>Customer</tt>
	 */
	public void setNumber(final String number) {
		if ((number == null) || number.equals("")) {
			String msg = "The Customer's number cannot be null or empty";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.number = number;
	}

	/**
	 * Sets the primary GroupManager for this Customer. If the Customer has not
	 * joined the group yet, it is joined first.
	 * 
	 * @param group
	 *            the CustomerGroup which is set as the primary GroupManager of this
	 *            Customer
	 */
	public void setPrimaryGroup(final CustomerGroup group) {
		if (group != null && !this.hasJoined(group)) {
			this.joinGroup(group);
		}
		this.primaryGroup = group;
	}

	/**
	 * Setter for the Customer's OrderStatistics.
	 * 
	 * @param statistics
	 *            the OrderStatistics
	 * @throws NullPointerException
	 *             if the Statistics is <code>null</code>
	 */
	public void setStatistics(final OrderStatistics statistics) {
		if (statistics == null) {
			String msg = "The OrderStatistics of the Customer cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.statistics = statistics;
	}

	/**
	 * Sets the Wishlist for this Customer.
	 * @param wishlist the Wishlist
	 */
	public void setWishlist(final Wishlist wishlist) {
		if(wishlist.getCustomer() != null) {
			String msg = "Cannot add a Wishlist which is already added to a Customer: " + wishlist;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		if(!this.wishlists.isEmpty())
			this.wishlists.clear();
		this.addWishlist(wishlist);
	}

	/** Setter for all Wishlists. Only for internal use. */
	private void setWishlists(final Set<Wishlist> wishlist) {
		this.wishlists = wishlist;
	}

}
