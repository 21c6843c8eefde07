/*
 * Ties a DBModel to one Hibernate Session and hands out domain sessions for products, orders,
 * messages, payments and contract pricing. Each is built on its first request from that same model
 * and Session, then cached, so later calls return the same instance. Persister itself never opens
 * or closes the Session.
 */
package jalnotia.workspace;

import org.hibernate.Session;

import jalnotia.message.MessageSession;
import jalnotia.orders.OrderSession;
import jalnotia.products.contractpricing.ContractPricingSession;
import jalnotia.products.contractpricing.HibernateContractPricingSession;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.transaction.PaymentSession;

public class Persister {
	private DBModel model;
	private Session session;
	private ProductSession pSession;
	private OrderSession oSession;
	private MessageSession mSession;
	private PaymentSession paySession = null;
	private ContractPricingSession contractManager;
	
	public Persister(DBModel model, Session session) {
		this.model = model;
		this.session = session;
		this.pSession = null;
		this.oSession = null;
		this.mSession = null;
		this.paySession = null;
		this.contractManager = null;
	}
	
	/**
	 * Delegates to the model, so the model passed to the constructor must not be null.
	 */
	public String getDatabase() {
		return model.getDatabaseName();
	}
	
	public DBModel getModel(){
		return model;
	}
	
	public ProductSession getProductSession(){
		// Built only on first use: the first call creates the ProductSession, and every later call
		// returns that same object.
		if(null == pSession )
			pSession = new ProductSession(model, session);
		return pSession;
	}
	
	public OrderSession getOrderSession(){
		if(null == oSession)
			oSession = new OrderSession(model, session);
		return oSession;
	}	
	
	public MessageSession getMessageSession(){
		if(null == mSession)
			mSession = new MessageSession(model, session);
		return mSession;
	}
	
	
	public PaymentSession getPaymentSession() {
		if(null == paySession)
			paySession = new PaymentSession(model,session);
		return paySession;
	}
	
	public ContractPricingSession getContractPricingSession() {
		if(null == contractManager)
			contractManager = new HibernateContractPricingSession(model,session);
		return contractManager;
	}
	
	public Session getSession(){
		return session;
	}
}
