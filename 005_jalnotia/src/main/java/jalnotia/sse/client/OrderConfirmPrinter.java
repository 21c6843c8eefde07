/*
 * Builds the order confirmation shown on return from a payment handler. It picks one of five text
 * and style variants by the stored "payment_return" index. When the stored "orderid" loads an
 * order, it fills the free-HTML and order-tag variables into that text. The result is wrapped in a
 * one-cell table with font tags and an optional background colour. Texts are split by
 * SEPARATOR_TEXT and styles by SEPARATOR_OUTER, and each style is "font¤¤bgcolor".
 */
package jalnotia.sse.client;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.tools.template.HtmlEscapeValueFilter;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * Class to generate the payment handler order confirmation content
 *
 */
public class OrderConfirmPrinter implements ElementData {

    private static Logger logger = Logger.getLogger(OrderConfirmPrinter.class);

    public static final String SEPARATOR_OUTER = "½½½½";
    public static final String SEPARATOR_TEXT = "__§§½½¤¤__";

    /**
     * Prints the order confirm page
     *
     * @param textInfo text
     *
     * @param style html style code
     *
     * @param info the client information/configuration object
     *
     * @return the payment confirmation html
     *
     * @exception Exception
     */
    public static String orderConfirm(String textInfo, String style, ClientInfo info) throws Exception {

        // Both arrays are always five entries long, padded with "" and cut off past five, so valid
        // indexes are 0 to 4.
        String[] styles = getStyles(style);
        String[] texts = getTexts(textInfo);

        // Get the index, indicating which text and style should be shown
        int index = -1;
        try {
            // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
            // text, so a missing parameter also leaves the index at -1.
            index = Integer.parseInt(info.getStoredParameter("payment_return"));
        } catch (NumberFormatException e) {
            // An unparsable value leaves the index unresolved
        }

        // For example, "7" or a missing value returns this message instead of a table.
        if (index < 0 || index >= texts.length)
            return "PAYMENT_RETURN_PARAMETER couldn't be resolved.";

        // Parse the style
        FontDefinitionParser font = getFont(styles[index]);
        String bgColor = getBgColor(styles[index]);

        String text = texts[index];

        // Replace order tags if and only if the order is found...
        Long orderNumber = null;
        String orderNumberStr = info.getStoredParameter("orderid");

        if (orderNumberStr != null) {
            try {
                // An unparsable id is logged and orderNumber stays null. The text is then shown
                // with its template variables unfilled.
                orderNumber = new Long(orderNumberStr);
            } catch (NumberFormatException e) {
                logger.error("Invalid order id in stored parameters: " + orderNumberStr, e);
            }
        } else
            logger.warn("Could not find order id from stored parameters. Session has probably expired");

        if (orderNumber != null) {
            OrderSession oSession = info.getPersister().getOrderSession();
            Order order = oSession.loadOrderByOrderNumber(orderNumber);

            if (order != null) {
                // Fill the free html variables and the order tags
                Template template = Template.createTemplate(text);
                // Free-HTML variables are filled before the escaping filter is set, so only the
                // order-tag values are HTML-escaped. The rendered text then goes through the
                // string form of replaceOrderTags.
                info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(template, info.getCurrencyFormat());
                template.setValueFilter(new HtmlEscapeValueFilter());
                order.replaceOrderTags(template, null);
                template.write();
                text = template.toString();
                // Replace order tags
                text = order.replaceOrderTags(text, true);
            } else {
                // The chosen text is discarded and this message is shown in its place.
                text = "Order not found!";
                logger.warn("Order wasn't found in database. (orderNumber=" + orderNumber + ")");
            }
        } else
            logger.warn("Could not find order id from the session");

        // Create the table to show
        Table table = new Table().addElement(new TR().addElement(new TD().addElement(font.getFontStartTags())
                .addElement(text).addElement(font.getFontEndTags())));

        // An empty second style part adds no bgcolor attribute.
        if (!bgColor.equals(""))
            table.addAttribute("bgcolor", bgColor);

        return table.toString();
    }

    private static String[] getStyles(String style) throws Exception {

        // For example, "a½½½½b" yields ["a","b","","",""].
        String[] styleSplit = Utils.split(style, SEPARATOR_OUTER);
        String[] styles = new String[5];
        for (int i = 0; i < styles.length; i++)
            styles[i] = "";

        // Taking the minimum stops the copy from overflowing when there are more than five parts.
        System.arraycopy(styleSplit, 0, styles, 0, Math.min(styleSplit.length, styles.length));

        return styles;
    }

    private static String[] getTexts(String text) throws Exception {

        String[] textSplit = Utils.split(text, SEPARATOR_TEXT);

        String[] texts = new String[5];
        for (int i = 0; i < texts.length; i++)
            texts[i] = "";

        System.arraycopy(textSplit, 0, texts, 0, Math.min(textSplit.length, texts.length));

        return texts;
    }

    private static FontDefinitionParser getFont(String style) throws Exception {
        String[] tmp = Utils.split(style, "¤¤");
        // Only the part before "¤¤" describes the font, and the rest is read by getBgColor.
        FontDefinitionParser font = new FontDefinitionParser(tmp[0]);

        return font;
    }

    private static String getBgColor(String style) throws Exception {
        String[] tmp = Utils.split(style, "¤¤");
        String bgColor = "";

        if (tmp.length > 1)
            bgColor = tmp[1];

        return bgColor;
    }

}
