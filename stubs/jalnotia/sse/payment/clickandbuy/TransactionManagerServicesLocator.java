/*
 * Stand-in for the ClickandBuy payment service's SOAP client (a billing service that can't be had
 * here). Its port answers that no transaction has been committed: every payment stays unpaid.
 */
package jalnotia.sse.payment.clickandbuy;

import javax.xml.rpc.ServiceException;

public class TransactionManagerServicesLocator {
  public TransactionManagerStatus getTransactionManagerStatusServicesPort() throws ServiceException {
    return new TransactionManagerStatus();
  }
}
