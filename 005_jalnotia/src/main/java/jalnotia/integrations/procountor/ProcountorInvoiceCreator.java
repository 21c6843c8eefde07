package jalnotia.integrations.procountor;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopData;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Creates a procountor invoice from a given workspace order.
 * procountor invoice = xml-file that contains order information
 * 
 * @see ProcountorInvoiceSender writes the created invoice files
 *  
 */
public class ProcountorInvoiceCreator {
	
	private static Logger logger = Logger.getLogger(ProcountorInvoiceCreator.class);
	
	/**
	 * Creates zero, one or two procountor invoices from the order,
	 * based on the customer's e-invoice address and the configuration
	 * @param order
	 * @param model
	 */
	public static void createInvoices(Order order, DBModel model) {
		// Options are read from the given model on every call.
		ProcountorConfiguration configuration = new ProcountorConfiguration(model);
		
		// The purchase invoice, only if the customer has an e-invoice address
		String customerEInvoiceAddress = getCustomerEInvoiceAddress(order);
		// The address comes back already escaped; null or "" means no purchase invoice.
		if(customerEInvoiceAddress!=null && !customerEInvoiceAddress.equals("")) {
			createPurchaseInvoice(customerEInvoiceAddress, order, configuration, model);
		}
		
		// Sale invoice, only if sending sale invoices is enabled
		// and the organization's e-invoice address is set
		if(configuration.isSendSaleInvoices()) {
			String sellerEInvoiceAddress = configuration.getEInvoiceAddress();
			if(sellerEInvoiceAddress!=null && !sellerEInvoiceAddress.equals("")) {
				createSaleInvoice(sellerEInvoiceAddress, order, configuration, model);
			}
		}
		
	}
	
	/**
	 * The & must be replaced first; otherwise the entities added by the later steps would be
	 * escaped again, so "<" would end up as "&amp;lt;".
	 */
	private static String escape(String str) {
		str = Utils.replace(str, "&", "&amp;");
		str = Utils.replace(str, "<", "&lt;");
		str = Utils.replace(str, ">", "&gt;");
		str = Utils.replace(str, "'", "&apos;");
		str = Utils.replace(str, "\"", "&quot;");
		
		return str;
	}
	
	/**
	 * Creates the purchase invoice, addressed to the customer's e-invoice address
	 * @param customerEInvoiceAddress
	 * @param order
	 * @param configuration
	 * @param model
	 */
	private static void createPurchaseInvoice(
			String customerEInvoiceAddress, 
			Order order, 
			ProcountorConfiguration configuration,
			DBModel model) {
		
		Template template = Template.load(
				ProcountorInvoiceCreator.class.getResourceAsStream("ostolasku_pohja.xml"), 
				WorkspaceDefaults.getCharsetWWW());
		
		// Purchase reinvoice address
		template.setVariable("purchasereinvoiceaddress", escape(customerEInvoiceAddress));
		
		// Purchaser
		writeOrderInfo(template, order);
		
		// Seller
		writeOrganizationInfo(template, model);
		
		// Invoice
		writeInvoiceInfo(template, order);
		
		// Products
		writeItems(template, order);
		
		// Runs after every variable is set; the file content is taken from toString afterwards.
		template.write();
		
		// Write the filled template to file
		String filename = "P_" + configuration.getProcountorId() + "_" + order.getId() + ".xml";
		writeInvoiceFile(filename, template.toString());
		
	}
	
	private static void createSaleInvoice(
			String sellerEInvoiceAddress,
			Order order,
			ProcountorConfiguration configuration,
			DBModel model) {
		
		Template template = Template.load(
				ProcountorInvoiceCreator.class.getResourceAsStream("myyntilasku_pohja.xml"), 
				WorkspaceDefaults.getCharsetWWW());
		
		// Sale reinvoice address -> the organization's own address (not the customer's)
		template.setVariable("purchasereinvoiceaddress", sellerEInvoiceAddress);
		
		// Invoice channel: paper invoice when paid by invoice and the customer has no e-invoice address
		final int CHANNEL_PAPERILASKU_ULKOPUOLISELLE = 9;
		final int CHANNEL_NORMAALI = 10;
		int invoiceChannel = CHANNEL_NORMAALI;
		String customerEInvoiceAddress = getCustomerEInvoiceAddress(order);
		// getPaymentMethod must not be null here, because equals is called on it.
		if(order.getPaymentMethod().equals("invoice") &&
		   (customerEInvoiceAddress==null || customerEInvoiceAddress.length()==0)
		  ) 
		{
			invoiceChannel = CHANNEL_PAPERILASKU_ULKOPUOLISELLE;
		}

		// Written as plain decimal text, "9" or "10".
		template.setVariable("invoicechannel", "" + invoiceChannel);

		
		// Add sale-invoice specific information (purchaser, seller, invoice info etc.):
		
		// Purchaser
		writeOrderInfo(template, order);
		
		// Seller
		writeOrganizationInfo(template, model);
		
		// Invoice
		writeInvoiceInfo(template, order);
		
		// Products
		writeItems(template, order);
		
		template.write();
		
		// Write the filled template to file
		String filename = "S_" + configuration.getProcountorId() + "_" + order.getId() + ".xml";
		writeInvoiceFile(filename, template.toString());
		
	}
	
	/**
	 * Write the purchaser information into the template (address, name etc.)
	 * @param template
	 * @param order
	 */
	private static void writeOrderInfo(Template template, Order order) {
		String name = order.getFullName();
		// Null order fields become "" so that escape always gets a string.
		String street = (order.getStreet()!=null ? order.getStreet() : "");
		String city = (order.getCity()!=null ? order.getCity() : "");
		String postal = (order.getPostalCode()!=null ? order.getPostalCode() : "");
		String company = (order.getCompany()!=null ? order.getCompany() : "");
		
		// company is never null after the line above, so only its length counts. A company name
		// wins over the person's name, which still goes to info.
		boolean companyGiven = (company!=null && company.length()>0); 
		
		template.setVariable("purchasername", companyGiven? escape(company) : escape(name));
		template.setVariable("purchaseraddress", escape(street));
		template.setVariable("purchasercity", escape(city));
		template.setVariable("purchaserpostalcode", escape(postal));
		template.setVariable("info", escape(name));
	}
	
	private static void writeOrganizationInfo(Template template, DBModel model) {
		ShopData sd = new ShopData(model);
		template.setVariable("sellername", escape(sd.getName()));
		template.setVariable("selleraddress", escape(sd.getAddress()));
		template.setVariable("sellerpostoffice", escape(sd.getPostOffice()));
		template.setVariable("sellerpostalcode", escape(sd.getPostalCode()));
		template.setVariable("sellerly", escape(sd.getLYCode()));
		template.setVariable("selleraccount", escape(sd.getAccountNumber1()));
		template.setVariable("sellercontactperson", "");
		template.setVariable("sellerphone", escape(sd.getPhoneNumber1()));

	}
	
	
	/**
	 * Write the invoice-information to the template
	 * @param template
	 * @param order
	 */
	private static void writeInvoiceInfo(Template template, Order order) {
		// Eight digits, year then month then day, with no separators.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		
		template.setVariable("paymentinfo", order.getPaymentMethod());
		template.setVariable("deliveryinfo", order.getDeliveryMethod());
		template.setVariable("deliverytype", "");
		template.setVariable("deliverydate", "");
		template.setVariable("paymenttype", "93");
		template.setVariable("paymentterms", "");
		template.setVariable("referencenumber", order.getReferenceNumber());
		template.setVariable("createddate", "" + dateformat.format(order.getCreationTime()));
		template.setVariable("duedate", "");
		template.setVariable("delayinterest", "");
		// The order id must be set, or toString throws.
		template.setVariable("ordernumber", order.getId().toString());
		
		// Currency code from the order's currency format
		String currency = "";
		// If the currency cannot be read, the error is logged and currencycode stays "" so the
		// invoice is still built.
		try{
			CurrencyFormat currencyFormat = order.getCurrencyFormat();
			if(currencyFormat!=null) {
				currency = currencyFormat.getClientLabel();
			}
		} catch(Exception ex) {
			logger.error("Getting currencyformat from order", ex);
		}
		template.setVariable("currencycode", currency);	
	}
	
	private static void writeItems(Template template, Order order) {
		
		// All the products in one invoice
		Template items = template.getBlock("items");
		
		Basket basket;
		// One items row per basket. Every column is set again for each row before write adds it.
		Iterator basketIt = order.getBaskets().iterator();
		while(basketIt.hasNext()) {
			basket = (Basket) basketIt.next();

			items.setVariable("productnumber", escape(basket.getItemCode()));
			
			// Item name, including the options if there are any
			writeItemDescription(items, basket);
			
			items.setVariable("amount", "" + basket.getQuantity());
			
			// Unit price without VAT, and the VAT
			items.setVariable("unitprice", "" + basket.getPriceWithoutVat());
			items.setVariable("vat", ""+ basket.getVat());
			
			items.setVariable("containsvat", "AAB");
			items.write();
		}
		
		
		// Delivery cost item
		items.setVariable("productnumber", "");
		items.setVariable("productname", "Kuljetuskulut");
		items.setVariable("amount", "1");				
		items.setVariable("unitprice", "" + order.getDeliveryCostWithoutVat());
		items.setVariable("vat", ""+ order.getDeliveryVat());
		items.setVariable("containsvat", "AAB");
		items.write();
		
		// Payment method cost
		items.setVariable("productnumber", "");
		items.setVariable("productname", "Maksukulut");
		items.setVariable("amount", "1");
		items.setVariable("unitprice", "" + order.getPaymentCostWithoutVat());
		items.setVariable("vat", ""+ order.getPaymentVat());
		items.setVariable("containsvat", "AAB");
		items.write();
	}
	
	/**
	 * Writes item description (used as procountor item name) to the template file
	 * @param items
	 * @param basket
	 */
	private static void writeItemDescription(Template items, Basket basket) {
		List<String> options = basket.getOptions();
		
		// If basket contains options, add them to the procountor item name
		if(options!=null && options.size()>0) {
			// Options follow the name in parentheses, separated by commas, for example "Shirt
			// (red,L)".
			String[] opts = options.toArray(new String[options.size()]);
			String name = basket.getProductName() + " (" + Utils.join(opts, ',', '\\') + ")";
			// The whole joined name is escaped once, options included.
			items.setVariable("productname", escape(name));
		}
		else {
			items.setVariable("productname", escape(basket.getProductName()));
		}
	}
	
	/**
	 * Write the invoice to file before sending
	 * @param filename
	 * @param content
	 */
	private static void writeInvoiceFile(String filename, String content) {
		// Failures are logged and not rethrown, so a failed purchase file does not stop the sale
		// invoice.
		try {
			ProcountorInvoiceSender sender = ProcountorInvoiceSender.getInstance();
			sender.createInvoiceFile(filename, content);
		} catch(Exception ex) {
			logger.error("Problem writing the invoice file", ex);
		}
	}
	
	/**
	 * Returns the escaped einvoiceaddress of the given order's customer.
	 * Returns null if the order has no customer, the customer no longer
	 * exists in the system or the customer has no einvoiceaddress.
	 * @param order
	 * @return the escaped einvoiceaddress or null
	 */
	private static String getCustomerEInvoiceAddress(Order order) {
		Customer customer = null;
		// Without a customer id no lookup is made and the result is null.
		if(order.getCustomerId()!=null) {
			CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
			customer = customerManager.getCustomerByNumber(order.getCustomerId());
		}
		
		if(customer==null) return null;
		
		// An empty address comes back as "", not null, so callers check for both.
		if(customer.getEInvoiceAddress()!=null) {
			String address = customer.getEInvoiceAddress();
			return escape(address);
		}
		else {
			return null;
		}
	}
	
}
