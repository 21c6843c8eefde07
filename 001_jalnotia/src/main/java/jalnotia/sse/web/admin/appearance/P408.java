/*
 * Renders and saves the settings form for a product group tree list page element. handleGet reads
 * the element's structure, pictures, text, style, html and customer data, and splits the packed
 * values on a double currency sign. It builds a form with the root group drop-down, the open-tree
 * and list-type choices, tab width, name length, three tree pictures, and a font and background
 * style table. handlePost packs the submitted fields back into the same element properties in the
 * same part order. It saves only when action is "1" and always redirects to the GET view, so the
 * packing in handlePost and the parsing in handleGet must stay in step.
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
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.TreeListPrinter;
import jalnotia.sse.util.CellStyleAttributes;
import jalnotia.sse.util.FontAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P408 extends WAESettingsServlet {
    /**
     * One name for the open-tree checkbox, used both when rendering it and when reading it back,
     * so the two sides cannot drift apart.
     */
    private static final String REQ_PARAM_OPEN_TREE_CHECKBOX = "open_product_group_tree";

    @Override
    public void handleGet(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        HttpSession session = getSession(req, res);
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");

        DBModel model = DBModel.getInstance(database);
        try {
            // The theme is found through the element id, and its id feeds the root group lookup
            // below.
            Theme theme = ManagerFactoryLocator.getManagerFactory().getThemeManager().getThemeByElementId(elementId);

            theme.getId();

            // The structure holds tab width, list type and open-tree flag as parts joined by the
            // double currency sign, the layout handlePost writes. TreeListPrinter does the
            // parsing.
            String tab_width = TreeListPrinter.parseTabWidthFromStructure(elem.getStructure());
            boolean useULLists = TreeListPrinter.parseUseULListsFromStructure(elem.getStructure());
            boolean openGroupTree = TreeListPrinter.parseOpenGroupTreeFromStructure(elem.getStructure());

            // Null properties become empty strings, so the splitting and parsing below always get
            // text to work on.
            String picture = TextUtils.getNullAsEmpty(elem.getPictures());
            String styleDefinition = TextUtils.getNullAsEmpty(elem.getStyle());
            String bgColor = TextUtils.getNullAsEmpty(elem.getHtml());
            String customerData = TextUtils.getNullAsEmpty(elem.getCustomerData());
            String text = TextUtils.getNullAsEmpty(elem.getText());

            // The font definition is kept in the style property and the background in the html
            // property. handlePost writes them back to those same two properties.
            FontDefinitionParser parse = new FontDefinitionParser(styleDefinition);
            CellStyleAttributes cellStyle = new CellStyleAttributes(bgColor);

            String[] pictures = Utils.split(picture, "\u00a4\u00a4");
            picture = pictures[0];
            String arrow_right = "", arrow_bottom = "", empty = "";
            // The three pictures are taken only when the split gives exactly three parts, in the
            // order closed group, open group, group with products. Any other count leaves all
            // three empty.
            if (pictures.length == 3) {
                arrow_right = pictures[0];
                arrow_bottom = pictures[1];
                empty = pictures[2];
            }

            int length = -1;
            // The first part of the text property is the group name length. "12" followed by the
            // separator yields 12, a non-numeric first part keeps -1, and any value not above 0
            // shows as an empty field.
            String[] texts = Utils.split(text, "\u00a4\u00a4");
            if (texts.length > 0 && texts[0] != null) {
                try {
                    length = Integer.parseInt(texts[0]);
                } catch (NumberFormatException ignored) {
                }
            }

            ProductGUITool guiTool = new ProductGUITool();

            Long mainRootGroup = null;
            Long selectedGroup = null;
            // The root group is fetched first, so a non-numeric customer data, such as an empty
            // one, only leaves the selected group null.
            try {
                mainRootGroup = ProductGUITool.getMainRootGroupId(model, theme.getId().intValue());
                selectedGroup = new Long(customerData);
            } catch (NumberFormatException nfe) {
                // Use default values.
            }

            // Both radio buttons share the name use_ul_lists and post "true" or "false". The
            // checkbox's checked state mirrors the stored open-tree flag.
            ElementContainer content = new ElementContainer()
                    .addElement(new Input("hidden", "elementID", "" + elementId))
                    .addElement(getLabel("choose_product_group_for_customergroup", lang))
                    .addElement(new BR())
                    .addElement(
                            guiTool.productGroupsDropDown(10, getLabel("choose_product_root_group", lang), mainRootGroup, selectedGroup,
                                    database, false, lang))
                    .addElement(new BR())
                    .addElement(new Input().setType("checkbox").setName(REQ_PARAM_OPEN_TREE_CHECKBOX).setChecked(openGroupTree))
                    .addElement("&#160;").addElement(new B(getLabel("if_open_product_group_trees", lang)))
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement(new Input("radio", "use_ul_lists", "true").setChecked(useULLists))
                    .addElement(new B(getLabel("use_unordered_lists", lang)))
                    .addElement(new HR())
                    .addElement(new Input("radio", "use_ul_lists", "false").setChecked(!useULLists))
                    .addElement(new B(getLabel("use_table_with_inline_styling", lang)));

            // handlePost reads the three chosen pictures as button_image_src_0, _1 and _2, in the
            // same order as the indices 0, 1 and 2 given here. The name_length field accepts at
            // most four characters.
            Div stylingForm = new Div()
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement("" + getLabel("tree_tab_width", lang) + ":")
                    .addElement(new BR())
                    .addElement(
                            new Input("text", "tab_width", Utils.htmlentities(tab_width))
                                    .setSize("3"))
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement("" + getLabel("group_name_length", lang) + ":")
                    .addElement(new BR())
                    .addElement(
                            new Input("text", "name_length", length > 0 ? String.valueOf(length) : "").setSize(4)
                                    .setMaxlength(4)).addElement(new BR()).addElement(new BR())
                    .addElement(getLabel("picture_url_for_a_group_that_has_subgroups_and_is_closed", lang)).addElement(new BR())
                    .addElement(getButtonImageSelectTable(lang, "arrow_right_picture", arrow_right, 0))
                    .addElement(getLabel("picture_url_for_a_group_that_has_subgroups_and_is_open", lang)).addElement(new BR())
                    .addElement(getButtonImageSelectTable(lang, "arrow_bottom_picture", arrow_bottom, 1))
                    .addElement(getLabel("picture_url_for_a_group_that_has_products", lang)).addElement(new BR())
                    .addElement(getButtonImageSelectTable(lang, "empty_picture", empty, 2)).addElement(new BR())
                    .addElement(getStyleTable(lang, "P408", cellStyle, parse));

            stylingForm.setID("stylingForm");
            content.addElement(stylingForm);

            // The form posts back to P408 with an empty hidden action; only a value of "1" makes
            // handlePost save.
            Html html = new Html()
                    .addElement(getHead())
                    .addElement(
                            getBody().addElement(
                                    new Form("P408", "POST", "application/x-www-form-urlencoded").setAcceptCharset(
                                            WorkspaceDefaults.getCharsetWWW()).setName("P408").addElement(
                                            FormToken.getTokenParameterHtml(req)).addElement(
                                            getCardTable(session, 408, 1, content, "visual")).addElement(
                                            new P()).addElement(getButtonTable(lang)).addElement(
                                            new Input("hidden", "action", ""))));

            Doctype doctype = new Doctype.Html40Transitional();

            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();

            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();

        } catch (Exception e) {
            // Any failure is rethrown wrapped. There is no finally block because this method never
            // takes a connection itself.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    @Override
    public void handlePost(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        getSession(req, res);
        // Missing picture, tab width and name length parameters become empty strings, so the
        // joined values below never contain the text "null".
        String arrow_right = req.getParameter("button_image_src_0");
        if (arrow_right == null) {
            arrow_right = "";
        }
        String arrow_bottom = req.getParameter("button_image_src_1");
        if (arrow_bottom == null) {
            arrow_bottom = "";
        }
        String empty = req.getParameter("button_image_src_2");
        if (empty == null) {
            empty = "";
        }
        String tab_width = req.getParameter("tab_width");
        if (tab_width == null) {
            tab_width = "";
        }

        // A checkbox posts nothing when unchecked, so presence alone means "true" and absence
        // means "false", whatever value is sent.
        String openGroupTree = req.getParameter(REQ_PARAM_OPEN_TREE_CHECKBOX);
        if (openGroupTree == null) {
            openGroupTree = "false";
        } else {
            openGroupTree = "true";
        }

        // The radio value is stored as sent. With neither radio chosen it defaults to "false",
        // which preselects the table-with-inline-styling option on the next GET.
        String useULLists = req.getParameter("use_ul_lists");
        if (useULLists == null) {
            useULLists = "false";
        }

        String name_length = req.getParameter("name_length");
        if (name_length == null) {
            name_length = "";
        }
        // The name length is stored as the first part followed by the separator: "12" becomes "12"
        // plus the separator, which handleGet splits and parses back to 12.
        String text = name_length + "\u00a4\u00a4";

        // The pictures are joined as closed, open, then has-products, which is the order handleGet
        // expects when it finds exactly three parts.
        String picture = arrow_right + "\u00a4\u00a4" + arrow_bottom + "\u00a4\u00a4" + empty;
        String fontColor, fontSize, fontFace, fontBold, fontItalic, fontUnderline, bgColor, productGroup;
        fontColor = req.getParameter("fontColor");
        fontSize = req.getParameter("fontSize");
        // The font face arrives under the fontType parameter name.
        fontFace = req.getParameter("fontType");
        fontBold = req.getParameter("fontStyleBold");
        fontItalic = req.getParameter("fontStyleItalic");
        fontUnderline = req.getParameter("fontStyleUnderline");
        bgColor = req.getParameter("bgColor");

        productGroup = req.getParameter("dropdown_parameter");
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
        if (bgColor == null) {
            bgColor = "";
        }
        if (productGroup == null) {
            productGroup = "";
        }

        String customerData = productGroup;

        FontDefinitionParser parse = new FontDefinitionParser();
        FontAttributes attribs = new FontAttributes();
        CellStyleAttributes cellStyle = new CellStyleAttributes();
        cellStyle.setBgColor(bgColor);
        attribs.setColor(fontColor);
        attribs.setSize(fontSize);
        attribs.setFace(fontFace);

        // Each style flag is set when its parameter is present and non-empty, whatever its value;
        // an absent or empty parameter leaves the flag off.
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

        res.setContentType(getContentType());

        // form submit button was pressed
        if (req.getContentType().equals("application/x-www-form-urlencoded") && req.getParameter("action") != null && req.getParameter("action").equals("1")
        ) {
            // The three picture URLs and both colours are remembered for the user before the
            // element is changed.
            setUserMemory(empty, "URL");
            setUserMemory(arrow_right, "URL");
            setUserMemory(arrow_bottom, "URL");
            setUserMemory(bgColor, "BG_COLOR");
            setUserMemory(fontColor, "FONT_COLOR");
            elem.setPictures(picture);
            // The structure is written as tab width, list type and open-tree flag joined by the
            // separator, the layout TreeListPrinter parses in handleGet.
            elem.setStructure(tab_width + "\u00a4\u00a4" + useULLists + "\u00a4\u00a4" + openGroupTree);
            elem.setStyle(parse.getStructure());
            elem.setHtml(cellStyle.getStyleDefinition());
            elem.setCustomerData(customerData);
            elem.setText(text);
            ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement(elem);
        }

        // Redirecting after POST makes the browser reload the form by GET, so it shows the element
        // as stored.
        res.sendRedirect(AdminRoot + "P408?elementID=" + elementId);
    }

    @Override
    public int getElementType() {
        // Ties this servlet to tree list elements.
        return ElementData.MOD_TREELIST;
    }
}
