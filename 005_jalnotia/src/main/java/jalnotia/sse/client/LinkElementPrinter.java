package jalnotia.sse.client;

import org.apache.ecs.ElementContainer;

import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutButton;

/**
 * A static class with only one method: <code>printLink</code>. It is
 * used to produce various types of hyperlinks ready to be displayed
 * in the client HTML document.
 */
public class LinkElementPrinter implements ElementData {

    /**
     * Gets the html content for a hyperlink defined by the link data
     * given as method parameters.
     *
     * @param linkType link type as an integer; null or empty means 0, unparsable means -1
     *
     * @param elementID the element id
     *
     * @param pictures the picture data
     *
     * @param html the html data
     *
     * @param text the text data
     *
     * @param style the style used in the link
     *
     * @param structure the structure data used by file links
     *
     * @param targetInfo the info on how to reach this target
     *
     * @param info the client information/configuration object
     *
     * @exception Exception
     *
     * @return the valid html content for the requested hyperlink
     */
    public static String printLink(String linkType, String elementID, String pictures, String html, String text,
            String style, String structure, TargetInfo targetInfo, ClientInfo info) throws Exception {

        ElementContainer content = new ElementContainer();
        // Null or empty gives 0, a free link. Unparsable text gives -1, and numbers outside 0 to
        // 15 also match no case, so no element is added.
        int type = 0;

        if (linkType == null || linkType.equals(""))
            type = 0;
        else {
            try {
                type = Integer.parseInt(linkType);
            } catch (NumberFormatException nfe) {
                type = -1;
            }
        }

        switch (type) {

            case FREE_LINK:
                // Type 0 always opens in "_blank" and ignores targetInfo. The other types choose
                // the all, link or main target as each case shows.
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, text, style, "_blank", info));
            break;

            case FRONT_PAGE_LINK:
                content.addElement(ElementPrinter.frontPageLink(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;

            case DISPLAY_BASKET_LINK:
                content.addElement(ElementPrinter.toBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getLinkTarget(), info));
            break;

            case CLEAR_BASKET_LINK:
                content.addElement(ElementPrinter.clearBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;

            case REGISTER_LINK:
                content.addElement(ElementPrinter.toRegisterButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;

            case ORDER_LINK:
                content.addElement(ElementPrinter.toOrderButton(elementID, pictures, html, text, style,
                        targetInfo.getLinkTarget(), info));
            break;

            case MODIFY_DATA_LINK:
                content.addElement(ElementPrinter.toModifyCustomerDataButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;

            case FILE_LINK:
                content.addElement(ElementPrinter.fileLink(elementID, pictures, html, text, style, structure,
                        targetInfo, info));
            break;
            case ORDERHISTORY_ORDERLIST_PAGE_LINK:
                content.addElement(ElementPrinter.toOrderHistoryButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case SAVEABLE_BASKET_PAGE_LINK:
                content.addElement(ElementPrinter.toSaveableBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case SAVE_CART_LINK:
                content.addElement(ElementPrinter.saveBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;
            case QUICK_ORDER_LINK:
                content.addElement(ElementPrinter.toQuickOrderButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case FREEPAGE_LINK: {
                // text must hold at least two delimiter-separated parts, or link[1] throws. The
                // second part is a free page name that gets replaced by its URL. For example,
                // "terms" becomes baseURL + "file=page&pageID=18&freePage=terms".
                String[] link = Utils.split(text, "¤¤");
                link[1] = info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=18" + "&freePage=" + link[1];
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, Utils.join(link, "¤¤"), style,
                        targetInfo.getMainTarget(), info));
            }
            break;
            case WYSIWYG_PAGE_LINK: {
                String[] link = Utils.split(text, "¤¤");
                // Same as type 12, but with pageID 23.
                link[1] = info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=23" + "&freePage=" + link[1];
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, Utils.join(link, "¤¤"), style,
                        targetInfo.getMainTarget(), info));
            }
            break;
            case GOOGLE_CHECKOUT_LINK:
                PaymentProvider pProvider = PaymentProvider.getInstance(info.getDBModel());
                // The method registered as "googlecheckout" must be a GoogleCheckoutPayment or the
                // cast fails. A null result fails at isActive().
                GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pProvider.getPaymentMethod("googlecheckout");
                // An inactive method adds nothing, so the link renders empty.
                if (gcp.isActive()) {
                    GoogleCheckoutButton gcb = new GoogleCheckoutButton(gcp.getMerchantId(), gcp.getButtonSize(),
                            gcp.getButtonStyle(), gcp.isSandbox());
                    content.addElement(gcb.getButtonHtml());
                }
            break;
            case WISHLIST_PAGE_LINK:
                content.addElement(ElementPrinter.toWishlistButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
        }

        return content.toString();

    }

}
