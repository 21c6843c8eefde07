package jalnotia.sse.client;

import org.apache.ecs.html.A;
import org.apache.ecs.html.IMG;

import jalnotia.orders.BasketSummaryValueSource;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.sse.client.valuesource.ClientInfoValueSource;
import jalnotia.sse.client.valuesource.DateValueSource;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.tools.template.HtmlEscapeValueFilter;
import jalnotia.tools.template.Template;
import jalnotia.util.ECSElementPrinter;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.Wishlist;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.order.view.OrderFormTemplateFiller;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.element.WishlistValueSource;

/**
 * This class is used to fill in the dynamic content variables to the free html template.
 */

public class FreeHtmlTemplateContent {

    /**
     * The value sources are built once per instance and reused on every fill.
     */
    private ClientInfo info;
    private DateValueSource dvs;
    private ClientInfoValueSource civs;
    private BasketSummaryValueSource bvs;
    private boolean orderFormVariablesFilled;

    /**
     * The constructor.
     * @param info the clients information
     */
    public FreeHtmlTemplateContent(ClientInfo info) {

        this.info = info;
        // Order form variables are filled unless this is switched off through the setter.
        setOrderFormVariablesFilled(true);
        // init the various DataVariableSources
        dvs = new DateValueSource();
        civs = new ClientInfoValueSource(info);
        // Built with the client's currency format. Each fill replaces that with the caller's
        // cFormat before use.
        bvs = new BasketSummaryValueSource(info.getBaskets(), info.getCurrencyFormat(), info);

    }

    /**
     * Fills in the free template with the dynamic variables.
     *
     * @param  template the used template
     * @param  pvs the product info
     * @param  cFormat the used currency
     *
     * @exception Exception
     */
    public void fillFreeHtmlTemplate(Template template, ProductValueSource pvs, CurrencyFormat cFormat)
            throws Exception {

        // Product variables are set first. The remaining sources are applied after them.
        ProductCardWAE.fillProductInfo(pvs, info.getCurrentProduct(), info.getCurrentGroup(), info, template,
                cFormat);

        template.setVariablesFromSource(dvs);
        template.setVariablesFromSource(civs);

        bvs.setCFormat(cFormat);
        template.setVariablesFromSource(bvs);

        Customer customer = PasswordTemplate.getLoggedCustomer(info);

        if (customer != null) {
            CustomerValueSource cvs = new CustomerValueSource(cFormat);
            cvs.setCustomer(customer);
            // Only customer values are HTML-escaped. The filter is cleared afterwards so the
            // sources set later are written unescaped.
            template.setValueFilter(new HtmlEscapeValueFilter());
            template.setVariablesFromSource(cvs);
            template.setValueFilter(null);
        }

        if (customer != null) {
            Wishlist wishlist = customer.getWishlist();
            TemplateWAESettings settings = null;
            WishlistValueSource wvs = new WishlistValueSource(wishlist, info, settings, info.getCurrencyFormat());
            template.setVariablesFromSource(wvs);
        }

        // Only pages "5" and "8" get order tags. getPage() is dereferenced here, so the page must
        // not be null.
        if (info.getPage().equals("5") || info.getPage().equals("8")) {

            OrderForm orderForm = new OrderForm();
            // The form starts from its reset state. It is populated from the request only when the
            // stored "orderFormSent" parses as true (case-insensitive). Null or any other value
            // leaves the reset form.
            orderForm.reset(info);
            if (Boolean.parseBoolean(info.getStoredParameter("orderFormSent"))) {
                orderForm.populate(info);

            }

            OrderSession oSession = info.getPersister().getOrderSession();

            // The order is built from this form, so its tags show the values currently in the
            // form.
            Order order = oSession.createTransientOrder(info.getSessionID(), orderForm, info.getCurrencyFormat());
            // Order tag values are escaped, and the filter is cleared again straight after.
            template.setValueFilter(new HtmlEscapeValueFilter());
            order.replaceOrderTags(template, bvs);
            template.setValueFilter(null);

            if (isOrderFormVariablesFilled())
                new OrderFormTemplateFiller(orderForm, info).fillTemplate(template);

        }

        // Page "8" also gets the confirm button. If no payment method is available,
        // "confirm_order" holds placeholder text and no link is built.
        if (info.getPage().equals("8")) {

            Payment pMethod;
            try {
                pMethod = OrderFormPrinter.getPaymentMethod(info);
            } catch (PaymentMethodNotAvailableException pmnoa) {
                pMethod = null;
                template.setVariable("confirm_order", "Cannot choose");
            }

            if (pMethod != null) {
                OrderFormPrinter.preparePaymentHandlerParameters(info);
                String src = ShopEngine.getClientURL(info.getDBModel()) + "pics/payment/" + pMethod.getButton();

                // Without a configured button image, the default confirm image is used.
                if (pMethod.getButton() == null)
                    src = ShopEngine.getClientURL(info.getDBModel()) + "pics/payment/confirm_order.gif";

                // Targets "_top" so the payment redirect replaces the whole frame set rather than
                // one frame.
                A link = new A().setHref(ShopEngine.getClientURL(info.getDBModel()) + "RedirectPayment")
                        .setTarget("_top");

                link.addElement(new IMG(src).setBorder(0).setClass("OrderFormConfirmButton"));
                link.addElement(BuildConstants.getOrderFormRestrictionText());

                template.setVariable("confirm_order", ECSElementPrinter.elementToString(link));
            }
        }

    }

    /**
     * Used to get the content of the free html template filled by this object.
     *
     * @param  template the used template
     * @param  pvs the product info
     * @param  cFormat the used currency
     * @return the content of the free html page
     *
     * @exception Exception
     */
    public String getContent(Template template, CurrencyFormat cFormat, ProductValueSource pvs) throws Exception {

        fillFreeHtmlTemplate(template, pvs, cFormat);

        // write() must run before toString() for the output to hold the filled content.
        template.write();
        return template.toString();
    }

    /**
     * Used to get the content of the free html template filled by this object.
     *
     * @param  template the used template
     * @param  cFormat the used currency
     * @return the content of the free html page
     *
     * @exception Exception
     */
    public String getContent(Template template, CurrencyFormat cFormat) throws Exception {

        fillFreeHtmlTemplate(template, cFormat);
        template.write();
        return template.toString();
    }

    /**
     * Fills in the free template with the dynamic variables, using a new product value source.
     *
     * @param  template the used template
     * @param  cFormat the used currency
     *
     * @exception Exception
     */
    public void fillFreeHtmlTemplate(Template template, CurrencyFormat cFormat) throws Exception {

        // A new product value source is created on each call.
        ProductValueSource pvs = new ProductValueSource(cFormat, info);

        fillFreeHtmlTemplate(template, pvs, cFormat);

    }

    public boolean isOrderFormVariablesFilled() {
        return orderFormVariablesFilled;
    }

    public void setOrderFormVariablesFilled(boolean orderFormVariablesFilled) {
        this.orderFormVariablesFilled = orderFormVariablesFilled;
    }

}
