/*
 * Admin servlet page that edits the one stored identification method loaded by the code "sppop".
 * The base servlet gets the object from getModifiedObject and the field list from getContext. Each
 * of the four fields writes its submitted value into a bean property of that object through one
 * shared introspection setter. The page is drawn with the bundled HTML template, and the edited
 * object goes to saveObject, which stores it through the IdentificationManager found from the
 * request. Since no id parameter is named, every request works on that single record.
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
import jalnotia.workspace.payment.identification.domain.vendor.SpPopIdentification;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SpPopIdentificationAdminView extends SimpleAdminGUIServlet {
    /**
     * Ignores the parameters and always loads the method with code "sppop"; saveObject repeats the
     * same manager lookup from the request, so both ends use the manager tied to the current
     * request.
     */
    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        return manager.loadMethodByCode("sppop");
    }

    public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // One setter serves all four fields and is built from the runtime class of the loaded
        // object, so each property name below must exist as a bean property on that class.
        PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

        {
            String id = "language";
            String label = "select_identification_language";
            String property = "language";
            ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
            // The select markup comes from a template stored beside SelectEditor on the classpath,
            // read as ISO-8859-1.
            URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
            SelectEditor editor = new SelectEditor(Template.load(url,"ISO-8859-1"));
            editor.addOptions(getLanguageOptions());
            // The id names the form field, the label is a resource key rather than display text,
            // and the modifier writes the chosen option value into the "language" property.
            FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
            context.addFieldInfo(fieldInfo);
        }

        {
            String id = "rcvId";
            String label = "set_rcv_id";
            String property = "rcvId";
            ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
            TextEditor editor = new TextEditor();
            // Size 40 sets the width of the text input; the check key field below gets 80.
            editor.setSize(40);
            FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
            context.addFieldInfo(fieldInfo);
        }

        {
            String id = "keyVersion";
            String label = "key_version";
            String property = "keyVersion";
            ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
            TextEditor editor = new TextEditor();
            editor.setSize(40);
            FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
            context.addFieldInfo(fieldInfo);
        }

        {
            String id = "checkKey";
            String label = "vendor_check_key";
            String property = "checkKey";
            ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
            TextEditor editor = new TextEditor();
            // Twice the width of the other text fields, so a long key can be seen whole while
            // editing.
            editor.setSize(80);
            FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
            context.addFieldInfo(fieldInfo);
        }

        return context;
    }

    /**
     * A new list is built on each call, in the order FI, SV, EN; in each option the first string
     * is the value stored in the property and the second a label resource key.
     */
    private Collection getLanguageOptions() {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("FI","identification_option_finnish"));
        col.add(new DefaultSelectOption("SV","identification_option_swedish"));
        col.add(new DefaultSelectOption("EN","identification_option_english"));
        return col;
    }

    public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws         Exception {
        // The cast throws ClassCastException if the base servlet passes any other type of object.
        SpPopIdentification nIdentification = (SpPopIdentification) object;
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        manager.save(nIdentification);
    }

    public Template getGUITemplate(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
        // Resolved against this class's own package, so the HTML file must sit beside the compiled
        // class; read as ISO-8859-1 like the editor template.
        URL url = getClass().getResource("sppop_identification_admin_view.html");
        return Template.load(url,"ISO-8859-1");
    }

    public int getTabSetId() {
        return 13;
    }

    public int getTabId() {
        return 5;
    }

    public String getModule(HttpServletRequest req) {
        return "payment";
    }

    public boolean isInMainPage() {
        return false;
    }

    public String getIdParameterName() {
        return null;  /* No ID, just a single object */
    }

    public boolean enableFileUpload() {
        return false;
    }

}
