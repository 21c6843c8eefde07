/*
 * Totals payment transactions by status, giving a count and a money sum for each, optionally
 * limited to a time window and a set of payment methods. getResult creates one Result for each of
 * five statuses, then runs two grouped queries. The first counts transactions per status. The
 * second joins order items to their parent transactions and sums price times quantity per status.
 * Both queries use the same window and method filters, and each writes into the shared Result
 * objects.
 */
package jalnotia.sse.payment.transaction;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;

public class PaymentTransactionStatsSearch {
    Logger logger = Logger.getLogger(PaymentTransactionStatsSearch.class);
    
    private Session session;
    
    private Date start;
    private Date end;
    /**
     * Payment method values matched against the paymentMethod property; null or an empty set
     * applies no method filter.
     */
    private Set paymentMethods;
    
    /**
     * The count and sum start at zero, so a status with no matching rows is reported as 0 and 0.0.
     */
    public class Result {
        private PaymentTransaction.Status status;
        private int count = 0;
        private double sum = 0.0;
        public Result() {}
        public Result(PaymentTransaction.Status status) {
            this();
            this.status = status;
        }
                
        public int getCount() {
            return count;
        }
        public PaymentTransaction.Status getStatus() {
            return status;
        }
        public double getSum() {
            return sum;
        }
        
        protected void setCount(int count) {
            this.count = count;
        }
        protected void setStatus(PaymentTransaction.Status status) {
            this.status = status;
        }
        protected void setSum(double sum) {
            this.sum = sum;
        }      
    }
            
    protected PaymentTransactionStatsSearch(Session session) {
        this.session = session;
    }
        
    public void setEnd(Date end) {
        this.end = end;
    }
    
    public void setStart(Date start) {
        this.start = start;
    }
    
    public void setPaymentMethods(Set paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
    
    public Result[] getResult() {
        // These five statuses, in this order, are what the caller gets back.
        Result[] results = {              
            new Result(PaymentTransaction.Status.PAID),
            new Result(PaymentTransaction.Status.PENDING),
            new Result(PaymentTransaction.Status.CANCELLED),
            new Result(PaymentTransaction.Status.FAILED),
            new Result(PaymentTransaction.Status.REFUNDED)
        };
                
        // Query rows carry only a status ID, so this map, keyed by status, leads each row to the
        // Result object that the array also holds.
        Map resultMap = new HashMap();
        for (int i=0; i < results.length; i++) {
            resultMap.put(results[i].getStatus(), results[i]);
        }
        
        // Counts and sums are filled by separate queries into the same Result objects; the order
        // of the two calls does not matter.
        collectCounts(resultMap);
        collectSums(resultMap);
      
        return results;
    }

    private void collectCounts(Map results) {        
        // Each row is statusId, row count and statusId again from the grouping, so row[0] and
        // row[1] are the only columns read.
        Criteria crit = session.createCriteria(PaymentTransaction.class)
                .setProjection(Projections.projectionList()
                   .add(Projections.property("statusId"))
                   .add(Projections.rowCount())
                   .add(Projections.groupProperty("statusId"))
                );
        
        addTransactionRestrictions(crit);
        
        List list = crit.list();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object[] row = (Object[]) it.next();
            
            Integer statusId = (Integer) row[0];
            PaymentTransaction.Status status = PaymentTransaction.Status.getInstance(statusId);
            
            int count = ((Number) row[1]).intValue();
            
            Result result = (Result) results.get(status);
            result.setCount(count);
        }
    }
    
    private void collectSums(Map results) {
        Criteria itemCrit = session.createCriteria(OrderItem.class);        
        // The items are joined to their parent transaction under alias "tr", so the time and
        // method filters apply to the transaction and not to the item.
        Criteria transactionCrit = itemCrit.createCriteria("parent", "tr"); 
        
        addTransactionRestrictions(transactionCrit);
        
        itemCrit.setProjection(Projections.projectionList()
                .add(Projections.property("tr.statusId"))
                .add(Projections.sqlProjection("sum(price * quantity) as total", 
                        new String[] {"total"}, new Type[] {Hibernate.DOUBLE}))
                .add(Projections.groupProperty("tr.statusId"))
                   );
        
        List list = itemCrit.list();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object[] row = (Object[]) it.next();
            
            Integer statusId = (Integer) row[0];
            PaymentTransaction.Status status = PaymentTransaction.Status.getInstance(statusId);
            
            double sum = ((Number) row[1]).doubleValue();
            
            Result result = (Result) results.get(status);
            result.setSum(sum);
        }
    }

    /**
     * The start bound is inclusive and the end bound is exclusive. A start at midnight of one day
     * and an end at midnight of the next therefore cover exactly that day, and a transaction at
     * the end instant is left out.
     */
    private Criteria addTransactionRestrictions(Criteria crit) {
        // apply global restrictions        
        if (start != null) {
            crit.add(Restrictions.ge("time", start));
        }
        if (end != null) {
            crit.add(Restrictions.lt("time", end));
        }
        if (paymentMethods != null && paymentMethods.size() > 0) {
            crit.add(Restrictions.in("paymentMethod", paymentMethods));
        }
        
        return crit;
    }
}
