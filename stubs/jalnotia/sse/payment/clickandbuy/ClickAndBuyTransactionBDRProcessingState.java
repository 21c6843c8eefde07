/*
 * Stand-in for the ClickandBuy payment service's SOAP client: the processing state of a
 * transaction as the service answers it.
 */
package jalnotia.sse.payment.clickandbuy;

public class ClickAndBuyTransactionBDRProcessingState {
  private final Boolean committed;

  ClickAndBuyTransactionBDRProcessingState(Boolean committed) {
    this.committed = committed;
  }

  public Boolean isIsCommitted() {
    return committed;
  }
}
