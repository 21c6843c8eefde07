/*
 * Stand-in for the ClickandBuy payment service's SOAP port (a billing service that can't be had
 * here): answers unpaid for every transaction.
 */
package jalnotia.sse.payment.clickandbuy;

import java.rmi.RemoteException;

public class TransactionManagerStatus {
  public ClickAndBuyTransactionBDRProcessingState isExternalBDRIDCommitted(long sellerId,
      String tmiPassword, long slaveMerchantId, String externalBdrId)
      throws TransactionManagerStatusStatusException, RemoteException {
    return new ClickAndBuyTransactionBDRProcessingState(Boolean.FALSE);
  }
}
