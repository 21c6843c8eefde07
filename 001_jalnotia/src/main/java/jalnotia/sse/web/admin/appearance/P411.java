/*
 * Edits five order-confirmation texts and their styles, all kept in a single page element. The
 * element stores the five texts in its text field and the five styles in its style field, each
 * list joined with its own separator. Each style entry is in turn a font structure and a
 * background colour joined by a further separator. handleGet splits both fields into five slots
 * padded with empty strings and shows a select for choosing a slot; once a slot is chosen it also
 * shows that slot's text editor and style table. handlePost re-splits the stored fields, replaces
 * the chosen slot, joins them again, saves the element through the theme manager and redirects
 * back with the same key.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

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

/**
 * P411<br>
 * <br>
 * Confirm Messages. This is used to configure the order
 * confirmation texts.
 *
 */
public class P411 extends WAESettingsServlet implements
        ElementData {

  /**
   * Request parameter holding the chosen slot index as text; it is empty or absent when no slot is
   * chosen.
   */
  private static final String KEY_PARAMETER = "key";
  private static final String VALUE_PARAMETER = "value";
  /**
   * Label key prefix, so the five options are labelled order_confirm_text_0 through
   * order_confirm_text_4.
   */
  private static final String TEXT_START = "order_confirm_text_";

  /**
   * @see WAESettingsServlet#handleGet(Long, Element, HttpServletRequest,
   *      HttpServletResponse)
   */
  public void handleGet(Long elementId, Element elem,
                        HttpServletRequest req, HttpServletResponse res) throws
          IOException, ServletException {

    HttpSession session = getSession(req, res);
    String lang = (String) session.getAttribute("sse.admin.lang");
    
    String text = elem.getText();
    String style = elem.getStyle();
    String[] styleSplit = Utils.split(style, "\u00bd\u00bd\u00bd\u00bd");
    // Exactly five slots, set to empty strings first so that slots missing from the stored value
    // show as empty rather than null. If the split yields more than five parts, arraycopy throws
    // IndexOutOfBoundsException.
    String[] styles = new String[5];
    for(int i = 0;i<styles.length;i++){
        styles[i]="";
    }
    System.arraycopy(styleSplit,0,styles,0,styleSplit.length);
    
    String[] textSplit = Utils.split(text, "__\u00a7\u00a7\u00bd\u00bd\u00a4\u00a4__");
    String[] texts = new String[5];
    for(int i = 0;i<texts.length;i++){
        texts[i]="";
    }
    System.arraycopy(textSplit,0,texts,0,textSplit.length);
    
    // A missing key is treated as empty, which selects the placeholder option and hides the
    // editor.
    String key = req.getParameter(KEY_PARAMETER);    
    if (key==null) key = "";
    
    // The placeholder option has an empty value, so choosing it reloads the page with no slot
    // selected.
    Select keySelect = new Select().setName(KEY_PARAMETER).addElement
            (new Option("").addElement(getLabel("choose_configured_confirm", lang)).
                    setSelected(key.equals("")));
    // Stays -1 unless the key equals one of "0" to "4"; any other key hides the editor.
    int selected=-1;
    for (int i = 0; i < texts.length; i++) {
        keySelect.addElement(new Option().setValue(i).addElement("" + getLabel(TEXT_START + i,lang)).
                setSelected(key.equals("" + i)));
        if(key.equals(""+i)) selected=i;
    }
    // Changing the selection reloads the page by GET with the chosen value, for example choosing
    // slot 2 loads P411?elementID=<id>&key=2.
    keySelect.setOnChange("document.location.href=('" +
                                      AdminRoot + "P411?" + "elementID" + "=" + elementId +
                                      "&'+this.name+'='+this.options[this.selectedIndex].value);");
    Table content = new Table().addElement(new TR().addElement(new TD().addElement
        (keySelect)));
    
    if (!key.equals("") && selected>=0 && selected<texts.length) {
      String selStyle=styles[selected];
      // The first part is the font structure and the optional second part is the background
      // colour; with no separator, tmp has one entry and bgColor stays empty.
      String[] tmp = Utils.split(selStyle, "¤¤");
      FontDefinitionParser font = new FontDefinitionParser(tmp[0]);
      String bgColor="";
      if (tmp.length>1) bgColor=tmp[1];
      String confirmText = texts[selected];
      content.addElement(new TR()
                         .addElement(new TD().addElement(new BR())
                                     .addElement(new TextArea().setName
                                                 (VALUE_PARAMETER).setCols(50).setRows(10).
                                                 setWrap("virtual").addElement(Utils.htmlentities(
          confirmText + "")))));
      content.addElement(new TR()
                         .addElement(new TD().addElement(getStyleTable(lang, "P411", bgColor, font))));
      content.addElement(new TR()
                         .addElement(new TD().addElement(getButtonTable(lang))));
    }

    // The hidden key field carries the chosen slot into the POST, since the select itself posts
    // the same name.
    Html html = new Html().addElement(getHead())
        .addElement(getBody().addElement(
        new Form("P411", "POST", "application/x-www-form-urlencoded").
        setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("P411").addElement
        (FormToken.getTokenParameterHtml(req)).addElement(
               getCardTable(session, 411, 1, content, "visual"))
        .addElement(new Input("hidden", "action", "")).addElement(new Input("hidden", "elementID",
        elementId.toString())).addElement(new Input("hidden", "key", Utils.htmlentities(key)))));

    Doctype doctype = new Doctype.Html40Transitional();

    res.setContentType(this.getContentType());

    PrintWriter out = res.getWriter();

    out.println(doctype.toString());
    out.println(html.toString());
    out.println(timestamp());
    out.flush();
    out.close();

  }

  /**
   * @see WAESettingsServlet#handlePost(Long, Element, HttpServletRequest,
   *      HttpServletResponse)
   */
  public void handlePost(Long elementId, Element elem,
                         HttpServletRequest req, HttpServletResponse res) throws
          IOException, ServletException {
    getSession(req, res);
    String bgColor = req.getParameter("bgColor");
    // Colour and font are read before the content-type and action checks, but they are only stored
    // inside them.
    FontDefinitionParser font = getFont(req);
    String key = req.getParameter(KEY_PARAMETER);
    if(key==null)key="";

    if (req.getContentType().equals(
        "application/x-www-form-urlencoded")) {
      if (req.getParameter("action") != null
          && req.getParameter("action").equals("1")) {
        String text = elem.getText();
        String style = elem.getStyle();
        String[] styleSplit = Utils.split(style, "\u00bd\u00bd\u00bd\u00bd");
        String[] styles = new String[5];
        for(int i = 0;i<styles.length;i++){
            styles[i]="";
        }
        System.arraycopy(styleSplit,0,styles,0,styleSplit.length);

        String[] textSplit = Utils.split(text, "__\u00a7\u00a7\u00bd\u00bd\u00a4\u00a4__");
        String[] texts = new String[5];
        for(int i = 0;i<texts.length;i++){
            texts[i]="";
        }
        System.arraycopy(textSplit,0,texts,0,textSplit.length);
        
        try {
          // A key that is empty or not a number throws NumberFormatException and skips the update.
          // The element is still rejoined and saved below, so its fields pass through split and
          // join unchanged.
          int index = Integer.parseInt(key);
          if (index >= 0 && index < texts.length) {
              texts[index] = req.getParameter(VALUE_PARAMETER);
              // The slot's style is rebuilt as the font structure, the separator, then the
              // background colour. A missing bgColor parameter is concatenated as the text null.
              styles[index] = font.getStructure() + "¤¤" + bgColor;
          }
        } catch (NumberFormatException e) {
          // Do nothing
        }

        // All five slots are joined back, so a stored value that had fewer parts is saved with
        // five, the extra ones empty.
        style = Utils.join(styles, "\u00bd\u00bd\u00bd\u00bd");
        text = Utils.join(texts, "__\u00a7\u00a7\u00bd\u00bd\u00a4\u00a4__");
        elem.setText(text);
        elem.setStyle(style);
        // The element is saved through the theme manager, not through a model class as in the
        // order-form page.
        ManagerFactoryLocator.getManagerFactory().getThemeManager().
            saveElement(elem);
        // The posted background colour is passed to setUserMemory under the BG_COLOR key.
        setUserMemory(bgColor,"BG_COLOR");
      }
    }

    // The redirect keeps the key, so the same slot reopens after saving.
    res.sendRedirect(AdminRoot + "P411?" + "elementID" + "=" +
                         elementId+"&" + KEY_PARAMETER + "=" + key);
  }


  /**
   * Same conversion as the order-form page: missing font fields become empty strings, and each
   * style flag is set only when its field is non-empty.
   */
  private FontDefinitionParser getFont(HttpServletRequest req) {
    String fontColor = req.getParameter("fontColor");
    String fontSize = req.getParameter("fontSize");
    String fontFace = req.getParameter("fontType");
    String fontBold =  req.getParameter("fontStyleBold");
    String fontItalic = req.getParameter("fontStyleItalic");
    String fontUnderline = req.getParameter("fontStyleUnderline");

    if (fontColor == null) {
            fontColor = "";
    }
    if (fontSize == null) {
            fontSize = "";
    }
    if (fontFace == null) {
            fontFace = "";
    }
    if (fontBold == null) {
            fontBold = "";
    }
    if (fontItalic == null) {
            fontItalic = "";
    }
    if (fontUnderline == null) {
            fontUnderline = "";
    }
    FontDefinitionParser parse = new FontDefinitionParser();
    FontAttributes attribs = new FontAttributes();
    attribs.setColor(fontColor);
    attribs.setSize(fontSize);
    attribs.setFace(fontFace);

    if (!fontUnderline.equals("")) {
            parse.setFontStyleUnderline();
    }
    if (!fontItalic.equals("")) {
            parse.setFontStyleItalic();
    }
    if (!fontBold.equals("")) {
            parse.setFontStyleBold();
    }
    parse.setAttributes(attribs);
    return parse;
  }
  /**
   * @see WAESettingsServlet#getElementType()
   */
  public int getElementType() {
    // Reports the order-confirmation element type to WAESettingsServlet.
    return ElementData.MOD_ORDER_CONFIRM;
  }
}
