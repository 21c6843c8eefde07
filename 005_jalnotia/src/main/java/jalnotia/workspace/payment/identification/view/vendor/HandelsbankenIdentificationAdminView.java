/*
 * Admin servlet that edits one stored identification method, chosen by a fixed code rather than by
 * a request id. getModifiedObject fetches that record through the IdentificationManager obtained
 * from the request's manager factory. getContext binds four of its bean properties to form
 * editors, and saveObject hands the edited object back to the same manager. getContext and
 * saveObject expect the object type this code loads, and saveObject casts it to
 * HandelsbankenIdentification. Page layout comes from a class-relative HTML template, and the tab
 * set and tab ids place this view among the other vendor views.
 */
package jalnotia.workspace.payment.identification.view.vendor;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.vendor.HandelsbankenIdentification;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class HandelsbankenIdentificationAdminView extends SimpleAdminGUIServlet{

    /**
     * Ignores every parameter and always loads the record with the fixed method code, so this view
     * edits one shared configuration record. If the manager returned another type for this code,
     * saveObject's cast would fail.
     */
    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        return manager.loadMethodByCode("handelsbanken");
    }

    /**
     * Fields are added in display order: language select, receiver id, key version, then check
     * key. Each field pairs a form id, a label resource key and a ModelModifier that reads and
     * writes the bean property of the same name.
     */
    public GUIContext getContext(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // Introspection uses the runtime class of o, so a null object fails here with a
        // NullPointerException, and each property name below must exist on that class.
        PropertySetter ps = new IntrospectionPropertySetter(o.getClass());
        {
            String id = "language";
            String labelId = "select_identification_language";
            String property = "language";
            ModelModifier mm = new PropertyBasedModelModifier(property, ps);
            // The select template is resolved relative to the SelectEditor class's package, not
            // this view's, and is decoded as ISO-8859-1.
            URL templateUrl = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
            SelectEditor editor = new SelectEditor(Template.load(templateUrl, "ISO-8859-1"));
            // Only two options are offered here, FI and SV, so a stored language value outside
            // these has no matching entry in the list.
            editor.addOptions(getLanguageOptions());
            FieldInfo fieldInfo = new FieldInfo(id, labelId, mm, editor);
            context.addFieldInfo(fieldInfo);
        }
        {
            String id = "rcvId";
            String labelId = "set_rcv_id";
            String property = "rcvId";
            ModelModifier mm = new PropertyBasedModelModifier(property, ps);
            TextEditor editor = new TextEditor();
            // Receiver id and key version both render at size 40, half the size of 80 given to the
            // check key field below.
            editor.setSize(40);
            FieldInfo fieldInfo = new FieldInfo(id, labelId, mm, editor);
            context.addFieldInfo(fieldInfo);
        }
        {
            String id = "keyVersion";
            String labelId = "key_version";
            String property = "keyVersion";
            ModelModifier mm = new PropertyBasedModelModifier(property, ps);
            TextEditor editor = new TextEditor();
            editor.setSize(40);
            FieldInfo fieldInfo = new FieldInfo(id, labelId, mm, editor);
            context.addFieldInfo(fieldInfo);
        }
        {

            String id = "checkKey";
            String labelId = "vendor_check_key";
            String property = "checkKey";
            ModelModifier mm = new PropertyBasedModelModifier(property, ps);
            TextEditor editor = new TextEditor();
            editor.setSize(80);
            FieldInfo fieldInfo = new FieldInfo(id, labelId, mm, editor);
            context.addFieldInfo(fieldInfo);
        }
        return context;
    }

    /**
     * Each option pairs the value written into the language property with a label resource key. A
     * fresh LinkedList is built on every call, so no list is shared between requests.
     */
    private Collection getLanguageOptions() {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("FI", "identification_option_finnish"));
        col.add(new DefaultSelectOption("SV", "identification_option_swedish"));
        return col;

    }

    /**
     * The explicit cast makes an object of the wrong type fail with a ClassCastException before
     * anything reaches the manager's save.
     */
    public void saveObject(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        HandelsbankenIdentification hIdentification = (HandelsbankenIdentification) o;
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        manager.save(hIdentification);
    }

    /**
     * No id parameter is named; getModifiedObject never reads one and picks the record by its
     * fixed code instead.
     */
    public String getIdParameterName() {
        return null;
    }

    /**
     * Tab set 13 is shared with NordeaIdentificationAdminView, OpIdentificationAdminView and
     * SampoIdentificationAdminView. This view takes tab id 6, and the others take 2, 4 and 3.
     */
    public int getTabSetId() {
        return 13;
    }

    public int getTabId() {
        return 6;
    }

    /**
     * getClass() resolves the HTML relative to the runtime class's package, so a subclass in
     * another package would look for its own copy of the template.
     */
    public Template getGUITemplate(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
        URL templateUrl = getClass().getResource("handelsbanken_identification_admin_view.html");
        return Template.load(templateUrl, "ISO-8859-1");
    }

    /**
     * The request is not consulted; the module key is always "payment".
     */
    public String getModule(HttpServletRequest req) {
        return "payment";
    }
}
