/*
 * Stand-in for the ClickandBuy payment service's SOAP client: the fault its status port declares.
 */
package jalnotia.sse.payment.clickandbuy;

public class TransactionManagerStatusStatusException extends Exception {
}
