/*
 * Runs Hibernate Criteria queries over IdentificationTransaction for a paged filtered list, a
 * filtered count and an unfiltered total. addRestrictions is shared by the paged and the counted
 * query, so both apply the same filters. getSubResult pages over distinct transaction ids first
 * and only then loads those transactions, so joined history rows cannot duplicate or shrink a
 * page.
 */
package jalnotia.workspace.payment.identification.data.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.payment.identification.data.IdentificationTransactionDAO;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.payment.identification.domain.SearchConditions;

public class HibernateIdentificationTransactionDAO extends HibernateDAO<IdentificationTransaction> implements  IdentificationTransactionDAO{

	
	public HibernateIdentificationTransactionDAO(Session session) {
		super(session, IdentificationTransaction.class);
	}
	
	/**
	 * A null conditions object, or null fields within it, add no restriction. The filters that are
	 * set are combined with AND, and the history text is matched as a substring of any history
	 * entry's details.
	 */
	private void addRestrictions(Criteria crit, SearchConditions conditions) {
		if(conditions != null) {
			if (conditions.getId()!=null) {
				crit.add(Expression.eq("id",conditions.getId()));
			}
			if(conditions.getCallerId() != null) {
				crit.add(Restrictions.eq("callerId", conditions.getCallerId()));
			}
			if (conditions.getHistory()!=null) {
				// The join to history yields one row per matching history entry, so paging and
				// counting take distinct transaction ids.
				Criteria historyCrit=crit.createCriteria("history","his").setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
				historyCrit.add(Expression.disjunction().
						add(Restrictions.like("his.details",conditions.getHistory(),MatchMode.ANYWHERE)));
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<IdentificationTransaction> getSubResult(int firstResult, int maxResults, SearchConditions conditions) {
	
		Criteria crit = getSession().createCriteria(IdentificationTransaction.class);
		addRestrictions(crit, conditions);
		// Paging is applied to distinct (id, time) pairs, one per transaction, newest first. For
		// example, firstResult 20 and maxResults 10 select the 21st to 30th newest matching
		// transactions.
		List<Object[]> rows = crit.setProjection(Projections.distinct(Projections.projectionList()
				.add(Projections.property("id")).add(Projections.property("time"))))
				.setFirstResult(firstResult).setMaxResults(maxResults).addOrder(Order.desc("time")).list();
		List<Object> ids = new ArrayList<Object>();
		for (Object[] row : rows) {
			ids.add(row[0]);
		}
		// An empty id list returns early instead of building an IN restriction with no values.
		if (ids.isEmpty()) {
			return new ArrayList<IdentificationTransaction>();
		}
		// The IN query does not keep the order of the id list, so the time ordering is applied
		// again.
		return getSession().createCriteria(IdentificationTransaction.class).add(Restrictions.in("id", ids))
				.addOrder(Order.desc("time")).list();
	}
	
	public int getResultSize(SearchConditions conditions) {
		Criteria crit = getSession().createCriteria(IdentificationTransaction.class);
		addRestrictions(crit, conditions);
		// Counting distinct ids counts a transaction with three matching history entries once,
		// consistent with the paging above.
		Number rowCount= (Number)crit.setProjection(Projections.countDistinct("id")).uniqueResult();
		return rowCount.intValue();
	}
	
	public int getTotalNumberOfTransactions() {
		// Counts every row and ignores any search conditions.
		Number total = (Number)getSession().createCriteria(IdentificationTransaction.class).setProjection(Projections.rowCount()).uniqueResult();
		return total.intValue();
	}
	
	
}
