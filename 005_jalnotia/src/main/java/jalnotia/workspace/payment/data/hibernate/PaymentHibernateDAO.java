/*
 * Hibernate queries over Payment entities, run on the Session given to the constructor and handed
 * to HibernateDAO with the Payment class. Every list query here sorts by position. The filtered
 * lists differ only in which of the active, external and internal flags they test.
 */
package jalnotia.workspace.payment.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.sse.payment.Payment;
import jalnotia.workspace.payment.data.PaymentDAO;

public class PaymentHibernateDAO extends HibernateDAO<Payment> implements PaymentDAO {

    public PaymentHibernateDAO(Session session) {
        super(session, Payment.class);
    }

    @Override
    public List<Payment> load() {
        return getSession().createQuery("from Payment p order by p.position").list();
    }

    public Payment loadByPaymentId(String paymentId) {
        // Returns null when no payment matches. More than one match throws.
        return (Payment) getSession().createQuery("from Payment p where p.paymentId = :pid")
                .setString("pid", paymentId).uniqueResult();
    }

    public List<Payment> loadActive() {
        return getSession().createQuery("from Payment p where p.active = true order by p.position").list();
    }

    public List<Payment> loadInActive() {
        return getSession().createQuery("from Payment p where p.active = false order by p.position").list();
    }

    /**
     * Both this list and the internal one leave out inactive payments, so a payment with active
     * false never appears even when its external or internal flag is true.
     */
    public List<Payment> loadExternalPayments() {
        return getSession().createQuery(
                "from Payment p where p.active = true and p.external = true order by p.position").list();
    }

    public List<Payment> loadInternalPayments() {
        return getSession().createQuery(
                "from Payment p where p.active = true and p.internal = true order by p.position").list();
    }
}
