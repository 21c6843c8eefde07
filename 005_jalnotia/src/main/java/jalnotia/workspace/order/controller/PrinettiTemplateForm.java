/*
 * Turns an HTTP request into the five parts of a Prinetti shipment (parcel, sender, receiver, cash
 * delivery and additional service), plus connection settings read from system options, and then
 * checks those parts before they are used. reset fills the parts in one of three ways, chosen by
 * the action name: raw values from a stored template, values from request parameters, or template
 * values whose $name$ placeholders are looked up in an order, its customer and the shop data.
 * populate refills the parts from request parameters, except for the two print actions. validate
 * reads the parts that reset or populate stored, so one of them must run first on the same
 * instance. validate records errors in FormErrors, a shared flag and a set of tab names.
 */
package jalnotia.workspace.order.controller;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderValueSource;
import jalnotia.util.TextUtils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.order.domain.PrinettiTemplate;
import jalnotia.workspace.order.domain.prinetti.AdditionalService;
import jalnotia.workspace.order.domain.prinetti.CashDelivery;
import jalnotia.workspace.order.domain.prinetti.ConnSettings;
import jalnotia.workspace.order.domain.prinetti.Parcel;
import jalnotia.workspace.order.domain.prinetti.PropertyInput;
import jalnotia.workspace.order.domain.prinetti.Receiver;
import jalnotia.workspace.order.domain.prinetti.Sender;
import jalnotia.workspace.order.domain.prinetti.TemplateData;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.ShopData;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.system.view.ShopDataValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PrinettiTemplateForm extends Form {

	/** request parameter holding the order number */
	public static final String ORDER_ID = "orderId";	
	/** request parameter holding the template id */
	public static final String TEMPLATE_ID = "templateId";
	/** used in template creation and modification */
	public static final String TEMPLATE_NAME = "name";
	/** contains the comment of the template */
	public static final String TEMPLATE_COMMENT = "comment";
	/** used in declaring which type of operation is going to perform*/
	public static final String ACTION_NAME = "actionName";
	/** names of the actions */
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_MODIFY = "modify";
	public static final String ACTION_PRINT = "print";
	public static final String ACTION_MODIFY_PRINT = "modifyPrint";
	public static final String ACTION_PRINT_TESTING = "print_testing";
	public static final String ACTION_GET_PDF = "getPdf";	
	public static final String ACTION_MODIFY_BEFORE_PRINTING = "modifyBeforePrinting";
	public static final String SELECTED_TAB = "selectedTab";
	public static final String JUSTLOADED = "justLoaded";
	/**
	 * populate and reset read these four parameters through literal strings that equal these
	 * constants.
	 */
	public static final String CLIENT_EXECUTED = "clientExecuted";
	public static final String CLIENT_RESULT = "clientResult";
		
	/** used as a general label for all required or invalid field errors*/
	private static final String ERROR_REQUIRED = "missedRequired";
	
	/**
	 * The five shipment parts are replaced as a group by reset, and by populate except for print
	 * actions; validate reads them.
	 */
	private Parcel prinettiParcel;
	private Receiver prinettiReceiver;
	private Sender prinettiSender;
	private CashDelivery prinettiCashDelivery;
	private AdditionalService prinettiAdditionalService;
	private ConnSettings prinettiConnSettings;
	/**
	 * Holds one of the ACTION_ values, or whatever trimmed text the request carried; an unknown
	 * name matches none of the branches in reset.
	 */
	private String actionName;
	private Long templateId;
	private Long orderNumber;
	/**
	 * Defaults to "parcelDiv" when the request has no selectedTab or it is empty.
	 */
	private String selectedTab;
	/**
	 * reset sets this to true and populate sets it to false, so it shows which of the two filled
	 * the form last.
	 */
	private boolean justLoaded;
	/**
	 * Parsed from the clientExecuted parameter on every reset and populate.
	 */
	boolean prinettiClientExecuted;
	/** recieves data from prinetti client after eventual execution */
	private String clientResult;
	private boolean isClientError;
	private String templateName;
	private String templateComment;
	
	/** stores all the tabs, whose fields had unsuccessful validation */
	private Set<String> errorTabs = Collections.synchronizedSet(new HashSet<String>()); 
 
	/** is set during validation */
	boolean requiredParametersMissing = false;
	
    private static final Logger logger = Logger.getLogger(PrinettiTemplateForm.class);
    
	private void setActionName(String actionName) {
		this.actionName = actionName;
	}

	private void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	
	
	/** Returns parcel */
	public Parcel getPrinettiParcel() {
		return prinettiParcel;
	}
	
	private void setPrinettiParcel(Parcel prinettiParcel) {
		this.prinettiParcel = prinettiParcel;
	}

	
	
	/** Returns Receiver */
	public Receiver getPrinettiReceiver() {
		return prinettiReceiver;
	}

	private void setPrinettiReceiver(Receiver prinettiReceiver) {
		this.prinettiReceiver = prinettiReceiver;
	}

	/** Returns Sender */
	public Sender getPrinettiSender() {
		return prinettiSender;
	}

	private void setPrinettiSender(Sender prinettiSender) {
		this.prinettiSender = prinettiSender;
	}

	@Override
	/** this function populates the form from the request.
	 * Unless printing, the parcel, sender, receiver, cash delivery and
	 * additional service data is taken from the request parameters.
	 * The connection settings are always loaded from the system options.
	 */
	public void populate(HttpServletRequest request) {
		
		// Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
		// parameter or any other value gives false.
		this.setPrinettiClientExecuted(Boolean.parseBoolean(request.getParameter("clientExecuted")));
		// A missing clientResult is stored as "" so that, right after this step, the field is not
		// null.
		if (request.getParameter("clientResult") == null) {
			this.setClientResult("");
		} else {
			this.setClientResult(request.getParameter("clientResult"));
		}
		
		this.setJustLoaded(false);
		
		// A missing or empty actionName falls back to create. A value made only of spaces passes
		// this check and trims to "", which then matches no action.
		if (request.getParameter("actionName") != null && !request.getParameter("actionName").equals("")) {
			this.setActionName(request.getParameter("actionName").trim());
		} else {
			this.setActionName(ACTION_CREATE);
		}
		// The tab falls back to "parcelDiv" by the same rule that actionName uses.
		if (request.getParameter("selectedTab") != null && !request.getParameter("selectedTab").equals("")) {
			this.setSelectedTab(request.getParameter("selectedTab").trim());		
		} else {
			this.setSelectedTab("parcelDiv");
		}
		
		// For print and modifyBeforePrinting the five parts are not replaced, so they keep
		// whatever this instance already held. For example, after reset has resolved a template
		// for print, a later populate leaves the resolved values in place. The template name and
		// comment are also left unchanged in that case.
		if (!this.getActionName().equals(ACTION_PRINT) && !this.getActionName().equals(ACTION_MODIFY_BEFORE_PRINTING)) {
			// preparing the templateName
			this.setTemplateName(request.getParameter(TEMPLATE_NAME));
			this.setTemplateComment(request.getParameter(TEMPLATE_COMMENT));

			// creating new objects and setting their parameters
			Parcel parcel = new Parcel(); // saved into private member in the end of this block
			Sender sender = new Sender();
			Receiver receiver = new Receiver();
			CashDelivery cashDelivery = new CashDelivery();
			AdditionalService addService = new AdditionalService();

			// Each fresh part supplies its own set of keys, and each key is filled from the
			// request parameter with the same name. See the request overload of fillData.
			parcel.setPrinettiData(this.fillData(request, parcel));
			sender.setPrinettiData(this.fillData(request, sender));
			receiver.setPrinettiData(this.fillData(request, receiver));
			cashDelivery.setPrinettiData(this.fillData(request, cashDelivery));
			addService.setPrinettiData(this.fillData(request, addService));

			this.setPrinettiParcel(parcel);
			this.setPrinettiSender(sender);
			this.setPrinettiReceiver(receiver);
			this.setPrinettiCashDelivery(cashDelivery);
			this.setPrinettiAdditionalService(addService);
		}
		
		// Connection settings are rebuilt from system options on every populate, whatever the
		// action.
		SystemManager sysManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
		ConnSettings prinettiConnSettings = new ConnSettings(); 
		prinettiConnSettings.setPrinettiData(this.fillData(sysManager, prinettiConnSettings));
		this.setPrinettiConnSettings(prinettiConnSettings);
	}

	/**
	 * this function resets the form with
	 * parcel, sender, receiver, cash delivery and additional service objects
	 */
	@Override
	public void reset(HttpServletRequest request) {
		// This opening matches populate step for step, except that justLoaded is set to true.
		this.setPrinettiClientExecuted(Boolean.parseBoolean(request.getParameter("clientExecuted")));
		if (request.getParameter("clientResult") == null) {
			this.setClientResult("");
		} else {
			this.setClientResult(request.getParameter("clientResult"));
		}
		
		this.setJustLoaded(true);
		
		if (request.getParameter("actionName") != null && !request.getParameter("actionName").equals("")) {
			this.setActionName(request.getParameter("actionName").trim());
		} else {
			this.setActionName(ACTION_CREATE);
		}
		if (request.getParameter("selectedTab") != null && !request.getParameter("selectedTab").equals("")) {
			this.setSelectedTab(request.getParameter("selectedTab").trim());		
		} else {
			this.setSelectedTab("parcelDiv");
		}

		// creating new objects
		Parcel parcel = new Parcel(); // saved into private member in the end of this method
		Sender sender = new Sender();
		Receiver receiver = new Receiver();
		CashDelivery cashDelivery = new CashDelivery();
		AdditionalService addService = new AdditionalService();
		
		// if not creation - preparing objects for displaying in form
		if (!this.getActionName().equals(ACTION_CREATE)) {
			// filling the form with Prinetti template data
			try{
				// Long.parseLong throws NumberFormatException for a null or non-numeric value such
				// as "12a". The exception is logged and thrown again with a fixed message, so
				// every action other than create needs a templateId.
				this.setTemplateId(Long.parseLong(request.getParameter(TEMPLATE_ID)));
			} catch (NumberFormatException ex) {
				String msg = "Template id is not long.";
				logger.error(msg);
				throw new NumberFormatException(msg); 
			}
			OrderManager orderManager = ManagerFactoryLocator.getManagerFactory().getOrderManager();
			// The template is loaded for every action other than create, even when its values are
			// not used, because it supplies the name and comment.
			PrinettiTemplate template = orderManager.loadPrinettiTemplateById(this.getTemplateId());
			
			this.setTemplateName(template.getName());
			// The comment is read as the template value stored under the key "comment".
			this.setTemplateComment(template.getValues(TEMPLATE_COMMENT));
			
			if (this.getActionName().equals(ACTION_MODIFY)) {
				// modify copies template values unresolved, so a placeholder such as $city$
				// reaches the form as literal text.
				parcel.setPrinettiData(this.fillData(template, parcel));
				sender.setPrinettiData(this.fillData(template, sender));
				receiver.setPrinettiData(this.fillData(template, receiver));
				cashDelivery.setPrinettiData(this.fillData(template, cashDelivery));
				addService.setPrinettiData(this.fillData(template, addService));				
			} 
			// getPdf needs an order number, but it takes the part values from the request, the
			// same way populate does. The template only supplies the name and comment here.
			if (this.getActionName().equals(ACTION_GET_PDF)) {
				
				try{
					// The order number is parsed with the same rule as the template id: a missing
					// or non-numeric orderId ends reset with a NumberFormatException.
					this.setOrderNumber(Long.parseLong(request.getParameter(ORDER_ID)));
				} catch (NumberFormatException ex) {
					String msg = "Order id is not long.";
					logger.error(msg);
					throw new NumberFormatException(msg); 
				}
				
				parcel.setPrinettiData(this.fillData(request, parcel));
				sender.setPrinettiData(this.fillData(request, sender));
				receiver.setPrinettiData(this.fillData(request, receiver));
				cashDelivery.setPrinettiData(this.fillData(request, cashDelivery));
				addService.setPrinettiData(this.fillData(request, addService));
			}
			// All three printing actions resolve template placeholders against live data.
			// modifyBeforePrinting also runs the connection-settings branch below.
			if (this.getActionName().equals(ACTION_PRINT) || this.getActionName().equals(ACTION_MODIFY_PRINT) || this.getActionName().equals(ACTION_MODIFY_BEFORE_PRINTING)) {
				try{
					this.setOrderNumber(Long.parseLong(request.getParameter(ORDER_ID)));
				} catch (NumberFormatException ex) {
					String msg = "Order id is not long.";
					logger.error(msg);
					throw new NumberFormatException(msg); 
				}
				OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
				// The order is loaded by the parsed order number, and its customer id is then used
				// to look up the customer.
				Order order = oSession.loadOrderByOrderNumber(this.getOrderNumber());
				CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
				
				Customer customer = customerManager.getCustomerByNumber(order.getCustomerId());
				
				CustomerValueSource cVSource = null;
				// When no customer is found, cVSource stays null and the resolving fillData skips
				// the customer lookup. Values then come only from the order and the shop.
				if (customer != null) {
					cVSource = new CustomerValueSource(new CurrencyFormat());
					cVSource.setCustomer(customer);
				} 
				
				
				SystemManager sysManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
				// Only the first entry of the shop data list is used.
				ShopData shopData = sysManager.loadShopData().get(0);
				ShopDataValueSource sVSource = new ShopDataValueSource(shopData);
				OrderValueSource oVSource = new OrderValueSource(order);
				
				// Each part is resolved separately, with the same three value sources for every
				// key.
				parcel.setPrinettiData(this.fillData(template, parcel, cVSource, oVSource, sVSource));
				sender.setPrinettiData(this.fillData(template, sender, cVSource, oVSource, sVSource));
				receiver.setPrinettiData(this.fillData(template, receiver, cVSource, oVSource, sVSource));
				cashDelivery.setPrinettiData(this.fillData(template, cashDelivery, cVSource, oVSource, sVSource));
				addService.setPrinettiData(this.fillData(template, addService, cVSource, oVSource, sVSource));
			}
			// reset loads connection settings only for this action, while populate loads them on
			// every call.
			if (this.getActionName().equals(ACTION_MODIFY_BEFORE_PRINTING)){
				SystemManager sysManager = ManagerFactoryLocator.getManagerFactory().getSystemManager();
				ConnSettings prinettiConnSettings = new ConnSettings(); 
				prinettiConnSettings.setPrinettiData(this.fillData(sysManager, prinettiConnSettings));
				this.setPrinettiConnSettings(prinettiConnSettings);
			}
			
		} 
		
		// The five parts are stored on every path through reset, which replaces any earlier
		// objects.
		this.setPrinettiParcel(parcel);
		this.setPrinettiSender(sender);
		this.setPrinettiReceiver(receiver);
		this.setPrinettiCashDelivery(cashDelivery);
		this.setPrinettiAdditionalService(addService);
	}

	@Override
	/** 
	 * validates the fields of the objects from which
	 * shipment XML will be produced.
	 */
	public FormErrors validate() {
		// Rejections add up in this object under field keys such as "sender_city", and one key can
		// be rejected more than once.
		FormErrors errors = new FormErrors();
		OrderManager orderManager = ManagerFactoryLocator.getManagerFactory().getOrderManager();
		
		// checking for existence of template with such name
		if (this.getActionName().equals(ACTION_CREATE)) {
			if (getTemplateName() == null || getTemplateName().trim().equals("")) {
				requiredParametersMissing = true;
				errors.rejectValue(TEMPLATE_NAME, new Message("label.required"));
			} else {
				for (PrinettiTemplate prinettiTemplate : orderManager.loadAllPrinettiTemplates()) {
					if (prinettiTemplate.getName().equals(getTemplateName())) {
						errors.rejectValue(TEMPLATE_NAME, new Message("label.prinetti_exists_error"));
					}
				}
			}			
		}
		
		// Validating sender fields

		if (getPrinettiSender().getCity() == null || getPrinettiSender().getCity().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("sender_city", new Message("label.required"));
			setErrorTabs("sender");
		}
		if (getPrinettiSender().getName() == null || getPrinettiSender().getName().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("sender_name", new Message("label.required"));
			setErrorTabs("sender");
		}
		if (getPrinettiSender().getCountryCode() == null || getPrinettiSender().getCountryCode().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("sender_country_code", new Message("label.required"));
			setErrorTabs("sender");
		}
		if (getPrinettiSender().getStreetAddress() == null || getPrinettiSender().getStreetAddress().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("sender_street_address", new Message("label.required"));
			setErrorTabs("sender");
		}
		// postal code is optional, but must be valid when given
		if (getPrinettiSender().getPostalCode() != null && !getPrinettiSender().getPostalCode().trim().equals("")) {
			if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiSender().getPostalCode())) {
				requiredParametersMissing = true;
				errors.rejectValue("sender_post_number", new Message("label.editor_value_is_invalid_message"));
				setErrorTabs("sender");
			} else if (!isInteger(getPrinettiSender().getPostalCode())) {
				requiredParametersMissing = true;
				errors.rejectValue("sender_post_number", new Message("label.editor_value_is_invalid_message"));
				setErrorTabs("sender");
			}
		}
		
		
		//Validating receiver - the same as sender
		if (getPrinettiReceiver().getCity() == null || getPrinettiReceiver().getCity().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("receiver_city", new Message("label.required"));
			setErrorTabs("receiver");
		}
		if (getPrinettiReceiver().getName() == null || getPrinettiReceiver().getName().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("receiver_name", new Message("label.required"));
			setErrorTabs("receiver");
		}
		if (getPrinettiReceiver().getCountryCode() == null || getPrinettiReceiver().getCountryCode().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("receiver_country_code", new Message("label.required"));
			setErrorTabs("receiver");
		}
		if (getPrinettiReceiver().getStreetAddress() == null || getPrinettiReceiver().getStreetAddress().trim().equals("")) {
			requiredParametersMissing = true;
			errors.rejectValue("receiver_street_address", new Message("label.required"));
			setErrorTabs("receiver");
		}
		if (getPrinettiReceiver().getPostalCode() != null && !getPrinettiReceiver().getPostalCode().trim().equals("")) {
			if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiReceiver().getPostalCode())) {
				requiredParametersMissing = true;
				errors.rejectValue("receiver_post_number", new Message("label.editor_value_is_invalid_message"));
				setErrorTabs("receiver");
			} else if (!isInteger(getPrinettiReceiver().getPostalCode())) {
				requiredParametersMissing = true;
				errors.rejectValue("receiver_post_number", new Message("label.editor_value_is_invalid_message"));
				setErrorTabs("receiver");
			}
		}
		
		
		// Validating cash delivery

		if (getPrinettiCashDelivery().getAddServiceCode().equals("3101") || 
				getPrinettiParcel().getMainService().equals("5007")) {
			if (getPrinettiCashDelivery().getCashDeliveryAccount() == null ||
					getPrinettiCashDelivery().getCashDeliveryAccount().trim().equals("")) {
				requiredParametersMissing = true;
				errors.rejectValue("cash_delivery_account", new Message("label.required"));
				setErrorTabs("cash");
			}
			// The amount must be a non-negative number, or a placeholder outside modifyPrint.
			// "12.50" and "0" pass, while "-1" and "abc" fail.
			if (getPrinettiCashDelivery().getCashDeliveryAmount() == null || getPrinettiCashDelivery().getCashDeliveryAmount().trim().equals("")) {
				requiredParametersMissing = true;
				errors.rejectValue("cash_delivery_amount", new Message("label.required"));
				setErrorTabs("cash");
			} else {
				if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiCashDelivery().getCashDeliveryAmount())) {
					requiredParametersMissing = true;
					errors.rejectValue("cash_delivery_amount", new Message("label.editor_value_is_invalid_message"));
					setErrorTabs("cash");
				} else if (!isDouble(getPrinettiCashDelivery().getCashDeliveryAmount())) {
					requiredParametersMissing = true;
					errors.rejectValue("cash_delivery_amount", new Message("label.editor_value_is_invalid_message"));
					setErrorTabs("cash");
				}
				
			}
			// The reference only has to be present, and it must not be a placeholder in
			// modifyPrint. Its format is not checked.
			if (getPrinettiCashDelivery().getCashDeliveryReference() == null || getPrinettiCashDelivery().getCashDeliveryReference().trim().equals("")) {
				requiredParametersMissing = true;
				errors.rejectValue("cash_delivery_reference", new Message("label.required"));
				setErrorTabs("cash");
			} else {
				if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiCashDelivery().getCashDeliveryReference())) {
					requiredParametersMissing = true;
					errors.rejectValue("cash_delivery_reference", new Message("label.editor_value_is_invalid_message"));
					setErrorTabs("cash");
				} 
			}
		} 
		
		
		// Validating parcel attributes
		String mainService = getPrinettiParcel().getMainService();
		// With no main service, only parcel_service is rejected and none of the other parcel
		// checks below run.
		if (!(mainService == null || mainService.equals(""))) {			
			// Services "2013" and "2015" require a return instruction, a contents code, an
			// invoice, a total sum and a capacity. Unlike the address checks, these compare only
			// with "", so a value made of spaces counts as given.
			if (mainService.equals("2013") || mainService.equals("2015")) {
				if (getPrinettiParcel().getReturnInstruction() == null ||
					getPrinettiParcel().getReturnInstruction().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_return_instruction_code", new Message("label.required"));
					setErrorTabs("parcel");
				}
				if (getPrinettiParcel().getContentsCode() == null ||
					getPrinettiParcel().getContentsCode().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_contents_code", new Message("label.required"));
					setErrorTabs("parcel");
				}
				
				// The invoice must be a positive integer, or a placeholder outside modifyPrint.
				// "0" is rejected, while "1024" passes.
				if (getPrinettiParcel().getInvoice() == null || getPrinettiParcel().getInvoice().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_invoice", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getInvoice())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_invoice", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isInteger(getPrinettiParcel().getInvoice())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_invoice", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
			
				}
				
				// The total sum and the capacity must each be non-negative numbers, following the
				// isDouble rules.
				if (getPrinettiParcel().getTotalSum() == null || getPrinettiParcel().getTotalSum().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_trade_value", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getTotalSum())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_trade_value", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isDouble(getPrinettiParcel().getTotalSum())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_trade_value", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
				}
				
				if (getPrinettiParcel().getCapacity() == null || getPrinettiParcel().getCapacity().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_capacity", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isDouble(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
				}					
				
			}
			// Service "2017" requires the same fields as 2013/2015, except the return instruction.
			if (mainService.equals("2017")) {
				if (getPrinettiParcel().getContentsCode() == null ||
					getPrinettiParcel().getContentsCode().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_contents_code", new Message("label.required"));
					setErrorTabs("parcel");
				}
				if (getPrinettiParcel().getInvoice() == null || getPrinettiParcel().getInvoice().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_invoice", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getInvoice())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_invoice", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isInteger(getPrinettiParcel().getInvoice())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_invoice", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
			
				}
				
				if (getPrinettiParcel().getTotalSum() == null || getPrinettiParcel().getTotalSum().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_trade_value", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getTotalSum())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_trade_value", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isDouble(getPrinettiParcel().getTotalSum())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_trade_value", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
				}
				
				if (getPrinettiParcel().getCapacity() == null || getPrinettiParcel().getCapacity().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_capacity", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isDouble(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
				} 
				
			}
			// Services "2317" and "2318" add only the capacity check to the checks that every
			// service gets below.
			if (mainService.equals("2317") || mainService.equals("2318")) {

				if (getPrinettiParcel().getCapacity() == null || getPrinettiParcel().getCapacity().equals("")) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_capacity", new Message("label.required"));
					setErrorTabs("parcel");
				} else {
					if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					} else if (!isDouble(getPrinettiParcel().getCapacity())) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_capacity", new Message("label.editor_value_is_invalid_message"));
						setErrorTabs("parcel");
					}
				} 
				
			}	
			
			// contents text is not required for service 5007
			if (!getPrinettiParcel().getMainService().equals("5007")) {
				if (getPrinettiParcel().getContentsText() == null ||
						getPrinettiParcel().getContentsText().equals("")) {
						requiredParametersMissing = true;
						errors.rejectValue("parcel_contents_text", new Message("label.required"));
						setErrorTabs("parcel");
				}
			}
			// Weight is required for every main service and must pass isDouble, so "0" and "1.5"
			// pass and "-2" fails.
			if (getPrinettiParcel().getWeight() == null || getPrinettiParcel().getWeight().equals("")) {
				requiredParametersMissing = true;
				errors.rejectValue("parcel_weight", new Message("label.required"));
				setErrorTabs("parcel");
			} else {
				if (getActionName().equals(ACTION_MODIFY_PRINT) && isWAEVariable(getPrinettiParcel().getWeight())) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_weight", new Message("label.editor_value_is_invalid_message"));
					setErrorTabs("parcel");
				} else if (!isDouble(getPrinettiParcel().getWeight())) {
					requiredParametersMissing = true;
					errors.rejectValue("parcel_weight", new Message("label.editor_value_is_invalid_message"));
					setErrorTabs("parcel");
				}
			}
		} else {
			requiredParametersMissing = true;
			errors.rejectValue("parcel_service", new Message("label.required"));
			setErrorTabs("parcel");
		}
		
		// This is a general label for all required or invalid field errors
		if (requiredParametersMissing) {
			errors.rejectValue(ERROR_REQUIRED, new Message("label.required"));
		}

		return errors;
	}

	public String getActionName() {
		return actionName;
	}
	
	public Long getTemplateId() {
		return templateId;
	}
	
	public String getTemplateComment() {
		return templateComment;
	}

	private void setTemplateComment(String templateComment) {
		this.templateComment = templateComment;
	}

	public String getTemplateName() {
		return templateName;
	}

	private void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * Tab names used here are "sender", "receiver", "cash" and "parcel". Because this is a set, a
	 * tab is recorded once no matter how many of its fields fail, and nothing shown removes
	 * entries.
	 */
	private void setErrorTabs(String emptyTabName) {
		this.errorTabs.add(emptyTabName);
	}
	
	
	/**
	 * Reports whether any required or invalid field was found during validation.
	 */
	public boolean isRequiredParametersMissing() {
		return requiredParametersMissing;
	}

	/**
	 * The live set is returned, so the caller sees the same object that setErrorTabs adds to.
	 */
	public Set<String> getErrorTabs() {
		return errorTabs;
	}

	public AdditionalService getPrinettiAdditionalService() {
		return prinettiAdditionalService;
	}

	public void setPrinettiAdditionalService(
			AdditionalService prinettiAdditionalService) {
		this.prinettiAdditionalService = prinettiAdditionalService;
	}

	public CashDelivery getPrinettiCashDelivery() {
		return prinettiCashDelivery;
	}

	public void setPrinettiCashDelivery(CashDelivery prinettiCashDelivery) {
		this.prinettiCashDelivery = prinettiCashDelivery;
	}

	public Long getOrderNumber() {
		return orderNumber;
	}
	
	private void setOrderNumber(Long orderId) {
		this.orderNumber = orderId;
	}
	
	/**
	 * returns result of execution of prinetti client
	 */
	public String getClientResult() {
		return clientResult;
	}

	/**
	 * sets result of execution of prinetti client
	 */
	public void setClientResult(String clientResult) {
		this.clientResult = clientResult;
	}

	public boolean isClientError() {
		return isClientError;
	}
	
	public void setClientError(boolean isClientError) {
		this.isClientError = isClientError;
	}

	/**
	 * returns the selected tab (used to display the last used tab).
	 */
	public String getSelectedTab() {
		return selectedTab;
	}

	private void setSelectedTab(String selectedTab) {
		this.selectedTab = selectedTab;
	}
	
	private void setJustLoaded(boolean justLoaded) {
		this.justLoaded = justLoaded;
	}
	
	public boolean isJustLoaded() {
		return justLoaded;
	}
	
	/** the method fills the object with data received
	 * from HTTP request directly as it is (without any
	 * checking - values from fields are just taken from the form 
	 * as they appear, only single quotes are removed).
	 *  
	 * @param request - request received from browser
	 *  			
	 * @param part - the part of the 
	 * Prinetti XML scheme
	 * @return completed map
	 */
	private Map<String, PropertyInput> fillData(HttpServletRequest request, TemplateData part) {
		// The PropertyInput objects obtained from the part's map have their values set and are put
		// into a new LinkedHashMap, which keeps the order in which the part's keys were iterated.
		Map<String, PropertyInput> data = new LinkedHashMap<String, PropertyInput>();
		PropertyInput input;
		for (String key : part.getPrinettiData().keySet()) {
			
			input = part.getPrinettiData().get(key);
			// A missing parameter becomes "". Single quotes are removed, so "O'Brien" is stored as
			// "OBrien".
			if (request.getParameter(key) != null) {
				// removing all the quoting marks
				input.setValue(request.getParameter(key).replace("'", ""));
			} else {
				input.setValue("");
			}
			data.put(key, input); 
		} 
		return data;
	}

	/**
	 * the method fills the object with data received
	 * from the template directly as it is (without 
	 * any checking).
	 * 
	 * @param template - the template, which will
	 * provide the data
	 * @param part - the Prinetti XML part, for 
	 * which the data is required
	 * @return completed map
	 */
	private Map<String, PropertyInput> fillData(PrinettiTemplate template, TemplateData part) {
		// Template values are copied without resolving placeholders and without removing quotes,
		// unlike the other two value-copying overloads.
		Map<String, PropertyInput> data = new LinkedHashMap<String, PropertyInput>();
		PropertyInput input;
		for (String key : part.getPrinettiData().keySet()) {
			input = part.getPrinettiData().get(key);
			// The template value is looked up under the same key that the part defines.
			input.setValue(template.getValues(key));
			data.put(key, input); 
		} 
		return data;
	}

	/**
	 * The method fills part of Prinetti XML using the template and data 
	 * available. Template values of the form $name$ are replaced with the
	 * value found from the customer, order or shop data (the last one found wins),
	 * or with an empty string if none is found.
	 * NB! - this value is not checked (except isWAEVariable()).
	 * @param template - the Prinetti template which fields will be taken.
	 * @param part - the chunk of XML, which will be filled.
	 * @param cvs - CustomerValueSource, may be null
	 * @param ovs - OrderValueSource
	 * @param svs - ShopDataValueSource
	 * @return completed map
	 */
	private Map<String, PropertyInput> fillData(PrinettiTemplate template, TemplateData part,
			CustomerValueSource cvs, OrderValueSource ovs, ShopDataValueSource svs) {
		// Each key gets the template value resolved against the customer, the order and the shop
		// data.
		Map<String, PropertyInput> data = new LinkedHashMap<String, PropertyInput>();
		PropertyInput input;
		for (String key : part.getPrinettiData().keySet()) {
			
			input = part.getPrinettiData().get(key);
			
			String result;
			// The raw template value is kept as the result unless it turns out to be a
			// placeholder.
			String variable = TextUtils.getNullAsEmpty(template.getValues(key));
			
			result = variable;
			try {
				String value = "";
				
				// For a placeholder, the result starts as "" and the surrounding $ signs are
				// stripped, so " $city$ " becomes "city". A lone "$" passes isWAEVariable but
				// fails the length check, so it stays as literal text.
				if (isWAEVariable(variable) && variable.trim().length() > 1) {
					result = value;
					variable = variable.trim().substring(1, variable.trim().length()-1);
					
					// The lookups run customer, then order, then shop, and each non-null value
					// overwrites the previous one, so the last one found wins. For example, if the
					// customer gives "Turku", the order gives null and the shop gives "Oulu", the
					// result is "Oulu". If all three return null, the result stays "".
					if (cvs != null) {
						value = cvs.getValue(variable);
						if (value != null) {
							result = value;
						}
					}
					value = ovs.getValue(variable);		
					if (value != null) {
						result = value;
					}
					value = svs.getValue(variable);
					if (value != null) {
						result = value;
					} 
				}
			} catch (Exception ex) {
				String msg = "Error during the Prinetti information filling. Field name that caused error is " + key;
				logger.error(msg, ex);
				throw new RuntimeException(msg);
			}
			
			// Single quotes are removed from both resolved values and raw values.
			input.setValue(result.replace("'", ""));
			data.put(key, input); 
		} 
		return data;
	}
	
	/**
	 * fills the object with the values of the system options named by its keys
	 */
	private Map<String, PropertyInput> fillData(SystemManager manager, TemplateData part) {
		// Each key is treated as the name of a system option, and that option's value becomes the
		// key's value.
		Map<String, PropertyInput> data = new LinkedHashMap<String, PropertyInput>();
		PropertyInput input;
		for (String key : part.getPrinettiData().keySet()) {
			input = part.getPrinettiData().get(key);
			input.setValue(manager.getOption(key).getValue());
			data.put(key, input); 
		} 
		return data;
	}

	/**
	 * checks if a string is a variable or parsable to a non-negative double
	 * if it is - TRUE
	 * if no - FALSE
	 * @param str
	 */
	private Boolean isDouble(String str) {
		
		// Placeholders are accepted without parsing. Other values must parse as a double of zero
		// or more: "-0" passes, while "NaN" fails because both comparisons are false.
		if (!isWAEVariable(str)) {
			try {
				if (Double.parseDouble(str) > 0 || Double.parseDouble(str) == 0 ) {
					return true;
				} else {
					return false;
				}
				
			} catch (NumberFormatException ex) {
				return false;
			} 
		}
		return true;
	}
	
	/**
	 * checks if a string is a variable or parsable to a positive integer
	 * if it is - TRUE
	 * if not - FALSE
	 * @param str
	 */
	private Boolean isInteger(String str) {
		
		if (!isWAEVariable(str)) {
			try {
				// A value must be greater than zero. Text outside the int range, such as
				// "3000000000", throws and gives false.
				if (Integer.parseInt(str) > 0) {
					return true;
				} else {
					return false;
				}
				
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * checks if a string starts and ends with "$"
	 * if yes -  TRUE
	 * if no - FALSE
	 * @param var
	 */
	private Boolean isWAEVariable(String var) {
		// Surrounding spaces are ignored, and a single "$" both starts and ends with "$", so it
		// counts as a variable here.
		if (var.trim().startsWith("$") && var.trim().endsWith("$")) {
			return true;
		}
		return false;
	}
	
	/**
	 * returns connection settings for PrinettiClient
	 */
	public ConnSettings getPrinettiConnSettings() {
		return prinettiConnSettings;
	}

	private void setPrinettiConnSettings(ConnSettings prinettiConnSettings) {
		this.prinettiConnSettings = prinettiConnSettings;
	}

	/**
	 * returns false if prinetti client has not executed yet and true if it is.
	 */
	public boolean isPrinettiClientExecuted() {
		return prinettiClientExecuted;
	}

	/**
	 * sets the flag, which tells if prinetti client executed, thus it helps
	 * to understand which event occurred: first page loading or 
	 * returning from client
	 * @param prinettiClientExecuted
	 */
	public void setPrinettiClientExecuted(boolean prinettiClientExecuted) {
		this.prinettiClientExecuted = prinettiClientExecuted;
	}

	
}
