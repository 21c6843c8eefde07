/*
 * Renders one of the logged-in customer's orders, chosen by a stored 'oid' parameter, into a form
 * that targets the whole page. It also lets the customer copy that order's baskets back through
 * ShoppingCartTemplate.restoreBaskets. printOrderHistoryOrder and restoreBaskets share getOrder,
 * which finds an order only when it matches both the customer and the order number. Without a
 * logged customer or a valid order number, the template is still written, just without order data
 * or a restore button.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;

import jalnotia.openinterface.OrderCriteria;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.valuesource.RestorableBasketValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class OrderHistorySingleOrderTemplate extends TemplateWAE implements ElementData,
        ClientCSSTags {

    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_orderhistorysingleorder.properties";

    /**
     * Reads order.html and restore.button from a properties resource next to this class.
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        Properties defaults = new Properties();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        setOrderHtml(defaults.getProperty("order.html"));
        setRestoreButton(defaults.getProperty("restore.button"));
    }

    public String printOrderHistoryOrder(ClientInfo info, TargetInfo targetInfo,
            CurrencyFormat cFormat) throws Exception {

        // Unlike the list view, the form and its hidden file field use the all-target of the
        // target info.
        Form form = ElementPrinter.getForm(info, "orderHistoryOrder").addElement(
                new Input().setType("hidden").setName("file").setValue(
                        ElementPrinter.getPageType(targetInfo.getAllTarget())));
        form.setTarget(targetInfo.getAllTarget());

        Template template = Template.createTemplate(getOrderHtml());
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(template, cFormat);

        Persister p = info.getPersister();
        OrderSession oSession = p.getOrderSession();
        ProductSession pSession = p.getProductSession();

        Order order = getOrder(info, oSession);
        // When no order is found, the order tags stay unfilled and no restore action is set.
        // Otherwise basket values come from a RestorableBasketValueSource, and the restore action
        // becomes a submit button named 'restore' with CSS class OrderHistoryRestoreToBasket.
        if (order != null) {
            //Replace tags for order
            RestorableBasketValueSource restorableS = new RestorableBasketValueSource(cFormat,
                    pSession, info);

            order.replaceOrderTags(template, restorableS, null);

            //Restore action.
            template.setVariable("orderhistory_restore_action", getButton("restore",
                    getRestoreButton(), "OrderHistoryRestoreToBasket"));
        }

        template.write();

        // Add the filled order template to the form
        form.addElement(template.toString());

        return form.toString();
    }

    /** Restores the baskets of the requested order of the logged customer. */
    public static void restoreBaskets(OrderSession oSession, ClientInfo info) throws Exception {
        Persister p = info.getPersister();
        ProductSession pSession = p.getProductSession();
        // The customer is looked up here as well because ShoppingCartTemplate.restoreBaskets takes
        // it as an argument; getOrder does its own lookup.
        Customer customer = PasswordTemplate.getLoggedCustomer(info);

        Order order = getOrder(info, oSession);
        if (order != null) {
            Set baskets = order.getBaskets();
            ShoppingCartTemplate.restoreBaskets(oSession, pSession, info, customer, baskets);
        }
    }

    /** Returns the logged customer's order with the order number given in the 
     * stored "oid" parameter, or null if there is none. */
    private static Order getOrder(ClientInfo info, OrderSession oSession) throws Exception {
        Customer customer = PasswordTemplate.getLoggedCustomer(info);

        Long orderNumber = null;
        // A missing or non-numeric oid leaves orderNumber null, and the method then returns null.
        try {
            String t = info.getStoredParameter("oid");
            orderNumber = new Long(t);
        } catch (Exception e) {
        }

        if ((customer != null) && (orderNumber != null)) {
            OrderCriteria oc = new OrderCriteria();
            String[] customerIdList = { customer.getNumber() };
            oc.setCustomerIdIn(customerIdList);
            // Filtering on both the customer number and the order number means another customer's
            // order number finds nothing and null is returned.
            Long[] orderNumberList = { orderNumber };
            oc.setIdIn(orderNumberList);
            List orders = oSession.findOrders(oc);
            if (orders.size() == 0) {
                return null;
            }
            // More than one match for a single number is treated as an error rather than picking
            // one.
            if (orders.size() > 1) {
                throw new IllegalStateException("Found multiple orders with a single order number: " + orderNumber);
            }
            return (Order) orders.get(0);
        }
        return null;
    }

    /**
     * The cssId argument goes into the class attribute, not the id attribute.
     */
    private String getButton(String name, String label, String cssId) {
        Input input = new Input().setType("SUBMIT").setName(name).setValue(label);
        input.setClass(cssId);
        return input.toString();
    }

    public void setOrderHtml(String property) {
        settings.setItemHtml(property);
    }

    public String getOrderHtml() {
        return settings.getItemHtml();
    }

    public String getRestoreButton() {
        return settings.getRestoreButton();
    }

    public void setRestoreButton(String restoreButton) {
        settings.setRestoreButton(restoreButton);
    }

}
