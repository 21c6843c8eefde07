/*
 * Edits a registration-approval element whose settings live in the Element itself. Its text holds
 * two confirmation texts joined by one separator, its style holds two font-and-background entries
 * joined by another, and its customer data holds the direct-login flag as "1" or "0". handleGet
 * splits these into two-slot arrays and shows a select of the slots; the key parameter chooses
 * which slot's text and style to edit. handlePost repeats the split, replaces the chosen slot,
 * joins both arrays back, saves the element through the theme manager and redirects to the same
 * key.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P420 extends WAESettingsServlet implements ElementData {

    /**
     * Label keys for the select options are built as this prefix plus the slot index, for example
     * "registration_confirm_text_0".
     */
    private static final String TEXT_START = "registration_confirm_text_";

    private static final String VALUE_PARAMETER = "value";
    private static final String KEY_PARAMETER = "key";

    /**
     * These names must match the inputs emitted by getStyleTable, since getFont and handlePost
     * read them back.
     */
    public static final String FONT_COLOR = "fontColor";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_TYPE = "fontType";
    public static final String FONT_STYLE_BOLD = "fontStyleBold";
    public static final String FONT_STYLE_ITALIC = "fontStyleItalic";
    public static final String FONT_STYLE_UNDERLINE = "fontStyleUnderline";
    public static final String BG_COLOR = "bgColor";
    public static final String ACTION = "action";
    public static final String ELEMENT_ID = "elementID";

    public static final String DIRECT_LOGIN = "direct_login";

    public P420() {
    }

    public void handleGet(Long elementId,
                          Element elem,
                          HttpServletRequest req,
                          HttpServletResponse res)
            throws IOException, ServletException {

        HttpSession session = getSession(req, res);
        String lang = (String)session.getAttribute("sse.admin.lang");

        // The style value feeds the font editor, the text feeds the textarea, and the customer
        // data feeds the direct-login checkbox.
        String text = elem.getText();
        String style = elem.getStyle();
        String login = elem.getCustomerData();

        // The stored style must split into at most two pieces, because arraycopy copies every
        // piece into the two-slot array. One piece gives {piece, ""}, and missing slots stay "".
        String[] styleSplit = Utils.split(style,"½½½½");
        String[] styles = new String[2];
        for (int i = 0; i < styles.length; i++)
            styles[i] = "";
        System.arraycopy(styleSplit,0,styles,0,styleSplit.length);

        // The texts follow the same two-slot rule with their own separator, and handlePost must
        // split and join with the identical strings.
        String[] textSplit = Utils.split(text,"__§§½½¤¤__");
        String[] texts = new String[2];

        for (int i = 0; i < texts.length; i++)
            texts[i] = "";

        System.arraycopy(textSplit,0,texts,0,textSplit.length);

        // A missing key becomes "", which means no slot is chosen and no editor is shown.
        String key = req.getParameter(KEY_PARAMETER);

        if (key == null)
            key = "";

        Select keySelect = new Select().setName(KEY_PARAMETER).addElement(
                new Option("").addElement(getLabel("choose_configured_registration_confirm", lang)).
                setSelected(key.equals("")));
        // selected stays -1 unless the key equals a slot index. For example, key "1" selects slot
        // 1, while key "x" leaves -1 and hides the editor.
        int selected = -1;

        for (int i = 0; i < texts.length;i++)
        {
            keySelect.addElement(
                        new Option().setValue(i).addElement("" + getLabel(TEXT_START + i, lang)).
                        setSelected(key.equals("" + i)));

            if (key.equals("" + i))
            {
                selected = i ;
            }

        }

        // Changing the select reloads this page with the chosen value as the key parameter, so the
        // editor follows the selection without saving.
        keySelect.setOnChange("document.location.href=('" + AdminRoot + "P420?elementID="+ elementId +
                              "&'+this.name+'='+this.options[this.selectedIndex].value);");

        Input checkbox = new Input().setType("CHECKBOX").setName(DIRECT_LOGIN).setValue("1");
        // The box is checked only when the customer data is exactly "1"; null or any other value
        // leaves it unchecked.
        checkbox.setChecked(login != null && login.equals("1"));

        Table content = new Table().setWidth("100%").addElement(
                        new TR().
                        addElement(
                        new TD().
                        addElement(checkbox).
                        addElement("&#160;").
                        addElement(getLabel("direct_customer_login",lang)))).
                addElement(
                        new BR()).
                addElement(
                        new TR().
                        addElement(
                        new TD().
                        addElement("&#160;").
                        addElement(keySelect)));

        // The text and style editors appear only for a key that matched a valid slot.
        if (!key.equals("") && selected >= 0 && selected < texts.length)
        {
            String selStyle = styles[selected];
            // A slot's style is the font structure, optionally followed by the background color
            // after the inner separator. With no separator, tmp has one entry and bgColor stays
            // "".
            String[] tmp = Utils.split(selStyle,"¤¤");
            FontDefinitionParser font = new FontDefinitionParser(tmp[0]);
            String bgColor = "";
            if (tmp.length > 1)
                bgColor = tmp[1];

            String confirmText = texts[selected];

            // The stored text is entity-escaped before going into the textarea.
            content.addElement(new TR().addElement(
                new TD().
                addElement(
                new BR()).
                addElement(
                new TextArea().setName(VALUE_PARAMETER).setCols(50).setRows(10).
                setWrap("virtual").addElement(Utils.htmlentities("" + confirmText)))).
                addElement(
                new BR()));

            content.addElement(new TR().addElement(
                    new TD().
                    addElement(
                    getStyleTable(lang, "P420", bgColor, font))));

        }

        content.addElement(new TR().addElement(
                           new TD().
                           addElement(
                           new BR()).
                           addElement(getButtonTable(lang))));

        // The hidden key carries the chosen slot into the POST. The action field is sent empty,
        // and handlePost saves only when it is "1".
        Html html = new Html().addElement(getHead()).addElement(getBody().
                addElement(new Form("P420", "POST", "application/x-www-form-urlencoded").
                setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("P420").addElement(FormToken.getTokenParameterHtml(req)).
                addElement(
                        getCardTable(session, 420, 1, content, "visual")).addElement(new Input("hidden", "action",
                        "")).
                addElement(
                new Input("hidden", ELEMENT_ID, elementId.toString())).
                addElement(
                new Input("hidden", KEY_PARAMETER, Utils.htmlentities(key)))));
        Doctype doctype = new Doctype.Html40Transitional();
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    public void handlePost(Long elementId,
                           Element elem,
                           HttpServletRequest req,
                           HttpServletResponse res)
            throws IOException, ServletException {
        getSession(req, res);
        // Background and font are read before the guard, so they are built even when nothing is
        // saved.
        String bgColor = req.getParameter(BG_COLOR);
        FontDefinitionParser font = getFont(req);
        String key = req.getParameter(KEY_PARAMETER);

        if (key == null)
           key = "";

        // Only a url-encoded body with action "1" is saved; every request still ends in the
        // redirect below.
        if (req.getContentType().equals("application/x-www-form-urlencoded") &&
            req.getParameter(ACTION) != null && req.getParameter(ACTION).equals("1"))
        {
            try
            {
                String text = elem.getText();
                String style = elem.getStyle();
                // The split and padding repeat handleGet's, so the slots written here are the same
                // ones that page displayed.
                String[] styleSplit = Utils.split(style,"½½½½");
                String[] styles = new String[2];
                for (int i = 0; i < styles.length; i++)
                    styles[i] = "";
                System.arraycopy(styleSplit,0,styles,0,styleSplit.length);

                String[] textSplit = Utils.split(text,"__§§½½¤¤__");
                String[] texts = new String[2];

                for (int i = 0; i < texts.length; i++)
                    texts[i] = "";

                System.arraycopy(textSplit,0,texts,0,textSplit.length);

                try
                {
                    // A key that is not a number, including "" when no slot was chosen, throws
                    // NumberFormatException and changes no slot. The element is still saved with
                    // the new direct-login flag.
                    int index = Integer.parseInt(key);

                    if (index >= 0 && index < texts.length)
                    {
                        texts[index] = req.getParameter(VALUE_PARAMETER);
                        // Writes the entry in the form that handleGet splits again: font
                        // structure, inner separator, background color.
                        styles[index] = font.getStructure() + "¤¤" + bgColor;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // key is not an index; nothing to update
                }
                // Joining with the same separators lets the next handleGet split the values back
                // into two slots.
                style = Utils.join(styles,"½½½½");
                text = Utils.join(texts,"__§§½½¤¤__");

                String login = "1";
                // The checkbox is sent only when checked, so its presence alone decides "1" versus
                // "0".
                if (req.getParameter(DIRECT_LOGIN) != null)
                    login = "1";
                else
                    login = "0";

                elem.setText(text);
                elem.setStyle(style);
                elem.setCustomerData(login);

                // The element is saved through the theme manager, and the background color is
                // remembered under BG_COLOR.
                ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement(elem);
                setUserMemory(bgColor, BG_COLOR);
            }
            catch (Exception e)
            {
                throw new WorkspaceExceptionWrapper(e);
            }
        }
        // The redirect returns to the same slot, with the key URL-encoded as UTF-8.
        res.sendRedirect(AdminRoot+"P420?"+ELEMENT_ID+"="+elementId
                        +"&"+KEY_PARAMETER+"="+URLEncoder.encode(key,"UTF-8"));
    }

    /**
     * Missing font parameters become "", and any non-empty bold, italic or underline value
     * switches that style on before the color, size and face attributes are attached.
     */
    private FontDefinitionParser getFont(HttpServletRequest req)
    {
         /* Get parameters values */
         String fontColor = req.getParameter(FONT_COLOR);
         String fontSize = req.getParameter(FONT_SIZE);
         String fontFace = req.getParameter(FONT_TYPE);
         String fontBold = req.getParameter(FONT_STYLE_BOLD);
         String fontItalic = req.getParameter(FONT_STYLE_ITALIC);
         String fontUnderline = req.getParameter(FONT_STYLE_UNDERLINE);

         if (fontColor == null) fontColor = "";
         if (fontSize == null) fontSize = "";
         if (fontFace == null)  fontFace = "";
         if (fontBold == null) fontBold = "";
         if (fontItalic == null) fontItalic = "";
         if (fontUnderline == null) fontUnderline = "";

         FontDefinitionParser parse = new FontDefinitionParser();
         FontAttributes attribs = new FontAttributes();

         attribs.setColor(fontColor);
         attribs.setSize(fontSize);
         attribs.setFace(fontFace);

         if (!fontUnderline.equals(""))
            parse.setFontStyleUnderline();
         if (!fontItalic.equals(""))
            parse.setFontStyleItalic();
         if (!fontBold.equals(""))
            parse.setFontStyleBold();

         parse.setAttributes(attribs);

        return parse;
    }

    public int getElementType()
    {
        // Identifies this servlet's element as the customer-registration-approval type.
        return ElementData.MOD_CUSTOMER_REGISTRATION_APPROVAL;
    }
}
