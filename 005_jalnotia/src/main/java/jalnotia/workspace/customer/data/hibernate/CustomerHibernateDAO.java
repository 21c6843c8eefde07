/*
 * Turns customer filters into Hibernate Criteria queries on the Customer entity and runs them,
 * returning whole lists, single pages or single customers. A filter goes through
 * createFilterCriteria, which picks one of two getCriteria overloads by the filter's runtime
 * class; configureCriteriaOrdering then adds the sort. Paged loading runs three queries: a
 * distinct id count, an ordered and limited id query for the requested page, and a load of the
 * entities by those ids with the ordering applied again. Every query uses the session passed to
 * the constructor, and save flushes that session straight after saving.
 */
package jalnotia.workspace.customer.data.hibernate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.criterion.Subqueries;

import jalnotia.data.Filter;
import jalnotia.data.Page;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;
import jalnotia.workspace.customer.controller.Expression;
import jalnotia.workspace.customer.data.CustomerDAO;
import jalnotia.workspace.customer.data.CustomerFilter;
import jalnotia.workspace.customer.data.CustomerOpenInterfaceFilter;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerGroup;

public class CustomerHibernateDAO extends HibernateDAO<Customer> implements CustomerDAO {

	private static final Logger logger = Logger.getLogger(CustomerHibernateDAO.class);
	
	/**
	 * The session given here is the one every query below is created on.
	 */
	public CustomerHibernateDAO(Session session){
		super(session, Customer.class);
	}
	
	/**
	 * Sorting by contact person name needs a left join aliased "cp", so customers without a
	 * contact person stay in the result. The filter's order property must be non-null, or equals
	 * throws.
	 */
	private void configureCriteriaOrdering(Filter<Customer> filter, Criteria criteria){
		Criteria orderCriteria = criteria;
		String orderProperty = filter.getOrderProperty();
		if(orderProperty.equals("contactPerson.name")){
			orderCriteria = orderCriteria.createCriteria("contactPerson","cp", Criteria.LEFT_JOIN);
			orderProperty = "cp.name";
		}
		if(filter.isOrderAscending()){
			orderCriteria.addOrder(Order.asc(orderProperty));
		}
		else{
			orderCriteria.addOrder(Order.desc(orderProperty));
		}
		// Id is always the last sort key, so rows with equal sort values keep a fixed order and
		// consecutive pages neither overlap nor skip rows.
		criteria.addOrder(Order.asc("id"));
	}
	
	/**
	 * CustomerFilter is tested first. Any other Filter type is logged and rejected with
	 * UnsupportedOperationException, so this method never returns null.
	 */
	private Criteria createFilterCriteria(Filter<Customer> filter) {
		if(filter instanceof CustomerFilter){
			return getCriteria((CustomerFilter)filter);
		}
		
		// this is for the open interface
		if(filter instanceof CustomerOpenInterfaceFilter){
			return getCriteria((CustomerOpenInterfaceFilter)filter);
		}
		
		String msg = "The support for the given CustomerFilter is not implemented: " + filter;
		logger.error(msg);
		throw new UnsupportedOperationException(msg);
	}
	
	private Criteria getCriteria(CustomerFilter filter) {
		Criteria criteria =
			getSession().createCriteria(getType());

		// Joins on answers and groups can return one row per matching child; this collapses those
		// rows back to one Customer each in entity results.
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		Criteria answerCriteria = null;
		
		if (filter.getAnswer() != null) {
			answerCriteria = criteria.createCriteria("answers");
			// START only matches answers that begin with the search text, so "abc" matches "abcd"
			// but not "xabc"; ANYWHERE matches both.
			MatchMode matchMode = filter.isMatchOnlyAnswerStart() ? MatchMode.START : MatchMode.ANYWHERE;
			logger.debug("Searching customer answers with MatchMode " + matchMode + ": " + filter.getAnswer());
			try{
				// The text-search restriction depends on the database described by the workspace
				// JDBC parameters; an unsupported database is rethrown as an unchecked exception.
				DatabaseHandle dbHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
				answerCriteria.add(dbHandle.getHibernateHandle().getTextSearchRestriction("value", filter.getAnswer(), matchMode));
			}
			catch(UnsupportedDatabaseException e){
				throw new RuntimeException(e);
			}
		}

		// Each entry maps a question typeId to an exact answer value. Each entry adds its own IN
		// restriction, so all entries must match. An empty map adds nothing, but the map itself
		// must be non-null.
		for(Long qt :  filter.getAnswersToQuestions().keySet()){
			String answer = filter.getAnswersToQuestions().get(qt);

			// Each question is matched in its own subquery, so every given answer may come from
			// a different answer row of the customer.
			DetachedCriteria questionAnswer = DetachedCriteria.forClass(Customer.class, "qc")
				.createAlias("answers", "qa").createAlias("qa.question", "qq")
				.add(Restrictions.eq("qa.value", answer)).add(Restrictions.eq("qq.typeId", qt))
				.setProjection(Projections.property("qc.id"));

			criteria.add(Subqueries.propertyIn("id", questionAnswer));
		}

		
		// The no-contact-person flag has three states. When it is set to either value, the contact
		// person id is ignored.
		if(filter.isNoContactPerson() != null){
			if(filter.isNoContactPerson()){
				criteria.add(Restrictions.isNull("contactPerson"));
			}
			else{
				criteria.add(Restrictions.isNotNull("contactPerson"));
			}
		}
		else if(filter.getContactPersonId() != null){
			criteria.add(Restrictions.eq("contactPerson.id", filter.getContactPersonId()));
		}

		if(filter.getGroupId() != null){
			criteria.createCriteria("groups").add(Restrictions.eq("id",filter.getGroupId()));
		}
		if (filter.getNumber() != null) {
			criteria.add(Restrictions.eq("number", filter.getNumber()));
		}
		if (filter.getAccountLogin() != null) {
			// Case-insensitive substring match, so "ann" matches the login "JoAnne".
			criteria.add(
				Restrictions.ilike("account.login", filter.getAccountLogin(),
						MatchMode.ANYWHERE));
		}

		// Each list item is one OR term. A term with a compare value is a single comparison; a
		// term without one ANDs its sub-expressions. Example: [(MOREEQ 100, LESS 500), (EQUALS 0)]
		// gives (totalSum >= 100 and totalSum < 500) or totalSum = 0.
		if(filter.getTotalSumSearch()!= null && filter.getTotalSumSearch().size()>0){
			
			Disjunction disjunction = Restrictions.disjunction();
			
			for(Expression orExpression: filter.getTotalSumSearch()){
				
				Conjunction conjunction = Restrictions.conjunction();
				
				if(orExpression.getCompareWith() == null){
					for(Expression andExpression: orExpression.getAndExpressions()){ 
						
						
						// Null sub-expressions and those without a comparison type are skipped. If
						// all of them are skipped, the empty conjunction is still added to the
						// disjunction.
						if(andExpression != null && andExpression.getComparisonType() != null){

							switch(andExpression.getComparisonType()){
							case LESSEQ:
								conjunction.add(Restrictions.le("statistics.totalSum", andExpression.getCompareWith()));
								break;
							case MOREEQ:
								conjunction.add(Restrictions.ge("statistics.totalSum", andExpression.getCompareWith()));
								break;
							case NOT:
								conjunction.add(Restrictions.ne("statistics.totalSum", andExpression.getCompareWith()));
								break;
							case EQUALS:
								conjunction.add(Restrictions.eq("statistics.totalSum", andExpression.getCompareWith()));
								break;
							case LESS:
								conjunction.add(Restrictions.lt("statistics.totalSum", andExpression.getCompareWith()));
								break;
							case MORE:
								conjunction.add(Restrictions.gt("statistics.totalSum", andExpression.getCompareWith()));
								break;
							}
						}

					}
					disjunction.add(conjunction);
				}
				else{
					// A term that carries a compare value must also carry a comparison type,
					// because switching on null throws.
					switch(orExpression.getComparisonType()){
					case LESSEQ:
						disjunction.add(Restrictions.le("statistics.totalSum", orExpression.getCompareWith()));
						break;
					case MOREEQ:
						disjunction.add(Restrictions.ge("statistics.totalSum", orExpression.getCompareWith()));
						break;
					case NOT:
						disjunction.add(Restrictions.ne("statistics.totalSum", orExpression.getCompareWith()));
						break;
					case EQUALS:
						disjunction.add(Restrictions.eq("statistics.totalSum", orExpression.getCompareWith()));
						break;
					case LESS:
						disjunction.add(Restrictions.lt("statistics.totalSum", orExpression.getCompareWith()));
						break;
					case MORE:
						disjunction.add(Restrictions.gt("statistics.totalSum", orExpression.getCompareWith()));
						break;
					}
				}
			}

			criteria.add(disjunction);
		}

		return criteria;
	}
	
	
	//Get Criteria for the open interface filter
	private Criteria getCriteria(CustomerOpenInterfaceFilter filter) {
		// The customer number serves as the user id here. Every range bound in this method is
		// strict, so a value equal to a bound is excluded.
		Criteria criteria =
			getSession().createCriteria(getType());

		if (filter.getUserId() != null) {
			criteria.add(Restrictions.eq("number", filter.getUserId()));
		}
		
		// The list must be non-null. An empty list is skipped, so no IN restriction without values
		// is built.
		if (filter.getInUserId().size() > 0) {
			criteria.add(Restrictions.in("number", filter.getInUserId()));
		}
		
		if (filter.getGtUserId() != null) {
			criteria.add(Restrictions.gt("number", filter.getGtUserId()));
		}
		
		if (filter.getLtUserId() != null) {
			criteria.add(Restrictions.lt("number", filter.getLtUserId()));
		}
		
		
		// Groups are matched by name here, unlike the id match in the other filter.
		if (filter.getCustomerGroup() != null) {
			criteria.createCriteria("groups").add(Restrictions.eq("name", filter.getCustomerGroup()));
		}
		
		if (filter.getPrimaryCustomerGroup() != null) {
			criteria.createCriteria("primaryGroup").add(Restrictions.eq("name", filter.getPrimaryCustomerGroup()));
		}
		
		
		
		if (filter.getCreatedAfter() != null) {
			criteria.add(Restrictions.gt("created", filter.getCreatedAfter()));
		}
		
		if (filter.getCreatedBefore() != null) {
			criteria.add(Restrictions.lt("created", filter.getCreatedBefore()));
		}
		
		if (filter.getLastVisitAfter() != null) {
			criteria.add(Restrictions.gt("account.lastVisit", filter.getLastVisitAfter()));
		}
		
		if (filter.getLastVisitBefore() != null) {
			criteria.add(Restrictions.lt("account.lastVisit", filter.getLastVisitBefore()));
		}

		
		// With a null operation type, all four modification bounds are ignored. "AND"
		// (case-sensitive) applies each given bound on its own. Any other value ORs the customer
		// window with the admin window.
		if (filter.getOperationType() != null) {
			
			if (filter.getOperationType().equals("AND")) {
				if (filter.getCustomerModifiedBefore()!=null) {
					criteria.add(Restrictions.lt("modifiedByCustomer", filter.getCustomerModifiedBefore()));
				}
				
				if (filter.getCustomerModifiedAfter()!=null) {
					criteria.add(Restrictions.gt("modifiedByCustomer", filter.getCustomerModifiedAfter()));
				}
				
				if (filter.getAdminModifiedBefore()!=null) {
					criteria.add(Restrictions.lt("modifiedByAdmin", filter.getAdminModifiedBefore()));
				}
				
				if (filter.getAdminModifiedAfter()!=null) {
					criteria.add(Restrictions.gt("modifiedByAdmin", filter.getAdminModifiedAfter()));
				}
			}
			
			else {
				Criterion customerBeforeAndAfter = null; 
				Criterion adminBeforeAndAfter = null;				
				SimpleExpression customerSection = null;
				SimpleExpression adminSection = null;
				
				// When both bounds are given they form an open interval. Otherwise only the one
				// bound that is present becomes a single comparison.
				if (filter.getCustomerModifiedBefore()!=null && filter.getCustomerModifiedAfter()!=null) {
					customerBeforeAndAfter = Restrictions.and(Restrictions.gt("modifiedByCustomer", filter.getCustomerModifiedAfter()), Restrictions.lt("modifiedByCustomer", filter.getCustomerModifiedBefore()));
				}
				else {
					if (filter.getCustomerModifiedBefore()!=null) {
						customerSection = Restrictions.lt("modifiedByCustomer", filter.getCustomerModifiedBefore());
					}
					
					if (filter.getCustomerModifiedAfter()!=null) {
						customerSection = Restrictions.gt("modifiedByCustomer", filter.getCustomerModifiedAfter());
					}
				}
				
				if (filter.getAdminModifiedAfter()!=null && filter.getAdminModifiedBefore()!=null) {
					adminBeforeAndAfter = Restrictions.and(Restrictions.gt("modifiedByAdmin", filter.getAdminModifiedAfter()), Restrictions.lt("modifiedByAdmin", filter.getAdminModifiedBefore()));
				}
				else {
					if (filter.getAdminModifiedBefore()!=null) {
						adminSection = Restrictions.lt("modifiedByAdmin", filter.getAdminModifiedBefore());
					}
					
					if (filter.getAdminModifiedAfter()!=null) {
						adminSection = Restrictions.gt("modifiedByAdmin", filter.getAdminModifiedAfter());
					}
				}
				
				
				
				// The two windows are joined by OR only when both exist; a window that exists
				// alone is added on its own. Example: customer after T1 and before T2, admin after
				// T3 gives (T1 < modifiedByCustomer < T2) or modifiedByAdmin > T3.
				if (customerBeforeAndAfter != null && adminBeforeAndAfter != null) {
					criteria.add(Restrictions.or(customerBeforeAndAfter, adminBeforeAndAfter));
				}
				else if (customerBeforeAndAfter != null && adminSection != null) {
					criteria.add(Restrictions.or(customerBeforeAndAfter, adminSection));
				}
				else if (customerSection != null && adminBeforeAndAfter != null) {
					criteria.add(Restrictions.or(customerSection, adminBeforeAndAfter));
				}
				else if (customerSection != null && adminSection != null) {
					criteria.add(Restrictions.or(customerSection, adminSection));
				}
				else if (customerBeforeAndAfter != null) {
					criteria.add(customerBeforeAndAfter);
				}
				else if (customerSection != null) {
					criteria.add(customerSection);
				}
				else if (adminBeforeAndAfter != null) {
					criteria.add(adminBeforeAndAfter);
				}
				else if (adminSection != null) {
					criteria.add(adminSection);
				}
			}
		}

		return criteria;
	}


	/**
	 * The group must be non-null. The result has no ordering and no distinct transformer.
	 */
	public List<Customer> load(CustomerGroup group) {
		Criteria criteria = getSession().createCriteria(getType());
		criteria.createCriteria("groups").add(Restrictions.eq("id", group.getId()));
		List<Customer> list = criteria.list();
		return list;
	}
	
	/**
	 * Loads every match unpaged, in the filter's order.
	 */
	public List<Customer> load(Filter<Customer> filter) {
		Criteria criteria = createFilterCriteria(filter);
		configureCriteriaOrdering(filter, criteria);
		return criteria.list();
	}
	
	@SuppressWarnings("unchecked")
	public Page<Customer> load(Filter<Customer> filter, int pageSize, int pageIndex) {

		logger.debug("load(): pageSize=" + pageSize + ", pageIndex=" + pageIndex);

		// countDistinct counts each customer once, even when joins repeat its rows.
		Criteria sizeProjection = createFilterCriteria(filter);
		sizeProjection.setProjection(Projections.countDistinct("id"));

		// Fetch the total size of the query in order to initialize the page:
		int wholeSize = 0;
		for(int subTypeSize : (List<Integer>) sizeProjection.list()){
			wholeSize += subTypeSize;
		}

		// Page derives the first index used below from the total, the page size and the page
		// index.
		Page<Customer> page = new Page<Customer>(wholeSize, pageSize, pageIndex);

		// Fetch the ids of the customers on the requested page
		Criteria projection = createFilterCriteria(filter);
		if(projection == null){
			page.setObjects(Collections.<Customer>emptyList());
			return page;
		}
		// The ordering must be set before the limits so the page boundary follows the sort. It
		// also creates the "cp" alias used below.
		this.configureCriteriaOrdering(filter, projection);
		projection.setFirstResult(page.getFirstIndex());
		projection.setMaxResults(page.getPageSize()); 

		// With DISTINCT, SQL requires the ORDER BY columns to appear in the select list, so the
		// sort property is projected next to the id.
		String orderProperty = filter.getOrderProperty();
		if(orderProperty.equals("contactPerson.name")){
			orderProperty = "cp.name";
		}

		projection.setProjection(
				Projections.projectionList().add(
						Projections.distinct(Projections.property("id"))
				).
				add(Projections.property(orderProperty))
		);

		List<Long> ids = new LinkedList<Long>();
		// Each row is {id, sort value}; only the id is kept, and the list keeps the query order.
		for (Object o : projection.list()) {
			Long customerId = (Long) ((Object[]) o)[0];
			ids.add(customerId);
		}

		logger.debug("load(): id query returned " + ids.size() + " results.");
		// Returning early here keeps an empty IN list out of the entity query.
		if (ids.isEmpty()) {
			page.setObjects(Collections.<Customer>emptyList());
			return page;
		}

		// A new criteria without the filter's joins loads the entities. The ordering is applied
		// again because an IN restriction does not keep the order of the ids.
		Criteria entityCriteria = getSession().createCriteria(getType());
		entityCriteria.add(Restrictions.in("id", ids));
		this.configureCriteriaOrdering(filter, entityCriteria);// Set
																// ordering
		List<Customer> queryResult = (List<Customer>) entityCriteria.list();

		// A mismatch is only logged; the page still receives whatever was loaded.
		if (queryResult.size() != ids.size()) {
			logger
					.error("load(): wrong number of results: "
							+ queryResult.size()
							+ ". Something wrong in paged load() method?");
		}

		page.setObjects(queryResult);
		return page;
	}




	/**
	 * uniqueResult returns null when no customer has this login and throws when more than one
	 * does.
	 */
	public Customer loadByLogin(String login) {
		return (Customer) getSession()
				.createQuery("from Customer where account.login = ?")
				.setString(0, login).uniqueResult();
	}

	
	public Customer loadByNumber(String number) {
		return (Customer) getSession()
				.createQuery("from Customer where number = ?")
				.setString(0, number).uniqueResult();
	}
	
	/**
	 * Finds the customer through the cookie entries of its account; it returns null when no cookie
	 * matches.
	 */
	public Customer loadByCookie(String cookie) {
		Criteria criteria = getSession().createCriteria(getType());
		criteria.createCriteria("account.cookies").add(Restrictions.eq("cookie",cookie));
		return (Customer)criteria.uniqueResult();
	}
	
	@Override
	public void save(Customer customer) {
		super.save(customer);
		// Flushing sends the SQL right away, so database errors surface in this call and not at a
		// later flush.
		this.getSession().flush();
	}

}
