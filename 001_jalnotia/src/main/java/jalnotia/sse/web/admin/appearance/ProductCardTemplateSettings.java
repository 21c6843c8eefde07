/*
 * Admin page for editing the product-card template attached to one element, which the elementID
 * request parameter identifies. getParameters parses the request. On a POST whose action field is
 * ACTION_SAVE and whose element ID is positive, it checks the form token, copies the submitted
 * template HTML, the two button image URLs and the quantity field size into the template, and
 * saves it. makeThePage validates the element ID again and confirms the element is still a product
 * card. It then renders a form prefilled from the stored template, whose hidden action field
 * starts at cancel.
 */
package jalnotia.sse.web.admin.appearance;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ProductCardWAE;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductCardTemplateSettings extends SimpleAdminServlet implements ParameterInitializer {

    /**
     * Request parameter names. Each one is used both as the name of a rendered form field and as
     * the key read back in getParameters. The two button URL names end in the same index (0 and 1)
     * that makeThePage passes as the last argument to getButtonImageSelectTable.
     */
    public static final String ELEMENT_ID = "elementID";
    public static final String ADD_BUTTON_URL = "button_image_src_0";
    public static final String ADD_WISHLIST_BUTTON_URL = "button_image_src_1";
    public static final String TEMPLATE_HTML = "red";
    public static final String QUANTITY_FIELD_SIZE = "green";
    public static final String ACTION = "blue";

    /**
     * Values of the hidden ACTION field: the form renders it as ACTION_CANCEL, and only the save
     * button's script changes it to ACTION_SAVE before submitting.
     */
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_SAVE = 1;

    /**
     * Registers every request parameter with its type code. Only ACTION gets a default,
     * ACTION_CANCEL, so a request that lacks the field never counts as a save.
     */
    public void initParameters(ParameterManager pm) {
        pm.addParameter(ELEMENT_ID, 1);
        pm.addParameter(TEMPLATE_HTML, 0);
        pm.addParameter(ADD_BUTTON_URL, 0);
        pm.addParameter(ADD_WISHLIST_BUTTON_URL, 0);
        pm.addParameter(QUANTITY_FIELD_SIZE, 1);
    
        pm.addParameter(ACTION, 1, new Integer(ACTION_CANCEL));
    }

    @Override
    public String getModule(HttpServletRequest req) {
        return "visual";
    }

    @Override
    public String getZone(HttpServletRequest req) {
        return "appearance";
    }

    @Override
    public int getTabSetId() {
        return 14102;
    }

    @Override
    public int getTabId() {
        return 1;
    }

    @Override
    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        // Keeps the current element on tab links, for example elementID=42 gives "?elementID=42".
        return "?" + ELEMENT_ID + "=" + parameters.getString(ELEMENT_ID);
    }

    @Override
    public boolean isInMainPage() {
        return false;
    }

    @Override
    public ParameterManager getParameters ( HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType ) throws Exception {
        ParameterManager parameters = new ParameterManager ( this, req );
        // A save needs all four conditions; a GET, a cancel submit or a missing or non-positive
        // element ID skips straight to returning the parsed parameters.
        if ( requestType == POST_REQUEST
           && parameters.getInt ( ACTION ) == ACTION_SAVE
           && parameters.wasGiven (ELEMENT_ID)
           && parameters.getInt (ELEMENT_ID)>0 ) {
            // The form token is checked before the template is touched, so the token that
            // makeThePage embeds in the form must come back with the POST.
            FormToken.controlForm(req,res);
            ProductCardWAE pcTemplate = ProductCardWAE.getTemplateForElement(parameters.getInt(ELEMENT_ID), model);
            // If the element has no template, the submitted values are dropped without any
            // message.
            if (pcTemplate != null) {
                pcTemplate.setTemplateHtml(parameters.getString(TEMPLATE_HTML));
                pcTemplate.setAddButtonUrl(parameters.getString(ADD_BUTTON_URL));
                pcTemplate.setAddWishlistButtonUrl(parameters.getString(ADD_WISHLIST_BUTTON_URL));
                // An unparseable quantity size leaves the template's previous size in place, while
                // the HTML and both URLs are still overwritten.
                if (!parameters.wasIllegal(QUANTITY_FIELD_SIZE)) {
                    pcTemplate.setQuantityFieldSize(parameters.getInt(QUANTITY_FIELD_SIZE));
                }
                pcTemplate.saveToDatabase();
            }
        }
        return parameters;
    }

    @Override
    public ConcreteElement makeThePage (ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {

        // Rejects a missing, unparseable or zero element ID before any lookup.
        if ( !parameters.wasGiven ( ELEMENT_ID ) || parameters.wasIllegal (ELEMENT_ID) || parameters.getInt (ELEMENT_ID) == 0 ) {
            return new Span().addElement(LabelValueSource.create(req).getValue("label.illegal_elementid_parameter"));
        }
        Element elem = ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById(parameters.getLong(ELEMENT_ID));
        // The element may have been deleted, or may no longer be a product card, since the page
        // was opened.
        if (elem == null || elem.getTypeId().longValue() != ElementData.MOD_PRODUCT_CARD) {
            return new Span().addElement(LabelValueSource.create(req).getValue("label.page_was_removed_while_editing"));
        }
        ProductCardWAE pcTemplate = ProductCardWAE.getTemplateForElement(parameters.getInt(ELEMENT_ID), model);
        if (pcTemplate == null) {
            return new BR();
        }
        // The help entry is optional, so an exception from Help.getHelp is swallowed and help
        // stays null.
        Help help = null;
        try {
            help = Help.getHelp("product_tag_help", lang);
        } catch (Exception ignoreMissingHelp) {};
        // The form posts back to this page. The template HTML goes through Utils.htmlentities so
        // that the textarea shows its markup as text instead of rendering it. The hidden
        // ELEMENT_ID and ACTION inputs at the end carry the element and the chosen action into the
        // next getParameters call.
        Form form = new Form ( "ProductCardTemplateSettings", "POST", "application/x-www-form-urlencoded" )
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            .addElement( FormToken.getTokenParameterHtml(req) )
            .addElement ( new Table()
                .addElement(new TR().addElement(new TD().setAlign("right").addElement(new B(getLabel("editor_add_button_picture", lang))))
                                      .addElement(new TD().addElement(getButtonImageSelectTable(lang, "add_button", pcTemplate.getAddButtonUrl(), 0))))
                .addElement(new TR().addElement(new TD().setAlign("right").addElement(new B(getLabel("editor_wishlist_add_button_picture", lang))))
                                    .addElement(new TD().addElement( getButtonImageSelectTable(lang, "wishlist_add_button", pcTemplate.getAddWishlistButtonUrl(), 1))))
                .addElement(new TR().addElement(new TD().setAlign("right").addElement(new B(getLabel("quantity_field_size", lang)))).addElement(new TD().addElement(new Input("TEXT", QUANTITY_FIELD_SIZE, pcTemplate.getQuantityFieldSize()).setSize(6)) ))
                .addElement(
                    new TR().addElement(new TD().setColSpan(2)
                                                .addElement(new B(getLabel("productpage_html",lang)))
                                                .addElement(" [")
                                                .addElement(new A(AdminRoot + "Manual?id=" + URLEncoder.encode(help.getTarget(),WorkspaceDefaults.getCharsetWWW()) )
                                                    .setTarget("help")
                                                    .addElement(new Font()
                                                        .setColor("#1B6FC0")
                                                        .addElement(getLabel("product_tag_help_link_text",lang)))
                                                ).addElement("]")
                                                .addElement(new BR())
                                                .addElement( new TextArea(TEMPLATE_HTML,25,70).addElement(Utils.htmlentities(pcTemplate.getTemplateHtml())) )
                     ) // TR
                )
            )
            .addElement( new HR() )
            .addElement (
                getButtonTable (
                    "document.forms[0]." + ACTION + ".value=" + ACTION_SAVE +
                        ";document.forms[0].submit()",
                    "document.forms[0].submit()",
                    lang
                )
            )
            .addElement (
                parameters.getInput ( "HIDDEN", ELEMENT_ID )
            )
            .addElement (
                new Input ( "HIDDEN", ACTION, ACTION_CANCEL )
            );
        return form;
    }

}
