package jalnotia.sse.client;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;

/**
 * <p>Provides support for taking into account visibility issues and themes (which are conflicting goals).
 */
public class ClientVisibilities implements ElementData {
    private static final Logger logger = Logger.getLogger(ClientVisibilities.class);

    /**
     * The roots are applied in a logical AND relationship (theme AND wae).
     */
    public static List getRoots(ProductSession pSession, ClientInfo info, String suggestedWaeRootId) throws Exception {
        // Both ids are parsed by getGroup, so a missing or non-numeric id gives null here, and the
        // branches below treat null as "not set".
        ProductGroup themeRoot = getThemeRoot(info);
        ProductGroup waeRoot = getGroup(pSession, suggestedWaeRootId);

        // A new list is built on every call, so callers get a list of their own.
        List roots = new LinkedList();

        // The theme root and the WAE root combine as an AND. If neither is set, every root group
        // of the session is returned. If only one is set, only that one is returned.
        if (waeRoot == null && themeRoot == null) {
            List rootGroups = pSession.loadRootGroups();
            roots.addAll(rootGroups);
            return roots;
        } else if (waeRoot == null && themeRoot != null) {
            roots.add(themeRoot);
            return roots;
        } else if (waeRoot != null && themeRoot == null) {
            roots.add(waeRoot);
            return roots;
        } else if (waeRoot != null && waeRoot.isUnder(themeRoot)) {
            /*
             * The WAE root groups is a subsection of the theme root group. Therefore we only need to show
             * the WAE root group.
             */
            roots.add(waeRoot);
            return roots;
        } else if (waeRoot != null && (!waeRoot.isUnder(themeRoot))) {
            /*
             * The WAE root group is a _superset_ of the theme root group. Therefore we only show the theme root
             * group.
             */
            roots.add(themeRoot);
            return roots;
        }

        // The branches above cover every combination, so this line runs only if isUnder answers
        // differently on its two calls.
        throw new RuntimeException("Unexpected condition in product visibilities.");
    }

    public static ProductGroup getThemeRoot(ClientInfo info) throws Exception {
        // The theme root comes from the theme setting "mainRootGroup". It is null when that
        // setting is absent or not numeric.
        ProductGroup themeRoot = getGroup(info.getPersister().getProductSession(), info.getThemeSetting("mainRootGroup"));
        return themeRoot;
    }

    /**
     * A group is visible only if it and each ancestor up to the theme root are visible. When a
     * theme root is set, a group outside its subtree is never visible. A null group is never
     * visible.
     */
    public static boolean isGroupVisible(ProductSession pSession, ClientInfo info, ProductGroup group) throws Exception {
        if (group == null) {
            return false;
        }

        if (!group.isVisible()) {
            return false;
        }

        // The theme root is looked up through the given pSession, whereas getThemeRoot goes
        // through the persister's session.
        ProductGroup themeRoot = getGroup(pSession, info.getThemeSetting("mainRootGroup"));
        if (themeRoot == null) {
            /*
             * Checking the group and it's ancestors if they are all visible and thereby declaring if the group is
             * visible or not.
             */
            ProductGroup tmp = group;
            while (tmp != null) {
                if (!tmp.isVisible()) return false;
                tmp = tmp.getParent();
            }
            return true;
        }

        ProductGroup tmp = group;
        // The walk stops at the theme root, so ancestors above it are not checked. A hidden group
        // above the theme root does not hide groups beneath it.
        while (tmp != null && (!tmp.equals(themeRoot))) {
            if (!tmp.isVisible()) return false;
            tmp = tmp.getParent();
        }

        // The walk reached the top of the tree without meeting the theme root, so the group lies
        // outside the theme.
        if (tmp == null) return false;
        // After the loop tmp is either null or equal to themeRoot, so this never throws once the
        // null check has passed.
        if (!tmp.equals(themeRoot)) throw new IllegalStateException("tmp and themeRoot should be the same, error in program logic.");
        if (themeRoot.isVisible()) return true;
        return false;
    }

    public static boolean isProductVisible(ProductSession pSession, ClientInfo info, ProductVariation productVariation) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("ProductVariation=" + productVariation);
        }

        // A variation is hidden when its option choice is hidden. Without an option choice, only
        // the product decides.
        ProductOptionChoice pc = productVariation.getOptionChoice();
        if (pc != null && !pc.isVisible()) return false;

        return isProductVisible(pSession, info, productVariation.getProduct());
    }
    
    /**
     * A product is visible only if it is flagged visible and at least one parent group passes
     * isGroupVisible. A product with no parents is never visible.
     */
    public static boolean isProductVisible(ProductSession pSession, ClientInfo info, Product product) throws Exception {
        if (product == null) {
            return false;
        }

        if (!product.isVisible()) {
            return false;
        }

        ProductGroup group = getSingleVisibleParent(pSession, info, product);
        if (group != null) {
            return true;
        }

        return false;
    }

    public static Set getProductVisibleParents(ProductSession pSession, ClientInfo info, Product product) throws Exception {
        Set visibleSet = new HashSet();

        // getParents must not return null. The result is a new set, which is empty when no parent
        // is visible.
        Set groups = product.getParents();
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            ProductGroup currentGroup = (ProductGroup) iter.next();
            if (isGroupVisible(pSession, info, currentGroup)) {
                visibleSet.add(currentGroup);
            }
        }

        return visibleSet;
    }

    private static ProductGroup getSingleVisibleParent(ProductSession pSession, ClientInfo info, Product product) throws Exception {
        Set visibleParents = getProductVisibleParents(pSession, info, product);

        if (visibleParents.isEmpty()) {
            return null;
        }
        // The set is a HashSet, so when several parents are visible this code does not fix which
        // one is returned.
        return (ProductGroup) visibleParents.iterator().next();
    }

    /**
     * This method will return the group currently in context. It may either return the group requested by the
     * parameters or the first visible parent group.
     * 
     * @return Returns the parameters group if there is no current product or if it is a parent of the current
     *         product. Otherwise the first visible parent group of the current product, or null if there is none.
     */
    public static ProductGroup getCurrentGroup(ProductVariation currentProduct, ProductSession pSession, ClientInfo info) throws Exception {
        ProductGroup parametersGroup = getRequestedGroup(pSession, info);

        if (currentProduct == null) {
            return parametersGroup;
        }

        Set parents = currentProduct.getProduct().getParents();

        assert !parents.isEmpty();

        // The requested group wins only when it is a direct parent of the product. It has already
        // passed the visibility check in getRequestedGroup.
        if (parametersGroup != null && parents.contains(parametersGroup)) {
            return parametersGroup;
        }

        /*
         * Now we know that we are in product view (product exists) and that parameters group is either not specified or not
         * a parent of the current product. In any case we should return a group which is a parent of the current product.
         */
        return getSingleVisibleParent(pSession, info, currentProduct.getProduct());
    }

    /**
     * This method implements enforcing of visibilities settings for groups.
     */
    private static ProductGroup getRequestedGroup(ProductSession pSession, ClientInfo info) throws Exception {
        String action = info.getStoredParameter("action");
        // Only the "view" action selects a group. Any other action gives null even if a groupID is
        // present.
        if (!"view".equals(action)) {
            return null;
        }

        String groupP = info.getStoredParameter("groupID");
        ProductGroup group = getGroup(pSession, groupP);

        if (group == null) {
            return null;
        }

        if (!isGroupVisible(pSession, info, group)) {
            return null;
        }

        return group;
    }
    
    public static ProductVariation getRequestedProduct(ProductSession pSession, ClientInfo info) throws Exception {
        ProductVariation product = null;
        // On page "9" the product comes from itemcode, or from pid when there is no itemcode. On
        // page "4" it comes from the last basket. On any other page there is no product.
        if (info.getPage().equals("9")) {
            String itemCodeRaw = info.getStoredParameter("itemcode");
            if (itemCodeRaw != null) {
                String storedItemCode = info.getStoredParameter("itemcode").trim();
                
                // A lone "+" is treated as an empty item code.
                if (storedItemCode.trim().equals("+")) {
                    storedItemCode = "";
                }

                String itemCode = URLDecoder.decode(URLEncoder.encode(storedItemCode, "UTF-8"), "UTF-8");
                
                logger.debug("requested itemcode: " + itemCode);
    
                product = pSession.findWithItemCode(itemCode);
            }
            else {
                String productId = info.getStoredParameter("pid");
    
                Product basicProduct = getProductByIDParameter(pSession, productId);
                if (basicProduct != null) {
                    product = new ProductVariation(basicProduct);
                }
            }
        } else if (info.getPage().equals("4")) {
            List<Basket> baskets = null;
            String itemCode = null;
            baskets = info.getBaskets();
            if (baskets != null && !baskets.isEmpty()) {
                // Only the last basket in the list decides the product.
                Basket basket = baskets.get(baskets.size() - 1);
                itemCode = basket.getItemCode();
                logger.debug("current product's itemcode (from basket): " + itemCode);
                if (itemCode != null) {
                    product = pSession.findWithItemCode(itemCode);
                }
            }
        }
        return product;
    }

    public static ProductVariation getCurrentProduct(ProductSession pSession, ClientInfo info) throws Exception {
        // Returns null when nothing was requested or when the requested product is not visible.
        ProductVariation product = getRequestedProduct(pSession, info);
        if (product == null) {
            return null;
        }
        
        if (!isProductVisible(pSession, info, product)) {
            return null;
        }
        return product;
    }

    // ----------- UTILITY METHODS ---------------

    public static ProductGroup getGroup(ProductSession pSession, String id) throws Exception {
        // A null or non-numeric id throws NumberFormatException in Long and yields null.
        // Exceptions from loadGroup propagate.
        try {
            Long lid = new Long(id);
            ProductGroup group = pSession.loadGroup(lid);
            return group;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Product getProductByIDParameter(ProductSession pSession, String id) throws Exception {
        // Same rule as getGroup: a null or non-numeric id gives null, and loader exceptions
        // propagate.
        try {
            Long lid = new Long(id);
            Product product = pSession.loadProduct(lid);
            return product;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * This method will filter a collection of groups so that only groups under the theme defined group will be visible.
     * If there is no theme group for this theme, the original collection will be returned.
     */
    public static Collection filterGroupsForTheme(ClientInfo info, Collection groups) throws Exception {
        // The result is a HashSet, so order and duplicates are lost and null elements are dropped.
        // groups must not be null.
        Collection filteredRoots = new HashSet();
        ProductGroup themeRoot = ClientVisibilities.getThemeRoot(info);
        if (themeRoot != null) {
            Iterator iter = groups.iterator();
            while (iter.hasNext()) {
                ProductGroup pg = (ProductGroup) iter.next();
                if (pg != null) {
                    if (pg.isUnderAndVisible(themeRoot))
                        filteredRoots.add(pg);
                }
            }
        } else {
            // Without a theme root, the same collection instance is returned, not a copy.
            filteredRoots =  groups;
        }
        return filteredRoots;
    }
}
