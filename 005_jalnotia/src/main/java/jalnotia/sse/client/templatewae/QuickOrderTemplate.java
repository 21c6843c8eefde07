package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.tools.template.Template;

/**
* A template used to provide such a page
* where one can give product itemcodes and amounts 
* as a "form", and then find those products easily, without searching.
*
* Variables set here (besides from those in the enclosing info):
* <ul>
* <li>quick_order_accept_action
* <li>accept_button
* <li>product_itemcode_field
* <li>product_quantity_field
* </ul>
*
* Default template contents are read from the class resource
* <code>default_quickorder.properties</code>.
*/
public class QuickOrderTemplate extends TemplateWAE
    implements
        ElementData,
	ClientCSSTags
{
    /** The logger.*/
    private static Logger logger = Logger.getLogger(
	QuickOrderTemplate.class);

/* DEFAULT TEMPLATE CONTENTS */

    /** Default template file. */
    private static final String DEFAULT_TEMPLATE_RESOURCE
        = "default_quickorder.properties";

/* END OF DEFAULT TEMPLATE CONTENTS */

    /** Name for the item code parameter. */
    public static final String ITEMCODE_PARAMETER_NAME = "itemCode";
    /** Name for the quantity parameter. */
    public static final String QUANTITY_PARAMETER_NAME = "quantity";


    public QuickOrderTemplate()
    {
	super();
    }

    /** Generates code for showing a form with
     *  item code and quantity fields.
     */
    public String print(ClientInfo info, TargetInfo targetInfo)
	throws Exception
    {
	// The form carries only the page type of the main target; the field values go in as repeated
	// itemCode and quantity parameters.
	Form form = ElementPrinter.getForm(info, "quickOrder")
	    .addElement(new Input()
		.setType("hidden")
		.setName("file")
		.setValue(ElementPrinter.getPageType(
		    targetInfo.getMainTarget())));
	
	Template listTemplate = Template.createTemplate(
	    settings.getStartHtml() + "\n#block list\n"
				       + settings.getItemHtml()
				       + "\n#breakpoint "
				       + settings.getGroupSize()
				       + " "
				       + settings.getGroupingHtml()
				       + "\n#endblock\n"
				       + settings.getEndHtml());
	info.getFreeHtmlTemplateContentWriter().
	    fillFreeHtmlTemplate(listTemplate, info.getCurrencyFormat());
	// The same button html is published under two variable names, so templates may use either one.
	String acceptButtonHtml = getAcceptButtonHtml();
	listTemplate.setVariable(
	    "quick_order_accept_action", acceptButtonHtml);
	listTemplate.setVariable(
	    "accept_button", acceptButtonHtml);

	String itemCodeFieldHtml = getItemCodeFieldHtml();
	String quantityFieldHtml = getQuantityFieldHtml();
	// All field rows share the names itemCode and quantity. Empty text fields are still submitted
	// as empty strings, so the i-th code and the i-th quantity stay paired.
	Template fieldBlock = listTemplate.getBlock("list");
	for (int i = 0; i < getFieldAmount(); i++) {
	    fieldBlock.setVariable(
		"product_itemcode_field", itemCodeFieldHtml);
	    fieldBlock.setVariable(
		"product_quantity_field", quantityFieldHtml);
	    fieldBlock.write();
	}
	listTemplate.write();
	form.addElement(listTemplate.toString());
	return form.toString();
    }

    /**
     * Looks for products corresponding to the codes found in ClientInfo.
     * One can use found products in such a page that grants
     * QuickOrderConfirmTemplate an access to the products.
     * @param info The client info; itemcodes
     *		and some other information is kept here.
     * @return true if any itemcodes were given.
     */
    public static boolean searchProducts(ClientInfo info) 
	throws Exception
    {
	// Not-found codes are stored with an 'M' prefix in the same list as found ids.
	// QuickOrderConfirmTemplate reads them from there.
	String[] itemCodes = info.getParameterValues(ITEMCODE_PARAMETER_NAME);
	String[] quantities = info.getParameterValues(QUANTITY_PARAMETER_NAME);
	List ids = new LinkedList();
	List validItemCodes = new LinkedList();
	if (itemCodes != null) {
	    ProductSession pSession =
		info.getPersister().getProductSession();
	    // foundIndex counts only found codes. Amount and option parameters are stored under it,
	    // not under the field position i.
	    int foundIndex = 0;
	    for (int i = 0; i < itemCodes.length; i++) {
		// Blank fields are skipped entirely: they produce neither an id nor a missing entry.
		if (itemCodes[i] != null
		    && itemCodes[i].trim().length() > 0) {
		    ProductVariation pv;
		    // Lookup uses the trimmed code, but the stored missing entry and validItemCodes keep
		    // the code as typed.
		    pv = findByItemCode(itemCodes[i].trim(), pSession, info);
		    if (pv != null) {
			String productIdStr = pv.getProduct().
			    getId().toString();
			int quantity = pv.getProduct().getDefaultAmount();
			// The quantity at the same field position overrides the product's default amount only
			// when it is present and non-empty. Unparsable input keeps the default, and a negative
			// value becomes 0.
			if (quantities != null
			    && (quantities.length > i)
			    && quantities[i] != null
			    && quantities[i].length() > 0) {
			    try {
				quantity = Integer.parseInt(quantities[i]);
				if (quantity < 0) {
				    quantity = 0;
				}
			    }
			    catch (NumberFormatException ignored) {
			    }
			}

			// Always rounded to an amount the product allows. For example, input "-2" becomes 0
			// and then the nearest allowed amount to 0.
			quantity = pv.getProduct().getNearestAllowedAmount(quantity);
			info.setStoredParameter("amount" + foundIndex,
		    			String.valueOf(quantity));
			
			// When the code matched a specific option choice, that choice is preselected. For
			// example, the first found code matching choice index 1 stores "0option1".
			if (pv.getOptionIndex() != -1) {
			    info.setStoredParameter(foundIndex
			        + "option" + pv.getOptionIndex(),
				pv.getOptionChoice().getValue());
			}
			ids.add(productIdStr);
			validItemCodes.add(itemCodes[i]);
			foundIndex++;
		    }
		    else {
			// denote not found product/itemcode
			// by a prefix 'M'
			ids.add("M" + itemCodes[i]);
		    }
		}
	    }
	    // The stored lists are replaced only when itemCode parameters were posted; otherwise
	    // earlier stored values stay.
	    info.setStoredParameterValues(
		QuickOrderConfirmTemplate.QUICK_ORDER_PRODUCT_IDS,
		(String[]) ids.toArray(new String[ids.size()]));
	    info.setStoredParameterValues(
		ITEMCODE_PARAMETER_NAME,
		(String[]) validItemCodes.toArray(new String[validItemCodes.size()]));		
	}
	// True when any non-blank code was given, whether it was found or not.
	return !ids.isEmpty();
    }

    /**
    * Finds product from product session with given itemcode.
    * @param itemCode The itemcode whose product is to be found.
    * @param pSession The product session where products are found.
    * @param info The client info; visibility of the found product
    *		is checked here.
    * @return the productvariation found with that itemcode, or null
    *		if no product (that is visible for the user) in the
    *		session has that itemcode.
    */
    private static ProductVariation findByItemCode(
	String itemCode,
	ProductSession pSession,
	ClientInfo info)
	throws Exception
    {
	// A product that exists but is not visible to this client is treated the same as an unknown
	// code.
	ProductVariation product =
	    pSession.findWithItemCode(itemCode);
	if (product != null 
	    && ClientVisibilities.isProductVisible(
		pSession, info, product)) {
	    return product;
	}
	return null;
    }

    /**
     * Returns the accept button html.
     *
     * @return The accept button html.
     */
    private String getAcceptButtonHtml()
    {
	Input input = new Input()
	    .setType("SUBMIT")
	    .setName("accept")
	    .setValue(getAcceptButtonText());
	// Gives templates a CSS class to style the accept button.
	input.setClass("QuickOrderAcceptButton");
	return input.toString();
    }

    /**
     * Returns the quantity field html.
     *
     * @return The quantity field html.
     */
    private String getQuantityFieldHtml()
    {
	Input quantityField = new Input("TEXT", QUANTITY_PARAMETER_NAME, "")
		    .setSize(getQuantityFieldSize());
	return quantityField.toString();
    }

    /**
     * Returns the item code field html.
     *
     * @return The item code field html.
     */
    private String getItemCodeFieldHtml()
    {
	Input itemCodeField = new Input("TEXT", ITEMCODE_PARAMETER_NAME, "")
		    .setSize(getItemCodeFieldSize());
	return itemCodeField.toString();
    }

    /**
     * Loads default_quickorder.properties from this class's package. A numeric key that is missing
     * or not an integer is logged and leaves that setting unchanged; the other keys are still
     * applied.
     */
    public void initWithDefaultValues()
	throws IOException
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
	setCodeInputHtml(defaults.getProperty("code.input.html"));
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
	try {
	    setFieldAmount(Integer.parseInt(
		defaults.getProperty("field.amount")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: field.amount is not integer", nfe);
	}
	try {
	    setItemCodeFieldSize(Integer.parseInt(
		defaults.getProperty("itemcode.field.size")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: itemcode.field.size is not integer",
		nfe);
	}
	try {
	    setQuantityFieldSize(Integer.parseInt(
		defaults.getProperty("quantity.field.size")));
	}
	catch (NumberFormatException nfe) {
	    logger.error(
		"in initWithDefaultValues: quantity.field.size is not integer",
		nfe);
	}
	setAcceptButtonText(defaults.getProperty("accept.button"));
    }

    /**
     * Get the content of the start html for this template.
     *
     * @return The content of the start html as a String.
     */
    public String getStartHtml()
    {
	return settings.getStartHtml();
    }

    /**
     * Set the content of the start html for this template.
     *
     * @param html The content of the start html.
     */
    public void setStartHtml(String html)
    {
	settings.setStartHtml(html);
    }

    /**
     * Set the content of the code input html.
     *
     * @param html The content of the code input html.
     */
    public void setCodeInputHtml(String html)
    {
	// The code input html is kept in the item html setting.
	settings.setItemHtml(html);
    }

    /**
     * Returns the content of the code input html.
     *
     * @return The content of the code input html.
     */
    public String getCodeInputHtml()
    {
	return settings.getItemHtml();
    }

    /**
     * Returns the content of the grouping html.
     *
     * @return The content of the grouping html.
     */
    public String getGroupingHtml()
    {
	return settings.getGroupingHtml();
    }

    /**
     * Sets the content of the grouping html.
     */
    public void setGroupingHtml(String html)
    {
	settings.setGroupingHtml(html);
    }

    /**
     * Returns the groupsize.
     *
     * @return The the groupsize.
     */
    public int getGroupSize()
    {
	return settings.getGroupSize();
    }

    /**
     * Sets the groups size.
     *
     * @param groupSize The group size.
     */
    public void setGroupSize(int groupSize)
    {
	settings.setGroupSize(groupSize);
    }

    /**
     * Returns the content of the end html for this template.
     *
     * @return The content of the end html for this template as a String.
     */
    public String getEndHtml()
    {
	return settings.getEndHtml();
    }

    /**
     * Sets the content of the end html for this template.
     *
     * @param html The content for the end html for this template.
     */
    public void setEndHtml(String html)
    {
	settings.setEndHtml(html);
    }

    /**
     * Set the amount of item fields to be shown.
     *
     * @param n The number of fields
     */
    public void setFieldAmount(int n)
    {
	// The field count is kept in the items-per-page setting.
	settings.setItemsPerPage(n);
    }

    /**
     * Returns the field amount.
     *
     * @return The field amount
     */
    public int getFieldAmount()
    {
	return settings.getItemsPerPage();
    }

    /**
     * Returns the quantity field size.
     *
     * @return The quantity field size
     */
    public int getQuantityFieldSize()
    {
	return settings.getQuantityFieldSize();
    }

    /**
     * Sets the quantity field size.
     *
     * @param size The quantity field size
     */
    public void setQuantityFieldSize(int size)
    {
	settings.setQuantityFieldSize(size);
    }

    /**
     * Returns the item code field size.
     *
     * @return The item code field size
     */
    public int getItemCodeFieldSize()
    {
	// The item code field size is kept in the name max length setting.
	return settings.getNameMaxLength();
    }

    /**
     * Sets the item code field size.
     *
     * @param size The item code field size
     */
    public void setItemCodeFieldSize(int size)
    {
	settings.setNameMaxLength(size);
    }

    /**
     * Returns the accept button text.
     *
     * @return The accept button text.
     */
    public String getAcceptButtonText()
    {
	// The accept button text is kept in the save button setting.
	return settings.getSaveButton();
    }

    /**
     * Sets the accept button text.
     *
     * @param text The accept button text.
     */
    public void setAcceptButtonText(String text)
    {
	settings.setSaveButton(text);
    }

}
