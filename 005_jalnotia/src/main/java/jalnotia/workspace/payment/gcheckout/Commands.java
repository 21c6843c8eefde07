package jalnotia.workspace.payment.gcheckout;

import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.message.AddMerchantOrderNumber;
import jalnotia.workspace.payment.gcheckout.message.AddTrackingData;
import jalnotia.workspace.payment.gcheckout.message.CancelOrder;
import jalnotia.workspace.payment.gcheckout.message.ChargeOrder;
import jalnotia.workspace.payment.gcheckout.message.Command;
import jalnotia.workspace.payment.gcheckout.message.DeliverOrder;
import jalnotia.workspace.payment.gcheckout.message.ErrorMessage;
import jalnotia.workspace.payment.gcheckout.message.GoogleCheckoutMessage;
import jalnotia.workspace.payment.gcheckout.message.MessageRefusedException;
import jalnotia.workspace.payment.gcheckout.message.MessageSender;
import jalnotia.workspace.payment.gcheckout.message.Money;
import jalnotia.workspace.payment.gcheckout.message.RefundOrder;
import jalnotia.workspace.payment.gcheckout.message.RequestReceived;
import jalnotia.workspace.payment.gcheckout.message.SendBuyerMessage;
import jalnotia.workspace.payment.gcheckout.message.TrackingData;

/**
 * Class that handles all outgoing *-commands to Google. Contains the needed bookkeeping related to
 * the commands.
 */
public class Commands {

	private static Logger logger = Logger.getLogger(Commands.class);

	private MessageSender sender;
	private Persister persister;

	public Commands(MessageSender sender, Persister persister) {
		this.sender = sender;
		this.persister = persister;
	}


	private void addToOrderHistory(GoogleCheckoutPaymentTransaction gcTr, String comment) {
		try {
			OrderSession oSession = persister.getOrderSession();
			Order order = gcTr.getOrder(oSession);
			order.addHistoryItem(null, "Google Checkout Payment", comment);
			oSession.update(order);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException("Problem adding a comment to order history", e);
		}
	}


	private boolean sendCommand(GoogleCheckoutPaymentTransaction gcTr, Command command, String commandName) {
		String historyComment = null;
		boolean success = false;
		try {
			GoogleCheckoutMessage response = sender.sendMessage(command);
			if (response instanceof RequestReceived) {
				logger.info(commandName + " sent succesfully");
				historyComment = "Request sent succesfully to Google";
				success = true;
			} else if (response instanceof ErrorMessage) {
				String errorString = ((ErrorMessage)response).getErrorMessage();
				logger.error("Received ErrorMessage from Google when sending "
						+ commandName + ": " + errorString);
				historyComment = "Failed to send request to Google: " + errorString;
			} else {
				logger.error("Received unknown response from Google when sending "
								+ commandName + ": " + response.getClass().getName());
				historyComment = "Failed to send request to Google: unknown error";
			}
		} catch (MessageRefusedException mre) {
			logger.error("Command " + commandName + " refused by Google", mre);
			historyComment = "Failed to send request to Google: message refused";
		} catch (Exception e) {
			logger.error("Sending "+commandName+" caused exception", e);
			historyComment = "Failed to send request to Google: "+e.toString();
		}

		addToOrderHistory(gcTr, commandName + ": " + historyComment);
		return success;
	}


	/** Sends charge-order message to Google for the full amount of the order.
	 * @param tr The GCheckout-transaction for the order to be charged.
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean charge(PaymentTransaction tr) {
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);

		Money money = new Money(tr.getCurrencyCode(), tr.getTotalCost());
		logger.info("charge-order command for the full amount of "+money);

		ChargeOrder charge = new ChargeOrder();
		charge.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
		charge.setAmount(money);

		return sendCommand(gcTr, charge, "charge-order");
	}


	/** Sends a refund-order -message to Google for the full amount of the order and then a
	 *  cancel-order.
	 * This refunds the whole order amount and then cancels the whole order at Google.
	 * @param tr The GCheckout-transaction for the order to be cancelled.
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean refundAndCancel(PaymentTransaction tr, String reason, String comment) {
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);

		// Send a refund-order command for the total charged amount:
		double amount = gcTr.getActuallyChargedAmount();
		if (amount > 0.0) {
			RefundOrder refund = new RefundOrder();
			Money money = new Money(tr.getCurrencyCode(), amount);
			logger.info("refund-order command for the full amount of "+money);
			refund.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
			refund.setAmount(money);
			refund.setComment(comment);
			refund.setReason(reason);

			if (!sendCommand(gcTr, refund, "refund-order"))
				return false;
		}

		// Then send a cancel-order command:
		CancelOrder cancel = new CancelOrder();
		cancel.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
		cancel.setReason(reason);
		cancel.setComment(comment);

		return sendCommand(gcTr, cancel, "cancel-order");
	}


	/** Adds our order number as the merchant order number.
	 * @param tr The GCheckout-transaction for the order.
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean addMerchantOrderNumber(PaymentTransaction tr) {
		AddMerchantOrderNumber amon = new AddMerchantOrderNumber();
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);
		amon.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
		amon.setMerchantOrderNumber(tr.getOrderId());
		return sendCommand(gcTr, amon, "add-merchant-order-number");
	}


	/** Adds tracking data to Google Checkout order.
	 * @param tr The GCheckout-transaction for the order.
	 * @param carrier The carrier of the delivery
	 * @param trackingNumber Tracking number / code for the order.
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean addTrackingData(
			PaymentTransaction tr, TrackingData.Carrier carrier, String trackingNumber)
	{
		AddTrackingData atd = new AddTrackingData();
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);
		atd.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());

		TrackingData trackingData = new TrackingData();
		trackingData.setCarrier(carrier);
		trackingData.setTrackingNumber(trackingNumber);
		atd.setTrackingData(trackingData);

		return sendCommand(gcTr, atd, "add-tracking-data");
	}


	/** Sends deliver-order message
	 * @param tr The GCheckout-transaction for the order.
	 * @param carrier The carrier of the delivery (can be null)
	 * @param trackingNumber Tracking number / code for the order. (can be null)
	 * @param sendEmail If true, sends an automatic email to the customer regarding the
	 *   delivery
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean deliverOrder(
			PaymentTransaction tr, TrackingData.Carrier carrier, String trackingNumber, boolean sendEmail)
	{
		DeliverOrder delO = new DeliverOrder();
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);
		delO.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
		delO.setSendEmail(sendEmail);

		if (carrier != null || trackingNumber != null) {
			TrackingData trackingData = new TrackingData();
			trackingData.setCarrier(carrier);
			trackingData.setTrackingNumber(trackingNumber);
			delO.setTrackingData(trackingData);
		}

		return sendCommand(gcTr, delO, "deliver-order");
	}


	/** Sends a message to the customer who placed this order.
	 * @param tr The GCheckout-transaction for the order.
	 * @param sendEmail If true, sends an automatic email to the customer
	 * @param message Plain text message to the customer
	 * @see #sendCommand(GoogleCheckoutPaymentTransaction, Command, String)
	 */
	public boolean sendBuyerMessage(PaymentTransaction tr, boolean sendEmail, String message) {
		SendBuyerMessage sbm = new SendBuyerMessage();
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);
		sbm.setGoogleOrderNumber(gcTr.getGoogleOrderNumber());
		sbm.setSendEmail(sendEmail);
		sbm.setMessage(message);
		return sendCommand(gcTr, sbm, "send-buyer-message");
	}
}
