package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.products.domain.ProductVariator;
import jalnotia.products.domain.productresult.ListProductResult;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.valuesource.ProductListValueSource;
import jalnotia.sse.client.valuesource.QuickOrderProductListValueSource;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
* A template used to generate order from products found with QuickOrderTemplate.
*
* Default template contents are read from
* <code>default_quickorderconfirm.properties</code> file
* in <code>jalnotia.sse.client.templatewae</code> package.
*
* Stored parameters used by the template:
* <ul>
* <li><code>quickorderproductids</code> Ids of the products or itemcodes found, 
*    with an 'M' preceding the code if the code was not found.</li>
* <li><code>amount<i>n</i></code> Quantities of the products found, where
*    <i>n</i> is the index of the product (starting from zero).</li>
* <li><code><i>n</i>option<i>m</i></code> the <i>m</i>:th option of the <i>n</i>:th
*    product.</li>
* </ul>
* Products are added to the basket by the static {@link #addProductsToCart} method.
* The form is posted with pageID 5.
*/
public class QuickOrderConfirmTemplate extends ProductListTemplateWAE
    implements ElementData
{
    /** The logger.*/
    private static Logger logger = Logger.getLogger(
	QuickOrderConfirmTemplate.class);


/* DEFAULT TEMPLATE CONTENTS */

    /** Default template file. */
    private static final String DEFAULT_TEMPLATE_RESOURCE
        = "default_quickorderconfirm.properties";

/* END OF DEFAULT TEMPLATE CONTENTS */

    /** Name of the stored parameter holding the found product ids. */
    public static final String QUICK_ORDER_PRODUCT_IDS = "quickorderproductids";

    public QuickOrderConfirmTemplate()
    {
	super();
    }

    /**
     * Loads default_quickorderconfirm.properties from this class's package and copies each value
     * into the settings. A numeric key that is missing or not an integer makes Integer.parseInt
     * throw NumberFormatException. That is logged and leaves only that setting unchanged; the keys
     * after it are still applied.
     */
    public void initWithDefaultValues() throws IOException
    {
	Properties defaults = new Properties();

	InputStream in = null;
	try {
	    in = getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
	    defaults.load(in);
	}
	finally {
	    if (in != null) {
		in.close();
	    }
	}
	setStartHtml(defaults.getProperty("start.html"));
	setEndHtml(defaults.getProperty("end.html"));
	setGroupingHtml(defaults.getProperty("grouping.html"));
	try {
	    setGroupSize(Integer.parseInt(
		defaults.getProperty("group.size")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: group.size is not integer", nfe);
	}
	setProductHtml(defaults.getProperty("product.html"));
	setMissingProductHtml(defaults.getProperty("missing.product.html"));
	try {
	    setQuantityFieldSize(Integer.parseInt(
		defaults.getProperty("quantity.field.size")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: quantity.field.size is not integer",
		nfe);
	}
	try {
	    setNameMaxLength(Integer.parseInt(
		defaults.getProperty("name.max.length")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: name.max.length is not integer",
		nfe);
	}
	setProductPageLinkText(defaults.getProperty("product.page.link.text"));
	setOrderButtonText(defaults.getProperty("order.button.text"));
    }

    /**
     * Prints the orderable products list.
     **/
    public String print(ClientInfo info,
	                TargetInfo targetInfo,
		        CurrencyFormat cFormat
			) throws Exception
    {
	ProductSession pSession = info.getPersister().getProductSession();
	// getProducts consumes the stored id list, so the ids are read once and then gone from the
	// client info.
	List products = getProducts(info, pSession);
	ListProductResult result = new ListProductResult(products);

	StringBuffer formContent = new StringBuffer();
	// Only found products are written back as hidden ids. Codes marked missing appear in the list
	// below but are not part of the next submission.
	Iterator it = products.iterator();
	while (it.hasNext()) {
	    Object o = it.next();
	    if (o instanceof Product) {
		String idStr = ((Product) o).getId().toString();
		formContent.append(
		"<input type=\"HIDDEN\" name=\""
		    + QUICK_ORDER_PRODUCT_IDS + "\" value=\"" + idStr + "\">");
	    }
	}
	// false: a product listed twice is printed twice here.
	formContent.append(makeProductList(result, info, cFormat, false));

	String target = targetInfo.getLinkTarget();
	// The confirm form posts the page type of the link target and pageID 5.
	Form form = ElementPrinter.getForm(info, "quickOrderConfirm").setTarget(target)
	    .addElement(new Input("HIDDEN", "file", ElementPrinter.getPageType(target))
	    .addElement(new Input("HIDDEN", "pageID", 5)));
	form.addElement(formContent.toString());
	return form.toString();
    }

    /**
     * Returns list of products from ids found in ClientInfo.
     * Ids are found if QuickOrderTemplate is used to type itemcodes.
     * Itemcodes that were not found are returned as Strings.
     * @param pSession ProductSession where those ids are searched.
     * @param info ClientInfo.
     */
    private static List getProducts(ClientInfo info, ProductSession pSession)
    {
	// Entries keep the order of the stored ids, so the n-th entry matches the amount and option
	// parameters stored under n.
	List products = new LinkedList();
	String[] productIdStrs = 
	    info.getStoredParameterValues(QUICK_ORDER_PRODUCT_IDS);
	if (productIdStrs != null) {
	    for (int i = 0; i < productIdStrs.length; i++) {
		// An 'M' prefix marks a code that was not found. The rest is the code as typed, kept as a
		// String so the list can show it as missing.
		if (productIdStrs[i].charAt(0) == 'M') {
		    products.add(productIdStrs[i].substring(1));
		}
		else { // product with a valid ID
		    try {
			// Non-numeric ids are dropped silently. So are ids that no longer load or that fail
			// isVisible.
			Long productId = new Long(productIdStrs[i]);
			Product product =
			    pSession.loadProduct(productId);
			if (product != null
			    && isVisible(info, pSession, product)) {
			    products.add(product);
			}
		    }
		    catch (NumberFormatException nfe) {
			// just ignored
		    }
		}
	    }
	}
	// Removed even when nothing was stored, so a second call returns an empty list.
	info.removeStoredParameter(QUICK_ORDER_PRODUCT_IDS);
	return products;
    }

    /**
     * Checks whether the given product is visible for the client.
     */
    private static boolean isVisible(ClientInfo info,
				     ProductSession pSession,
				     Product product)
    {
	// The product's own item code must lead back to a variation of this same product id; otherwise
	// the product counts as not visible. Any exception during the check also counts as not visible
	// and is logged.
	try {
	    ProductVariation pv =
		pSession.findWithItemCode(product.getItemCode());
	    return pv != null
		&& pv.getProduct().getId().equals(product.getId())
		&& ClientVisibilities.isProductVisible(pSession, info, pv);
	}
	catch (Exception e) {
	    logger.error("in isVisible: visibility check failed", e);
	    return false;
	}
    }

    /** Generates code for showing a list of products
     *  with order forms.
     */
    public String makeProductList(ProductResult result,
				  ClientInfo info,
				  CurrencyFormat cFormat,
				  boolean watchOutForThoseDuplicates)
	throws Exception
    {
	// No products yields an empty string, not the start and end html.
	if (result.size() == 0) {
	    return "";
	}

	if (isUsePaging()) {
	    result.setPageSize(getProductsPerPage());
	}
	int pageNr = 1;
	// A missing or non-numeric pagenr leaves page 1.
	try {
	    String t = info.getHttpServletRequest().getParameter("pagenr");
	    pageNr = Integer.parseInt(t);
	}	
	catch (Exception e) {}
	result.setPageNumber(pageNr);
	// Read back from the result so the rest of the method uses the page number the result
	// accepted.
	pageNr = result.getPageNumber();

	// Each list entry fills either the ok block or the missing block. The grouping html is
	// inserted by the breakpoint every group-size entries.
	Template listTemplate = Template.createTemplate(
	    settings.getStartHtml() + "\n#block list\n"
			       + "\n#block ok\n" + getProductHtml() + "\n#endblock"
			       + "\n#block missing\n" + getMissingProductHtml()
				+ "\n#endblock\n"
				+ "\n#breakpoint "
			       + getGroupSize() + " " + getGroupingHtml()
			       + "\n#endblock\n"
			       + settings.getEndHtml());
	info.getFreeHtmlTemplateContentWriter().
	    fillFreeHtmlTemplate(listTemplate, cFormat);
	
	// One value source serves the whole list; setProduct switches it to the current product inside
	// the loop.
	ProductListValueSource productListSource =
	    new QuickOrderProductListValueSource(this, result, cFormat, info,
					   getAddButtonUrl(),
					   getQuantityFieldSize());
						   
	listTemplate.setVariablesFromSource(productListSource);

	List products = result.list();
	// Duplicates are detected by item code, not by product id.
	HashSet alreadyHandled = new HashSet();
	Template productBlock = listTemplate.getBlock("list");
	Iterator productIterator = products.iterator();
	while (productIterator.hasNext()) {
	    Object o = productIterator.next();
	    if (o instanceof String) {
		String itemCode = (String) o;
		Template missingBlock = productBlock.getBlock("missing");
		missingBlock.setVariable(
		    "product_itemcode", Utils.htmlentities(itemCode));
		missingBlock.write();
	    }
	    else { // well, we hope so
		Product product = (Product) o;
		// With duplicate checking off, every product is printed. With it on, only the first
		// product with a given item code is printed.
		if (!watchOutForThoseDuplicates
		    || !alreadyHandled.contains(product.getItemCode())) {
		    productListSource.setProduct(product);
		    Template okBlock = productBlock.getBlock("ok");
		    // The same value source serves every product; the current
		    // product was set to it above.
		    okBlock.setVariablesFromSource(productListSource);
		    okBlock.write();
		    if (watchOutForThoseDuplicates) {
			alreadyHandled.add(product.getItemCode());
		    }
		}
	    }
	    // Written for every entry, including skipped duplicates.
	    productBlock.write();
	}

	listTemplate.write();
	return listTemplate.toString();
    } 

    /**
     * Returns the order button text.
     *
     * @return The order button text.
     */
    public String getOrderButtonText()
    {
	return settings.getSaveButton();
    }

    /**
     * Sets the order button text.
     *
     * @param text The order button text.
     */
    public void setOrderButtonText(String text)
    {
	settings.setSaveButton(text);
    }

    /**
    * Get the content of Products not found html.
    */
    public String getMissingProductHtml()
    {
	return settings.getErrorHtml();
    }

    /**
    * Sets the content of Products not found html.
    */
    public void setMissingProductHtml(String missingProductHtml)
    {
	settings.setErrorHtml(missingProductHtml);
    }

    /**
     * Adds product to info's Session basket.
     * @param info The client info.
     */
    public static void addProductsToCart(ClientInfo info)
    {
	// Reads the same stored ids as print and adds each found product to the session basket with
	// its chosen options and quantity.
	OrderManager oManager = ManagerFactoryLocator.getManagerFactory(
	    info.getHttpServletRequest()).getOrderManager();
	Persister pers = info.getPersister();
	ProductSession pSession = pers.getProductSession();
	OrderSession oSession = pers.getOrderSession();

	List products = getProducts(info, pSession);
	ProductVariator variator = new ProductVariator(info);
	// The variator is initialised with the whole list, missing-code Strings included.
	variator.initProducts(products);

	int index = 0;
	Iterator it = products.iterator();
	while (it.hasNext()) {
	    Object o = it.next();
	    if (o instanceof Product) {
		Product product = (Product) o;
		String[] options = getProductOptions(info, product, index);
		int quantity = getProductQuantity(info, product, index);
		oSession.addToBasket(product,
				     info.getSessionID(),
				     options,
				     quantity,
				     new Integer(info.getTheme()),
				     null,
				     variator);
	    }
	    // Counts every entry, Strings included, so the index used for amountn and noptionm is the
	    // position in the stored list.
	    index++;
	}
	// Baskets are persisted only when the order manager allows saving and a customer is known.
	// Otherwise they stay in the session only.
	if (oManager.isSaveable() && info.getCustomer() != null) {
	    oSession.saveBaskets(info.getCustomer(), info.getSessionID());
	}
	// getProducts already removed this parameter; the second removal has no further effect.
	info.removeStoredParameter(QUICK_ORDER_PRODUCT_IDS);
    }

    /**
     * Returns all option choice values for the given product.
     */
    private static String[] getProductOptions(ClientInfo info,
					      Product product,
					      int productIndex)
    {
	// The array has one value per product option, in option order.
	List options = product.getOptions();
	String[] selections = new String[options.size()];
	for (int i = 0; i < options.size(); i++) {
	    String parameterName = productIndex + "option" + i;
	    String value = info.getStoredParameter(parameterName);
	    // No stored choice: the first choice of the option is used, or an empty string when the
	    // option has no choices.
	    if (value == null) {
		ProductOption option = (ProductOption) options.get(i);
		List choices = option.getChoices();
		if (choices.size() > 0) {
		    selections[i] = ((ProductOptionChoice) choices.get(0)).
			getValue();
		}
		else {
		    selections[i] = "";
		}
	    }
	    else {
		selections[i] = value;
		// A used choice is removed so it cannot apply to a later product at the same index.
		info.removeStoredParameter(parameterName);
	    }
	}
	return selections;
    }

    /**
     * Returns the requested amount for the given product.
     */
    private static int getProductQuantity(ClientInfo info,
					  Product product,
					  int productIndex)
    {
	// Reads amountn for the n-th list entry; this parameter is not removed.
	String quantity = info.getStoredParameter("amount" + productIndex);
	int ret = 1;
	try {
	    ret = Integer.parseInt(quantity);
	    // A negative amount becomes 0 before rounding. For example, "-3" goes in as 0 and the
	    // product's nearest allowed amount is used.
	    if (ret < 0) {
		ret = 0;
	    }
	    ret = product.getNearestAllowedAmount(ret);
	}
	catch (Exception ignore) {
	    // A missing or non-numeric amount (parseInt of null also throws), or any failure in the
	    // rounding, falls back to the product's default amount.
	    ret = product.getDefaultAmount();
	}
	return ret;
    }

}
