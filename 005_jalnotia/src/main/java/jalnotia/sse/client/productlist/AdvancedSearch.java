package jalnotia.sse.client.productlist;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.ecs.ElementContainer;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.products.domain.productresult.ModifiableQuery;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ParameterContainer;
import jalnotia.sse.util.Notification;
import jalnotia.sse.util.NotificationException;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * AdvancedSearch
 * <p>
 * <b>USES FOLLOWING PARAMETERS (prefixed with "advancedsearch."):
 * <p>
 * <code>attributes</code> a comma (,) or whitespace separated list of attributes to search
 * from.
 * <p>
 * Any attribute can be a prefix for one or more parameters that together form
 * the properties for that attribute and this class gives a query to search on
 * those properties. The parameter naming used is
 * attributePrefix.<b>parameterName</b>. For example <code>attributes="X"</code> and
 * <code>X.properties="name, code"</code> results a query searching from
 * product name and code.
 * <p>
 * The following parameterNames are valid for a give prefix parameter.
 * <ul>
 *
 * <li><code>type</code>  - Type of attribute to search. Can be "contains", "startsWith",
 * "exact", "exactFull", "minvalue", "maxvalue" or
 * "option". Other values add no criteria.
 * <p>
 * <li><code>properties</code> - a comma separated list of properties to
 * search the attribute from, e.g. "code". See Product.java to find out
 * which are valid.
 * </ul>
 * <p>
 * The following special parameters can also be given.
 * <ul>
 * <li><code>orderby</code> - Order search result by some property. See Product.java
 * to see what properties are eligible. If this is not given, no
 * particular order is expected. This accepts only one 1 value for a given
 * parameter.
 *
 * <li><code>orderby.direction</code> - Order search result by asc (default) or desc.
 * This accepts only one value. Valid values are asc or desc.
 *
 * <li><code>path</code> - a url encoded UTF-8 encoded path for a group where to perform
 * the query under. Paths not starting with the theme root path are taken
 * relative to the current theme root.
 *
 * <li><code>groupcode</code> - group code to find group where to perform the query
 * under.
 *
 * <li><code>gid</code> - group id to find group where to perform the query under.
 * </ul>
 *
 * @see jalnotia.products.domain.Product
 * @see jalnotia.sse.client.productlist.SearchProductCollector
 */
public class AdvancedSearch extends AbstractProductCollector {

    private static final Logger logger = Logger.getLogger(AdvancedSearch.class);

    /**
     * The full key, including the "advancedsearch." prefix, that findProductsWithCrossSell writes
     * into the container.
     */
    private static final String ADVANCEDSEARCH_NOT_ITEMCODES = "advancedsearch.not.itemcodes";
    /**
     * The same key without the prefix, because getParameter prepends the action. Both constants
     * must stay in step with the name passed to super.
     */
    private static final String NOT_ITEMCODES = "not.itemcodes";

    public AdvancedSearch() {
        super("advancedsearch");
    }

    /*
     * @see jalnotia.sse.client.productlist.AbstractProductCollector#getProductResult(jalnotia.sse.client.ClientInfo,
     *      jalnotia.products.domain.ProductSession, org.apache.ecs.ElementContainer)
     */
    @Override
    public ProductResult getProductResult(ClientInfo info,
            ProductSession pSession, ElementContainer listHeader)
            throws NotificationException, Exception {
                ModifiableQuery result = new ModifiableQuery(
                ManagerFactoryLocator.getManagerFactory().getProductManager());
        // Uses the stored request parameters. Selected products are not excluded on this path.
        addCriteria(result, pSession, info.getStoredParameters(), info, false);
        // An empty result becomes a notification rather than an empty list.
        if (result.size() == 0) {
            Notification notFound = new Notification("notification_no_products_found", info.getThemeObject());
            throw new NotificationException(notFound);
        }
        return result;
    }

    /**
     * Method findProductsWithCrossSell.
     * Localized method for use in cross sell. Searches the basket for itemcodes and
     * excludes them from the search defined by the parameters in container.
     *
     * @param info ClientInfo
     * @param pSession ProductSession object
     * @param container parameters defined for cross sell filtering
     * @return Result, possibly cross sell products
     * @throws Exception
     */
    public ProductResult findProductsWithCrossSell(ClientInfo info, ProductSession pSession, ParameterContainer container) throws Exception {
        if (logger.isDebugEnabled()) {
            StringBuffer b = new StringBuffer("on page: ");
            b.append(info.getCurrentPageURL());
            b.append("  previous page: ").append(info.getSavedPreviousPageURL());
            b.append("  theme: " + info.getTheme());
            b.append("  StoredParameters: " + info.getStoredParameters().toString());
            logger.debug(b.toString());
        }

        ModifiableQuery result = null;
        ProductVariation curProd = null;
        StringBuffer itemCodes = new StringBuffer("");

        // Callers must handle null here and in the empty-basket case below, not only empty
        // results.
        if(container.size() == 0) {
            // No cross sell parameters defined. Can't do search
            return null;
        }

        // On page "4" the item codes of every basket line are excluded. On any other page only the
        // current product's item code is excluded.
        if (info.getPage().equals("4")) {
            // Basket scenario
            List<Basket> baskets = info.getBaskets();
            if(baskets.size() == 0) {
                // Current basket is empty
                return null;
            }

            for (Basket basket : baskets) {
                logger.debug("basket itemcode: " + basket.getItemCode());
                // The trailing comma, as in "A1,B2,", is harmless because trimAndSplit drops empty
                // pieces.
                itemCodes.append(basket.getItemCode());
                itemCodes.append(",");
            }
        } else {
            // Gets current product
            curProd = info.getCurrentProduct();
            // With no current product the exclusion list stays empty. A null item code would
            // otherwise be appended as the text "null".
            if (curProd != null) {
                    itemCodes.append(TextUtils.getNullAsEmpty(curProd.getItemCode()));
            }
        }

        // Sets a new parameter for the not itemcodes parameter
        container.setParameter(ADVANCEDSEARCH_NOT_ITEMCODES, itemCodes.toString());
        // The caller's container is modified: the not.itemcodes value set above remains in it
        // after this returns.
        result = new ModifiableQuery(ManagerFactoryLocator.getManagerFactory().getProductManager());
        addCriteria(result, pSession, container, info, true);

        return result;
    }

    /**
     * All steps add to the same query. Exclusion runs only when excludeSelectedProducts is true,
     * which is the cross sell path.
     */
    protected void addCriteria(ModifiableQuery result, ProductSession pSession
            , ParameterContainer parameters, ClientInfo info, boolean excludeSelectedProducts) throws Exception {

        addPathCriteria(result, pSession, parameters, info);
        addAttributesCriteria(result, parameters);
        if (excludeSelectedProducts) {
            addExcludeSelectedProductsCriteria(result, parameters);
        }
        addOrderingCriteria(result, parameters);
    }

    private String getParameter(ParameterContainer parameters, String parameter) {
        // Keys are prefixed with the action, so "orderby" reads "advancedsearch.orderby". The
        // value is trimmed, and a missing parameter comes back empty.
        String attribs = TextUtils.getNullAsEmpty(parameters.getParameter(getAction() + "." + parameter)).trim();
        logger.debug("parameter '" + parameter + "'='" + attribs + "'");
        return attribs;
    }

    private void addAttributesCriteria(ModifiableQuery result, ParameterContainer parameters) {
        String attribs = getParameter(parameters, "attributes");
        // Commas and whitespace both separate attribute names: "X, Y Z" gives X, Y and Z.
        String[] attributes = trimAndSplit(Utils.split(attribs, ","));
        for (int i=0; i<attributes.length; i++) {
            String attribute = attributes[i];
            parseAttribute(result, parameters, attribute);
        }
    }

    private void addExcludeSelectedProductsCriteria(ModifiableQuery result, ParameterContainer parameters) {
        String attribs = getParameter(parameters, NOT_ITEMCODES);
        String[] attributes = trimAndSplit(Utils.split(attribs, ","));
        // With no item codes this receives an empty array.
        result.requireExcludeSelectedProducts(attributes);
    }

    private String getParameterAttribute(ParameterContainer parameters, String parameter, String attribute) {
        // Reads "advancedsearch.<attribute>.<name>", for example "advancedsearch.X.type". Unlike
        // getParameter, the value is not trimmed.
        String attribs = TextUtils.getNullAsEmpty(parameters.getParameter(getAction() + "." + parameter + "." + attribute));
        return attribs;
    }

    private void parseAttribute(ModifiableQuery result,
            ParameterContainer parameters, String attribute) {
        String p = getParameterAttribute(parameters, attribute, "properties");
        // Properties are split on commas only. Names that are not searchable are dropped, and if
        // none survive, the attribute falls through to the option branch.
        String[] props = validateProps(Utils.split(p, ","));
        if ((p.length() > 0) && (props.length > 0)) {
            String type = getParameterAttribute(parameters, attribute, "type");
            // Type matching ignores case. Unknown types add no criteria.
            if (type.equalsIgnoreCase("contains")) {
                // contains and exact split each value at whitespace, so "red car" becomes two
                // values. startsWith and exactFull keep each value whole and only trim it.
                String[] values = getTrimmedValues(parameters, attribute);
                if (values!=null && values.length>0) {
                    result.requireContains(props, values);
                }
            } else if (type.equalsIgnoreCase("startsWith")) {
                    String[] values = getTrimmedValuesNoSplit(parameters, attribute);
                    if (values!=null && values.length>0) {
                        result.requireStartsWith(props, values);
                    }
            } else if (type.equalsIgnoreCase("exact")) {
                String[] values = getTrimmedValues(parameters, attribute);
                if (values!=null && values.length>0) {
                    result.requireExact(props, values);
                }
            } else if (type.equalsIgnoreCase("exactFull")) {
                String[] values = getTrimmedValuesNoSplit(parameters, attribute);
                if (values!=null && values.length>0) {
                    result.requireExact(props, values);
                }
            } else if (type.equalsIgnoreCase("minvalue")) {
                // minvalue and maxvalue take a single value that must parse as a number. Otherwise
                // no bound is added.
                String str = getParameter(parameters, attribute);
                if (TextUtils.getAsDouble(str) != null) {
                    result.requireMin(props[0], str);
                }
            } else if (type.equalsIgnoreCase("maxvalue")) {
                String str = getParameter(parameters, attribute);
                    if (TextUtils.getAsDouble(str) != null) {
                    result.requireMax(props[0], str);
                }
            }
        } else {
            //option
            String type = getParameterAttribute(parameters, attribute, "type");
            // Reached when properties is empty or has no searchable names. The attribute's own
            // value is then required as an option if it is not blank.
            if (type.equalsIgnoreCase("option")) {
                String value = getParameter(parameters, attribute);
                if (value.length() > 0) {
                    result.requireOption(value);
                }
            }
        }
    }

    /**
     * Returns null when the parameter is absent. Otherwise each value is split at spaces and empty
     * pieces are dropped.
     */
    private String[] getTrimmedValues(ParameterContainer parameters, String attribute) {
        String[] values = parameters.getParameterValues(getAction() + "." + attribute);
        if (values!=null) {
            values = trimAndSplit(values);
        }
        if (logger.isDebugEnabled() && (values!= null)) {
            logger.debug("parameterValues after trim '" + attribute + "'='" + Arrays.asList(values) + "'");
        }
        return values;
    }

    /**
     * Trims each element of the returned array in place without splitting. Empty values are kept,
     * unlike getTrimmedValues.
     */
    private String[] getTrimmedValuesNoSplit(ParameterContainer parameters, String attribute) {
        String[] values = parameters.getParameterValues(getAction() + "." + attribute);
        if (values!=null) {
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i].trim();
            }
        }
        if (logger.isDebugEnabled() && (values!= null)) {
            logger.debug("parameterValues after trim '" + attribute + "'='" + Arrays.asList(values) + "'");
        }
        return values;
    }

    /**
     * Splits every value at spaces and drops empty pieces: {" a  b ", "c"} gives {"a", "b", "c"}.
     */
    private String[] trimAndSplit(String[] values) {
        List<String> t = new LinkedList<String>();
        for (int i = 0; i < values.length; i++) {
            String p = values[i].trim();
            String[] parts = Utils.split(p, " ");
            for (int j = 0; j < parts.length; j++) {
                String part = parts[j].trim();
                if (part.length()>0) {
                    t.add(part);
                }
            }
        }
        return t.toArray(new String[t.size()]);
    }

    /**
     * Keeps only names accepted by Product.isSearchableProperty, in their original order.
     */
    private String[] validateProps(String[] strings) {
        List<String> t = new LinkedList<String>();
        for (int i = 0; i < strings.length; i++) {
            String p = strings[i].trim();
            if (Product.isSearchableProperty(p)) {
                t.add(p);
            }
        }
        return t.toArray(new String[t.size()]);
    }

    private void addOrderingCriteria(ModifiableQuery result, ParameterContainer parameters) throws Exception {
        String orderBy = getParameter(parameters, "orderby");
        // Ordering applies only to a searchable property. Any direction other than "desc", in any
        // case, means ascending.
        if (Product.isSearchableProperty(orderBy)) {
            result.setOrderBy(orderBy);
            String direction = getParameter(parameters, "orderby.direction");
            if (direction.equalsIgnoreCase("desc")) {
                result.setOrderAscending(false);
            } else {
                result.setOrderAscending(true);
            }
        }
    }


    private void addPathCriteria(ModifiableQuery result, ProductSession pSession, ParameterContainer parameters, ClientInfo info) throws Exception, NotificationException {
        // Groups found by path, group code and group id are combined. The set drops duplicates.
        Set<ProductGroup> requestedGroups = new HashSet<ProductGroup>();
        requestedGroups.addAll(getGroupsByPath(pSession, info, parameters));

        // Try also group codes which are url encoded UTF-8
        String[] gCodes = parameters.getParameterValues(getAction() + ".groupcode");
        if (gCodes!=null) {
            for (int i = 0; i < gCodes.length; i++) {
                String gCode = gCodes[i].trim();
                // Decoding follows trimming, so "a+b" becomes "a b". A malformed escape makes
                // URLDecoder throw IllegalArgumentException.
                gCode = URLDecoder.decode(gCode, "UTF-8");

                if (!gCode.equals("")) {
                    List<ProductGroup> groups = pSession.findGroupsByCode(gCode);
                    requestedGroups.addAll(groups);
                }
            }
        }

        String[] gIds = parameters.getParameterValues(getAction() + ".gid");
        if (gIds !=null) {
            for (int i =0; i< gIds.length; i++) {

                try {
                    // A non-numeric id is skipped silently. An id that loads nothing adds nothing.
                    Long gid = new Long(gIds[i].trim());
                    ProductGroup g = pSession.loadGroup(gid);
                    if (g !=null) requestedGroups.add(g);
                } catch (NumberFormatException nfe) {}
            }
        }

        // Groups outside the theme are filtered out. The returned collection must be modifiable,
        // because the theme root may be added to it.
        Collection filteredRoots = ClientVisibilities.filterGroupsForTheme(info, requestedGroups);
        if (filteredRoots.isEmpty()) {
            ProductGroup themeRoot = ClientVisibilities.getThemeRoot(info);
            if (themeRoot != null) {
                filteredRoots.add(themeRoot);
            }
        }

        // With neither matching groups nor a theme root, no search roots are set.
        if (!filteredRoots.isEmpty()) {
            result.setSearchRoots(filteredRoots);
        }
    }

    private List<ProductGroup> getGroupsByPath(ProductSession pSession,
            ClientInfo info, ParameterContainer parameters) throws Exception {
        List<ProductGroup> foundGroups = new LinkedList<ProductGroup>();

        String[] underThemePaths = parameters.getParameterValues(getAction() + ".path");
        if (underThemePaths != null) {
            for (int i = 0; i < underThemePaths.length; i++) {
                // Each path is trimmed, then decoded. Blank paths and paths with no group
                // contribute nothing.
                String underThemePath = underThemePaths[i].trim();
                underThemePath = URLDecoder.decode(underThemePath, "UTF-8");
                logger.debug("underThemePath=" + underThemePath);
                if (underThemePath.length()>0) {
                    String fullPath = getFullPath(info, underThemePath);
                    logger.debug("fullPath=" + fullPath);
                    ProductGroup group = pSession.findGroupByPath(fullPath);
                    if (group != null) {
                        foundGroups.add(group);
                    }
                }
            }
        }
        return foundGroups;
    }

    /**
     * Resolves the given path against the current theme root.
     * @param info
     * @param underThemePath
     * @return String
     */
    private String getFullPath(ClientInfo info, String underThemePath) throws Exception {
        // With theme root "/shop": "/shop/a" is kept, "/a" gives "/shop/a", and "a" gives
        // "/shop/a". Without a theme root the path is used as given.
        ProductGroup themeRoot = ClientVisibilities.getThemeRoot(info);
        if (themeRoot == null) {
            return underThemePath;
        }
        if (underThemePath.startsWith(themeRoot.getPath())) {
            return underThemePath;
        } else if (underThemePath.startsWith(String.valueOf('/'))) {
            return themeRoot.getPath()+underThemePath;
        } else {
            return themeRoot.getPath()+'/'+underThemePath;
        }
    }

}
