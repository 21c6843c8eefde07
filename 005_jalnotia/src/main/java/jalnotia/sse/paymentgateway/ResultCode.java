/*
 * Holds fixed result code strings for outcomes such as success, a missing transaction, an unknown
 * provider or an unsupported currency.
 */
package jalnotia.sse.paymentgateway;

public class ResultCode {

	/**
	 * OK alone is upper case; every other code is lower case with underscores.
	 */
	public static final String OK = "OK";
	public static final String TRANSACTION_NOT_FOUND = "transaction_not_found";
	public static final String UNKNOWN_PAYMENT_PROVIDER = "unknown_provider";
	public static final String CHECK_NOT_SUPPORTED = "check_not_supported";
	public static final String INVALID_CURRENCY = "invalid_currency";
	public static final String UNSUPPORTED_CURRENCY = "unsupported_currency";
	
}
