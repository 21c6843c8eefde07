package jalnotia.sse.payment.refund;

/**
 * Status code of a payment refund operation.
 */
public enum PaymentRefundResult {

	/**
	 * Refund OK
	 * 
	 */
	OK("refund_payment_ok"),
	
	/**
	 * Payment to refund was not found
	 */
	NOTFOUND("refund_payment_not_found"),
	
	/**
	 * Refunding failed due to a bank error
	 */
	BANK_ERROR("payment_refund_error"),
	
	/**
	 * Refunding failed for other reasons
	 */
	UNKNOWN("payment_refund_unknown"),

	/**
	 * MAC failed
	 */
	FAILED_MAC("invalid_payment_refund_mac"),
	
	/**
	 * Refunding failed for other reasons
	 */
	FAILED("payment_refund_failed"),
	
        /**
	 * Payment has been refunded already
	 */
	REFUNDED_ALREADY("payment_refunded_already");
	
	/**
	 * History details use toString(), which gives the constant name, not this key. Renaming a
	 * constant changes the stored history text. Renaming a key changes only the displayed text.
	 */
	private String labelKey;
	
	/**
	 * Constructor.
	 * 
	 * @param labelKey key of text to display to user
	 */
	private PaymentRefundResult(String labelKey) {
		this.labelKey = labelKey;
	}
	
	/**
	 * Get key of text to display to user.
	 * 
	 * @return label key
	 */
	public String getLabelKey() {
		return labelKey;
	}
}
