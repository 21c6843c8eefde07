/*
 * Renders the shopping cart as an HTML form and applies the user's cart actions back to the
 * session baskets. printBasket builds one template from the settings' start, item, grouping and
 * end HTML, fills a list block once per basket from four value sources, and wraps the result in a
 * form aimed at the target page. modifyBasket reads the request's parameter names to pick a single
 * action and applies it through the OrderSession. It then saves baskets for a logged-in customer
 * when the order manager allows it. restoreBaskets replaces the session's baskets with fresh
 * copies of stored ones that can still be restored. All template text and sizes live in the
 * inherited settings object, which must be set before initWithDefaultValues or any accessor runs.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummaryValueSource;
import jalnotia.orders.BasketValueSource;
import jalnotia.orders.NonPositiveBasketQuantityException;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.products.domain.ProductVariation;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.valuesource.RestorableBasketValueSource;
import jalnotia.sse.client.valuesource.ShoppingCartValueSource;
import jalnotia.sse.util.Notification;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.Wishlist;
import jalnotia.workspace.customer.domain.WishlistItem;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Consists of the shoppingcart template used with the freehtml tag
 */

public class ShoppingCartTemplate extends TemplateWAE
                                  implements ElementData, ClientCSSTags {

    private static Logger logger =
                    Logger.getLogger(ShoppingCartTemplate.class);

    /**
     * A relative resource name, so getResourceAsStream resolves it against this class's package on
     * the classpath.
     */
    private static final String DEFAULT_TEMPLATE_RESOURCE =
                               "default_shoppingcart.properties";

    /**
     * Parameter-name prefix that modifyBasket matches to remove a single basket; it expects names
     * like "Trash42.x", with the basket id between the prefix and the last dot, as image submit
     * inputs append .x and .y.
     */
    public static final String TRASH_BUTTON_NAME = "Trash";

    public static final String EMPTY_BUTTON_NAME = "Empty";

    public static final String UPDATE_BUTTON_NAME = "Update";

    /**
     * Parameter-name prefix for adding one basket to the wishlist; the basket id is taken from the
     * part after the first dot, as in "carttowishlist.17".
     */
    public static final String ADD_WISHLIST_BUTTON_NAME = "carttowishlist";

    public static final String ADDALL_WISHLIST_BUTTON_NAME = "addallwishlist";

    /**
     * Prefix of each per-basket quantity field; the full name is this plus the basket id, e.g.
     * "amount42".
     */
    public static final String AMOUNT_PARAMETER_NAME = "amount";

    /**
     * Loads the bundled defaults and pushes every value into settings. The restore and save
     * buttons are not among the values set.
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        Properties defaults = new Properties();
        InputStream in = null;
        // If the resource is absent, in stays null and Properties.load throws
        // NullPointerException; the finally block only closes a stream that was opened.
        try {
            in = getClass().getResourceAsStream(
                                    DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // A missing key yields null from getProperty, which is passed to settings unchanged.
        setStartHtml(defaults.getProperty("start.html"));
        setBasketHtml(defaults.getProperty("basket.html"));
        setEndHtml(defaults.getProperty("end.html"));
        setGroupingHtml(defaults.getProperty("grouping.html"));

        setDeleteAllButton(defaults.getProperty("deleteall.button"));
        setUpdateButton(defaults.getProperty("update.button"));
        setDeleteItemButton(defaults.getProperty("deleteitem.button"));
        setAddToWishlistButton(defaults.getProperty("addtowishlist.button"));
        setAddAllWishlistButton(defaults.getProperty("addallwishlist.button"));

        // Each number is parsed separately, so one bad or missing value (parseInt(null) also
        // throws NumberFormatException) is only logged and leaves that setting as it was, without
        // stopping the others.
        try {
            setGroupSize(
                 Integer.parseInt(defaults.getProperty("group.size")));
        } catch (NumberFormatException nfe) {
            logger.error("InitWithDefaultValues. Group.size is not integer"
                                 , nfe);
        }
        try {
            setQuantityFieldSize(Integer.parseInt(
                              defaults.getProperty("quantity.field.size")));
        } catch (NumberFormatException nfe) {
            logger.error("InitWithDefaultValues. Quantity.field.size is not an"
                         + " integer", nfe);
        }
        try {
            setNameMaxLength(Integer.parseInt(defaults.getProperty(
                                 "name.max.length")));
        } catch (NumberFormatException nfe) {
            logger.error("InitWithDefaultValues. Name.max.length is not an"
                         + " integer", nfe);
        }
    } // initWithDefaultValues()

    /**
     * Prints the content of the shopping cart.
     * @param info information about the page being modified.
     * @param targetInfo the target of the form
     * @param cFormat The currencyformat used
     * @return The basket as a String
     */
    public String printBasket(ClientInfo info, TargetInfo targetInfo,
                                                CurrencyFormat cFormat)
                                                throws Exception {
        // The hidden "file" field carries the page type of the target, so the submitted form names
        // the page to render next.
        Form form = ElementPrinter.getForm(info, "shoppingCart").addElement(
            new Input().setType("hidden").setName("file")
                .setValue(ElementPrinter.getPageType(
                                         targetInfo.getAllTarget())));

        form.setTarget(targetInfo.getAllTarget());

        // Composes one template source: the start HTML, then a block named list holding the item
        // HTML and a breakpoint line, then the end HTML. For example, group size 3 gives the line
        // "#breakpoint 3 " followed by the grouping HTML.
        Template listTemplate = Template.createTemplate(
                settings.getStartHtml() + "\n#block list\n"
                + settings.getItemHtml() + "\n#breakpoint "
                + settings.getGroupSize() + " "
                + settings.getGroupingHtml() + "\n#endblock\n"
                + settings.getEndHtml());

        // Shared free-HTML variables are filled first, before the cart-specific variables and
        // rows.
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(listTemplate,
                                                                     cFormat);
        // Both buttons are plain submit inputs: their name is the parameter modifyBasket inspects,
        // their label comes from settings, and the third argument becomes the CSS class.
        listTemplate.setVariable("basket_clear_action",
             getButton(TRASH_BUTTON_NAME, getDeleteAllButton(),
                     "ShoppingCartRemoveAll"));
        listTemplate.setVariable("basket_update_action",
             getButton(UPDATE_BUTTON_NAME, getUpdateButton(),
                     "ShoppingCartUpdate"));

        Persister p = info.getPersister();
        ProductSession pSession = p.getProductSession();


        List baskets = info.getBaskets();
        // With no baskets, the form is not built at all: the caller gets either the empty-cart
        // notification HTML or, on pages "5" and "8", an empty string.
        if (baskets.size() == 0) {
            /*
             * No empty notification on pages 5 and 8
             */
            if (!info.getPage().equals("5") && !info.getPage().equals("8")) {
                Notification cartEmpty = new
                    Notification("notification_empty_basket",
                                 info.getThemeObject());
                return cartEmpty.getHtml(
                        info.getFreeHtmlTemplateContentWriter(),
                        info.getCurrencyFormat());
            }
            else {
                return "";
            }

        }
        // Each value source is created once and pointed at the current basket or product inside
        // the loop, so every row overwrites the previous row's variables.
        BasketValueSource bSource = new BasketValueSource(cFormat);
        ShoppingCartValueSource sbSource =
            new ShoppingCartValueSource(settings, getElement(), info);
        ProductValueSource pSource= new ProductValueSource(cFormat, info);
        // The summary source is built from the whole basket list, so its values describe the cart
        // as a whole rather than one row.
        BasketSummaryValueSource bsSource =
                   new BasketSummaryValueSource(baskets, cFormat, info);

        Template block = listTemplate.getBlock("list");
        Iterator iter = baskets.iterator();
        while (iter.hasNext()) {
            Basket item = (Basket)iter.next();
            bSource.setBasket(item);
            block.setVariablesFromSource(bSource);

            // One product load per basket, by the basket's product id; the product feeds the
            // product variables for this row.
            Product product = pSession.loadProduct(item.getProductId());
            pSource.setProduct(product);
            block.setVariablesFromSource(pSource);

            sbSource.setBasket(item);
            block.setVariablesFromSource(sbSource);

            // Summary variables are also set inside each row, so the item HTML can use cart
            // totals.
            block.setVariablesFromSource(bsSource);

            // Writing the block appends the filled row to the list output before the next basket
            // overwrites the variables.
            block.write();
        }

        // The outer template gets the summary variables and, from the cart source, the last
        // basket's values, for use in the start and end HTML.
        listTemplate.setVariablesFromSource(bsSource);
        listTemplate.setVariablesFromSource(sbSource);

        listTemplate.write();

        form.addElement(listTemplate.toString());
        // The caller receives the whole form markup with the filled template inside.
        return form.toString();
    } // printBasket()

    /**
     * This method handles the updating of basket state when user whishes
     * to update objects in the shopping cart. Changes made by the user
     * can be the modifying of the quanity of an article, the removing of
     * an article, adding articles to a wishlist or deleting the whole cart.
     * @param basketList A list of baskets containing the articles of the
     * shopping cart.
     * @param oSession the ordersession
     * @param pSession the ProductSession
     */
    public static void modifyBasket(ClientInfo info, List basketList,
                                    OrderSession oSession,
                                    ProductSession pSession)
                                    throws Exception {

        // The order manager only decides whether baskets may be saved to the database after a
        // change.
        OrderManager omanager =
            ManagerFactoryLocator.getManagerFactory(
                info.getHttpServletRequest()).getOrderManager();
        boolean isSaveable = omanager.isSaveable();
        // Local action codes; update is the default when no button parameter matches, so a plain
        // submit updates quantities. The switch below uses the same numbers as literals.
        int ACTION_UPDATE = 1;
        int ACTION_EMPTY = 2;
        int ACTION_TRASH_SINGLE = 3;
        int ACTION_ADD_WISHLIST = 4;
        int ACTION_ADDALL_WISHLIST = 5;
        int action = ACTION_UPDATE;
        String trashId = null;
        HttpServletRequest req = info.getHttpServletRequest();
        Enumeration allparam = req.getParameterNames();
        Long id = null;
        // Every parameter is examined and each match overwrites action, so if several button
        // parameters arrive, the last one enumerated wins.
        while (allparam.hasMoreElements()) {
            String paramName = (String)allparam.nextElement();
            // A delete match needs the Trash prefix, a value other than "0", and a last dot after
            // the prefix. For "Trash42.x" the id is the substring from index 5 to the dot, "42".
            if (paramName.startsWith(TRASH_BUTTON_NAME)
                && !req.getParameter(paramName).equals("0")
                && ((paramName.lastIndexOf(".")) > TRASH_BUTTON_NAME.length())) {
                trashId = paramName.substring(TRASH_BUTTON_NAME.length(),
                                              paramName.lastIndexOf("."));
                action = ACTION_TRASH_SINGLE;
            }
            else if (paramName.startsWith(EMPTY_BUTTON_NAME)) {
                action = ACTION_EMPTY;
            }
            else if (paramName.startsWith(ADD_WISHLIST_BUTTON_NAME)
                     && !req.getParameter(paramName).equals("0")) {
                // The second piece after splitting at "." is parsed as the basket id; new Long
                // throws NumberFormatException if it is not numeric.
                String[] ids =
                    Utils.split(paramName, ".");
                id = new Long(ids[1]);
                action = ACTION_ADD_WISHLIST;
            }
            else if (paramName.startsWith(ADDALL_WISHLIST_BUTTON_NAME)) {
                action = ACTION_ADDALL_WISHLIST;
            }

        }

        // The baskets are copied into an array, and every action below iterates that snapshot.
        Basket[] baskets = (Basket[])basketList.toArray(
                                            new Basket[basketList.size()]);

        // The wishlist exists only for a logged-in customer; the wishlist actions check for a
        // customer again before using it.
        Customer customer = info.getCustomer();
        Wishlist wishlist = null;
        if (customer != null) {
            wishlist = customer.getWishlist();
        }

        switch (action) {
        case 1:
            ProductVariator variator = new ProductVariator(info);
            for (int i = 0; i < baskets.length; i++) {
                Basket basket = baskets[i];
                // A missing field gives null, and parseInt(null) throws too, so a basket without a
                // valid number in its amount field is skipped and keeps its old quantity.
                String q =
                    req.getParameter(AMOUNT_PARAMETER_NAME + basket.getId().toString());
                int quantity;
                try {
                    quantity = Integer.parseInt(q);
                }
                catch (NumberFormatException ignored) {
                    continue;
                }
                // The variation is found by the basket's item code; if none exists, the product is
                // gone and the basket is deleted.
                ProductVariation pv =
                    pSession.findWithItemCode(basket.getItemCode());
                if (pv != null) {
                    try {
                        // A quantity rejected with NonPositiveBasketQuantityException deletes the
                        // basket instead, so entering 0 removes the item.
                        basket.setQuantityWithCheck(quantity, pv.getProduct(),
                                                    variator);
                        oSession.update(basket);
                    }
                    catch (NonPositiveBasketQuantityException e) {
                        oSession.delete(basket);
                    }
                }
                else {
                    // Basket is for a removed product
                    oSession.delete(basket);
                }
            }
            // Save baskets into the DB if manager allows it
            // and we know who the customer is (i.e., he has logged in)
            if (isSaveable && info.getCustomer() != null) {
                 oSession.saveBaskets(info.getCustomer(),
                           info.getSessionID());
            }
            break;
        case 2:
            // Every basket in the snapshot is deleted, then the emptied state is saved under the
            // same conditions as an update.
            for (int i=0; i < baskets.length; i++) {
                oSession.delete(baskets[i]);
            }
            // Save baskets into the DB if manager allows it
            // and we know who the customer is (i.e., he has logged in)
            if (isSaveable && info.getCustomer() != null) {
                oSession.saveBaskets(customer,
                     info.getSessionID());
            }
            break;
        case 3:
            for (int i=0; i < baskets.length; i++) {
                Basket basket = baskets[i];
                // trashId is never null here, because action 3 is only chosen together with it.
                // Every basket whose id string matches is deleted; if none matches, nothing
                // changes.
                if (trashId.equals(basket.getId().toString())) {
                    oSession.delete(baskets[i]);
                }
            }
            // Save baskets into the DB if manager allows it
            // and we know who the customer is (i.e., he has logged in)
            if (isSaveable && info.getCustomer() != null) {
                oSession.saveBaskets(customer,
                  info.getSessionID());
            }
            break;
        case 4:
            // Anonymous users get no wishlist change and no error.
            if (info.getCustomer() != null) {
                for (int i=0; i < baskets.length; i++) {
                    Basket basket = baskets[i];
                    // id is set whenever action 4 is chosen. Baskets stay in the cart; only a
                    // wishlist item is added.
                    if (id.equals(basket.getId())) {
                        List<String> selectedChoices = new LinkedList<String>();
                        Product product = null;
                        ProductVariation pv =
                            pSession.findWithItemCode(basket.getItemCode());
                        if (pv != null) {
                            product = pv.getProduct();
                        }
                        // Only products that still exist and are visible go to the wishlist.
                        if (product != null && product.isVisible()) {
                            List selected =
                                basket.getOptions();
                            List options = product.getOptions();
                            Iterator itse = selected.iterator();
                            // Keeps each non-null basket option value that names a choice of any
                            // product option. A value found in two options is added twice.
                            while (itse.hasNext()) {
                                String value = (String)itse.next();
                                if (value != null) {
                                    Iterator itop = options.iterator();
                                    while (itop.hasNext()) {
                                        ProductOption po =
                                            (ProductOption)itop.next();
                                        if (po.getChoice(value) != null) {
                                            selectedChoices.add(value);
                                        }
                                    }
                                }
                            }
                            // The item is keyed by the product's item code, not the basket's
                            // variation item code, and carries the kept choices and the basket
                            // quantity.
                            WishlistItem item =
                                new WishlistItem(product.getItemCode(),
                                                 selectedChoices,
                                                 basket.getQuantity());
                            wishlist.addItem(item);
                        }
                        // Stops after the first basket with the matching id; the outer break then
                        // leaves the switch.
                        break;
                    }
                }
            }
            break;
        case 5:
            /**
             * add all to wishlist procedure
             */
            if (info.getCustomer() != null) {
                // Same filtering as the single add, applied to every basket. Baskets that are
                // hidden or have no product are skipped silently.
                for (int i=0; i < baskets.length; i++) {
                    Basket basket = baskets[i];
                    List<String> selectedChoices = new LinkedList<String>();
                    Product product = null;
                    ProductVariation pv =
                        pSession.findWithItemCode(basket.getItemCode());
                    if (pv != null) {
                        product = pv.getProduct();
                    }
                    if (product != null && product.isVisible()) {
                        List selected =
                            basket.getOptions();
                        List options = product.getOptions();
                        Iterator itse = selected.iterator();
                        while (itse.hasNext()) {
                            String value = (String)itse.next();
                            if (value != null) {
                                Iterator itop = options.iterator();
                                while (itop.hasNext()) {
                                    ProductOption po =
                                        (ProductOption)itop.next();
                                    if (po.getChoice(value) != null) {
                                        selectedChoices.add(value);
                                    }
                                }
                            }
                        }
                        WishlistItem item =
                            new WishlistItem(product.getItemCode(),
                                             selectedChoices,
                                             basket.getQuantity());
                        wishlist.addItem(item);
                    }
                }
            }
            break;
        }
    } // modifyBasket()

    /**
     * Remove all baskets associated with the customer
     * and restore the saved ones from the database into session
     * @param info current client session information
     */
    public static void restoreBaskets(Customer customer, ClientInfo info)
        throws Exception {

        // Loads the customer's stored baskets by customer number and hands them to the restoring
        // overload.
        Persister p = info.getPersister();
        OrderSession oSession      = p.getOrderSession();
        ProductSession pSession  = p.getProductSession();

        List baskets = oSession.findBasketsByCustomer(customer.getNumber());
        restoreBaskets(oSession, pSession, info, customer, baskets);
    }

    /**
     * This method restores the users orders.
     * @param oSession the ordersession
     * @param pSession the ProductSession
     * @param info contains information about the user
     * @param customer the customer
     * @param baskets The baskets to restore
     */
    public static void restoreBaskets(OrderSession oSession,
                                      ProductSession pSession,
                                      ClientInfo info, Customer customer,
                                      Collection baskets)
                                      throws Exception,
                                      CloneNotSupportedException,
                                             SQLException {
        // The session's current baskets are emptied first, so they are gone even if none of the
        // stored baskets pass the checks below.
        oSession.emptyBasket(info.getSessionID());

        Iterator it = baskets.iterator();
        while (it.hasNext()) {
            Basket orig = (Basket)it.next();
            // A basket is restored only if its product is visible and has not changed in a way
            // that prevents restoring.
            if (RestorableBasketValueSource.productVisible(orig, pSession, info) &&
               !RestorableBasketValueSource.productUnrestorablyChanged(orig, pSession, info)) {
                // Works on a clone, so the stored basket object passed in is not modified.
                final Basket basket = orig.unorderedClone();

                final Product p = pSession.findWithItemCode(
                         basket.getItemCode()).getProduct();
                // Product id, name and VAT are refreshed from the current product, so prices
                // reflect today's data, not the saved copy.
                basket.setProductId(p.getId());
                basket.setProductName(p.getName());
                basket.setVat(p.getVat());

                // Moves the copy onto the current theme and session and clears the customer and
                // parent links, making it a plain session basket.
                basket.setTheme(new java.lang.Integer(info.getTheme()));
                basket.setCustomerId(null);
                basket.setParent(null);
                basket.setSessionId(info.getSessionID());

                ProductVariator pVariator = new ProductVariator(info);
                // Recomputes the derived basket values from the current product through a variator
                // built for this client.
                basket.recomputeProperties(p, pVariator);

                // Each restored copy is saved separately as it is processed.
                oSession.save(basket);
            }
        }
    }

    /**
     * The cssId argument is used as the input's CSS class, not its HTML id.
     */
    private String getButton(String name, String label, String cssId) {
        Input input = new Input().setType("SUBMIT").setName(name)
                .setValue(label);

        input.setClass(cssId);
        return input.toString();
    }

    /**
     * The basket HTML is stored as the settings' item HTML, which printBasket repeats once per
     * basket.
     */
    public void setBasketHtml(String basketHtml) {
        settings.setItemHtml(basketHtml);
    }

    public String getBasketHtml() {
        return settings.getItemHtml();
    }


    public String getAddToWishlistButton() {
        return settings.getAddToWishlistButton();
    }

    public String getAddAllWishlistButton() {
        return settings.getAddAllWishlistButton();
    }

    public void setAddToWishlistButton(String addToWishlistButton) {
        settings.setAddToWishlistButton(addToWishlistButton);
    }

    public void setAddAllWishlistButton(String addAllWishlistButton) {
        settings.setAddAllWishlistButton(addAllWishlistButton);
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

    public int getGroupSize() {
        return settings.getGroupSize();
    }

    public void setGroupSize(int groupSize) {
        settings.setGroupSize(groupSize);
    }

    public int getNameMaxLength() {
        return settings.getNameMaxLength();
    }

    public void setNameMaxLength(int nameMaxLength) {
        settings.setNameMaxLength(nameMaxLength);
    }

    public int getQuantityFieldSize() {
        return settings.getQuantityFieldSize();
    }

    public void setQuantityFieldSize(int quantityFieldSize) {
        settings.setQuantityFieldSize(quantityFieldSize);
    }
} // ShoppingCartTemplate
