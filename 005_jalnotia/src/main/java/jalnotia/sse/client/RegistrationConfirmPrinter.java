/*
 * Renders the message shown after a customer registration and can also log that customer in
 * directly. The element's text and style strings each hold up to two alternatives, split on fixed
 * separators. The stored registration_success parameter picks one, 0 for complete and 1 for
 * failed. Each style alternative holds a font definition and a background colour. A customer
 * number left in the session is removed, and with direct login enabled that customer is logged in
 * and redirected.
 */
package jalnotia.sse.client;

import javax.servlet.http.HttpSession;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class RegistrationConfirmPrinter implements ElementData {

    //separates two outer parts of the style
    public static final String SEPARATOR_OUTER = "\u00bd\u00bd\u00bd\u00bd";

    //separates the next two parts of the text
    public static final String SEPARATOR_TEXT = "__\u00a7\u00a7"+"\u00bd\u00bd"+"\u00a4\u00a4__";

    //amount of the return values for alternatives
    public static final int RETURN_VALUES_AMOUNT = 2;

    //index of the "registration complete" return value
    public static final int REGISTRATION_COMPLETE = 0;
    //index of the "registration failed" return value
    public static final int REGISTRATION_FAILED = 1;


    public static final String DIRECT_LOGIN_CUSTOMER_NUMBER = "directLogin.customer";


    /**
     * Returns an empty table without touching the session when registration_success is missing,
     * non-numeric or outside 0..1.
     */
    public static String registrationConfirm(String textInfo, String style, ClientInfo info, boolean useDirectLogin) throws Exception {
        String[] styles = getStyles(style);
        String[] texts = getTexts(textInfo);

        int index = -1;
        Table table = new Table();

        try {
            index = Integer.parseInt(info.getStoredParameter("registration_success"));
        } catch (Exception e) {
            index = -1;
        }

        // texts always has RETURN_VALUES_AMOUNT entries, so this bounds check also keeps
        // styles[index] in range.
        if (index >= 0 && index < texts.length) {
            FontDefinitionParser font = getFont(styles[index]);
            String bgColor = getBgColor(styles[index]);
            String text = texts[index];

            table.addElement(new TR().addElement(new TD()
                    .addElement(font.getFontStartTags())
                    .addElement(text)
                    .addElement(font.getFontEndTags())));
            if (!bgColor.equals("")) {
                table.addAttribute("bgcolor", bgColor);
            }

            //check if we have direct login
            HttpSession session = info.getSession();
            String customerNr = (String)session.getAttribute(DIRECT_LOGIN_CUSTOMER_NUMBER);
            // The session attribute is removed whenever it is present, even when direct login is
            // off or the number is empty, so it is acted on at most once.
            if (customerNr != null) {
                session.removeAttribute(DIRECT_LOGIN_CUSTOMER_NUMBER);
                if (useDirectLogin && !customerNr.equals("")) {
                    //customerNr was saved in our session, log customer in and forward to first page
                    CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
                    PasswordTemplate.logCustomer(info, manager.getCustomerByNumber(customerNr));
                    // After the redirect is sent, the table is still built and returned to the
                    // caller.
                    info.getHttpServletResponse().sendRedirect(
                        info.encodeRedirectUrl(
                        info.getBaseURL() +
                        "file" + "=&" +
                        "pageID" + "=" + 12));
                }
            }
        }

        return table.toString();
    }


    /**
     * Always returns exactly two entries: missing parts become empty strings and extra parts are
     * dropped, e.g. a one-part style yields that part and "".
     */
    private static String[] getStyles(String style) throws Exception {
        String[] styleSplit = Utils.split(style, SEPARATOR_OUTER);
        String[] styles = new String[RETURN_VALUES_AMOUNT];

        //if for some reason someone has modified the style and style table
        for (int i = 0; i < styles.length; i++) {
            styles[i] = "";
        }
        System.arraycopy(styleSplit, 0, styles, 0, Math.min(styleSplit.length, styles.length));

        return styles;
    }


    /**
     * Uses the same padding and truncation as getStyles, e.g. three text parts keep only the first
     * two.
     */
    private static String[] getTexts(String text) throws Exception {
        String[] textSplit = Utils.split(text, SEPARATOR_TEXT);
        String[] texts = new String[RETURN_VALUES_AMOUNT];

        for (int i = 0; i < texts.length; i++) {
            texts[i] = "";
        }

        //in case the style and style table have been modified by someone
        System.arraycopy(textSplit, 0, texts, 0, Math.min(textSplit.length, texts.length));

        return texts;
    }


    private static FontDefinitionParser getFont(String style) throws Exception {
        String[] tmp = Utils.split(style, "¤¤");
        // The part before the first separator is the font definition.
        FontDefinitionParser font = new FontDefinitionParser(tmp[0]);
        return font;
    }


    private static String getBgColor(String style) throws Exception {
        String[] tmp = Utils.split(style, "¤¤");
        String bgColor = "";

        // The part after the separator is the background colour. Without it the result is empty,
        // and registrationConfirm then sets no bgcolor.
        if (tmp.length > 1) {
            bgColor = tmp[1];
        }

        return bgColor;
    }
}
