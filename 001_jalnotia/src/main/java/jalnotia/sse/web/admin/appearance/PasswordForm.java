/*
 * Edits the login and logout HTML of a password element's template through the generic field-based
 * admin form. getModifiedObject reads the elementID request parameter, then loads that element and
 * its password template from the theme manager. getContext describes the template's loginHtml and
 * logoutHtml properties as eight-row text areas. saveObject casts the edited object back to
 * PasswordTemplate and stores it through the same theme manager. The remaining overrides place the
 * page in the visual module as tab 1 of tab set 427, the same tab set that PasswordFormSettings
 * uses as tab 2.
 */
package jalnotia.sse.web.admin.appearance;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.util.SimpleWAEAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PasswordForm extends SimpleWAEAdminGUIServlet {
    /**
     * Name of the request parameter that carries the element id. It is read on load, appended to
     * tab links and reported as the id parameter name.
     */
    public static final String ELEMENT_ID = "elementID";

    public PasswordForm() {
    }

    @Override
    public Object getModifiedObject(ParameterManager p,
            HttpServletRequest req, DBModel m, LabelResource labels)
                throws Exception {
        ThemeManager themeMng = ManagerFactoryLocator.getManagerFactory().getThemeManager();
        Element element = themeMng.getElementById(
                p.getLong(ELEMENT_ID));
        // saveObject casts its argument to PasswordTemplate, which matches the template type
        // returned here.
        return themeMng.getPasswordTemplateWAE(element);
    }

    @Override
    public GUIContext getContext(Object modifiedDetailsObject,
            ParameterManager p, HttpServletRequest req, DBModel m,
            LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // Property names are resolved on the template's runtime class, so loginHtml and logoutHtml
        // must exist there.
        PropertySetter p2p = new IntrospectionPropertySetter(modifiedDetailsObject.getClass());
        
        String id, label, property;
        ModelModifier modifier;
        TextAreaEditor editor;
        FieldInfo fieldInfo;
        
        // loginHtml
        id = "loginHtml";
        // Label keys use underscores, while the id and the property stay camel-case.
        label = "login_html";
        property = "loginHtml";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextAreaEditor();
        editor.setRows(8);
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // logoutHtml
        id = "logoutHtml";
        label = "logout_html";
        property = "logoutHtml";
        modifier = new PropertyBasedModelModifier(property, p2p);
        editor = new TextAreaEditor();
        editor.setRows(8);
        fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        return context;
    }

    @Override
    public void saveObject(Object modifiedDetailsObject,
            ParameterManager p, HttpServletRequest req, DBModel dbm,
            LabelResource labels) throws Exception {
        PasswordTemplate pwt = (PasswordTemplate) modifiedDetailsObject;
        // Only the template is saved here; the element loaded in getModifiedObject is not written
        // back.
        ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE(pwt);
    }

    @Override
    public int getTabSetId() { return 427; }
    @Override
    public int getTabId() {return 1; }
    @Override
    public String getModule(HttpServletRequest req) { return "visual"; }
    @Override
    public boolean isInMainPage() { return false; }
    @Override
    public String getTabLinkParameters(ParameterManager p, DBModel m,
            HttpServletRequest req) {
        // For an element id of 42 this yields "?elementID=42", so the tab links keep pointing at
        // the same element.
        return "?" + ELEMENT_ID + "=" + p.getLong(ELEMENT_ID);
    }
    
    @Override
    public String getIdParameterName() {
        return ELEMENT_ID;
    }
    
    @Override
    public int getElementType() {
        return ElementData.MOD_PASSWORD;
    }
}
