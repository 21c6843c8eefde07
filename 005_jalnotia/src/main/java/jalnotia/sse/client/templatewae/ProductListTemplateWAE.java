package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.ecs.html.A;
import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.products.domain.ProductVariator;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ProductCardWAE;
import jalnotia.sse.client.productvariableplugin.ProductVariablePlugin;
import jalnotia.sse.client.valuesource.ProductListValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.Persister;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * Handles the templates used with product lists.
 */
public class ProductListTemplateWAE extends TemplateWAE implements ElementData {

    private static Logger logger = Logger.getLogger(ProductListTemplateWAE.class);

    /**
     * Default template resource. Block "list" is used to print the products.
     * <pre>
     *    start.html            used in the start of the product list.
     *    product.html          used in product list (uses block "list").
     *    end.html              used in the end of the product list.
     *    grouping.html         used after group size products have been printed.
     *    group.size            number of elements that are shown in a group.
     *    add.button.url        URL address of the add button used after all texts when productlist prints.
     *    add.wishlist.button.url   URL address of the add to wishlist button.
     *    quantity.field.size   size of the quantity field.
     *    use.picturelink       whether picture is a link to product details page.
     *    product.page.link.text    text displayed on product details page link.
     *    products.per.page     number of products on one page in the productListPages.
     *    next.page.link.text   text displayed in the next pagelink.
     *    prev.page.link.text   text displayed in the previous pagelink.
     * </pre>
     */
    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_productlist.properties";

    /**
     * Initializes all the variable values to their default values.
     *
     * @throws IOException if loading of the default values fail.
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        Properties defaults = new Properties();
        // The stream is closed in finally, so it is released even when load fails.
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        } finally {
            if (in != null)
                in.close();
        }
        setStartHtml(defaults.getProperty("start.html"));
        setProductHtml(defaults.getProperty("product.html"));
        setEndHtml(defaults.getProperty("end.html"));
        setGroupingHtml(defaults.getProperty("grouping.html"));
        // A missing or non-integer value is logged, and the setting keeps its previous value.
        // Integer.parseInt throws NumberFormatException for null as well as for bad text. The
        // remaining settings are still loaded.
        try {
          setGroupSize(Integer.parseInt(defaults.getProperty("group.size")));
      } catch (NumberFormatException nfe) {
          logger.error("InitWithDefaultValues. ProductGroup.size is not integer", nfe);
      }
        try {
          setQuantityFieldSize(Integer.parseInt(defaults.getProperty("quantity.field.size")));
      } catch (NumberFormatException nfe) {
          logger.error("InitWithDefaultValues. Quantity.field.size is not integer", nfe);
      }
        setAddButtonUrl(defaults.getProperty("add.button.url"));
        setAddWishlistButtonUrl(defaults.getProperty("add.wishlist.button.url"));
        setProductPageLinkText(defaults.getProperty("product.page.link.text"));

        // Paging is always enabled here; no property controls it.
        setUsePaging(true);
        // Picture linking is on whenever the key exists at all, so "use.picturelink=false" still
        // turns it on.
        setPictureLink(defaults.getProperty("use.picturelink") != null);


        try {
            setProductsPerPage(Integer.parseInt(defaults.getProperty("products.per.page")));
        } catch (NumberFormatException nfe) {
            logger.error("InitWithDefaultValues. Products.per.page is not an integer", nfe);
        }

        setNextPageLinkText(defaults.getProperty("next.page.link.text"));
        setPrevPageLinkText(defaults.getProperty("prev.page.link.text"));
    }

    /**
     * Prints the product list. Products are printed on the area marked with block "list".
     *
     * @param result the productresult containing the products to print.
     * @param info client session-specific information.
     * @param cFormat currency format to use.
     * @param watchOutForThoseDuplicates if true check for duplicate products.
     * @return product list as HTML.
     * @throws Exception
     */
    public String makeProductList(ProductResult result, ClientInfo info, CurrencyFormat cFormat, boolean watchOutForThoseDuplicates) throws Exception {
        // A null or empty result gives an empty string without reading the request or building a
        // template.
        if ((result == null) || (result.size() == 0))
            return "";

        // Without paging, the result keeps whatever page size it already has.
        if (isUsePaging())
            result.setPageSize(getProductsPerPage());

        // Any failure while reading "pagenr" leaves page 1. A missing parameter makes parseInt
        // throw on null, text such as "abc" throws too, and both are swallowed.
        int pageNr = 1;
        try {
            String t = info.getHttpServletRequest().getParameter("pagenr");
            pageNr = Integer.parseInt(t);
        }
        catch (Exception e) {}
        result.setPageNumber(pageNr);
        // The page number is read back from the result rather than reusing the parsed one, so
        // pageNr holds whatever the result keeps after setPageNumber.
        pageNr = result.getPageNumber();

        // The list template is assembled in this order: start HTML, a "list" block holding the
        // per-product HTML, a breakpoint line, the block end, and the end HTML. Each directive
        // begins on a fresh line, which is why each one is preceded by a newline. With group size
        // 4 and grouping HTML "<br>", the breakpoint line reads "#breakpoint 4 <br>".
        StringBuffer template = new StringBuffer();
        template.append(settings.getStartHtml());
        template.append("\n#block list\n");
        template.append(settings.getItemHtml());
        template.append("\n#breakpoint ");
        template.append(settings.getGroupSize());
        template.append(" ");
        template.append(settings.getGroupingHtml());
        template.append("\n#endblock\n");
        template.append(settings.getEndHtml());
        Template listTemplate = Template.createTemplate(template.toString());
        // Free HTML variables and the list-level values from the value source are set on the whole
        // template before the per-product block is filled.
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(listTemplate, cFormat);
        ProductListValueSource productListSource =
            new ProductListValueSource(this, result, cFormat, info, getAddButtonUrl(), getQuantityFieldSize());
        listTemplate.setVariablesFromSource(productListSource);
        List<Product> products = result.list();
        // Variation data is prepared once for the whole list, before any product is printed.
        new ProductVariator(info).initProducts(products);
        HashSet<String> alreadyHandled = new HashSet<String>();
        Template productBlock = listTemplate.getBlock("list");
        for (Iterator<Product> productIterator = products.iterator(); productIterator.hasNext();) {
            Product product = productIterator.next();
            if (product.isVisible()) {
                // With duplicate checking on, the first visible product with a given item code is
                // printed and later ones with the same code are skipped. Invisible products are
                // never added to the set, so they cannot hide a later visible copy.
                if ((watchOutForThoseDuplicates == false) || (alreadyHandled.contains(product.getItemCode()) == false)) {
                    ProductVariation productVariation = new ProductVariation(product);
                    // The standard product variables are filled first. The variable plugins run
                    // afterwards on the same block, once per printed product.
                    ProductCardWAE.fillProductInfo(productListSource, productVariation, info.getCurrentGroup(), info, productBlock, cFormat);
                    for (ProductVariablePlugin pVarPlugin : PluginServiceLocator.getInstance().getProductVariablePlugins())
                        pVarPlugin.setVariables(productVariation, productBlock, info);
                    // Each write emits one iteration of the "list" block for the current product.
                    // The whole template is written only after the loop.
                    productBlock.write();
                    if (watchOutForThoseDuplicates)    // We only use the set if we need it.
                      alreadyHandled.add(product.getItemCode());
                }
            }
        }
        listTemplate.write();
        return listTemplate.toString();
    }

    /**
     * Returns the promotion productGroup.
     * @return the promotion productGroup, or null if no promotion group is set.
     */
    public ProductGroup getPromotionGroup(ClientInfo info) {
        Persister p = info.getPersister();
        ProductSession pSession = p.getProductSession();
        // Returns null when no promotion group id is set; otherwise the group is loaded through
        // the persister's product session.
        if (settings.getPromotionGroupId() != null)
            return pSession.loadGroup(settings.getPromotionGroupId());
        else
            return null;
    }

    /**
     * Returns the previous page link (A-object).
     *
     * @param info client session-specific information.
     * @param pageNr current page number
     * @return Link to previous page in paged product list.
     */
    public A getPrevPageLink(ClientInfo info, int pageNr) {
        String parametersForCrawlers = parametersForCrawlers(info);

        // When no "pageID" is stored, the link uses "3". The item code is passed on only when it
        // is non-empty. Both values are URL-encoded as UTF-8, so "a b" becomes "a+b".
        String pageIdValue = info.getStoredParameter("pageID");
        String itemCodePara = info.getStoredParameter("itemcode");
        String itemCodeParaAndValue = "";
        if ((itemCodePara != null) && (!itemCodePara.equals("")))  {
            itemCodeParaAndValue = itemCodeParaAndValue + "&itemcode="+encodeParameter(itemCodePara);
        }
        if (pageIdValue == null || pageIdValue.equals(""))  {
            pageIdValue = "3";
        }


        // For page 5 the query part reads "file=page&pageID=3&pagenr=4", with any crawler
        // parameters before pagenr and the item code after it. The whole URL passes through
        // encodeUrl, and the link targets the main target.
        A prevPageLink =  new A(info.encodeUrl(info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=" + encodeParameter(pageIdValue) + parametersForCrawlers +
                                      "&" + "pagenr" + "=" + (pageNr-1) + itemCodeParaAndValue)
                                      , getPrevPageLinkText()).setTarget(info.getTargetInfo().getMainTarget());

        logger.debug("getPrevPageLink: " + prevPageLink.toString());
        return prevPageLink;

    }

    /**
     * Returns the next page link (A-object).
     *
     * @param info client session-specific information.
     * @param pageNr current page number
     * @return Link to next page in paged product list.
     */
    public A getNextPageLink(ClientInfo info, int pageNr) {
        String parametersForCrawlers = parametersForCrawlers(info);

        String pageIdValue = info.getStoredParameter("pageID");
        String itemCodePara = info.getStoredParameter("itemcode");
        String itemCodeParaAndValue = "";
        if ((itemCodePara != null) && (!itemCodePara.equals(""))) {
            itemCodeParaAndValue = itemCodeParaAndValue + "&itemcode="+encodeParameter(itemCodePara);
        }
        if (pageIdValue == null || pageIdValue.equals(""))  {
            pageIdValue = "3";
        }
        // Built the same way as the previous-page link, except the page number is pageNr + 1; for
        // page 5 the link asks for pagenr=6.
        A nextPageLink = new A(info.encodeUrl(info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=" + encodeParameter(pageIdValue) + parametersForCrawlers +
                                    "&" + "pagenr" + "=" + (pageNr+1) + itemCodeParaAndValue)
                                    , getNextPageLinkText()).setTarget(info.getTargetInfo().getMainTarget());

        logger.debug("getNextPageLink: " + nextPageLink.toString());
        return nextPageLink;

    }


    /**
     * Every Java platform must support UTF-8, so the catch branch is not expected to run. It is
     * rethrown unchecked so callers need not handle the checked exception.
     */
    private static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "&action=view&groupID=<id>" only when a current group exists and the request action
     * is "view". Otherwise it returns an empty string, so callers can append the result
     * unconditionally.
     */
    private String parametersForCrawlers(ClientInfo info) {
        String viewLinkPart = "";
        if (info.getCurrentGroup() != null && "view".equals(info.getParameter("action")))
            viewLinkPart = "&action=view&groupID=" + info.getCurrentGroup().getId().toString();
        return viewLinkPart;
    }

    /**
     * Returns the start HTML.
     *
     * @return start html.
     */
    public String getStartHtml() {
        return settings.getStartHtml();
    }

    /**
     * Sets start html (for the product list).
     *
     * @param startHtml contains HTML code used as the start of the product list.
     */
    public void setStartHtml(String startHtml) {
        settings.setStartHtml(startHtml);
    }

    /**
     * Returns product html (for the product list).
     *
     * @return product html for a single product in the product list.
     */
    public String getProductHtml() {
        // Product HTML is stored in the settings as item HTML, and the list template places it
        // inside the "list" block.
        return settings.getItemHtml();
    }

    /**
     * Set product html (for the product list).
     *
     * @param productHtml HTML code used with one product in the product list.
     */
    public void setProductHtml(String productHtml) {
        settings.setItemHtml(productHtml);
    }

    /**
     * Returns the end html (of the product list).
     *
     * @return end html (ending the product list).
     */
    public String getEndHtml() {
        return settings.getEndHtml();
    }

    /**
     * Sets end html (for the product list).
     *
     * @param endHtml HTML code used at the end of the product list.
     */
    public void setEndHtml(String endHtml) {
        settings.setEndHtml(endHtml);
    }

    /**
     * Returns the grouping html (of the product list).
     *
     * @return html used to mark end of a product group.
     */
    public String getGroupingHtml() {
        return settings.getGroupingHtml();
    }

    /**
     * Sets grouping html (of the product list).
     *
     * @param groupingHtml HTML that groups the product list .
     */
    public void setGroupingHtml(String groupingHtml) {
        settings.setGroupingHtml(groupingHtml);
    }

    /**
     * Returns the group size (of the product list).
     *
     * @return size of a product group.
     */
    public int getGroupSize() {
        // Group size is written into the breakpoint directive, so it sets how many products are
        // printed between occurrences of the grouping HTML.
        return settings.getGroupSize();
    }

    /**
     * Sets group size (of the product list).
     *
     * @param groupSize int value that determines the number of products that at a time are treated as a separate group in the product listing.
     */
    public void setGroupSize(int groupSize) {
        settings.setGroupSize(groupSize);
    }

    /**
     * Returns current product page link text.
     *
     * @return text in the content of the link leading to a product page.
     */
    public String getProductPageLinkText() {
        // Stored in the settings as item page link text.
        return settings.getItemPageLinkText();
    }

    /**
     * Sets product page link text.
     *
     * @param productPageLinkText the link text used in product page links.
     */
    public void setProductPageLinkText(String productPageLinkText) {
        settings.setItemPageLinkText(productPageLinkText);
    }

    /**
     * Returns product name maxlength, meaning we cut names to maxlength.
     *
     * @return the number maximum number of characters to use in the product name.
     */
    public int getNameMaxLength() {
        return settings.getNameMaxLength();
    }

    /**
     * Sets product name maximum length.
     *
     * @param nameMaxLength number of characters to print in product name.
     */
    public void setNameMaxLength(int nameMaxLength) {
        settings.setNameMaxLength(nameMaxLength);
    }

    /**
     * Returns description maxlength(of the product list), meaning we cut descriptions to maxlength.
     *
     * @return number of characters of description.
     */
    public int getDescriptionMaxLength() {
        return settings.getDescriptionMaxLength();
    }

    /**
     * Sets description maximum length for the product list.
     *
     * @param descriptionMaxLength int value that is used to determine the number of characters in description.
     */
    public void setDescriptionMaxLength(int descriptionMaxLength) {
        settings.setDescriptionMaxLength(descriptionMaxLength);
    }

    /**
     * Should product name be a link to the details page?
     *
     * @return true if should be.
     */
    public boolean isNameLink() {
        return settings.isNameLink();
    }

    /**
     * Sets whether name is a link to details page.
     *
     * @param nameLink flag value: true if name should link to the details page.
     */
    public void setNameLink(boolean nameLink) {
        settings.setNameLink(nameLink);
    }

    /**
     * Should product picture be a link to the details page?
     *
     * @return true if should be.
     */
    public boolean isPictureLink() {
        return settings.isPictureLink();
    }

    /**
     * Sets whether the product picture links to the details page.
     */
    public void setPictureLink(boolean pictureLink) {
        settings.setPictureLink(pictureLink);
    }

    /**
     * Should article id be a link?.
     *
     * @return true if article id should be a link.
     */
    public boolean isIdLink() {
        return settings.isIdLink();
    }

    /**
     * Sets whether article id is a link to details page.
     *
     * @param idLink flag value: true if article id should link to the details page.
     */
    public void setIdLink(boolean idLink) {
        settings.setIdLink(idLink);
    }

    /**
     * Returns usepaging flag value indicating whether paging should be used when printing product lists.
     *
     * @return the flag value indicating whether paging should be used.
     */
    public boolean isUsePaging() {
        return settings.isUsePaging();
    }

    /**
     * Sets usepaging flag value meaning whether paging is used when printing product lists.
     *
     * @param usePaging flag that indicates whether paging is used.
     */
    public void setUsePaging(boolean usePaging) {
        settings.setUsePaging(usePaging);
    }

    /**
     * Returns the products per page-value.
     *
     * @return number of products per page.
     */
    public int getProductsPerPage() {
        // Stored in the settings as items per page, and applied as the result page size when
        // paging is on.
        return settings.getItemsPerPage();
    }

    /**
     * Sets number of products per page.
     *
     * @param productsPerPage number of products per page.
     */
    public void setProductsPerPage(int productsPerPage) {
        settings.setItemsPerPage(productsPerPage);
    }

    /**
     * Returns current nextpagelink text of the product list.
     *
     * @return the next page link text.
     */
    public String getNextPageLinkText() {
        return settings.getNextPageLinkText();
    }

    /**
     * Sets next page link text (of the product list).
     *
     * @param nextPageLinkText the next page link text.
     */
    public void setNextPageLinkText(String nextPageLinkText) {
        settings.setNextPageLinkText(nextPageLinkText);
    }

    /**
     * Returns current previospagelink text of the product list.
     *
     * @return text in the content of the link leading to the previous page in productlist.
     */
    public String getPrevPageLinkText() {return settings.getPrevPageLinkText();}

    /**
     * ProductPromotionTemplate parses this query to find cross-sell products; a null or blank
     * query yields no list there.
     */
    public void setSearchQuery(String searchQuery) {
      settings.setSearchQuery(searchQuery);
    }

    public String getSearchQuery() {return settings.getSearchQuery();}

    /**
     * Promotion criteria 1 and 2 select the group-based and search-based promotion lists in
     * ProductPromotionTemplate.
     */
    public void setPromotionCriteria(int promotionCriteria) {settings.setPromotionCriteria(promotionCriteria);}
    public int getPromotionCriteria() {return settings.getPromotionCriteria();}

    /**
     * Sets previous page link text (of the product list).
     *
     * @param prevPageLinkText previous page link text.
     */
    public void setPrevPageLinkText(String prevPageLinkText) { settings.setPrevPageLinkText(prevPageLinkText);}

    /** @return URL address of the add button used after all texts when productlist prints. */
    public String getAddButtonUrl() {
        return settings.getAddButton();
    }

    /**
     * Sets add button url.
     *
     * @param addButtonUrl URL of the button to be used to add product to basket when printing product list.
     */
    public void setAddButtonUrl(String addButtonUrl) {
        settings.setAddButton(addButtonUrl);
    }

    /** @return URL address of the add to wishlist button used after all texts when productlist prints. */
    public String getAddWishlistButtonUrl() {
        return settings.getAddWishlistButton();
    }

    /**
     * Sets add to wishlist button url.
     *
     * @param addWishlistButtonUrl URL of the button to be used to add product to wishlist when printing product list.
     */
    public void setAddWishlistButtonUrl(String addWishlistButtonUrl) {
        settings.setAddWishlistButton(addWishlistButtonUrl);
    }

    /** @return size of the quantity field. */
    public int getQuantityFieldSize() {
        return settings.getQuantityFieldSize();
    }


    /**
     * Sets quantity field size.
     *
     * @param quantityFieldSize value that determines the size of the quantity field when product list is printed.
     */
    public void setQuantityFieldSize(int quantityFieldSize) {
        settings.setQuantityFieldSize(quantityFieldSize);
    }

}
