/*
 * Gives the storefront its default delivery methods and the HTML select lists for picking one.
 * Lookups, saves and deletes go through the DeliveryManager obtained from ManagerFactoryLocator on
 * each call. The select methods fetch the internal or external list and hand it to the static
 * getDeliveryMethodSelect. That method reads display options from the organization's DBModel and
 * asks each method for its cost and VAT.
 */
package jalnotia.sse.delivery;

import java.text.NumberFormat;
import java.util.List;

import org.apache.ecs.html.Select;

import jalnotia.sse.DBModel;
import jalnotia.sse.Options;
import jalnotia.sse.payment.Payment;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.OrganizationAware;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DefaultDeliveryContainer implements DeliveryContainer, OrganizationAware {
	/**
	 * Same values as the constants in DeliveryContainer.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_INPUTFORM = 1;
	public static final int STATUS_CONFIRM = 2;
	public static final int STATUS_ELOGI = 3;
	public static final int STATUS_CREATEORDER = 4;
	public static final int STATUS_CLIENTSESSION = 5;
	public static final int STATUS_CREATEPAYMENT = 6;
	
	/**
	 * Fetched once for the constructor's organization; its database name is what the select
	 * methods pass on as the organization.
	 */
	protected DBModel model;
	
	public DefaultDeliveryContainer(String organization) {
		this.model = DBModel.getInstance(organization);
	}

	public void save(DeliveryMethod d) throws Exception {
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		// The cast means only DefaultDeliveryMethod instances can be saved or deleted; any other
		// DeliveryMethod fails with ClassCastException.
		manager.save((DefaultDeliveryMethod)d);
	}
	
	public void delete(DeliveryMethod d) throws Exception {
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		manager.delete((DefaultDeliveryMethod)d);
	}
	
	public DeliveryMethod create(String name) {
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		// Builds an unsaved method using the first VAT category the product manager returns; an
		// empty collection makes next() throw NoSuchElementException.
		return new DefaultDeliveryMethod(name, manager.getVatCategories().iterator().next());
	}

	public List getAll() throws Exception {
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		return manager.getDefaultDeliveryMethods();
	}
	
	public DeliveryMethod getByName(String name) throws Exception {
		// A null name is rejected before any manager lookup.
		if (name == null) {
			throw new IllegalArgumentException();
		}
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		return manager.getDefaultDeliveryMethod(name);
	}

	public List getInternalDeliveries(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception {
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		// The payment, order form, baskets and customer are not used to filter; the manager's list
		// is returned as is.
		return manager.getInternalDefaultDeliveryMethods();
	}
	
	public List getExternalDeliveries(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception {
		DeliveryManager manager = ManagerFactoryLocator.getManagerFactory().getDeliveryManager();
		return manager.getExternalDefaultDeliveryMethods();
	}
	
	public Select getInternalDeliveriesSelect(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception {
		// The organization parameter is not read; the model's database name goes to both the list
		// lookup and the select builder.
		return getDeliveryMethodSelect(getInternalDeliveries(model.getDatabaseName(), selectedPaymentMethod, orderForm, baskets, identifiedCustomer), selected, model.getDatabaseName(), selectedPaymentMethod, orderForm, baskets, identifiedCustomer);
	}
		
	public Select getExternalDeliveriesSelect(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception {
		return getDeliveryMethodSelect(getExternalDeliveries(model.getDatabaseName(), selectedPaymentMethod, orderForm, baskets, identifiedCustomer), selected, model.getDatabaseName(), selectedPaymentMethod, orderForm, baskets, identifiedCustomer);
	}
	
	public static Select getDeliveryMethodSelect(List<? extends DeliveryMethod> methods, String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception {
		// Options are read from the model for the given organization, which is also passed to each
		// method's cost and VAT calculation.
		DBModel model = DBModel.getInstance(organization);
		CurrencyFormat cf = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		NumberFormat nf = NumberFormat.getInstance();
		// One fractional digit, so a rate of 24.0 prints as "24" and 12.5 as "12.5".
		nf.setMaximumFractionDigits(1);
		// Only the exact option value "y" turns a column on; labels are read only for enabled
		// columns.
		boolean showCost = Options.get(model, "show_delivery_cost").equals("y");
		String costLabel = showCost ? Options.get(model, "delivery_cost_label") : null;
		boolean showVat = Options.get(model, "show_delivery_vat").equals("y");
		String vatLabel = showVat ? Options.get(model, "delivery_vat_label") : null;
		
		Select result = new Select();
		for(DeliveryMethod method : methods){
			StringBuffer optionStr = new StringBuffer(method.getName());
			if (showCost){
				optionStr.append(", ").append(costLabel).append(": ").append(
					cf.format(1, method.calculateCost(organization, selectedPaymentMethod, orderForm, baskets, identifiedCustomer)));
			}
			if (showVat){
				optionStr.append(", ").append(vatLabel).append(": ").append(
					nf.format(method.calculateVat(organization, selectedPaymentMethod, orderForm, baskets, identifiedCustomer))).append('%');
			}
			// With cost and VAT shown, an option reads e.g. "Post, Cost: <formatted cost>, VAT:
			// 24%"; it is preselected only when its name equals selected exactly.
			if (selected != null && selected.equals(method.getName())){
				result.addElement("<option selected value=\"" + Utils.htmlentities(method.getName()) + "\">" + Utils.htmlentities(optionStr.toString()));
			}
			else {
				result.addElement("<option value=\"" + Utils.htmlentities(method.getName()) + "\">" + Utils.htmlentities(optionStr.toString()));
			}
		}
		
		return result;
	}

	/**
	 * Only the name is used; status and the other arguments are ignored, and a null name throws
	 * IllegalArgumentException.
	 */
	public DeliveryMethod resolveSelectedDeliveryMethod(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer, int status) throws Exception {
		return getByName(selected);
	}
}
