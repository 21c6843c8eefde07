/*
 * Builds the HTML for a product-list element and reads product form data back from requests.
 * productList picks a product collector by the stored action parameter and gets a product result
 * from it. It renders that result through the theme's list template inside an add-to-cart form, or
 * returns a notification or the collector's own content instead. The helpers build option
 * dropdowns whose select names combine the product id, "option" and the option's position.
 * getProductOptions, getAddedProduct and getProductQuantity read those names and the add and
 * amount parameters back from a request.
 */
package jalnotia.sse.client;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Comment;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.productlist.ProductCollector;
import jalnotia.sse.client.productlist.ProductCollectorContainer;
import jalnotia.sse.client.productlist.WorriedAboutDuplicates;
import jalnotia.sse.client.templatewae.ProductListTemplateWAE;
import jalnotia.sse.util.Notification;
import jalnotia.sse.util.NotificationException;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductListPrinter implements ElementData, ClientCSSTags {

    private static final String OPTION_PARAMETER = "option";
    public static final String ADD_BUTTON_NAME = "add";
    public static final String AMOUNT_PARAMETER_NAME = "amount";

    public static String productList(Element element, TargetInfo targetInfo, CurrencyFormat format, ClientInfo info)
            throws
            Exception {
                
        String action = info.getStoredParameter("action");
        // Without a stored action, the collector registered for "view" is used.
        if (action == null) {
            action = "view";
        }

        ElementContainer content = new ElementContainer();

        String templateProductList = null;

        ProductListTemplateWAE plTemplate = null;
        // A NumberFormatException while looking up the theme's list template leaves plTemplate
        // null, and the method then returns only the collector's content.
        try {
            ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
            plTemplate = themeMng.getProductListTemplateWAE(element);
        }
        catch (NumberFormatException nfe) {
            //if the template can not be loaded leave it null
        }

        ProductSession pSession = info.getPersister().getProductSession();

        ProductCollectorContainer productCollectorContainer = PluginServiceLocator.getInstance().getProductCollectorContainer(info.getDatabase());

        // Null when no collector is registered for the action; that case ends in an HTML comment
        // instead of a list.
        ProductCollector productCollector = productCollectorContainer.getProductCollector(action);

        int paginatedPageNumber = 1;

        if (productCollector != null) {

            ProductResult result = null;
            try {
                // The collector may add elements to content directly; they are what gets returned
                // when no list can be rendered.
                result = productCollector.getProductResult(info, pSession, content);
            }
            catch (NotificationException ne) {
                // A collector can stop rendering by throwing NotificationException; the
                // notification's HTML then replaces the whole list.
                return ne.getNotification().getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
            }

            // Page size is set before isLimited and makeProductList are called, and only when the
            // template enables paging.
            if (plTemplate != null && plTemplate.isUsePaging()) {
                result.setPageSize(plTemplate.getProductsPerPage());
            }

            // A limited result shows the too-many-products notification instead of any products.
            if (result.isLimited()) {
                Notification tooMany = new Notification("notification_too_many_products_found", info.getThemeObject());
                return tooMany.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
            }

            boolean removeDuplicates = false;
            // Only collectors implementing WorriedAboutDuplicates can ask for duplicates to be
            // removed; all other collectors keep them.
            if (productCollector instanceof WorriedAboutDuplicates) {
                removeDuplicates = ((WorriedAboutDuplicates) productCollector).isRemoveDuplicates(info);
            }

            if (plTemplate != null && result != null && result.size() != 0) {
                templateProductList = plTemplate.makeProductList(result, info, format, removeDuplicates);
            }
            else {
                // empty product list, or no template to render it with
                return content.toString();
            }

            paginatedPageNumber = result.getPageNumber();

            Form form = ElementPrinter.getForm(info, "productList").addElement(
                    new Input().setType("hidden").setName("file").setValue(targetInfo.getPageTypeForAddToCart()));

            form.setTarget(targetInfo.getTargetForAddToCart());
            String pageNumber = targetInfo.getPageNumberForAddToCart();
            if (pageNumber != null) {
                form.addElement(new Input().setType("hidden").setName("pageID").setValue(pageNumber));
            }

            // pagenr is sent only beyond the first page, e.g. page 3 adds pagenr=3 while page 1
            // adds nothing.
            if (paginatedPageNumber > 1) {
                form.addElement(new Input().setType("hidden").setName("pagenr").setValue(paginatedPageNumber));
            }
            form.addElement(templateProductList);

            content.addElement(form);

            return ProductListPrinter.elementToString(content);
        }

        // Reached only when no collector exists for the action.
        return new Comment().addElement("Action wasn't defined").toString();
    }

    //Helper Methods

    public static ElementContainer getDropDowns(Product product, boolean onlyVisible, CurrencyFormat cFormat) {
        return getDropDowns(product, onlyVisible, null, cFormat);
    }

    public static ElementContainer getDropDowns(Product product, boolean onlyVisible, Map preSelected, CurrencyFormat cFormat) {
        List options = product.getOptions();

        // Select names start with the product id followed by "option", e.g. "42option" for product
        // 42, so getProductOptions can find them again.
        String selectNameStart = (product.getId().toString()) + OPTION_PARAMETER;

        return ProductListPrinter.getDropDowns(options, selectNameStart, onlyVisible, preSelected, cFormat);
    }

    public static ElementContainer getDropDowns(List options, String selectNameStart, boolean onlyVisible, Map preSelected,
                                                CurrencyFormat cFormat) {
        ElementContainer container = new ElementContainer();

        // No options yields an empty container with no table in it.
        if (options.size() == 0) {
            return container;
        }

        Table table = new Table();
        Iterator iter = options.iterator();
        // i counts every option, including unnamed ones or ones with null choices that get no
        // dropdown. This keeps each select's suffix equal to the option's position in the list,
        // e.g. the third option of product 42 is always "42option2".
        int i = 0;
        while (iter.hasNext()) {
            ProductOption option = (ProductOption) iter.next();

            String name = option.getName();
            if (name == null || name.equals("")) {
                // options without a name get no dropdown
            } else {
	            if (option.getChoices() != null) {
	                Select select = new Select().setName(selectNameStart + i);
	                // The preselection map is keyed by option name and holds a choice value; a
	                // null map selects nothing.
	                String preSelectedValue = (preSelected != null ? (String) preSelected.get(option.getName()) : null);
	
	                List choices = option.getChoices();
	                Iterator cIter = choices.iterator();
	                while (cIter.hasNext()) {
	                    ProductOptionChoice choice = (ProductOptionChoice) cIter.next();
	
	                    // With onlyVisible set, hidden choices are left out of the dropdown.
	                    if (onlyVisible && !choice.isVisible()) {
	                        continue;
	                    }
	
	                    String value = choice.getValue();
	                    if (value == null) {
	                        value = "";
	                    }
	                    String selectionString = choice.getSelectionString(cFormat);
	
	                    if (selectionString == null) {
	                        selectionString = "";
	                    }
	
	                    // Only the choice whose value equals the preselected value gets marked
	                    // selected; both value and label text pass through Utils.htmlentities.
	                    String selected = preSelectedValue != null && preSelectedValue.equals(value) ? "selected" : "";
	                    select.addElement("<option value=\"" + Utils.htmlentities(value) + "\"" + selected + ">"
	                            + Utils.htmlentities(selectionString));
	                }
	                select.setClass("ProductOptionsField");
	                table.addElement(new TR().addElement(new TD().addElement(name)).addElement(new TD().addElement(select)));
	            }
            }
            i++;
        }

        container.addElement(table);

        return container;
    }

    /**
     * Finds the product whose add button was used. The first parameter whose name starts with
     * "add", contains a dot and whose value is not "0" supplies the id between "add" and the first
     * dot, e.g. "add17.x" gives 17. Returns null when no such parameter exists or the id part is
     * empty.
     */
    public static Product getAddedProduct(HttpServletRequest req, ProductSession pSession) throws Exception {
        // which item was really added?
        String id = null;
        Enumeration allparam = req.getParameterNames();
        while (allparam.hasMoreElements() && id == null) {
            String paramName = (String) allparam.nextElement();
            if (paramName.startsWith(ADD_BUTTON_NAME) && !req.getParameter(paramName).equals("0") && paramName.indexOf(".") != -1) {
                id = paramName.substring(ADD_BUTTON_NAME.length(), paramName.indexOf("."));
            }
        }

        if (id == null || id.length() == 0) {
            return null;
        }

        // A non-numeric id makes the Long constructor throw NumberFormatException.
        return pSession.loadProduct(new Long(id));
    }

    /**
     * Returns one selected value per product option, in option order, by reading the select names
     * that getDropDowns builds.
     */
    public static String[] getProductOptions(HttpServletRequest req, Product product)
            throws
            Exception {
        List options = product.getOptions();
        String[] selections = new String[options.size()];

        for (int i = 0; i < options.size(); i++) {
            String value = req.getParameter(product.getId().toString() + OPTION_PARAMETER + i);

            // this option doesn't have dropdown-list, so we just take value from first choice
            if (value == null) {
                ProductOption option = (ProductOption) options.get(i);
                List choices = option.getChoices();
                if (choices != null && choices.size() > 0) {
                    value = ((ProductOptionChoice) choices.get(0)).getValue();
                }
                else {
                    // An option with null or empty choices gets an empty selection.
                    value = "";
                }
            }

            selections[i] = value;
        }
        return selections;
    }

    /**
     * Reads the "amount" + product id field, e.g. "amount42". A missing parameter makes
     * parseInt(null) throw, and that case and any non-numeric value fall back to the product's
     * default amount.
     */
    public static int getProductQuantity(HttpServletRequest req, Product product) throws Exception {
        String amount = null;
        amount = req.getParameter(AMOUNT_PARAMETER_NAME + product.getId()); //value comes from a text field

        int ret = 1;

        try {
            ret = Integer.parseInt(amount);
        }
        catch (Exception e) {
            ret = product.getDefaultAmount();
        }

        return ret;
    }

    /**
     * Serialises any ECS element through a StringWriter; used here for the list form and by
     * ProductCardWAE for the card form.
     */
    public static String elementToString(ConcreteElement e) {
        StringWriter writer = new StringWriter();
        e.output(writer);

        return writer.toString();
    }
}
