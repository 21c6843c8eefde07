/*
 * Reacts to workspace events by sending each email template bound to the event's ID. event() loads
 * the order, customer or product the event names, looks up the matching message events and calls
 * sendEmail() for each template. sendEmail() fills tags in the subject, bodies and address lists,
 * sorts receivers into an AddressValidationResult and sends at most one multipart mail. For order
 * events the result, or the failure message, is written to the order history through
 * addSentMessageInfoToOrderHistory().
 */
package jalnotia.message;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.ixtaro.party.EmailAddress;

import jalnotia.event.CustomerEvent;
import jalnotia.event.Event;
import jalnotia.event.OrderEvent;
import jalnotia.event.StockEvent;
import jalnotia.event.UnsupportedEventException;
import jalnotia.event.WorkspaceEventListener;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.sse.DBModel;
import jalnotia.tools.template.Template;
import jalnotia.util.EMail;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class MessageSender implements WorkspaceEventListener {
	private static Logger logger = Logger.getLogger(MessageSender.class);

	/**
	 * Registering the base Event type subscribes to every event; event() then rejects any kind
	 * other than order, customer and stock events.
	 */
	private static final Class EVENT_TYPES[] = { Event.class };

	public Class[] getListenedEventTypes() {
		return EVENT_TYPES;
	}

	/**
	 * Only one of order, customer and product is loaded, chosen by the event's runtime type; the
	 * others stay null, and that decides which tags sendEmail() fills. A failure in one template
	 * is logged and does not stop the remaining templates.
	 */
	public void event(Event event) throws UnsupportedEventException, Exception {

		// build data context to get order
		DBModel model = DBModel.getInstance(event.getDatabase());
		OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
		MessageSession messageSession = ManagerFactoryLocator.getManagerFactory().getPersister()
				.getMessageSession();
		ProductSession productSession = ManagerFactoryLocator.getManagerFactory().getPersister()
				.getProductSession();
		Order order = null;
		Customer customer = null;
		Product product = null;
		// get external data
		if (event instanceof OrderEvent) {
			OrderEvent oEvent = (OrderEvent) event;
			order = oSession.loadOrderByOrderNumber(oEvent.getOrderNumber());
		} else if (event instanceof CustomerEvent) {
			CustomerEvent cEvent = (CustomerEvent) event;
			CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
					.getCustomerManager();
			customer = manager.getCustomerByNumber(cEvent.getCustomerId());
		} else if (event instanceof StockEvent) {
			StockEvent sEvent = (StockEvent) event;
			product = productSession.loadProduct(sEvent.getProductId());
		} else {
			throw new UnsupportedEventException("Unsupported event "
					+ event.getEventId());
		}

		MessageTemplate messageTemplate;
		// Templates are found through message events whose key matches the event ID in a LIKE
		// query, so several templates can fire for one event.
		List<MessageEvent> messageEvents = messageSession.loadMessageEventsByKey(event.getEventId());
		for (MessageEvent messageEvent : messageEvents) {
			messageTemplate = messageEvent.getMessageTemplate();
			try {
				// send the message
				AddressValidationResult avr = sendEmail(messageTemplate, model, order, customer, product);
				// add information to order
				if (event instanceof OrderEvent) {
					addSentMessageInfoToOrderHistory(order, messageTemplate, "Workspace", avr);
				}
			} catch (Exception e) {
				// The error text is HTML-escaped before it goes into the order history.
				if (event instanceof OrderEvent) {
					order.addHistoryItem(null,"Workspace",
							"Sending '" + messageTemplate.getName() + "' failed because: " + Utils.htmlentities(e.getMessage()));
				}
				logger.warn("In sending email: " + e.getMessage(), e );
			}
		}

	}

	/**
	 * Writes one history entry per template. With no valid receiver the entry reports failure and,
	 * if any addresses were rejected, lists them, e.g. "Sending 'Welcome' failed. No valid
	 * receiver addresses for message. Found following invalid addresses: a@,b". Otherwise it lists
	 * the accepted addresses joined by commas.
	 */
	public static void addSentMessageInfoToOrderHistory(Order order, MessageTemplate messageTemplate, String creator, AddressValidationResult avr) {
		if (!avr.hasValidReceivers()) {
			// there are likely invalid receivers
			String comment = "Sending '" + messageTemplate.getName() + "' failed. No valid receiver addresses for message.";
			if (avr.getInvalids().length > 0) {
				comment = comment + " Found following invalid addresses: " + Utils.join(avr.getInvalids(), ",");
			}
			order.addHistoryItem(null, creator, comment);
		} else {
			order.addHistoryItem(null,creator,																		"Sent mail: '" + messageTemplate.getName() + "' to following addresses:" + Utils.join( avr.getValids() , "," ));
		}
	}

	/**
	 * A non-empty name is attached with ISO-8859-1 encoding only when the email text has no '<'. A
	 * string already in 'Name <addr>' form is parsed as it stands, so its own name is kept.
	 */
	private static InternetAddress createAddress(String email, String name) throws AddressException, UnsupportedEncodingException {

		if ((name != null && name.length() != 0)
				&& (email.indexOf('<') == -1)) {
			return new InternetAddress(email, name, "ISO-8859-1");
		} else {
			return new InternetAddress(email);
		}
	}

	/**
	 * Builds and sends one mail from the template and returns which receivers were accepted or
	 * rejected. The from address must pass validation, or an AddressException is thrown before
	 * anything else happens, while invalid receivers are only recorded. Users from the receiver
	 * IDs and entries from the other list go to BCC, and only the customer goes to To. If no
	 * receiver is valid, no mail is sent and the result is still returned.
	 */
	public static AddressValidationResult sendEmail(MessageTemplate messageTemplate,
			DBModel model, Order order, Customer customer,
			Product product) throws AddressException,
			Exception {

		CurrencyFormat cFormat = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		
		if ( !EmailAddress.isValidText( EMail.cutNameFromAddress(messageTemplate.getFrom()) ) ) {
			throw new AddressException("from address incorrect: "
					+ messageTemplate.getFrom());
		}
		InternetAddress from = new InternetAddress(messageTemplate.getFrom());

		// reply-to is a comma separated list, only the first valid one is chosen
		InternetAddress replyTo[] = new InternetAddress[0];
		String replyToStr = messageTemplate.getReplyTo();
		// Each entry has its tags replaced before validation, so an entry can be a tag that
		// resolves to an address. A missing or empty list leaves reply-to empty.
		if (replyToStr != null && !replyToStr.equals("")) {
			String replyToStrArray[] = replyToStr.split(",");
			for (int j = 0; j < replyToStrArray.length; j++) {
				String single = replace(order, customer, replyToStrArray[j], false, cFormat).trim();
				if ( EmailAddress.isValidText(EMail.cutNameFromAddress(single))) {
					InternetAddress replyToAddr = new InternetAddress(single);
					replyTo = new InternetAddress[] { replyToAddr };
					break;
				}
			}
		}

		// Subject and plain text are filled without escaping; the HTML body is filled with HTML
		// escaping turned on.
		String subject = replace(order, customer, messageTemplate.getSubject(), false, cFormat);

		String messagePlain = replace(order, customer,
				messageTemplate.getMessagePlain(), false, cFormat);
		String messageHtml = replace(order, customer,
				messageTemplate.getMessageHtml(), true, cFormat);

		// For stock events the product values are applied to the template's raw texts, so these
		// three results replace the ones built above instead of adding to them.
		if (product != null) {
			ProductValueSource pvs = new ProductValueSource( cFormat, null,
					ManagerFactoryLocator.getManagerFactory().getPersister());
			pvs.setProduct(product);

			Template t = Template.createTemplate(messageTemplate
					.getMessageHtml());
			t.setVariablesFromSource(pvs);
			t.write();
			messageHtml = t.toString();

			Template t2 = Template.createTemplate(messageTemplate
					.getMessagePlain());
			t2.setVariablesFromSource(pvs);
			t2.write();
			messagePlain = t2.toString();

			Template t3 = Template.createTemplate(messageTemplate
					.getSubject());
			t3.setVariablesFromSource(pvs);
			t3.write();
			subject = t3.toString();

		}

		// A null flag from the template is treated as false.
		Boolean attachHtml = messageTemplate.getAttachHtml();
		if (attachHtml == null) {
			attachHtml = new Boolean(false);
		}

		String attachmentName = messageTemplate.getAttachmentName();

		// parse and validate receivers
		AddressValidationResult avr = new AddressValidationResult();

		Set<String> receiverIDs = messageTemplate.getReceiverIDs();
		String[] receiverIdsString = receiverIDs.toArray(new String[receiverIDs
				.size()]);
		Vector<InternetAddress> bcc = new Vector<InternetAddress>();
		UserManager userManager = ManagerFactoryLocator.getManagerFactory()
				.getUserManager();
		// IDs with no matching user are skipped without being recorded as invalid.
		for (String receiverId : receiverIdsString) {
			User user = userManager.loadByUserId(receiverId);
			if (user == null) {
				continue;
			}
			if ( EmailAddress.isValidText( EMail.cutNameFromAddress(user.getEmail()) )) {
				InternetAddress address = createAddress(user.getEmail(), user
						.getName());
				bcc.add(address);
				avr.addValid(user.getEmail());
			} else {
				avr.addInvalid(user.getEmail());
			}
		}

		String toOther = messageTemplate.getToOther();
		if (toOther != null && !toOther.equals("")) {
			// Each comma-separated entry is tag-replaced and trimmed before validation; unlike
			// reply-to, every valid entry is used.
			String toOtherArray[] = toOther.split(",");
			for (int j = 0; j < toOtherArray.length; j++) {
				String single = replace(order, customer, toOtherArray[j], false, cFormat).trim();
				if ( EmailAddress.isValidText( EMail.cutNameFromAddress(single) )) {
					bcc.add(new InternetAddress(single));
					avr.addValid(single);
				} else {
					avr.addInvalid(single);
				}
			}
		}

		InternetAddress to[] = new InternetAddress[0];
		if (messageTemplate.getToCustomer()) {
			// validate must be made for sending, no invalid addresses can be
			// passed to message Sender
			String customerEmail = null;
			String customerName = null;
			// The order's address is preferred. The customer's address is used only when the order
			// gives none or an invalid one and a customer was loaded.
			if (order != null) {
				customerEmail = order.getEMail();
				customerName = order.getFullName();
			}
			if ((customerEmail == null || !EmailAddress.isValidText( EMail.cutNameFromAddress(customerEmail)))
					&& customer != null) {
				// use customer address
				customerEmail = customer.getEMail();
				customerName = customer.getFullName();
			}
			if (customerEmail != null && EmailAddress.isValidText( EMail.cutNameFromAddress(customerEmail))) {
				InternetAddress toc = createAddress(customerEmail, customerName);
				to = new InternetAddress[] { toc };
				avr.addValid(customerEmail);
			} else {
				// A null or empty address here is not recorded, since addInvalid ignores it.
				avr.addInvalid(customerEmail);
			}
		}

		if (to.length > 0 || bcc.size() > 0) {
			EMail.sendMultipartEMail(from, replyTo, to, bcc
					.toArray(new InternetAddress[bcc.size()]), subject,
					messageHtml, messagePlain, attachHtml.booleanValue(),
					attachmentName, WorkspaceDefaults.getSMTPHostURL());
		}
		return avr;
	}

	/**
	 * Order tags take precedence over customer tags; with neither loaded, as for stock events, the
	 * text comes back unchanged.
	 */
	private static String replace(Order order, Customer customer, String plain, boolean htmlEscape, CurrencyFormat cFormat) throws Exception {
		if (order != null) {
			plain = order.replaceOrderTags(plain, htmlEscape);
		} else if (customer != null) {
			CustomerValueSource cVSource = new CustomerValueSource(cFormat);
			cVSource.setCustomer(customer);
			plain = cVSource.replaceCustomerTags(plain, htmlEscape);
		}
		return plain;
	}
}
