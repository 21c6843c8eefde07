/*
 * Records one entry in a payment transaction's history: a Type drawn from a fixed set of
 * constants, free-text details, a timestamp and the transaction status at that point. The
 * protected id and integer-id accessors let storage code save Type and PaymentTransaction.Status
 * as plain integers and rebuild them through each class's getInstance lookup, while the
 * two-argument constructor stamps the current time.
 */
package jalnotia.sse.payment.transaction;

import java.util.Date;
import java.util.HashMap;

public class TransactionHistoryItem {
	
	public static class Type {
		/**
		 * Filled by the Type constructor, so it must be declared above the constants below: static
		 * fields initialize in textual order, and declaring it later would leave it null when the
		 * first constant is built.
		 */
		private static HashMap instances = new HashMap();
		private Integer id;
		private String label;

		private Type(int id, String label) {
			this.id = new Integer(id);
			this.label = label;
			instances.put(this.id, this);
		}
		
		/**
		 * Returns null for an id with no constant, for example 9.
		 */
		public static Type getInstance(Integer id) {
			return (Type) Type.instances.get(id);
		}
		
		public Integer getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
		
		public static final Type CREATED = new Type(0, "created");
		public static final Type SENT = new Type(1, "sent");
		public static final Type RECEIVED = new Type(2, "received");
		public static final Type CHECKED = new Type(3, "checked");
		public static final Type REFUNDED = new Type(4, "refunded");
		public static final Type UPDATED = new Type(5, "updated");
		public static final Type REFUND_SENT = new Type(6, "refundsent");
		public static final Type TIMEOUT = new Type(7, "timeout");
		public static final Type WARNING = new Type(8, "warning");

	}
	
	public TransactionHistoryItem() {
		
	}
	
	public TransactionHistoryItem(Type type, String details) {
		this.time = new Date();
		this.type = type;
		this.details = details;
	}
	
	private String details;
	
	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	private Date time;
	
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
	
	private Type type;
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type){
		this.type = type;
	}
	
	protected Integer getTypeId() {
		if(type == null) {
			return null;
		}
		return type.getId();
	}
	
	/**
	 * A null id leaves the current type unchanged, whereas setTransactionStatusId clears its field
	 * on null.
	 */
	protected void setTypeId(Integer id) {
		if(id != null) {
			type = Type.getInstance(id);
		}
	}

	
	private Long id;
	
	protected Long getId() {
		return id;
	}
	
	protected void setId(Long id) {
		this.id = id;
	}
	
	private PaymentTransaction.Status transactionStatus;
	
	public PaymentTransaction.Status getTransactionStatus(){
		return transactionStatus;
	}
	
	protected void setTransactionStatus(PaymentTransaction.Status transactionStatus){
		this.transactionStatus = transactionStatus;
	}
	
	protected Integer getTransactionStatusId(){
		if (transactionStatus != null) {
			return transactionStatus.getId();
		}
		return null;
	}
	
	protected void setTransactionStatusId (Integer transactionStatusId){
		if (transactionStatusId != null){
			transactionStatus = PaymentTransaction.Status.getInstance(transactionStatusId);
		} else {
			transactionStatus = null;
		}
	}
		
}
