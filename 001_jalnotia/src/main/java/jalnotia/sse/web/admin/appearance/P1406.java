/*
 * Lets an admin pick one notification key from a fixed list and edit that notification's text,
 * background colour and font for the theme being edited. doGet shows a select of keys that reloads
 * the page with the chosen key on change. Once a key is given, it adds an editor filled from a
 * Notification built from the key and theme, falling back to the key's localized label when the
 * stored text is empty. doPost builds a font from the submitted colour, size, face and style boxes
 * and hands text, font and background colour to a Notification for the same key. It then redirects
 * back with that key, so the editor reopens on the same notification.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.sse.util.Notification;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/** System notifications. */
public class P1406 extends Adminhouse {
    /**
     * These parameter names are shared by the select, the reload script, the textarea, doPost and
     * its redirect. Changing one changes the field on every one of those paths.
     */
    private static final String KEY_PARAMETER = "key";
    private static final String VALUE_PARAMETER = "value";
   
	@Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
       HttpSession session = getSession(req, res, "visual", "appearance");
  
        String lang = (String)session.getAttribute("sse.admin.lang");
        res.setContentType(getContentType());

        try {
            String key = req.getParameter(KEY_PARAMETER);
            if (key == null)
                key = "";
            
	
	    // The first option has an empty value and is selected when no key was given. With that
	    // empty key, doGet shows only the select and no editor.
	    Select keySelect = new Select()
                .setName(KEY_PARAMETER)
                .addElement(new Option("")
                    .addElement(getLabel("choose_configured_notification", lang))
                    .setSelected(key.equals("")));
	    
            // Each option's value is the key itself and its text is the localized label for that
            // key. getOption marks as selected the one equal to the request key.
            keySelect.addElement(getOption("notification_empty_basket",key,lang));
            keySelect.addElement(getOption("notification_no_products_found",key,lang));
            keySelect.addElement(getOption("notification_too_many_products_found",key,lang));
            keySelect.addElement(getOption("notification_necessary_field",key,lang));
            keySelect.addElement(getOption("passwords_dont_match",key,lang));
            keySelect.addElement(getOption("user_id_already_exists",key,lang));
            keySelect.addElement(getOption("redirection_to_bank_button",key,lang));
            keySelect.addElement(getOption("redirection_to_bank_info",key,lang));
            keySelect.addElement(getOption("username_and_password_missing",key,lang));
            keySelect.addElement(getOption("login_failed",key,lang));
            keySelect.addElement(getOption("password_requested_sent",key,lang));
            keySelect.addElement(getOption("product_or_group_not_found",key,lang));
            keySelect.addElement(getOption("notification_basket_product_removed",key,lang));
            keySelect.addElement(getOption("notification_basket_product_changed",key,lang));
            keySelect.addElement(getOption("notification_basket_product_pricechanged",key,lang));
            keySelect.addElement(getOption("notification_customer_data_modified",key,lang));
            keySelect.addElement(getOption("notification_non_existing_coupon",key,lang));
            keySelect.addElement(getOption("notification_coupon_not_valid",key,lang));
            keySelect.addElement(getOption("notification_coupon_order_sum_not_in_range",key,lang));
            keySelect.addElement(getOption("notification_coupon_gives_no_discount",key,lang));
            keySelect.addElement(getOption("permission_denied",key,lang));
            keySelect.addElement(getOption("password_recovery_username_needed",key,lang));
            keySelect.addElement(getOption("non_existing_username",key,lang));
	    keySelect.addElement(getOption("notification_blacklist_unsubscribe",key,lang));
	    keySelect.addElement(getOption("notification_empty_wishlist",key,lang));
	    keySelect.addElement(getOption("notification_wishlist_not_logged_in",key,lang));
	    keySelect.addElement(getOption("notification_invalid_email_address",key, lang));
	    keySelect.addElement(getOption("notification_longer_than_allowed_length",key, lang));
	    keySelect.addElement(getOption("notification_shorter_than_required_length",key, lang));
	    keySelect.addElement(getOption("notification_contains_disallowed_characters",key, lang));

            // Changing the selection navigates to the GET page with the chosen key, for example
            // AdminRoot followed by P1406?key=login_failed, so switching notifications involves no
            // form submit. Choosing the empty first option reloads with an empty key and shows no
            // editor.
            keySelect.setOnChange("document.location.href=('"+AdminRoot+"P1406?'+this.name+'='+this.options[this.selectedIndex].value);");
            
            
            Theme editTheme = EditThemeResolver.getEditTheme(req);
            
            Table content = new Table()
                .addElement(new TR().addElement(new TD().addElement(getModifiedThemeInfo(editTheme, lang))))
                .addElement(new TR().addElement(new TD().addElement(keySelect)));
                
            // The editor rows appear only for a non-empty key. The key comes straight from the
            // request, so it is not limited to the keys listed in the select.
            if (!key.equals("")) {
                final Notification notification = new Notification(key, editTheme);
                String text = notification.getText();
                // Stored text takes precedence, and only an empty stored text is replaced by the
                // label for the key. A null label then becomes the empty string.
                if (text.equals("")) { // if notification does not exist in database over-theme, get the defaultvalue
                    text = getLabel(key, lang);
                }
                if (text==null)
                    text = "";

                // The text is passed through Utils.htmlentities before going inside the textarea.
                // The style table is seeded with the notification's current background colour and
                // font, and a rule and the button table follow it.
                content.addElement(new TR()
                    .addElement(new TD()
                        .addElement(new BR())
                        .addElement(new TextArea()
                            .setName(VALUE_PARAMETER)
                            .setCols(50).setRows(10).setWrap("virtual")
                            .addElement(Utils.htmlentities(""+text))
                        )
                    )
                )
                .addElement(new TR().addElement(new TD().addElement(getStyleTable(lang, "P1406",
                        notification.getBgColor(),
                        notification.getFont()                            
                        ))))
                .addElement(new TR().addElement(new TD().addElement(
                new HR()).addElement(getButtonTable(lang))));
            }                

            // The hidden action field starts empty. doPost saves only when it arrives as 1, so a
            // submit that does not set it just redirects back to the same key.
            Html html = new Html()
            	.addElement(getHead())
            	.addElement(getBody()
            		.addElement(new Form("P1406", "POST", "application/x-www-form-urlencoded")
            		.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            		.setName("P1406")
                        .addElement(FormToken.getTokenParameterHtml(req))
            		.addElement(getCardTable(session, 1, 5, content, "visual"))
            		.addElement(new Input("hidden", "action", ""))));

            Doctype doctype = new Doctype.Html40Transitional();

            // send page
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();
        } catch ( Exception e ) {
            throw new WorkspaceExceptionWrapper(e);
        }
    }

   /**
    * Builds one option whose value is selectKey, whose text is its label, and which is selected
    * when selectKey equals the request key. An empty reqKey selects none of the listed keys.
    */
   private Option getOption(String selectKey, String reqKey, String lang) {
       return new Option(selectKey).addElement(""+getLabel(selectKey, lang)).setSelected(selectKey.equals(reqKey));
   }

    /**
     * Reads the style fields and the text and applies them to the notification named by the key
     * parameter. It then redirects to the GET page with the same key, whether or not anything was
     * saved.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        
        // The request encoding must be set before the first getParameter call, or the parameters
        // would already have been decoded with another charset.
        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

        // When getSession returns null, nothing else is read, saved or redirected here.
        if (getSession(req, res, "visual", "appearance") == null)
            return;
           
       String fontColor = req.getParameter("fontColor");
       String fontSize = req.getParameter("fontSize");
       String fontFace = req.getParameter("fontType");
       String fontBold = req.getParameter("fontStyleBold");
       String fontItalic = req.getParameter("fontStyleItalic");
       String fontUnderline= req.getParameter("fontStyleUnderline");
       String bgColor = req.getParameter("bgColor");

       // Missing fields become empty strings so the equals checks below never meet null. An
       // unchecked style box sends no parameter at all, so it ends up here as empty.
       if (fontColor==null)
           fontColor = "";
       if (fontSize==null)
           fontSize = "";
       if (fontFace==null)
           fontFace = "";
       if (fontBold==null)
           fontBold = "";
       if (fontItalic==null)
           fontItalic = "";
       if (fontUnderline==null)
           fontUnderline = "";
       if (bgColor==null)
           bgColor = "";

       FontDefinitionParser parse = new FontDefinitionParser();
       FontAttributes attribs = new FontAttributes();

       attribs.setColor( fontColor );
       attribs.setSize(fontSize);
       attribs.setFace(fontFace);
       // Any non-empty value for a style box switches that style on; the value itself is not
       // checked.
       if (!fontUnderline.equals(""))
           parse.setFontStyleUnderline();
       if(!fontItalic.equals(""))
           parse.setFontStyleItalic();
       if (!fontBold.equals(""))
           parse.setFontStyleBold();

       // Colour, size and face go in through FontAttributes, while the three styles are set on the
       // parser directly. The parser then carries both into notification.setFont.
       parse.setAttributes(attribs);
       res.setContentType(getContentType());
       
        String key = req.getParameter(KEY_PARAMETER);
       if (key==null)
           key="";

       // Saving requires the urlencoded content type, action equal to 1, and a key parameter that
       // is present. The key may still be empty, because only null is refused here.
       if (req.getContentType().equals("application/x-www-form-urlencoded") && req.getParameter("action") != null && req.getParameter("action").equals("1") && req.getParameter(KEY_PARAMETER)!=null) {
            // The form token is checked before either the user memory or the notification is
            // touched.
            FormToken.controlForm(req, res);
            try {
                // The submitted background and font colours are remembered under the kinds
                // BG_COLOR and FONT_COLOR, in addition to being set on the notification below.
                setUserMemory(bgColor, "BG_COLOR");
                setUserMemory(fontColor, "FONT_COLOR");
                final Theme editTheme =  EditThemeResolver.getEditTheme(req);
                final Notification notification = new Notification(key, editTheme);
                notification.setFont(parse);
                notification.setBgColor(bgColor);
                // The text is taken as submitted and is null if the textarea was not sent, which
                // happens when doGet showed no editor.
                notification.setText(req.getParameter(VALUE_PARAMETER));
            } catch (Exception e) {
                throw new WorkspaceExceptionWrapper(e);
            }
        }

        // The redirect carries the raw request key, or an empty key when none was sent. That
        // brings doGet back to the same notification, or to the bare select.
        res.sendRedirect(AdminRoot + "P1406?"+KEY_PARAMETER+"="+key);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
