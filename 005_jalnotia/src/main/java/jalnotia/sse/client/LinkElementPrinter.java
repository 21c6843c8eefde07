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

            case 0:
                // Type 0 always opens in "_blank" and ignores targetInfo. The other types choose
                // the all, link or main target as each case shows.
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, text, style, "_blank", info));
            break;

            case 1:
                content.addElement(ElementPrinter.frontPageLink(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;

            case 2:
                content.addElement(ElementPrinter.toBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getLinkTarget(), info));
            break;

            case 3:
                content.addElement(ElementPrinter.clearBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;

            case 4:
                content.addElement(ElementPrinter.toRegisterButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;

            case 5:
                content.addElement(ElementPrinter.toOrderButton(elementID, pictures, html, text, style,
                        targetInfo.getLinkTarget(), info));
            break;

            case 6:
                content.addElement(ElementPrinter.toModifyCustomerDataButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;

            case 7:
                content.addElement(ElementPrinter.fileLink(elementID, pictures, html, text, style, structure,
                        targetInfo, info));
            break;
            case 8:
                content.addElement(ElementPrinter.toOrderHistoryButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case 9:
                content.addElement(ElementPrinter.toSaveableBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case 10:
                content.addElement(ElementPrinter.saveBasketButton(elementID, pictures, html, text, style,
                        targetInfo.getAllTarget(), info));
            break;
            case 11:
                content.addElement(ElementPrinter.toQuickOrderButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
            case 12: {
                // text must hold at least two delimiter-separated parts, or link[1] throws. The
                // second part is a free page name that gets replaced by its URL. For example,
                // "terms" becomes baseURL + "file=page&pageID=18&freePage=terms".
                String[] link = Utils.split(text, "¤¤");
                link[1] = info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=18" + "&freePage=" + link[1];
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, Utils.join(link, "¤¤"), style,
                        targetInfo.getMainTarget(), info));
            }
            break;
            case 13: {
                String[] link = Utils.split(text, "¤¤");
                // Same as type 12, but with pageID 23.
                link[1] = info.getBaseURL() + "file" + "=" + "page" + "&" + "pageID" + "=23" + "&freePage=" + link[1];
                content.addElement(ElementPrinter.freeLink(elementID, pictures, html, Utils.join(link, "¤¤"), style,
                        targetInfo.getMainTarget(), info));
            }
            break;
            case 14:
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
            case 15:
                content.addElement(ElementPrinter.toWishlistButton(elementID, pictures, html, text, style,
                        targetInfo.getMainTarget(), info));
            break;
        }

        return content.toString();

    }

}
