/*
 * Answers search queries over stored payment transactions through Hibernate criteria, keeping a
 * set of filter values and reusing them for a paged listing and for a total count. A caller sets a
 * Conditions object, then calls getSubResult for one page and getResultSize for the matching
 * total. Both queries pass through addRestrictions, so the count always agrees with the rows the
 * pages can return. Both refuse to run once the Hibernate session has been closed.
 */
package jalnotia.sse.payment.transaction;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Class for searching PaymentTransactions. Searches transactions by ID,
 * caller ID, order ID, reference number and payer's name, address
 * and email address.
 * 
 */
public class PaymentTransactionSearch {  
    /**
     * Every query is built from this session, and the two query methods check that it is still
     * open before using it.
     */
    Session session = null;                              
    /**
     * While this is null, addRestrictions adds nothing and both queries cover every stored
     * transaction.
     */
    Conditions conditions = null;

    protected PaymentTransactionSearch(Session session) {
        this.session = session;
    }

    /**
     * Holds the search values as plain strings; any field that is null or only whitespace is left
     * out of the query.
     */
    public static class Conditions implements Serializable {      
        private String id;
        private String callerId;
        private String orderId;
        private String reference;
        private String info;
        
        public String getCallerId() {
            return callerId;
        }

        public String getId() {
            return id;
        }

        public String getInfo() {
            return info;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getReference() {
            return reference;
        }
        
        public void setCallerId(String callerId) {
            this.callerId = callerId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }
        
        
    }
    
    public Conditions getConditions() {
        return conditions;
    }

    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }
    
    /**
     * Each filled-in field adds its own criterion, and Hibernate joins criteria with AND. For
     * example, a caller ID and a reference together match only transactions that have both values.
     */
    private void addRestrictions(Criteria crit) {      
        if (conditions != null) {      
            if (conditions.id != null && conditions.id.trim().length() != 0) {
                // The blank test trims the value but the parse does not. "42" works, while " 42"
                // or "abc" makes Long.parseLong throw NumberFormatException.
                crit.add(Expression.eq("id", Long.parseLong(conditions.id)));
            }
            if (conditions.callerId != null && conditions.callerId.trim().length() != 0) {
                crit.add(Restrictions.eq("callerId", conditions.callerId));
            }            
            if (conditions.orderId != null && conditions.orderId.trim().length() != 0) {
                crit.add(Restrictions.eq("orderId", conditions.orderId));
            }
            if (conditions.reference != null && conditions.reference.trim().length() != 0) {  
                crit.add(Restrictions.eq("reference", conditions.reference));
            }
            if (conditions.info != null && conditions.info.trim().length() != 0) {  
                // The info text is one OR group across six payer fields, and MatchMode.ANYWHERE
                // matches it inside a value. For example, "Oak" matches a street of "12 Oak Road"
                // or an email that contains "Oak".
                crit.add(Expression.disjunction()
                    .add(Restrictions.like("payerInfo.firstName", conditions.info, MatchMode.ANYWHERE))
                    .add(Restrictions.like("payerInfo.lastName", conditions.info, MatchMode.ANYWHERE))
                    .add(Restrictions.like("payerInfo.street", conditions.info, MatchMode.ANYWHERE))            
                    .add(Restrictions.like("payerInfo.state", conditions.info, MatchMode.ANYWHERE))
                    .add(Restrictions.like("payerInfo.city", conditions.info, MatchMode.ANYWHERE))
                    .add(Restrictions.like("payerInfo.email", conditions.info, MatchMode.ANYWHERE)));
            }
        }
    }

    /**
     * Search payment transactions matching the conditions.
     * 
     * @param firstResult index of the first result to return
     * @param maxResults maximum number of results
     * @return search results as List of PaymentTransactions
     * @throws IllegalStateException if the database session is closed
     */
    public List getSubResult(int firstResult, int maxResults) throws IllegalStateException {
        // Querying a closed session would fail inside Hibernate, so this reports that case as an
        // IllegalStateException.
        if (!session.isOpen()) {
            throw new IllegalStateException("Session is closed!");
        }

        Criteria crit = session.createCriteria(PaymentTransaction.class);

        // Paging is applied after the descending time order, so firstResult 0 with maxResults 20
        // returns the 20 newest matches.
        addRestrictions(crit);

        // newest first
        return crit.setFirstResult(firstResult).setMaxResults(maxResults).addOrder(
                Order.desc("time")).list();
    }

    /**
     * Count the total number of transaction matching the conditions.
     * 
     * @return number of results
     * @throws IllegalStateException if the database session is closed
     */
    public int getResultSize() throws IllegalStateException {
        if (!session.isOpen()) {
            throw new IllegalStateException("Session is closed!");
        }

        Criteria crit = session.createCriteria(PaymentTransaction.class);

        addRestrictions(crit);

        // The row count is cast to Number and not to a fixed wrapper type, so intValue() works
        // whichever numeric type the projection returns.
        Number rowCount = (Number) crit.setProjection(Projections.rowCount()).uniqueResult();
        return rowCount.intValue();
    }
}
