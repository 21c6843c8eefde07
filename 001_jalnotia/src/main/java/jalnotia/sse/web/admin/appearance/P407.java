/*
 * Renders and saves the settings form for a product group drop-down page element. handleGet loads
 * the element's pictures, text, customer data and structure, plus its page's theme, from the
 * database. It then builds an HTML 4.0 form with a product group drop-down, a button picture
 * chooser, a first-row text field and a tab width field. handlePost reads those same fields back
 * and saves them on the element through the theme manager, but only when the submitted action is
 * "1". It always redirects to the GET view, so the page reloads with the stored values.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * The form field names are shared between handleGet and handlePost, so renaming a field on one
 * side stops its value from being saved.
 */
public class P407 extends WAESettingsServlet {

    @Override
    public void handleGet(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The database name and language come from the admin session; the DBModel instance and
        // every label below depend on them.
        HttpSession session = getSession(req, res);
        String database = (String) session.getAttribute("sse.admin.database");
        String lang = (String) session.getAttribute("sse.admin.lang");

        Connection con = null;
        DBModel model = DBModel.getInstance(database);
        ResultSet rs = null;
        try {
            String picture = "";
            String text = "";
            String structure = "";
            String customerData = "";
            int theme = 1;

            con = model.getConnection();
            // The join ties the element to its page so the page's theme can be read. If several
            // rows match, the loop keeps the last one; if none match, the empty defaults and theme
            // 1 stay.
            PreparedStatement pstmt = con.prepareStatement("select Elements.Pictures, Elements.Text, Elements.CustomerData, Elements.Structure, Page.themeId from Page, Elements where Elements.pageId = Page.id and Elements.ID = ?");

            pstmt.setString(1, String.valueOf(elementId));
            rs = pstmt.executeQuery();
            while (rs.next()) {
                picture = rs.getString("Pictures");
                text = rs.getString("Text");
                structure = rs.getString("Structure");
                customerData = rs.getString("CustomerData");
                theme = rs.getInt("themeId");

            }
            rs.close();
            pstmt.close();

            // An empty stored text is replaced by the localized select_group label, so the text
            // field is not shown blank for a new element.
            if (text == null || text.equals("")) {
                text = getLabel("select_group", lang);
            }
            // Picture URLs are stored separated by a double currency sign
            String[] pictures = Utils.split(picture, "\u00a4\u00a4");
            // Only the first stored picture is shown; getButtonImageSelectTable escapes it.
            if (pictures.length < 1) {
                picture = "";
            } else {
                picture = pictures[0];
            }

            // Null customer data becomes an empty string; an empty or non-numeric value leaves no
            // group preselected in the drop-down.
            if (customerData == null) {
                customerData = "";
            }
            if (text == null) {
                text = "";
            }

            ProductGUITool guiTool = new ProductGUITool();

            Long mainRootGroup = null;
            Long selectedGroup = null;
            // The root group is looked up before the customer data is parsed. A non-numeric
            // customer data such as "" therefore keeps the root group and only leaves
            // selectedGroup null.
            try {
                mainRootGroup = ProductGUITool.getMainRootGroupId(model, theme);
                selectedGroup = new Long(customerData);
            } catch (NumberFormatException e) {
            }

            // The field names here must match what handlePost reads: elementID, text and
            // structure. Text and structure are HTML-escaped, and a null structure shows as empty.
            org.apache.ecs.Element content = new BR().addElement(new Input().setType("hidden").setName("elementID").setValue("" + elementId)).addElement(getLabel("choose_product_group_for_customergroup", lang)).addElement(new BR()).addElement(
                    guiTool.productGroupsDropDown(10, getLabel("choose_product_root_group", lang), mainRootGroup, selectedGroup, database, false, lang)).addElement(new BR()).addElement(getLabel("search_picture_url", lang))
                    .addElement(new BR())
                    .addElement(getButtonImageSelectTable(lang, "show_group_button", picture, 0))
                    .addElement(new BR())
                    .addElement("" + getLabel("first_row_text", lang))
                    .addElement(new BR())
                    .addElement(new Input().setName("text").setType("text").setValue(Utils.htmlentities("" + text)))
                    .addElement(new BR())
                    .addElement("" + getLabel("tab_width", lang) + "")
                    .addElement(new BR())
                    .addElement(new Input("text", "structure", Utils.htmlentities(TextUtils.getNullAsEmpty(structure))).setSize("3"))
                    .addElement(" " + getLabel("characters", lang))
                    .addElement(new BR())
                    .addElement(new P().addElement("&#160;"))
                    .addElement(getButtonTable(lang));

            // The hidden action field starts empty. handlePost saves only when it arrives as "1",
            // so any other submission just redirects back here.
            Html html = new Html().addElement(getHead()).addElement(getBody().addElement(new Form("P407", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).
                    addElement(FormToken.getTokenParameterHtml(req)).addElement(getCardTable(session, 407, 1, content, "visual")).addElement(new Input("hidden", "action", "")
                    )));

            Doctype doctype = new Doctype.Html40Transitional();

            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();

            out.println(doctype.toString());
            out.println(html.toString());
            out.println(timestamp());
            out.flush();
            out.close();

        } catch (Exception e) {
            // Any failure, including SQL errors, is rethrown wrapped in WorkspaceExceptionWrapper.
            // The finally block returns the pooled connection to the model in either case.
            throw new WorkspaceExceptionWrapper(e);
        } finally {
            if (con != null) {
                model.freeConnection(con);
            }
        }
    }

    @Override
    public void handlePost(Long elementId, Element elem, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        getSession(req, res);

        String picture = req.getParameter("button_image_src_0");
        String text = req.getParameter("text");
        String structure = req.getParameter("structure");

        // The drop-down posts its choice as dropdown_parameter. Unparseable and negative ids both
        // end up as empty customer data: "-1" gives "", while "42" gives "42".
        String productGroup = req.getParameter("dropdown_parameter");
        Long productGroupId = null;
        if (productGroup != null) {
            try {
                productGroupId = new Long(productGroup);
            } catch (NumberFormatException nfe) {
                // use default values.
            }
        }

        if (productGroupId != null && productGroupId.longValue() < 0) {
            productGroupId = null;
        }
        String customerData = (productGroupId != null ? String.valueOf(productGroupId) : "");

        res.setContentType(getContentType());

        // form submit button was pressed
        if (req.getContentType().equals("application/x-www-form-urlencoded") && req.getParameter("action") != null && req.getParameter("action").equals("1")
        ) {
            // The picture URL is remembered for the user before the element's fields are set and
            // saved together in one saveElement call.
            setUserMemory(picture, "URL");
            elem.setPictures(picture);
            elem.setText(text);
            elem.setStructure(structure);
            elem.setCustomerData(customerData);
            ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement(elem);
        }
        // Redirecting after every POST makes the browser reload the form by GET, which reads the
        // element again from the database.
        res.sendRedirect(AdminRoot + "P407?elementID=" + elementId);
    }

    @Override
    public int getElementType() {
        return ElementData.MOD_DROPDOWN;
    }
}
