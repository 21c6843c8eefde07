/*
 * Looks up, lists, filters, saves and renders payment modules by delegating to the PaymentManager
 * held by each provider. getInstance builds a fresh provider every time, and the constructor
 * fetches that manager once. The listing methods turn the manager's collections into arrays. The
 * select builders then format those arrays as an HTML option list, which can carry cost and VAT
 * text.
 */
package jalnotia.sse.payment;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

import jalnotia.sse.DBModel;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Provider for payment methods.
 */
public class PaymentProvider {

	private PaymentManager pManager;

	static final String PAYMENT_CLASS_ROOT = "jalnotia.sse.payment.";
	
	/**
	 * Filter codes accepted by getPaymentMethods(int).
	 */
	public static final int ALL = 0;

	public static final int ACTIVE = 1;

	public static final int INACTIVE = 2;

	public static final int CUSTOM = 3;
	
	public static final int REGULAR = 4;

	public static final String CUSTOM_PAYMENT_CLASS_NAME = "CustomPayment";

	/**
	 * Fetches the manager once; every later call on this provider goes through that same manager.
	 */
	private PaymentProvider() {
		setPManager(ManagerFactoryLocator.getManagerFactory().getPaymentManager());
	}

	public PaymentManager getPManager() {
		return pManager;
	}

	private void setPManager(PaymentManager manager) {
		pManager = manager;
	}

	/**
	 * Creates a new provider on every call.
	 *
	 * @return new instance
	 */
	public static PaymentProvider getInstance() {
		return new PaymentProvider();
	}

	/**
	 * The model argument is not used, so the result is the same as getInstance().
	 */
	public static PaymentProvider getInstance(DBModel model) {
		return getInstance();
	}

	public boolean addPayment(String paymentId) {
		return getPManager().createPayment(paymentId);
	}

	/**
	 * The superclass of all payment modules is @{link Payment}
	 *
	 * @param id
	 * @return instance of the called payment module
	 * @throws Exception
	 */
	public Payment getPaymentMethod(String id) throws Exception {
		// Delegates with an empty return URL.
		return getPaymentMethod(id, "");
	}
	
	public Payment getPaymentMethod(String id, String returnURL) throws Exception {
		// A null from the manager becomes PaymentMethodNotAvailableException; a found module has
		// the return URL set on the object the manager returned.
		Payment loaded = getPManager().getPayment(id);
		if (loaded != null) {
			loaded.setReturnURL(returnURL);
			return loaded;
		}
		else
			throw new PaymentMethodNotAvailableException(id);

	}

	public Select getInternalPaymentMethodSelect(String selected) {
		return getPaymentMethodSelect(selected, getInternalPaymentMethods());
	}

	public Select getExternalPaymentMethodSelect(String selected) {
		return getPaymentMethodSelect(selected, getExternalPaymentMethods());
	}

	private Select getPaymentMethodSelect(String selected, Payment[] methods) {
		CurrencyFormat cf = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		NumberFormat nf = NumberFormat.getInstance();
		// VAT is shown with at most one fraction digit in the default locale, so 19.0 prints as
		// "19" and 16.56 as "16.6".
		nf.setMaximumFractionDigits(1);
		boolean showCost = getPManager().isCostIncludedInPaymentList();
		String costLabel = getPManager().getCostLabel();
		boolean showVat = getPManager().isVatIncludedInPaymentList();
		String vatLabel = getPManager().getVatLabel();
		Select pSelect = new Select("payment_method");
		for (int i = 0; i < methods.length; i++) {
			// Methods with the id "googlecheckout" never appear in either select list.
			if (!"googlecheckout".equals(methods[i].getPaymentId())) {
				// The name is HTML-escaped before any cost or VAT suffix is appended, giving text
				// such as "Invoice, Cost: <formatted cost>, VAT: 19%".
				StringBuffer optionStr = new StringBuffer(Utils.htmlentities(methods[i].getName()));
				if (showCost) {
					optionStr.append(", ").append(costLabel).append(": ").append(cf.format(1, methods[i].getCost()));
				}
				if (showVat) {
					optionStr.append(", ").append(vatLabel).append(": ").append(nf.format(methods[i].getVAT())).append('%');
				}
				// The option value is the payment id. An option is selected only when it equals
				// the given id, so a null id selects nothing.
				pSelect.addElement(new Option(methods[i].getPaymentId()).addElement(optionStr.toString()).setSelected((selected != null && selected.equals(methods[i].getPaymentId()))));
			}
		}
		return pSelect;

	}

	public Payment[] getPaymentMethods() {
		return getPaymentMethods(ALL);
	}

	public Payment[] getPaymentMethods(int which) {
		List<Payment> payments = null;
		Payment[] results = null;
		// A code outside ALL..REGULAR matches no case and returns null.
		switch (which) {
		case ALL:
			results = getPManager().getPayments().toArray(new Payment[0]);
			break;
		case ACTIVE:
			results = getPManager().getActivePayments().toArray(new Payment[0]);
			break;
		case INACTIVE:
			results = getPManager().getInActivePayments().toArray(new Payment[0]);
			break;
		case CUSTOM:
			List<Payment> custom = new LinkedList<Payment>();
			payments = getPManager().getPayments();
			for (Payment p : payments) {
				// CUSTOM keeps every method whose type is "CUSTOM", whether active or not.
				if (p.getType().equals("CUSTOM")) {
					custom.add(p);
				}
			}
			results = custom.toArray(new Payment[0]);
			break;
		case REGULAR:
			List<Payment> regulars = new LinkedList<Payment>();
			payments = getPManager().getPayments();
			for (Payment p : payments) {
				// REGULAR keeps only methods that are both non-custom and active.
				if (p.getType().equals("CUSTOM") == false && p.isActive()) {
					regulars.add(p);
				}
			}
			results = regulars.toArray(new Payment[0]);
			break;
		}
		return results;
	}

	public Payment[] getInternalPaymentMethods() {
		return getPManager().getInternalPayments().toArray(new Payment[0]);
	}

	public Payment[] getExternalPaymentMethods() {
		return getPManager().getExternalPayments().toArray(new Payment[0]);
	}

	public void savePaymentParameters(Payment payment) {
		getPManager().save(payment);
	}
}
