package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;

import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.ProductListTemplateWAE;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductListTemplateSettings extends SimpleAdminServlet implements ParameterInitializer {
    
    /**
     * Request parameter names. The same constants name the form inputs written in makeThePage and
     * the values read back in getParameters, so changing one string changes both sides together.
     */
    public static final String ELEMENT_ID = "elementID";
    public static final String START_HTML = "strthtml";
    public static final String PRODUCT_HTML = "prdcthtml";
    public static final String END_HTML = "endhtml";
    public static final String GROUPING_HTML = "grpnghtml";
    public static final String GROUP_SIZE = "grpsz";
    public static final String ACTION = "todo";
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_SAVE = 1;
    
    public void initParameters(ParameterManager pm) {
        pm.addParameter(ELEMENT_ID, 4);
        pm.addParameter(START_HTML, 0);
        pm.addParameter(PRODUCT_HTML, 0);
        pm.addParameter(END_HTML, 0);
        pm.addParameter(GROUPING_HTML, 0);
        pm.addParameter(GROUP_SIZE, 1, new Integer(1));
        pm.addParameter(ACTION, 1, new Integer(ACTION_CANCEL));
    }

    public String getModule(HttpServletRequest req) { return "visual"; }

    public String getZone(HttpServletRequest req) {
        return "appearance";
    }

    public int getTabSetId() {
        return 14101;
    }
    public int getTabId() {
        return 1;
    }

    /**
     * Builds the query string added to the tab links so that sibling tabs open the same element.
     * For example, elementID 42 gives "?elementID=42". The value is copied as the raw string that
     * was given.
     */
    public String getTabLinkParameters(ParameterManager parameters, DBModel model, HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();
	    sb.append('?');
    	sb.append(ProductListTemplateSettings.ELEMENT_ID);
	    sb.append('=');
    	sb.append(parameters.getString(ProductListTemplateSettings.ELEMENT_ID));
    	return sb.toString();
    }
    
    public boolean isInMainPage() {
        return false;
    }
    

    public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res,DBModel model,int requestType)
                            throws Exception {
        ParameterManager parameters = new ParameterManager(this, req);
        if (requestType == POST_REQUEST) {
            if (parameters.getInt(ProductListTemplateSettings.ACTION) == ProductListTemplateSettings.ACTION_SAVE &&
                    parameters.wasGiven(ProductListTemplateSettings.ELEMENT_ID) &&
                    parameters.getLong(ProductListTemplateSettings.ELEMENT_ID) > 0)
            {
                // The form token is checked before the element is looked up or any value is
                // written.
                FormToken.controlForm(req, res);
                ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
                
                Element element = themeMng.getElementById(parameters.getLong(ProductListTemplateSettings.ELEMENT_ID));
                // A missing element skips the save without an error. makeThePage then shows the
                // page-removed label for the same id.
                if (element == null) {
                    return parameters;
                }
                ProductListTemplateWAE plTemplate = themeMng.getProductListTemplateWAE(element);
                plTemplate.setStartHtml(parameters.getString(ProductListTemplateSettings.START_HTML));
                plTemplate.setEndHtml(parameters.getString(ProductListTemplateSettings.END_HTML));
                plTemplate.setProductHtml(parameters.getString(ProductListTemplateSettings.PRODUCT_HTML));
                plTemplate.setGroupingHtml(parameters.getString(ProductListTemplateSettings.GROUPING_HTML));
                // An illegal group size leaves the stored size unchanged, while the four HTML
                // fields are still saved.
                if (!parameters.wasIllegal(ProductListTemplateSettings.GROUP_SIZE))
                    plTemplate.setGroupSize(parameters.getInt(ProductListTemplateSettings.GROUP_SIZE));
                themeMng.saveTemplateWAE(plTemplate);
            }
        }
        return parameters;
    }

    /**
     * Renders the editor only when elementID was given, is legal and is non-zero, and its element
     * exists with one of the two list types. A missing or other-typed element yields the
     * page-removed label; a missing or bad id yields the illegal-id label.
     */
    public ConcreteElement makeThePage(ParameterManager parameters,HttpServletRequest req,
                                       HttpServletResponse res, DBModel model, String lang) throws Exception {
        ConcreteElement contents = null;

        if (parameters.wasGiven(ProductListTemplateSettings.ELEMENT_ID) && !parameters.wasIllegal(ProductListTemplateSettings.ELEMENT_ID)
            && parameters.getLong(ProductListTemplateSettings.ELEMENT_ID) != 0) {
            ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
            
            Element elem = themeMng.getElementById(parameters.getLong(ProductListTemplateSettings.ELEMENT_ID));
            // only element types 16 and 7 carry a product list template
            if (elem != null && (elem.getTypeId().longValue() == ElementData.MOD_PRODUCT_PROMOTION || elem.getTypeId().longValue() == ElementData.MOD_PRODUCTLIST)) {
                ProductListTemplateWAE plTemplate = themeMng.getProductListTemplateWAE(elem);
                Help help = null;
                try {
                    help = Help.getHelp("product_tag_help", lang);
                } catch (Exception e) { } // no help for the specific help text

                // Stored template text goes through getNullAsEmpty and then htmlentities. A null
                // therefore shows as an empty box, and the HTML appears as editable text instead
                // of being rendered. The input names match the constants that getParameters reads
                // back.
                ElementContainer content = new ElementContainer();
                content.addElement(new org.apache.ecs.html.B(getLabel("productlist_start_html", lang)))
                       .addElement(new org.apache.ecs.html.BR())
                       .addElement(new org.apache.ecs.html.TextArea(ProductListTemplateSettings.START_HTML, 5, 70)
                            .addElement(jalnotia.util.Utils.htmlentities(jalnotia.util.TextUtils.getNullAsEmpty(plTemplate.getStartHtml()))))
                   .addElement(new org.apache.ecs.html.BR()) 
                   .addElement(new org.apache.ecs.html.BR()) 
                   .addElement(new org.apache.ecs.html.B(getLabel("productlist_product_html", lang)))
                   .addElement(" [")
                   .addElement(new org.apache.ecs.html.A(AdminRoot + "Manual?id=" + java.net.URLEncoder.encode(help.getTarget(), WorkspaceDefaults.getCharsetWWW())).setTarget("help").
                       addElement(new org.apache.ecs.html.Font().setColor("#1B6FC0").addElement(getLabel("product_tag_help_link_text", lang))))
                   .addElement("]")
                   .addElement(new org.apache.ecs.html.BR())
                   .addElement(new org.apache.ecs.html.TextArea(ProductListTemplateSettings.PRODUCT_HTML, 15, 70)
                            .addElement(jalnotia.util.Utils.htmlentities(jalnotia.util.TextUtils.getNullAsEmpty(plTemplate.getProductHtml()))))
                       .addElement(new org.apache.ecs.html.BR()) 
                       .addElement(new org.apache.ecs.html.BR()) 
                   .addElement(new org.apache.ecs.html.B(getLabel("productlist_grouping_html", lang)))
                   .addElement(new org.apache.ecs.html.BR())
                   .addElement(new org.apache.ecs.html.Input("TEXT", ProductListTemplateSettings.GROUPING_HTML,
                            jalnotia.util.Utils.htmlentities(jalnotia.util.TextUtils.getNullAsEmpty(plTemplate.getGroupingHtml()))).setSize(70))
                       .addElement(new org.apache.ecs.html.BR())
                       .addElement(new org.apache.ecs.html.BR())
                   .addElement(new org.apache.ecs.html.B(getLabel("productlist_group_size", lang)))
                   .addElement("&#160;")
                   .addElement(new org.apache.ecs.html.Input("TEXT", ProductListTemplateSettings.GROUP_SIZE, plTemplate.getGroupSize()).setSize(5))
                       .addElement(new org.apache.ecs.html.BR())
                       .addElement(new org.apache.ecs.html.BR())
                   .addElement(new org.apache.ecs.html.B(getLabel("productlist_end_html", lang)))
                       .addElement(new org.apache.ecs.html.BR())
                   .addElement(new org.apache.ecs.html.TextArea(ProductListTemplateSettings.END_HTML, 5, 70)
                            .addElement(jalnotia.util.Utils.htmlentities(jalnotia.util.TextUtils.getNullAsEmpty(plTemplate.getEndHtml()))))
                   .addElement(new org.apache.ecs.html.HR());

                org.apache.ecs.html.Form form =
                    new org.apache.ecs.html.Form("ProductListTemplateSettings", "POST", "application/x-www-form-urlencoded")
                    .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                    .addElement(FormToken.getTokenParameterHtml(req))
                    .addElement(content)
                    .addElement(getButtonTable("document.forms[0]." + ProductListTemplateSettings.ACTION + ".value=" + ProductListTemplateSettings.ACTION_SAVE + ";document.forms[0].submit()", 
                        "document.forms[0].submit()", lang))
                    .addElement(parameters.getInput("HIDDEN", ProductListTemplateSettings.ELEMENT_ID))
                    .addElement(new org.apache.ecs.html.Input("HIDDEN", ProductListTemplateSettings.ACTION, ProductListTemplateSettings.ACTION_CANCEL));

                contents = form;
            } else {
                // The id was valid, but the element is gone or is not a product list type.
                contents = new org.apache.ecs.html.Span().addElement(LabelValueSource.create(req).getValue("label.page_was_removed_while_editing"));
            }
        } else {
            contents = new org.apache.ecs.html.Span().addElement(LabelValueSource.create(req).getValue("label.illegal_elementid_parameter"));
        }

        return contents;
    }
    

}
