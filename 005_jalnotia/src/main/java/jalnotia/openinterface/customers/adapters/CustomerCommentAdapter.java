package jalnotia.openinterface.customers.adapters;

import java.util.Date;

import jalnotia.workspace.customer.domain.CustomerComment;

/**
 * Flat form of a CustomerComment: its id, the user id of its creator, its text and its date.
 * The creator is the user id, the key CustomerAdapter loads users by on import.
 */
public class CustomerCommentAdapter {

	private Long id;
	private String creator;
	private String comment;
	private Date date;

	public CustomerCommentAdapter() {
	}

	public CustomerCommentAdapter(CustomerComment comment) {
		setId(comment.getId());
		setCreator(comment.getCreator().getUserId());
		setComment(comment.getComment());
		setDate(comment.getCreated());
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
