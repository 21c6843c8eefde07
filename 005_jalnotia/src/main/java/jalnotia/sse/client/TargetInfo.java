package jalnotia.sse.client;

import org.apache.log4j.Logger;

import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.page.BottomPage;
import jalnotia.workspace.visual.domain.page.LeftPage;
import jalnotia.workspace.visual.domain.page.TopPage;

/**
 * Class TargetInfo is needed, because sometimes it could not be defined 1 to 1 in which target
 * some result is shown. It depends of frameset mode and the pages, which are loaded.
 */
public class TargetInfo implements ElementData {

    private static final Logger logger = Logger.getLogger(TargetInfo.class);

    private String treeTarget;

    private String cartTarget;

    private String linkTarget;

    private String mainTarget;

    private String allTarget;

    private boolean gotoBasketEnabled;

    private boolean gotoWishlistEnabled;

    public TargetInfo(Theme theme,
                      String mainPageTypeIdString,
                      ClientTypeBean clientTypeBean,
                      FrameSetInfo frameInfo) throws Exception {

        // The all-target is taken as given in every frame mode. The four per-frame targets below
        // are derived only when side frames are in use.
        String target_all = clientTypeBean.getUpdateAllTarget();
        allTarget = target_all;

        gotoBasketEnabled = theme.isGoToBasket();
        gotoWishlistEnabled = theme.isGoToWishlist();

        // frame indexes: 0 = left, 1 = top, 2 = bottom, 3 = main
        if (clientTypeBean.isFrameFree() || (
                !frameInfo.pagesFrameExists(0) &&
                !frameInfo.pagesFrameExists(1) &&
                !frameInfo.pagesFrameExists(2))) {

            // Frame-free clients, and framesets with no left, top or bottom page, get empty
            // targets. The add-to-cart and add-to-wishlist targets then stay empty unless the goto
            // options switch them to the all-target.
            treeTarget = "";
            cartTarget = "";
            linkTarget = "";
            mainTarget = "";

        } else {

            //Treelist
            boolean[] treeUpdates = getFalseFrameArray();
            // A tree click refreshes both the left frame and main. With two frames flagged, the
            // single-frame shortcut does not apply, so getTarget decides by frame mode.
            treeUpdates[0] = true;
            treeUpdates[3] = true;
            treeTarget = getTarget(treeUpdates,
                                   frameInfo.getFrameMode(),
                                   target_all,
                                   frameInfo.pagesFrameExists(0));

            //main
            boolean[] mainUpdates = getFalseFrameArray();
            // Only main is flagged here, so getSingleTarget returns "main" directly.
            mainUpdates[3] = true;
            mainTarget = getTarget(mainUpdates,
                                   frameInfo.getFrameMode(),
                                   target_all,
                                   frameInfo.pagesFrameExists(0));

            // link & cart & main
            Page leftPage = theme.getPageByType(LeftPage.TYPE_ID);
            // A side frame counts for the cart only when it exists in the frameset and its theme
            // page shows a cart.
            boolean left = frameInfo.pagesFrameExists(0)
                            && (leftPage != null)
                            && leftPage.hasCart();
            Page topPage = theme.getPageByType(TopPage.TYPE_ID);
            boolean top = frameInfo.pagesFrameExists(1)
                           && (topPage != null)
                           && topPage.hasCart();
            Page bottomPage = theme.getPageByType(BottomPage.TYPE_ID);
            boolean bottom = frameInfo.pagesFrameExists(2)
                              && (bottomPage != null)
                              && bottomPage.hasCart();

            // search for the main page by type id...
            Long mainPageTypeId = null;
            try {
                // A non-numeric id leaves mainPageTypeId null. That case falls into the warning
                // branch below, and main is then treated as having no cart.
                mainPageTypeId = Long.parseLong(mainPageTypeIdString);
            } catch (NumberFormatException e) {
            }
            Page mainPage = null;
            if (mainPageTypeId != null &&
                !jalnotia.workspace.visual.domain.PageFactory
                .getFactory(mainPageTypeId)
                .isMultipleAllowed()) {
                // The theme page can be looked up by type only when that type allows a single
                // instance.
                mainPage = theme.getPageByType(mainPageTypeId);
            } else {
                String msg = "Theme has possibly several Pages with the " +
                    "typeId: " + mainPageTypeIdString +". It is not possible " +
                    "to determine, which one of them was displayed";
                logger.warn(msg);
            }
            boolean main = (mainPage != null)
                            && mainPage.hasCart();


            // link
            boolean[] linkUpdates = getFalseFrameArray();
            // A link always refreshes main. If no side frame shows a cart, this reduces to the
            // single target "main".
            linkUpdates[3] = true;
            linkUpdates[0] = left;
            linkUpdates[1] = top;
            linkUpdates[2] = bottom;
            linkTarget = getTarget(linkUpdates,
                                   frameInfo.getFrameMode(),
                                   target_all,
                                   frameInfo.pagesFrameExists(0));

            //cart
            boolean[] cartUpdates = getFalseFrameArray();
            // The main slot counts only when the displayed main page could be identified and shows
            // a cart.
            cartUpdates[3] = main;
            cartUpdates[0] = left;
            cartUpdates[1] = top;
            cartUpdates[2] = bottom;

            if(!left && !top && !bottom)
            {
                // No side frame shows a cart, so the cart result goes to main. This relies on
                // mainTarget having been set earlier in the constructor.
                cartTarget = getMainTarget();
            } else {
                cartTarget = getTarget(cartUpdates,
                                       frameInfo.getFrameMode(),
                                       target_all,
                                       frameInfo.pagesFrameExists(0));
            }
        }
    }

    public boolean isGotoBasketEnabled() {
        return gotoBasketEnabled;
    }

    public boolean isGotoWishlistEnabled() {
        return gotoWishlistEnabled;
    }

    /**
     * Returns the name of the frame if there is only one TRUE in frames,
     * if more returns null
     *
     */
    private static String getSingleTarget(boolean[] frames) throws Exception {
        // Index ends at the last true entry. Positions 0 to 2 map to left, top and bottom, and any
        // other position maps to "main".
        int seen = 0;
        int index = 0;

        for (int i = 0; i < frames.length; i++)

            if (frames[i]) {
                seen++;
                index = i;
            }
        if (seen > 1)
            return null;

        String name = null;

        switch (index) {
            case 0:
                name = "left";
                break;
            case 1:
                name = "top";
                break;

            case 2:
                name = "bottom";
                break;

            default:
                name = "main";
                ;
        }

        return name;

    }

    /**
     * Gets the frames to update and returns the target which updates them, depending on
     * the frame mode.
     *
     *
     * @param framesToUpdate boolean array of the frames to update
     * @param frameMode framemode Frame mode, which is used
     * @param update_top String, which does update top
     * @param leftFrameExists boolean includes, if the treelist frame exists
     */
    private static String getTarget(boolean[] framesToUpdate,
                                    int frameMode,
                                    String update_top,
                                    boolean leftFrameExists) throws Exception {

        String ret;

        // Exactly one flagged frame is addressed by its own name. Any combination is resolved by
        // frame mode below.
        if ((ret = getSingleTarget(framesToUpdate)) != null)
            return ret;

        /*
         * 0 = left 1 = top 2 = bottom 3 = main
         */
        boolean left
                = framesToUpdate[0];

        boolean top
                = framesToUpdate[1];

        boolean bottom
                = framesToUpdate[2];

        boolean main
                = framesToUpdate[3];

        String frame = null;

        switch (frameMode) {
            // In frame mode 2, only the pair left plus main is served by "subIndex"; every other
            // combination falls back to the all-target. The tree updates (left, main) are one
            // example that gives "subIndex".
            case 2:
                if (left && main && !top && !bottom) {
                    frame = "subIndex";
                    break;
                } else {
                    frame = update_top;
                    break;
                }
            default:

                // In other modes, "subIndex" covers any set that leaves an existing left frame
                // untouched, for example main plus top. Updating left, or having no left frame,
                // needs the all-target.
                if (!left && leftFrameExists) {
                    frame = "subIndex";
                    break;
                } else {
                    frame = update_top;
                    break;
                }
        }

        return frame;
    }

    private boolean[] getFalseFrameArray() throws Exception {

        // Four slots in the fixed order left, top, bottom, main, matching the indexes read by
        // getTarget.
        boolean[] ar = new boolean[4];

        for (int i = 0; i < ar.length; i++)
            ar[i] = false;

        return ar;

    }

    /**
     * Get target for TreeList
     */
    public String getTreeTarget() {
        return treeTarget;
    }

    /**
     * Get target for Cart
     */
    public String getCartTarget() {
        return cartTarget;
    }

    /**
     * Get target for Link
     */
    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * Get target for Main
     */
    public String getMainTarget() {
        return mainTarget;
    }

    /**
     * Get target for all
     */
    public String getAllTarget() {
        return allTarget;
    }

    /**
     * Get target for addToCart
     */
    public String getTargetForAddToCart() {

        // With the goto-basket option on, the whole frameset is targeted. Otherwise the computed
        // cart target is used.
        return (isGotoBasketEnabled() ? getAllTarget() : cartTarget);

    }

    /**
     * Get target for addToWishlist
     */
    public String getTargetForAddToWishlist() {

        return (isGotoWishlistEnabled() ? getAllTarget() : cartTarget);

    }

    /**
     * Get the pagenumber for the "add to cart" page
     */
    public String getPageNumberForAddToCart() {

        // The fixed page number goes with the all-target case. Otherwise the number follows from
        // whichever target getTargetForAddToCart returns.
        return (isGotoBasketEnabled() ? "4" : ElementPrinter.getPageNumber(getTargetForAddToCart()));

    }

    /**
     * Get the pagetype for the "add to cart" page
     * This gets the pagetype id of the page, which is shown with the add to cart function.
     */
    public String getPageTypeForAddToCart() {

        return ElementPrinter.getPageType(getTargetForAddToCart());
    }

    /**
     * Get the pagenumber for the "add to wishlist" page
     */
    public String getPageNumberForAddToWishlist() {
    	
    	// Same rule as for the cart, using the wishlist's fixed page number.
    	return (isGotoWishlistEnabled() ? "21" : ElementPrinter.getPageNumber(getTargetForAddToWishlist()));
    	
    }
    
    /**
     * Get the pagetype for the "add to wishlist" page
     * This gets the pagetype id of the page, which is shown with the add to wishlist function.
     */
    public String getPageTypeForAddToWishlist() {

        return ElementPrinter.getPageType(getTargetForAddToWishlist());
    }
}
