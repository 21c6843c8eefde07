/*
 * Renders a customer's saved baskets as an HTML form and copies restorable saved baskets back into
 * the current session's order basket. initWithDefaultValues fills the inherited settings object
 * from a properties resource. printBasket builds a Template from those settings, writes one "list"
 * block row per saved basket, fills summary variables and wraps the result in a form.
 * restoreBaskets empties the session basket and saves adjusted clones of the saved baskets. The
 * accessors all delegate to settings, so these values and the ones printBasket reads are the same
 * state.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummaryValueSource;
import jalnotia.orders.BasketValueSource;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.valuesource.RestorableBasketValueSource;
import jalnotia.sse.client.valuesource.SaveableBasketValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * For handling how customer and his/her saved baskets are shown.
 */
public class SaveableBasketTemplate extends TemplateWAE implements ElementData, ClientCSSTags {
    /**
     * Shared by all instances; only used to report numeric defaults that cannot be parsed.
     */
    private static Logger logger = Logger.getLogger(SaveableBasketTemplate.class);

    /**
     * Default template resource.
     */
    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_saveablebasket.properties";

    /**
     * Initializes template with default values read from the default template resource. Overrides super's implementation.
     *
     * @see jalnotia.sse.client.templatewae.TemplateWAE
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        // The resource name is not absolute, so getResourceAsStream resolves it relative to this
        // class's package.
        Properties defaults = new Properties();
        InputStream in = null;

        try {
            in = this.getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // A key absent from the resource makes getProperty return null, and that null is passed on
        // to the setter.
        setStartHtml(defaults.getProperty("start.html"));
        // The basket.html property becomes the settings' item HTML, which printBasket places
        // inside the list block.
        setBasketHtml(defaults.getProperty("basket.html"));
        setEndHtml(defaults.getProperty("end.html"));
        setGroupingHtml(defaults.getProperty("grouping.html"));
        setDeleteAllButton(defaults.getProperty("deleteall.button"));
        setSaveButton(defaults.getProperty("save.button"));
        setRestoreButton(defaults.getProperty("restore.button"));
        setUpdateButton(defaults.getProperty("update.button"));
        setDeleteItemButton(defaults.getProperty("deleteitem.button"));

        // Each number is parsed in its own try so one bad value does not stop the others; on
        // failure the setter is not called and settings keep their previous value. A missing key
        // also lands here, since Integer.parseInt(null) throws NumberFormatException.
        try {
            setGroupSize(Integer.parseInt(defaults.getProperty("group.size")));
        } catch (NumberFormatException nfe) {
            this.logger.error("InitWithDefaultValues. ProductGroup.size is not integer", nfe);
        }

        try {
            setQuantityFieldSize(Integer.parseInt(defaults.getProperty("quantity.field.size")));
        } catch (NumberFormatException nfe) {
            this.logger.error("InitWithDefaultValues. Quantity.field.size is not an integer", nfe);
        }

        try {
            setNameMaxLength(Integer.parseInt(defaults.getProperty("name.max.length")));
        } catch (NumberFormatException nfe) {
            this.logger.error("InitWithDefaultValues. Name.max.length is not an integer", nfe);
        }
    }

    /**
     * Prints basket containing all saved baskets belonging to a customer.
     *
     * @param info Client information object.
     * @param targetInfo Target information for the form.
     * @param cFormat Currency format descriptor.
     */
    public String printBasket(ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {

        //Create form, the listing is added later
        Form form = ElementPrinter.getForm(info, "saveableBasket").addElement(new Input().setType("hidden").setName("file")
                .setValue(ElementPrinter.getPageType(targetInfo.getAllTarget())));

        // The form posts to the same all-target that was written into the hidden "file" field.
        form.setTarget(targetInfo.getAllTarget());

        // Builds template source text with a "list" block holding the item HTML and a breakpoint
        // directive. With group size 3 and grouping HTML "<hr>", the block's last line reads
        // "#breakpoint 3 <hr>".
        Template listTemplate = Template.createTemplate(
                                                settings.getStartHtml() + 
                                                "\n#block list\n" +
                                                settings.getItemHtml() + 
                                                "\n#breakpoint " +
                                                settings.getGroupSize() + 
                                                " " + settings.getGroupingHtml() + 
                                                "\n#endblock\n" + 
                                                settings.getEndHtml());

        // Free HTML placeholders are filled on the whole template before any basket variables are
        // set.
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(listTemplate, cFormat);

        Persister p = info.getPersister();
        ProductSession pSession = p.getProductSession();
        OrderSession oSession = p.getOrderSession();
        Customer customer = info.getCustomer();

        // Without a customer the list stays empty, so no block rows are written, but start, end
        // and summary output is still produced.
        List<Basket> baskets = new LinkedList<Basket>();

        if (customer != null) {
            baskets = oSession.findBasketsByCustomer(customer.getNumber());
        }

        /** BasketValueSource and SaveableBasketValueSource **/
        BasketValueSource bSource = new BasketValueSource(cFormat);
        // Built from this template's settings, so its button and size values are the ones loaded
        // or set through this class.
        SaveableBasketValueSource sbSource = new SaveableBasketValueSource(settings); // use our own settings
        RestorableBasketValueSource restorableS = new RestorableBasketValueSource(cFormat, pSession, info);

        // The block is taken from listTemplate; rows written to it become part of listTemplate's
        // output.
        Template block = listTemplate.getBlock("list");
        Basket item;

        // For each basket, all three sources are pointed at it before their variables are copied,
        // then block.write emits one row. A source not reset here would fill the row with the
        // previous basket's values.
        for (Iterator iter = baskets.iterator(); iter.hasNext();) {
            item = (Basket) iter.next();
            bSource.setBasket(item);
            block.setVariablesFromSource(bSource);
            sbSource.setBasket(item);
            block.setVariablesFromSource(sbSource);
            restorableS.setBasket(item);
            block.setVariablesFromSource(restorableS);
            block.write();
        }

        // The summary covers the whole list, including an empty one.
        BasketSummaryValueSource bsSource = new BasketSummaryValueSource(baskets, cFormat, info);
        listTemplate.setVariablesFromSource(bsSource);

        // saveable basket variables outside the list block
        listTemplate.setVariablesFromSource(sbSource);
        // The outer template is written once, after all rows, so the block rows appear between
        // start and end HTML.
        listTemplate.write();

        //Fill in the form
        form.addElement(listTemplate.toString());

        // Only the form's HTML is returned; nothing is written to the client here.
        return form.toString();
    }

    /**
     * Restores customer's saved baskets: Empty existing order basket and inserts (manual, no cloning through orderSession)objects for each
     * restorable basket in the order basket.
     *
     * @param customer Customer whose saved baskets are restored.
     * @param info Client information object.
     */
    public static void restoreBaskets(Customer customer, ClientInfo info) throws Exception {
        // customer must not be null, because its number is read to find the saved baskets.
        Persister p = info.getPersister();
        OrderSession oSession = p.getOrderSession();
        ProductSession pSession = p.getProductSession();
        List baskets = oSession.findBasketsByCustomer(customer.getNumber());

        restoreBaskets(oSession, pSession, info, customer, baskets);
    }

    /**
     * Restores customer's saved baskets from given Collection: Empty existing order basket and inserts (manual, no cloning through
     * orderSession)objects for each restorable basket in the order basket.
     */
    public static void restoreBaskets(OrderSession oSession, ProductSession pSession, ClientInfo info, Customer customer, Collection baskets)
        throws Exception, CloneNotSupportedException, SQLException {
        // The session basket is emptied before anything is checked, so restoring replaces the
        // current contents rather than adding to them, even when no saved basket qualifies.
        oSession.emptyBasket(info.getSessionID());

        Basket basket;

        for (Iterator i = baskets.iterator(); i.hasNext();) {
            // Each element of baskets must be a Basket, or the cast throws ClassCastException.
            Basket orig = (Basket) i.next();

            //Only restore products that are still visible and not changed beyond restoring
            if (RestorableBasketValueSource.productVisible(orig, pSession, info)
                    && !RestorableBasketValueSource.productUnrestorablyChanged(orig, pSession, info)) {
                // A clone is saved so the customer's stored basket stays unchanged and the
                // restored row is a separate record.
                basket = orig.unorderedClone();

                // Product id, name and VAT are taken from the current product found by item code,
                // not from the saved copy.
                Product p = pSession.findWithItemCode(basket.getItemCode()).getProduct();
                basket.setProductId(p.getId());
                basket.setProductName(p.getName());
                basket.setVat(p.getVat());
                // The theme comes from the current client, not from the saved basket.
                basket.setTheme(new Integer(info.getTheme()));

                //Bind to the current session instead of the customer
                basket.setCustomerId(null);
                // Clearing the customer id and the parent, and setting the session id, detaches
                // the copy from the saved basket and ties it to this session.
                basket.setParent(null);
                basket.setSessionId(info.getSessionID());

                // A new variator is created for each restored basket from the same client info.
                ProductVariator pVariator = new ProductVariator(info);

                //Recompute derived values such as prices from the current product
                basket.recomputeProperties(p, pVariator);

                //Save
                oSession.save(basket);
            }
        }
    }

    /**
     * Stores the text as the settings' item HTML, the part repeated once per basket inside the
     * list block.
     */
    public void setBasketHtml(String basketHtml) {
        settings.setItemHtml(basketHtml);
    }

    public String getBasketHtml() {
        return settings.getItemHtml();
    }

    public String getDeleteAllButton() {
        return settings.getDeleteAllButton();
    }

    public void setDeleteAllButton(String deleteAllButton) {
        settings.setDeleteAllButton(deleteAllButton);
    }

    public String getDeleteItemButton() {
        return settings.getDeleteItemButton();
    }

    public void setDeleteItemButton(String deleteItemButton) {
        settings.setDeleteItemButton(deleteItemButton);
    }

    public String getRestoreButton() {
        return settings.getRestoreButton();
    }

    public void setRestoreButton(String restoreButton) {
        settings.setRestoreButton(restoreButton);
    }

    public String getSaveButton() {
        return settings.getSaveButton();
    }

    public void setSaveButton(String saveButton) {
        settings.setSaveButton(saveButton);
    }

    public String getUpdateButton() {
        return settings.getUpdateButton();
    }

    public void setUpdateButton(String updateButton) {
        settings.setUpdateButton(updateButton);
    }

    public String getStartHtml() {
        return settings.getStartHtml();
    }

    public void setStartHtml(String startHtml) {
        settings.setStartHtml(startHtml);
    }

    public String getEndHtml() {
        return settings.getEndHtml();
    }

    public void setEndHtml(String endHtml) {
        settings.setEndHtml(endHtml);
    }

    public String getGroupingHtml() {
        return settings.getGroupingHtml();
    }

    public void setGroupingHtml(String groupingHtml) {
        settings.setGroupingHtml(groupingHtml);
    }

    /**
     * printBasket puts this value into the breakpoint directive of the list block.
     */
    public int getGroupSize() {
        return settings.getGroupSize();
    }

    public void setGroupSize(int groupSize) {
        settings.setGroupSize(groupSize);
    }

    /**
     * Read from the name.max.length default; how it is applied is left to code that reads
     * settings.
     */
    public int getNameMaxLength() {
        return settings.getNameMaxLength();
    }

    public void setNameMaxLength(int nameMaxLength) {
        settings.setNameMaxLength(nameMaxLength);
    }

    /**
     * Read from the quantity.field.size default and kept in settings with the other values.
     */
    public int getQuantityFieldSize() {
        return settings.getQuantityFieldSize();
    }

    public void setQuantityFieldSize(int quantityFieldSize) {
        settings.setQuantityFieldSize(quantityFieldSize);
    }
}
