/*
 * Sends one Prinetti label request for an order and records the outcome in the order's history.
 * perform copies the connection settings, sender, receiver, parcel, cash-delivery and
 * additional-service fields from the PrinettiTemplateForm into a PrinettiClient, executes it
 * unless the form says it already ran, and stores the result and error flag back on the form. On
 * success the logged-in user is looked up to name the history entry, and only a live request (test
 * indicator 0) also writes the tracking code into the order's follow-up. The form's executed flag
 * is the state that stops a repeat send.
 */
package jalnotia.workspace.order.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.order.domain.prinetti.client.PrinettiClient;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.AdditionalService;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Parcel;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Receiver;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Routing;
import jalnotia.workspace.order.domain.prinetti.client.requestpart.Sender;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PrintPrinettiAction extends Action<PrinettiTemplateForm> {
    private static final Logger logger = Logger.getLogger(PrintPrinettiAction.class);

    @Override
    public ActionResult perform(PrinettiTemplateForm form, HttpServletRequest request) {
        // The order is loaded before the executed check, so it is fetched on every call even when
        // no request is sent.
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        Order order = oSession.loadOrderByOrderNumber(form.getOrderNumber());

        // The client is built from the form on every call, and since all values are passed
        // positionally the argument order must match each request-part constructor. Parcel mixes
        // parcel fields with cash-delivery fields and wraps the three additional service codes in
        // their own AdditionalService objects.
        PrinettiClient prinettiClient = new PrinettiClient(new Routing(
                form.getPrinettiConnSettings().getSourceSystemCode(),
                form.getPrinettiConnSettings().getEChannelCode(),
                form.getPrinettiConnSettings().getChecksum(),
                form.getPrinettiConnSettings().getTestIndicator()
        ), new Sender(
                form.getPrinettiConnSettings().getContractId(),
                form.getPrinettiSender().getName(),
                form.getPrinettiSender().getName2(),
                form.getPrinettiSender().getStreetAddress(),
                form.getPrinettiSender().getPostAddress(),
                form.getPrinettiSender().getAddressSpec(),
                form.getPrinettiSender().getPostalCode(),
                form.getPrinettiSender().getCity(),
                form.getPrinettiSender().getCountryCode(),
                form.getPrinettiSender().getPhone(),
                form.getPrinettiSender().getVatCode()
        ), new Receiver(
                form.getPrinettiReceiver().getCode(),
                form.getPrinettiReceiver().getName(),
                form.getPrinettiReceiver().getName2(),
                form.getPrinettiReceiver().getStreetAddress(),
                form.getPrinettiReceiver().getPostAddress(),
                form.getPrinettiReceiver().getAddressSpec(),
                form.getPrinettiReceiver().getPostalCode(),
                form.getPrinettiReceiver().getCity(),
                form.getPrinettiReceiver().getCountryCode(),
                form.getPrinettiReceiver().getPhone(),
                form.getPrinettiReceiver().getVatCode()
        ), new Parcel(
                form.getPrinettiParcel().getMainService(),
                form.getPrinettiParcel().getContentsCode(),
                form.getPrinettiParcel().getReturnInstruction(),
                form.getPrinettiParcel().getInvoice(),
                form.getPrinettiParcel().getTotalSum(),
                form.getPrinettiCashDelivery().getAddServiceCode(),
                form.getPrinettiCashDelivery().getCashDeliveryAccount(),
                form.getPrinettiCashDelivery().getCashDeliveryAmount(),
                form.getPrinettiCashDelivery().getCashDeliveryReference(),
                form.getPrinettiParcel().getAdditionalInfo(),
                form.getPrinettiParcel().getParcelCode(),
                form.getPrinettiParcel().getWeight(),
                form.getPrinettiParcel().getCapacity(),
                form.getPrinettiParcel().getContentsText(),
                new AdditionalService(form.getPrinettiAdditionalService().getAddService1()),
                new AdditionalService(form.getPrinettiAdditionalService().getAddService2()),
                new AdditionalService(form.getPrinettiAdditionalService().getAddService3()),
                form.getPrinettiParcel().getReturnServiceCode(),
                form.getPrinettiCashDelivery().getCashDeliveryReference()
        ));

        // Once a send has succeeded the flag is true, so later calls with the same form skip the
        // request and keep the earlier result and history entry.
        if (!form.isPrinettiClientExecuted()) {
            try {
                form.setClientResult(prinettiClient.execute());
            } catch (Exception ex) {
                String msg = "Error while sending request or getting response from prinetti server";
                logger.error(msg, ex);
                throw new RuntimeException(msg);
            }

            // An execute that returns normally can still leave errors on the client; when
            // hasErrors is true no history is written and the executed flag stays false, so the
            // next call sends again.
            form.setClientError(prinettiClient.hasErrors());

            if (!form.isClientError()) {
                // The session attribute is read as the logged-in user's id; getSession(true)
                // creates a session when none exists rather than returning null.
                String user = (String) request.getSession(true).getAttribute("sse.admin.user");
                UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
                User loggedUser = userManager.loadByUserId(user);
                String userName = null;
                String userID = "";

                // When no User is found, the raw id stands in as the name and the id part stays
                // empty, so the history author reads e.g. "admin1 ()" instead of "Admin (admin1)".
                if (loggedUser != null) {
                    userName = loggedUser.getName();
                    userID = loggedUser.getUserId();
                } else {
                    userName = user;
                }

                // Only indicator 0 counts as live: it stores the tracking code as the order's
                // follow-up, while any other value writes only a test-labelled history entry. Both
                // entries end with the tracking code in parentheses.
                if (form.getPrinettiConnSettings().getTestIndicator() == 0) {
                    order.setFollowUp(prinettiClient.getTrackingCode());
                    order.addHistoryItem(null, userName + " (" + userID + ")",
                            LabelValueSource.create(request).getValue("label.prinetti_printed_order_history") + " (" +
                                    prinettiClient.getTrackingCode() + ")");
                } else {
                    order.addHistoryItem(null, userName + " (" + userID + ")",
                            LabelValueSource.create(request).getValue(
                                    "label.prinetti_test_printed_order_history") + " (" +
                                    prinettiClient.getTrackingCode() + ")");
                }

                form.setPrinettiClientExecuted(true);
            }
        }

        return ActionResult.SUCCESS;
    }
}
