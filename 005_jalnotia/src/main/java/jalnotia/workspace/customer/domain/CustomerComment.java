package jalnotia.workspace.customer.domain;

import java.util.Date;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.DateUtils;
import jalnotia.workspace.system.domain.User;

public class CustomerComment extends AbstractIdentifiable {
	
	private final static Logger logger = Logger.getLogger(CustomerComment.class);
	
	/** The text of the comment. */
	private String comment;
	
	/** The Customer this CustomerComment references. */
	private Customer customer;
	
	/** The date the CustomerComment was created. */
	private Date created;
	
	/** The User who created the CustomerComment. */
	private User creator;
	
	/**
	 * Protected no-argument constructor.
	 */
	protected CustomerComment() {
	}
	
	/**
	 * Constructs a CustomerComment with the given creator and comment. The
	 * creation date is set to midnight of the current day, which makes it
	 * possible to filter comments created on a specific day.
	 * 
	 * @param creator the User who created the comment
	 * @param comment the comment text
	 */
	public CustomerComment(final User creator, final String comment) {
		this();
		this.setComment(comment);
		this.setCreated(DateUtils.truncateTime(new Date()));
		this.setCreator(creator);
	}
	
	/** The text of the comment. */
	public String getComment() {
		return this.comment;
	}
	
	public Date getCreated() {
		return this.created;
	}
	
	/** The User who created the CustomerComment. */
	public User getCreator() {
		return this.creator;
	}
	
	/** Getter for the Customer this CustomerComment references. */
	protected Customer getCustomer() {
		return this.customer;
	}
	
	/** Setter for the text of the comment, not allowed to be <code>null</code>. */
	public void setComment(final String comment) {
		if (comment == null) {
			String msg = "The comment of the CustomerComment cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.comment = comment;
	}
	
	/** Setter for the time and date in which the CustomerComment was created. */
	public void setCreated(final Date created) {
		if (created == null) {
			String msg = "The creation date of the CustomerComment cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.created = created;
	}
	
	/** Setter for the creator of the CustomerComment. */
	public void setCreator(final User creator) {
		if (creator == null) {
			String msg = "The creator of the CustomerComment cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.creator = creator;
	}
	
	/** Setter for the Customer the CustomerComment is made about. */
	protected void setCustomer(final Customer customer) {
		this.customer = customer;
	}
	
}
