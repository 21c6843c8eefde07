/*
 * Renders and saves the settings page of a password element: link texts, login and logout redirect
 * URLs, a no-redirect flag, login and logout button images with alt texts, and the customer
 * auto-login default. handleGet loads the element and its password template, parses the element's
 * pictures string into image and alt slots, and writes a page whose form posts back here with
 * action=1. handlePost writes the redirect settings and link texts to the template and rebuilds
 * the element's pictures string and text. It saves the element, then the template, and redirects
 * to the GET page.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class PasswordFormSettings extends WAESettingsServlet implements ElementData {

	private static Logger logger = Logger.getLogger(PasswordFormSettings.class);

    /**
     * Form field names for the link texts and the auto-login checkbox. handleGet uses them as
     * input names, and handlePost reads the same names back.
     */
    private static final String REGISTRATION_LINK = "registration_link_value";
    private static final String MODIFICATION_LINK = "modification_link_value";
    private static final String CUSTOMER_REMEMBER_DEFAULT = "customer_remember_default";

    /**
     * These three also serve as label keys in handleGet, so renaming one changes both the label
     * lookup and the posted parameter name.
     */
    private static final String LOGOUT_REDIRECT_URL = "logout_redirect_url";
    private static final String LOGIN_REDIRECT_URL = "login_redirect_url";
    private static final String LOGIN_DONT_REDIRECT = "login_dont_redirect";
    
    public PasswordFormSettings() {
    }
    
    @Override
    public void handleGet(Long elementId, Element element, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        HttpSession session = getSession(req, res);
        String database = (String)session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");
        
        ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
        Element elem = themeMng.getElementById(elementId);
        // The template supplies the link texts and redirect settings, while the element supplies
        // the button pictures and the auto-login default.
        PasswordTemplate pwt = themeMng.getPasswordTemplateWAE(elem);

        String elementType = "";

        // Buttonit
        int imgCounter = 0;
        // Three slots are filled with empty strings first, so a slot with no matching picture
        // renders as an empty value instead of null.
        String[] buttonImages = new String[3];
        String[] buttonAlts = new String[3];
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = "";
            buttonAlts[i] = "";
        }
        // Entries are separated by the two-character sequence that handlePost writes between the
        // login and logout pictures. For example, src="a.gif" alt="Log in", then the separator,
        // then src="b.gif" alt="Log out" gives two entries.
        String[] pictures = Utils.split(element.getPictures(), "\u00a4\u00a4");
        for (int j = 0; j < pictures.length; j++) {
            boolean added = false;
            // Splitting on a closing quote followed by a space separates the attributes, so
            // src="a.gif" alt="Log in" gives src="a.gif and alt="Log in".
            String[] pictureAtt = Utils.split(pictures[j], "\" ");
            for (int i = 0; i < pictureAtt.length; i++) {
                // tmpTab is used only for the attribute name. The value is taken after the first
                // '=' of the whole attribute, so an alt text that contains '=' stays intact.
                String[] tmpTab = Utils.split(pictureAtt[i], "=");
                if (tmpTab[0].equals("src")) {
                    // All quotes are removed: from src="a.gif the text after '=' is "a.gif, which
                    // becomes a.gif.
                    buttonImages[imgCounter] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf('=') + 1), "\"", "");
                    added = true;
                } else if (tmpTab[0].equals("alt")) {
                    buttonAlts[imgCounter] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf('=') + 1), "\"", "");
                    added = true;
                }
            }
            // Vanha tapa: pelkkä kuvan osoite ilman attribuutteja
            if (pictureAtt.length == 1) {
                // A legacy entry has no attribute separator, so it is kept whole as the image URL
                // and its alt text stays empty.
                buttonImages[imgCounter] = pictures[j];
                added = true;
            }
            // The slot index advances only for entries that produced a src, an alt or a legacy
            // URL, so an unrecognised entry does not use up a slot.
            if (added) {
                imgCounter++;
            }
        }

        // Rakennellaan sivu
        String customer_remember_default_value;

        Table button_src_part = new Table().
        setWidth("100%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0);
        for (int i = 0; i < buttonImages.length; i++) {
            // handlePost joins request parameters into the string directly, so a missing parameter
            // is stored as the literal text null. Here that text is shown as an empty field.
            if (buttonImages[i].equals("null")) {
                buttonImages[i] = "";
            }
            if (buttonAlts[i].equals("null")) {
                buttonAlts[i] = "";
            }
        }
        // handlePost stores the auto-login default as "true" or "false". Boolean.parseBoolean
        // treats any other value, including null, as unchecked.
        customer_remember_default_value = element.getText();
        Table buttonImageSelect1;
        String buttonImage1Alt;
        Table buttonImageSelect2;
        String buttonImage2Alt;
        // Slot 0 is the login image and slot 1 the logout image, matching the order in which
        // handlePost writes button_image_src_1 and button_image_src_2. Slot 2 is parsed but not
        // displayed.
        buttonImageSelect1 = getButtonImageSelectTable(lang, "login", buttonImages[0], 1);
        buttonImage1Alt = buttonAlts[0];
        buttonImageSelect2 = getButtonImageSelectTable(lang, "logout", buttonImages[1], 2);
        buttonImage2Alt = buttonAlts[1];

        // In this table the logout image and its alt text come before the login ones, followed by
        // the auto-login checkbox. The nbsp rows only add vertical spacing.
        button_src_part.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR()).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").
                addElement(getLabel("picture_url_for_a_logout_screen", lang)))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement(buttonImageSelect2))).
        addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement(getLabel("logout_button_alt", lang)))
                .addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text", "buttonImage2Alt", Utils.htmlentities(buttonImage2Alt))))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").
                addElement(getLabel("picture_url_for_a_login_screen", lang)))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement(buttonImageSelect1))).
        addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement(getLabel("login_button_alt", lang)))
                .addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text", "buttonImage1Alt", Utils.htmlentities(buttonImage1Alt))))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;"))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").
                addElement(getLabel("customer_auto-login_default_value", lang)))).
        addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").
                addElement(new Input("checkbox", CUSTOMER_REMEMBER_DEFAULT, "true").
                        setChecked(Boolean.parseBoolean(customer_remember_default_value)))));

        Table link_src_part = new Table().
        setWidth("100%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0);

        link_src_part.addElement(new TR().
                addElement(new TD().
                        addElement(getLabel("registration_link", lang)).addElement(new BR()).
                        addElement(new Input("TEXT", REGISTRATION_LINK, Utils.htmlentities(TextUtils.getNullAsEmpty(pwt.getRegistrationLinkText()))).setSize(45)).addElement(new BR()).
                        addElement(new BR())).addElement(getLabel("modification_link", lang)).
                        addElement(new BR()).
                        addElement(new Input("TEXT", MODIFICATION_LINK, Utils.htmlentities(TextUtils.getNullAsEmpty(pwt.getPersonalDataLinkText()))).setSize(45)).addElement(new BR()).
                        addElement(new BR()));

        // ASIAKKAAN SIVUIHIN VIITTAAVAT URLIT

        Table logoutURL_part = new Table().
        setWidth("100%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0);

        String logoutRedirectURL = "";
        String loginRedirectURL = "";
        String loginDontRedirect = "";
        // The fields stay empty when there is no template. getNullAsEmpty turns null template
        // values into empty strings before they are HTML-escaped into the inputs.
        if (pwt != null) {
            logoutRedirectURL = TextUtils.getNullAsEmpty(pwt.getLogoutRedirectUrl());
            loginRedirectURL = TextUtils.getNullAsEmpty(pwt.getLoginRedirectUrl());
            loginDontRedirect = TextUtils.getNullAsEmpty(pwt.getLoginDontRedirect());
        }

        // The no-redirect checkbox submits "true" only when ticked. Its checked state comes from
        // the stored string through Boolean.parseBoolean.
        logoutURL_part.
        addElement(new TR().addElement(new TD().addElement(getLabel(LOGOUT_REDIRECT_URL, lang)).addElement(new BR()).
                addElement(new Input("TEXT", LOGOUT_REDIRECT_URL, Utils.htmlentities(logoutRedirectURL)).setSize(60)))).
                addElement(new TR().addElement(new TD().addElement(new BR()).addElement(getLabel(LOGIN_REDIRECT_URL, lang)).
                        addElement(new BR()).addElement(new Input("TEXT", LOGIN_REDIRECT_URL, Utils.htmlentities(loginRedirectURL)).setSize(60)))).                        
                        addElement(new TR().addElement(new TD().addElement(new BR()).addElement(getLabel(LOGIN_DONT_REDIRECT, lang)).
                                addElement(new BR()).addElement(new Input("checkbox", LOGIN_DONT_REDIRECT, "true").
                                        setChecked(Boolean.parseBoolean(loginDontRedirect)))));

        // SISÄLTÖ
        ElementContainer t = new ElementContainer().
        addElement(new BR()).
        addElement(new Table().setWidth("60%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0).
                addElement(new TR().addElement(new TD().setColSpan(2).setAlign("left").setWidth("100%").addElement(link_src_part))).
                addElement(new TR().addElement(new TD().setColSpan(2).setAlign("left").setWidth("100%").addElement(logoutURL_part))).
                addElement(new TR().addElement(new TD().setColSpan(2).setAlign("left").setWidth("100%").addElement(button_src_part)))).
                addElement(new BR()).
                addElement(new BR());

        t.addElement(getButtonTable(null, null, lang));
        // The form posts back to this servlet. The hidden action=1 is what handlePost requires
        // before it saves, and elementID selects the element again. The card table shows tab 2 of
        // tab set 427 with the same elementID in its tab link.
        Html html = new Html().addElement(getHead()).addElement(getBody().
                addElement(new Form("PasswordFormSettings", "POST", "application/x-www-form-urlencoded").
                        setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("passwordFormSettings").
                        addElement(FormToken.getTokenParameterHtml(req)).
                        addElement(getCardTable(session, 427, 2, "?elementID=" + elementId, t, "visual")).
                        addElement(new Input("hidden", "action", "1")).
                        addElement(new Input("hidden", "elementType", "" + elementType + "")).
                        addElement(new Input("hidden", "elementID", "" + elementId + ""))));
        // Writes the doctype, the page and the timestamp in that order, then flushes and closes
        // the writer.
        Doctype doctype = new Doctype.Html40Transitional();
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    @Override
    public void handlePost(Long elementId, Element element, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
        HttpSession session = getSession(req, res);
        String database = (String)session.getAttribute("sse.admin.database");

        ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
        Element elem = themeMng.getElementById(elementId);
        PasswordTemplate pwt = themeMng.getPasswordTemplateWAE(elem);

        // Work is done only when the content type equals this exact string, as the form from
        // handleGet sends it. Any other value gets neither a save nor a redirect.
        if (req.getContentType().equals("application/x-www-form-urlencoded")) {
            // Without action=1 nothing is saved, and the browser is sent back to the settings
            // page.
            if (req.getParameter("action") != null && req.getParameter("action").equals("1")) {
                try {
                    pwt.setLogoutRedirectUrl(req.getParameter(LOGOUT_REDIRECT_URL));
                    pwt.setLoginRedirectUrl(req.getParameter(LOGIN_REDIRECT_URL));
                    String dontRedirect = req.getParameter(LOGIN_DONT_REDIRECT);
                    // An unticked checkbox is not submitted at all, so a null parameter is stored
                    // as "false".
                    if (dontRedirect == null) {
                        dontRedirect = Boolean.FALSE.toString();
                    }
                    pwt.setLoginDontRedirect(dontRedirect);

                    setUserMemory(req.getParameter(MODIFICATION_LINK), "URL");
                    setUserMemory(req.getParameter(REGISTRATION_LINK), "URL");
                    setUserMemory(req.getParameter("button_image_src_1"), "URL");
                    setUserMemory(req.getParameter("button_image_src_2"), "URL");

                    // Rebuilds the pictures string in the format handleGet parses: the login image
                    // and alt first, then the logout image and alt, joined by the same separator.
                    // For src a.gif and alt Log in, the first part is src="a.gif" alt="Log in".
                    String pictures = "src=\"" + req.getParameter("button_image_src_1") + "\" alt=\"" + req.getParameter("buttonImage1Alt") + "\"" + "\u00a4\u00a4" +
                    "src=\"" + req.getParameter("button_image_src_2") + "\" alt=\"" + req.getParameter("buttonImage2Alt") + "\"";

                    // The same null-to-"false" rule applies to the auto-login checkbox, whose
                    // value is stored as the element text.
                    String text = req.getParameter(CUSTOMER_REMEMBER_DEFAULT);
                    if (text == null) {
                        text = Boolean.FALSE.toString();
                    }

                    element.setPictures(pictures);
                    element.setText(text);
                    // The element is saved before the template, so if saving the template fails,
                    // the element changes are already stored.
                    themeMng.saveElement(element);

                    pwt.setRegistrationLinkText(req.getParameter(REGISTRATION_LINK));
                    pwt.setPersonalDataLinkText(req.getParameter(MODIFICATION_LINK));
                    themeMng.saveTemplateWAE(pwt); // Save
                    // Redirecting after a successful save makes the browser reload the page with
                    // GET. Any exception in the block, including one from this redirect, is
                    // wrapped in WorkspaceExceptionWrapper.
                    res.sendRedirect(AdminRoot + "PasswordFormSettings?elementID=" + elementId + "");
                }
                catch (Exception e) {
                   throw new WorkspaceExceptionWrapper(e);
                }
            }
            else {
                res.sendRedirect(AdminRoot + "PasswordFormSettings?elementID=" + elementId + "");
            }
        }
    }
    
    @Override
    public int getElementType() {
        return ElementData.MOD_PASSWORD;
    }
}
