/*
 * Converts between a Customer and a flat, string-keyed form used for customer import, and reports
 * problems as warnings on an ImportResult rather than by throwing. The Customer constructor copies
 * account data, group names, comments and one answer per customer question into the adapter, and
 * keeps the Customer for later updates. toCustomer builds a fresh Customer from the flat fields,
 * while updateCustomer writes non-null fields back onto the kept Customer, so only adapters built
 * from a Customer can be used for updates. Both resolve users, groups and questions through
 * managers from ManagerFactoryLocator, and may save new groups on the way. isValid checks login
 * uniqueness and uses isNew to tell the two cases apart.
 */
package jalnotia.openinterface.customers.adapters;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jalnotia.openinterface.ImportResult;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerComment;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerAdapter {

	/**
	 * The Customer this adapter was built from; only the Customer constructor sets it, so it stays
	 * null for adapters filled through the setters, which makes isNew true and updateCustomer
	 * throw.
	 */
	private Customer customer;

	/**
	 * Holds the customer number; isValid reports a login clash only when this is non-null.
	 */
	private String id;
	/**
	 * The account login, checked for uniqueness by isValid.
	 */
	private String customerUserId;
	private String password;
	/**
	 * The contact person's userId, which toCustomer and updateCustomer resolve through
	 * UserManager.loadByUserId.
	 */
	private String contactPerson;

	// group names
	protected Set<String> groups;
	private String primaryGroup;


	private Date latestVisit;
	private Date firstVisit;
	private Integer timesVisited;

	/**
	 * Answers identified by question type id, which toCustomer and updateCustomer use to match
	 * them to questions.
	 */
	protected Set<CustomerAnswerAdapter> answers;
	protected Set<CustomerCommentAdapter> comments;

	private double sumOfAllOrders;
	private double averageSum;
	private double averageProducts;

	private Date modifiedByCustomer;
	private Date modifiedByAdmin;

	/**
	 * Starts with empty, non-null answer, comment and group sets and no wrapped customer, ready to
	 * be filled through the setters.
	 */
	public CustomerAdapter() {
		answers = new HashSet<CustomerAnswerAdapter>();
		comments = new HashSet<CustomerCommentAdapter>();
		groups = new HashSet<String>();
	}

	/**
	 * Creates a new instance of CustomerAdapter with the provided customer
	 * object
	 *
	 * @param customer
	 */
	public CustomerAdapter(Customer customer) {
		setCustomer(customer);

		setId(customer.getNumber());
		setCustomerUserId(customer.getAccount().getLogin());
		setPassword(customer.getAccount().getPassword());
		// Contact person and primary group are optional on the customer, so these fields stay null
		// when they are absent.
		if (customer.getContactPerson() != null)
			setContactPerson(customer.getContactPerson().getUserId());
		if (customer.getPrimaryGroup() != null)
			setPrimaryGroup(customer.getPrimaryGroup().getName());
		if (customer.getAccount().getLastVisit() != null)
			setLatestVisit(customer.getAccount().getLastVisit());
		setFirstVisit(customer.getCreated());
		setTimesVisited(customer.getAccount().getTimesVisited());
		setSumOfAllOrders(customer.getStatistics().getTotalSum());
		setAverageSum(customer.getStatistics().getAverageSum());
		setAverageProducts(customer.getStatistics().getAverageProducts());
		if (customer.getModifiedByCustomer() != null)
			setModifiedByCustomer(customer.getModifiedByCustomer());
		if (customer.getModifiedByAdmin() != null)
			setModifiedByAdmin(customer.getModifiedByAdmin());

		// The group fields are not initialised in this constructor, so the set is built here from
		// each group's name before being stored.
		Set<String> groups = new HashSet<String>();
		for (CustomerGroup group : customer.getGroups())
			groups.add(group.getName());
		setGroups(groups);

		// The comment set is created only when the customer has at least one comment; with none,
		// the comments field stays null.
		if (customer.getComments().size() > 0) {
			comments = new HashSet<CustomerCommentAdapter>();

			for (CustomerComment comment : customer.getComments())
				comments.add(new CustomerCommentAdapter(comment));
		}

		answers = new HashSet<CustomerAnswerAdapter>();

		// Builds one answer adapter per customer question, unanswered ones included; for example,
		// three customer questions with one answered give three adapters, two of them holding an
		// empty string.
		List<Question> allQuestions = ManagerFactoryLocator.getManagerFactory()
				.getQuestionManager().getCustomerQuestions();
		for (Question question : allQuestions) {
			Answer answer = customer.getAnswer(question);
			answers.add(new CustomerAnswerAdapter(question.getTypeId(),
					question.getLabel(), answer == null ? "" : answer.getValue()));
		}
	}

	/*
	 * createCustomerGroups determines whether creating any unknown groups is
	 * permitted.
	 */
	public Customer toCustomer(ImportResult importResult,
			boolean createCustomerGroups) {

		// Always creates a new Customer from the adapter's fields and leaves any wrapped customer
		// untouched; the result is returned unsaved.
		Customer newCustomer = new Customer(getId(), new Account(
				getCustomerUserId(), getPassword()));

		CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
				.getCustomerManager();

		if (getContactPerson() != null) {
			UserManager userManager = ManagerFactoryLocator
					.getManagerFactory().getUserManager();

			// An unknown userId adds a warning, and the customer is built without a contact
			// person.
			User contactPerson = userManager.loadByUserId(getContactPerson());
			if (contactPerson != null)
				newCustomer.setContactPerson(contactPerson);
			else
				importResult
						.addWarning("ContactPerson unknown (customer number: "
								+ newCustomer.getNumber() + ")");
		}

		// A missing first visit or admin modification date falls back to the current time.
		newCustomer.setCreated(getFirstVisit() != null ? getFirstVisit()
				: new Date());

		if (getLatestVisit() != null)
			newCustomer.getAccount().setLastVisit(getLatestVisit());

		newCustomer
				.setModifiedByAdmin(getModifiedByAdmin() != null ? getModifiedByAdmin()
						: new Date());

		if (getTimesVisited() != null)
			newCustomer.getAccount().setTimesVisited(getTimesVisited());

		// Add to groups
		if (getPrimaryGroup() != null) {
			// Groups are looked up by name; when a group is missing and creation is allowed, it is
			// saved through the manager at once, even though the returned customer itself is not
			// saved here.
			CustomerGroup group = manager.getGroup(getPrimaryGroup());
			if (group != null)
				newCustomer.setPrimaryGroup(group);
			else {
				if (createCustomerGroups) {
					CustomerGroup newGroup = new CustomerGroup(
							getPrimaryGroup());
					manager.save(newGroup);
					newCustomer.setPrimaryGroup(newGroup);
				} else
					importResult.addWarning("PrimaryGroup unknown "
							+ "(customer number: " + newCustomer.getNumber()
							+ ")");
			}
		}

		// Each further group name goes through the same lookup-or-create step; the warning for a
		// missing group names the customer number, not the group.
		for (String groupName : getGroups()) {
			CustomerGroup group = manager.getGroup(groupName);
			if (group != null)
				newCustomer.joinGroup(group);
			else {
				if (createCustomerGroups) {
					CustomerGroup newGroup = new CustomerGroup(groupName);
					manager.save(newGroup);
					newCustomer.joinGroup(newGroup);
				} else
					importResult.addWarning("Group unknown "
							+ "(customer number: " + newCustomer.getNumber()
							+ ")");
			}
		}

		// Add comments

		UserManager userManager = ManagerFactoryLocator.getManagerFactory()
				.getUserManager();

		// Comments whose creator userId resolves to no user are dropped with a warning; a comment
		// without a date gets the current time.
		for (CustomerCommentAdapter comment : getComments()) {
			User creator = userManager.loadByUserId(comment.getCreator());
			if (creator != null) {
				CustomerComment customerComment = new CustomerComment(creator,
						comment.getComment());
				customerComment
						.setCreated(comment.getDate() == null ? new Date()
								: comment.getDate());
				newCustomer.addComment(customerComment);
			} else
				importResult.addWarning("Could not find comment creator : "
						+ comment.getCreator());
		}

		// Answers are matched against all questions by type id, and answers whose type matches no
		// question are skipped without a warning.
		QuestionCollection allQuestions = ManagerFactoryLocator
				.getManagerFactory().getQuestionManager().getQuestions();
		for (CustomerAnswerAdapter answer : getAnswers()) {
			Question question = allQuestions.getQuestionByTypeId(answer
					.getQuestionType());
			if (question != null)
				newCustomer.addAnswer(new CustomerAnswer(question, answer
						.getAnswer()));
		}
		return newCustomer;
	}

	/*
	 * Updates a customer with the properties from the adapter
	 */
	public Customer updateCustomer(ImportResult importResult,
			boolean createNewGroups) {

		// Changes the wrapped customer in place and returns that same instance; fields that are
		// null in the adapter leave the customer's values unchanged.
		CustomerManager customerManager = ManagerFactoryLocator
				.getManagerFactory().getCustomerManager();

		// Only adapters built with the Customer constructor have a customer to update.
		if (customer == null)
			throw new IllegalStateException("Customer cannot be null");

		// Update simple properties
		if (getCustomerUserId() != null)
			customer.getAccount().setLogin(getCustomerUserId());
		if (getPassword() != null)
			customer.getAccount().setPassword(getPassword());

		if (getContactPerson() != null) {
			UserManager userManager = ManagerFactoryLocator
					.getManagerFactory().getUserManager();

			User contactPerson = userManager.loadByUserId(getContactPerson());
			if (contactPerson != null)
				customer.setContactPerson(contactPerson);
			else
				importResult.addWarning("ContactPerson with given userId "
						+ getContactPerson() + " doesn't exist");
		}

		// A missing primary group is created only when createNewGroups is set; otherwise a warning
		// is added and the current primary group is kept.
		if (getPrimaryGroup() != null) {
			CustomerGroup group = customerManager.getGroup(getPrimaryGroup());

			if (group == null) {
				if (createNewGroups) {
					group = new CustomerGroup(getPrimaryGroup());
					customerManager.save(group);
					customer.setPrimaryGroup(group);
				} else
					importResult.addWarning("Unable to create customer group, "
							+ "is createCustomerGroup on? ");
			} else
				customer.setPrimaryGroup(group);
		}
		// Update groups
		// Primitive way of updating groups, could use some improvement in the
		// domain
		Set<String> tempGroups = new HashSet<String>();
		// Takes the adapter's group names minus those the customer already has and joins only the
		// rest, so no group is left; e.g. customer in {A, B} with adapter {B, C} joins C and stays
		// in A.
		tempGroups.addAll(groups);
		for (CustomerGroup customerGroup : customer.getGroups()) {
			if (tempGroups.contains(customerGroup.getName()))
				tempGroups.remove(customerGroup.getName());
		}
		for (String groupName : tempGroups) {
			CustomerGroup group = customerManager.getGroup(groupName);
			if (group == null) {
				if (createNewGroups) {
					CustomerGroup newGroup = new CustomerGroup(groupName);
					customerManager.save(newGroup);
					customer.joinGroup(newGroup);
				} else
					importResult
							.addWarning("Unable to create customer group, "
									+ "is createCustomerGroup on? ");
			} else
				customer.joinGroup(group);
		}

		if (getLatestVisit() != null)
			customer.getAccount().setLastVisit(getLatestVisit());
		if (getFirstVisit() != null)
			customer.setCreated(getFirstVisit());

		if (getTimesVisited() != null)
			customer.getAccount().setTimesVisited(getTimesVisited());

		// Update modifiedDate
		if (getModifiedByCustomer() != null)
			customer.setModifiedByCustomer(getModifiedByCustomer());
		if (getModifiedByAdmin() != null)
			customer.setModifiedByAdmin(getModifiedByAdmin());

		// Update comments
		if (getComments() != null && getComments().size() > 0) {

			// Works on a copy so matched adapters can be removed without changing the adapter's
			// own set.
			Set<CustomerCommentAdapter> tempComments = new HashSet<CustomerCommentAdapter>();
			tempComments.addAll(getComments());
			if (tempComments.size() > 0) {
				Set<CustomerComment> comments = customer.getComments();
				for (CustomerComment comment : comments) {
					Iterator<CustomerCommentAdapter> i = tempComments.iterator();
					while (i.hasNext()) {
						CustomerCommentAdapter c = i.next();
						// Pairs an adapter with an existing comment by id; adapters with a null id
						// or null text never pair here and fall through to the add loop below.
						if (c.getId() != null
								&& c.getComment() != null
								&& c.getId().longValue() == comment.getId().longValue()) {
							// The comment is rewritten only if its text, its creator's name or a
							// given date differs; the creator string is compared with getName but
							// looked up by userId.
							if (!c.getComment().equals(comment.getComment())
									|| !c.getCreator().equals(
											comment.getCreator().getName())
									|| (c.getDate() != null && !c.getDate()
											.equals(comment.getCreated()))) {
								comment.setComment(c.getComment());
								if (c.getDate() != null)
									comment.setCreated(c.getDate());

								UserManager userManager = ManagerFactoryLocator
										.getManagerFactory().getUserManager();

								User user = userManager.loadByUserId(c
										.getCreator());
								// If the creator's userId resolves to no user, the existing
								// creator is kept.
								if (user != null)
									comment.setCreator(user);
							}
							// A paired adapter is removed whether or not anything changed, so it
							// is not added again as a new comment.
							i.remove();
						}
					}
				}

				UserManager userManager = ManagerFactoryLocator
						.getManagerFactory().getUserManager();

				// Adapters left unpaired become new comments; those with null text or an unknown
				// author are skipped without a warning.
				for (CustomerCommentAdapter c : tempComments) {
					if (c.getComment() != null) {
						User author = userManager.loadByUserId(c.getCreator());
						if (author != null) {
							CustomerComment newCustomerComment = new CustomerComment(
									author, c.getComment());
							if (c.getDate() != null)
								newCustomerComment.setCreated(c.getDate());
							customer.addComment(newCustomerComment);
						}

					}

				}

			}
		}

		// Update Answers
		// Primitive way of updating answers, could use some improvement in the
		// domain
		Set<CustomerAnswerAdapter> tempAnswers = new HashSet<CustomerAnswerAdapter>();
		tempAnswers.addAll(getAnswers());
		// Iterates the customer's existing answers; each takes its value from the first adapter
		// with the same question type id, with a null value stored as an empty string.
		for (CustomerAnswer answer : customer) {
			Iterator<CustomerAnswerAdapter> i = tempAnswers.iterator();
			while (i.hasNext()) {
				CustomerAnswerAdapter a = i.next();
				if (answer.getQuestion().getTypeId().longValue() == a
						.getQuestionType().longValue()) {
					if (a.getAnswer() != null)
						answer.setValue(a.getAnswer());
					else
						answer.setValue("");

					i.remove();
					// Stops after the first match so that each existing answer consumes at most
					// one adapter.
					break;
				}
			}
		}

		QuestionManager questionManager = ManagerFactoryLocator
				.getManagerFactory().getQuestionManager();

		// Add rest of answers to customer
		QuestionCollection allQuestions = questionManager
				.getQuestions();
		// Adapters left over are answers for questions the customer had no answer for; they are
		// added if their type id resolves to a question.
		for (CustomerAnswerAdapter a : tempAnswers) {
			Question question = allQuestions.getQuestionByTypeId(a
					.getQuestionType());
			if (question != null)
				customer.addAnswer(new CustomerAnswer(question, a.getAnswer()));
		}

		return customer;
	}

	/**
	 * Checks if this adapter has a valid customerUserId, ie the login should
	 * not be in use by another existing customer
	 *
	 * @param result
	 *            result
	 * @return true if valid
	 */
	public boolean isValid(ImportResult result) {
		// A login counts as unique when it is null, when it equals the wrapped customer's current
		// login, or when no customer holds it; e.g. an existing customer keeping login "x" passes
		// without a lookup.
		CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
				.getCustomerManager();

		boolean customerUserIdUnique = false;
		String login = getCustomerUserId();
		if (isNew()) {
			customerUserIdUnique = (login == null || manager
					.getCustomerByLogin(login) == null);
		} else {
			customerUserIdUnique = (login == null
					|| customer.getAccount().getLogin().equals(login) || manager
					.getCustomerByLogin(login) == null);
		}

		// When the id is null the result is true and no warning is added, even if the login is
		// taken.
		if (getId() != null) {
			String warningMessage = null;
			if (!customerUserIdUnique)
				warningMessage = "Login already in use";
			if (warningMessage != null) {
				result.addWarning(warningMessage);
				return false;
			}

			return true;
		} else {
			return true;
		}

	}

	/*
	 * Getters and setters below
	 */
	public Set<CustomerAnswerAdapter> getAnswers() {
		return answers;
	}

	public void setAnswers(Set<CustomerAnswerAdapter> answers) {
		this.answers = answers;
	}

	public double getAverageProducts() {
		return averageProducts;
	}

	public void setAverageProducts(double averageProducts) {
		this.averageProducts = averageProducts;
	}

	public double getAverageSum() {
		return averageSum;
	}

	public void setAverageSum(double averageSum) {
		this.averageSum = averageSum;
	}

	public Set<CustomerCommentAdapter> getComments() {
		return comments;
	}

	public void setComments(Set<CustomerCommentAdapter> comments) {
		this.comments = comments;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getCustomerUserId() {
		return customerUserId;
	}

	public void setCustomerUserId(String customerUserId) {
		this.customerUserId = customerUserId;
	}

	public Date getFirstVisit() {
		return firstVisit;
	}

	public void setFirstVisit(Date firstVisit) {
		this.firstVisit = firstVisit;
	}

	public Set<String> getGroups() {
		return groups;
	}

	public void setGroups(Set<String> groups) {
		this.groups = groups;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getLatestVisit() {
		return latestVisit;
	}

	public void setLatestVisit(Date latestVisit) {
		this.latestVisit = latestVisit;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPrimaryGroup() {
		return primaryGroup;
	}

	public void setPrimaryGroup(String primaryGroup) {
		this.primaryGroup = primaryGroup;
	}

	public double getSumOfAllOrders() {
		return sumOfAllOrders;
	}

	public void setSumOfAllOrders(double sumOfAllOrders) {
		this.sumOfAllOrders = sumOfAllOrders;
	}

	public Integer getTimesVisited() {
		return timesVisited;
	}

	public void setTimesVisited(Integer timesVisited) {
		this.timesVisited = timesVisited;
	}

	/**
	 * True for adapters made with the no-argument constructor; this picks the uniqueness rule in
	 * isValid.
	 */
	public boolean isNew() {
		return getCustomer() == null;
	}

	/**
	 * @param customer
	 *            customer
	 */
	private void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * @return customer
	 */
	private Customer getCustomer() {
		return customer;
	}

	public Date getModifiedByAdmin() {
		return modifiedByAdmin;
	}

	public void setModifiedByAdmin(Date modifiedByAdmin) {
		this.modifiedByAdmin = modifiedByAdmin;
	}

	public Date getModifiedByCustomer() {
		return modifiedByCustomer;
	}

	public void setModifiedByCustomer(Date modifiedByCustomer) {
		this.modifiedByCustomer = modifiedByCustomer;
	}

}
