/*
 * Holds one user-facing message stored in a Theme: the text under the key, and a style under key +
 * STYLE_KEY made of a font definition and a background color joined by SPLITTER. Both constructors
 * read the two theme entries and pass them to parse. parse fills in an English label when the text
 * is empty and a red default style when the style is empty. The setters write to the theme at
 * once, and setFont and setBgColor rebuild the combined style string from both parts. getHtml
 * fills the text as a Template through the caller's writer, then wraps it in font tags inside a
 * colored span.
 */
package jalnotia.sse.util;

import java.util.Locale;

import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.FreeHtmlTemplateContent;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class Notification {
    private static Logger logger = Logger.getLogger(Notification.class);

    public static final String EMPTY_BASKET = "notification_empty_basket";
    public static final String NO_PRODUCTS_FOUND = "notification_no_products_found";
    public static final String TOO_MANY_PRODUCTS_FOUND = "notification_too_many_products_found";
    public static final String NECESSARY_FIELD = "notification_necessary_field";
    public static final String PASSWORDS_DONT_MATCH = "passwords_dont_match";
    public static final String USERID_ALREADY_EXISTS = "user_id_already_exists";
    public static final String REDIRECTION_TO_BANK_BUTTON = "redirection_to_bank_button";
    public static final String REDIRECTION_TO_BANK_INFO = "redirection_to_bank_info";
    public static final String USERNAME_AND_PASSWORD_MISSING = "username_and_password_missing";
    public static final String LOGIN_FAILED = "login_failed";
    public static final String PASSWORD_REQUESTED_SENT = "password_requested_sent";
    public static final String PRODUCT_OR_GROUP_NOT_FOUND = "product_or_group_not_found";
    public static final String PERMISSION_DENIED = "permission_denied";
    public static final String BASKET_PRODUCT_REMOVED = "notification_basket_product_removed";
    public static final String BASKET_PRODUCT_CHANGED = "notification_basket_product_changed";
    public static final String BASKET_PRODUCT_PRICECHANGED = "notification_basket_product_pricechanged";
    public static final String CUSTOMER_DATA_MODIFIED = "notification_customer_data_modified";
    public static final String PASSWORDRECOVERY_USERNAME_NEEDED = "password_recovery_username_needed";
    public static final String NON_EXISTING_USERNAME = "non_existing_username";
    public static final String COUPON_INVALID_CODE = "notification_non_existing_coupon";
    public static final String COUPON_NOT_VALID = "notification_coupon_not_valid";
    public static final String COUPON_ORDER_SUM_NOT_IN_RANGE = "notification_coupon_order_sum_not_in_range";
    public static final String COUPON_NO_DISCOUNT = "notification_coupon_gives_no_discount";
    public static final String BLACKLIST_UNSUBSCRIBE = "notification_blacklist_unsubscribe";
    public static final String WISHLIST_EMPTY = "notification_empty_wishlist";
    public static final String WISHLIST_LOGIN_REQUIRED = "notification_wishlist_not_logged_in";
    public static final String INVALID_EMAIL_ADDRESS = "notification_invalid_email_address";
    public static final String SHORTER_THAN_REQUIRED_LENGTH = "notification_shorter_than_required_length";
    public static final String LONGER_THAN_ALLOWED_LENGTH = "notification_longer_than_allowed_length";
    public static final String CONTAINS_DISALLOWED_CHARACTERS = "notification_contains_disallowed_characters";

    /** how the styles are stored as theme values */
    private static final String STYLE_KEY = "_style";
    /** how styles are separated from their associated colors */
    private static final String SPLITTER = " |-|-| ";

    /**
     * Names the theme entry for the text; the style entry is this key with STYLE_KEY appended.
     */
    private String key;
    private String text;
    /**
     * Built from the part of the style before SPLITTER; setFont and setBgColor write its
     * getStructure() back into that part.
     */
    private FontDefinitionParser font;
    /**
     * The part of the style after SPLITTER; parse sets it to the empty string when the split
     * yields a single piece.
     */
    private String bgColor;
    private Theme theme;


    /** Create a new notification for the given key, read from the given theme
     */
    public Notification(String key, Theme theme) {
        this.theme = theme;
        // Both values come from the theme, so an entry missing there falls through to the defaults
        // in parse.
        parse(key, theme.getValue(key), theme.getValue(key + STYLE_KEY));
    }

    /** Create a new notification read from the theme with the given id
     *  @deprecated Use the other constructor with a theme instead
     */
    @Deprecated
    public Notification(String key, DBModel model, int themeId) {
        ThemeManager mng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
        // Unlike the other constructor, this one looks the theme up by id through the global
        // manager factory; the model argument is not used.
        theme = mng.getTheme(new Long(themeId));
        parse(key, theme.getValue(key), theme.getValue(key + STYLE_KEY));
    }

    /** Parse given key and strings, the english locale to be default
     *  language and the red sequence as a default style.
     */
    private void parse(String key, String value, String style) {
        this.key = key;
        this.text = value;
        // Null or empty theme text falls back to the localized label for the key, always in
        // English.
        if(text == null || text.length() == 0) {
            text = Adminhouse.getLocalizedLabel(key, java.util.Locale.ENGLISH);
        }

        if(style == null || style.length() == 0) {
            // The default ends with SPLITTER and has nothing after it, so the background color
            // comes out empty.
            style = "size=\"2\" color=\"red\" face=\"Verdana, Arial, Helvetica, sans-serif\"$<b>|</b>" + SPLITTER;
        }
        String[] styles = jalnotia.util.Utils.split(style, SPLITTER);
        // The first piece is the font definition, whatever follows SPLITTER is the color.
        this.font = new FontDefinitionParser(styles[0]);

        if(styles.length > 1) {
            this.bgColor = styles[1];
        }
        else {
            this.bgColor = "";
        }
    }

    /** Set the textual part of the notification.
     *  The new value will be directly committed to the theme.
     */
    public void setText(String text) throws Exception {
        this.text = text;
        // The field changes before the theme write, so if setValue throws, this object already
        // holds the new text.
        theme.setValue(this.key, text);
    }

    public String getText() {
        return this.text;
    }


    /** Get HTML for this notification
     */
    public String getHtml(FreeHtmlTemplateContent writer, CurrencyFormat cFormat) {
        // bgColor goes straight into the CSS; an empty color leaves the background-color
        // declaration without a value.
        String ret = "<span style=\" background-color: " + getBgColor() + "\">";

        // The text is template source, so it may hold variables that the writer fills below.
        Template tmplate = Template.createTemplate(text);
        // Saves the writer's order-form flag and clears it for this fill; the finally block
        // restores it, even when filling throws, so later users of the writer see their own state.
        boolean orderFormVariablesFilled = writer.isOrderFormVariablesFilled();
        writer.setOrderFormVariablesFilled(false);
        try {
            writer.fillFreeHtmlTemplate(tmplate, cFormat);
        }
        catch(Exception e) {
            String msg = "The FreeHtmlTemplateContent failed to fill a Template";
            logger.error(msg, e);
            // Wrapped as unchecked, so getHtml declares no checked exception and callers get no
            // partial HTML.
            throw new RuntimeException(msg, e);
        }
        finally {
            writer.setOrderFormVariablesFilled(orderFormVariablesFilled);
        }
        // write() runs after filling and before toString(), which supplies the rendered text.
        tmplate.write();
        ret += getFont().getFontStartTags() + tmplate.toString() + getFont().getFontEndTags();
        ret += "</span>";
        return ret;
    }

    /** Set the font tags precedent to the textual part of the notification.
     */
    public void setFont(FontDefinitionParser font) throws Exception {
        // A null font is ignored, leaving both the field and the theme unchanged.
        if(font != null) {
            this.font = font;
            // Stored as font structure + SPLITTER + bgColor, the same layout parse splits, so the
            // current background color is kept.
            theme.setValue(key + STYLE_KEY, font.getStructure() + SPLITTER + bgColor);
        }
    }

    public FontDefinitionParser getFont() {
        return this.font;
    }

    /** Set the background color of the notification.
     *  The new value will be directly committed to the theme.
     */
    public void setBgColor(String bgColor) throws Exception {
        this.bgColor = bgColor;
        // Rewrites the whole style entry with the current font structure so that changing the
        // color does not drop the font.
        theme.setValue(key + STYLE_KEY, getFont().getStructure() + SPLITTER + getBgColor());
    }

    public String getBgColor() {
        return this.bgColor;
    }

}
