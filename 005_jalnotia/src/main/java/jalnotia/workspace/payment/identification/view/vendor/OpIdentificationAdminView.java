/*
 * Admin servlet for the identification method stored under a fixed code. The request's
 * IdentificationManager loads the record in getModifiedObject, and getContext exposes four of its
 * bean properties as form fields: a three-option language select, receiver id, key version and
 * check key. saveObject casts the edited object to OpIdentification and passes it to the same
 * manager's save. The other overrides return constants: the template name, tab set 13 with tab 4,
 * the payment module, no main-page display, no id parameter and no file upload.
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
import jalnotia.workspace.payment.identification.domain.vendor.OpIdentification;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OpIdentificationAdminView extends SimpleAdminGUIServlet{

    /**
     * Nothing from the parameters is used; the fixed method code always selects the same record,
     * and the manager must return an OpIdentification for it, or saveObject's cast fails.
     */
    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        return manager.loadMethodByCode("osuuspankki");
    }

    /**
     * Four fields are registered in order: language, rcvId, keyVersion, checkKey. Each field's id,
     * label key and bound property name come together in one FieldInfo.
     */
    public GUIContext getContext(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // Built from o.getClass(), so a null o throws a NullPointerException here, and every bound
        // property must exist on the runtime class.
        PropertySetter ps = new IntrospectionPropertySetter(o.getClass());
        {
            String id = "language";
            String labelId = "select_identification_language";
            String property = "language";
            ModelModifier mm = new PropertyBasedModelModifier(property, ps);
            // Loaded relative to SelectEditor's package rather than this class's, with ISO-8859-1
            // decoding.
            URL templateUrl = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
            SelectEditor editor = new SelectEditor(Template.load(templateUrl, "ISO-8859-1"));
            // The language select lists FI, SV and EN in that order.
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
            // The two shorter fields use size 40, and the check key field below uses 80.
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
     * Each DefaultSelectOption holds the code stored in the language property and the label key
     * shown for it. The list is rebuilt on each call.
     */
    private Collection getLanguageOptions() {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("FI", "identification_option_finnish"));
        col.add(new DefaultSelectOption("SV", "identification_option_swedish"));
        col.add(new DefaultSelectOption("EN", "identification_option_english"));
        return col;

    }

    /**
     * The local variable is named nIdentification but holds an OpIdentification; the cast rejects
     * any other type with a ClassCastException before the save.
     */
    public void saveObject(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        OpIdentification nIdentification = (OpIdentification) o;
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
        manager.save(nIdentification);
    }

    public Template getGUITemplate(Object o, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
        // getClass() resolves this name in the runtime class's package, and the file is read as
        // ISO-8859-1.
        URL templateUrl = getClass().getResource("op_identification_admin_view.html");
        return Template.load(templateUrl, "ISO-8859-1");
    }

    public int getTabSetId() {
        return 13;
    }

    /**
     * Tab id 4 within the shared tab set 13; the other vendor views use 2, 3 and 6.
     */
    public int getTabId() {
        return 4;
    }

    public String getModule(HttpServletRequest req) {
        return "payment";
    }

    /**
     * Constant false, whatever the request.
     */
    public boolean isInMainPage() {
        return false;
    }

    /**
     * No id parameter is named, since the record is picked by fixed code in getModifiedObject.
     */
    public String getIdParameterName() {
        return null;
    }

    /**
     * File upload stays off for this view.
     */
    public boolean enableFileUpload() {
        return false;
    }
}
