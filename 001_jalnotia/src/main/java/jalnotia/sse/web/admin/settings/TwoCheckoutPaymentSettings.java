/*
 * Supplies the admin editor for the "2checkout" payment method by filling in the hooks of
 * SimpleAdminGUIServlet. getModifiedObject looks the method up from the PaymentProvider of the
 * request's database. getContext describes four editable fields, each tying a form id and a label
 * key to a bean property of that object through an introspection-based setter. saveObject casts
 * the object to TwoCheckoutPayment and hands it back to PaymentProvider to store its parameters.
 * The page layout comes from the 2checkout_payment.html template next to this class.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.TwoCheckoutPayment;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class TwoCheckoutPaymentSettings extends SimpleAdminGUIServlet {

    /**
     * Only used to log a debug message when saving starts.
     */
    private static Logger logger = Logger.getLogger(TwoCheckoutPaymentSettings.class);

    public TwoCheckoutPaymentSettings() {
        super();
    }

    @Override
    public Object getModifiedObject(ParameterManager parameters,
                                    HttpServletRequest req, DBModel model,
                                    LabelResource labels) throws Exception {
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("2checkout");
    }

    @Override
    public GUIContext getContext(Object object, ParameterManager parameters,
                                 HttpServletRequest req, DBModel model,
                                 LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();

        // One setter, built from the runtime class of the edited object, is shared by all four
        // modifiers. Each property name below must therefore match a property of that class.
        PropertySetter propertySetter =
                new IntrospectionPropertySetter(object.getClass());

        // Form id, label key and property name are separate. Here all three happen to be "sid",
        // but for the secret word the id is "secret_word" while the property is "secretWord".
        String sidId = "sid";
        String sidLabel = "2checkout_sid";
        String sidProperty = "sid";
        ModelModifier sidModifier =
                new PropertyBasedModelModifier(sidProperty, propertySetter);
        TextEditor sidEditor = new TextEditor();
        sidEditor.setSize(30);
        FieldInfo sidInfo =
                new FieldInfo(sidId, sidLabel, sidModifier, sidEditor);
        context.addFieldInfo(sidInfo);

        String secretWordId = "secret_word";
        String secretWordLabel = "2checkout_secret_word";
        String secretWordProperty = "secretWord";
        ModelModifier secretWordModifier =
                new PropertyBasedModelModifier(secretWordProperty, propertySetter);
        TextEditor secretWordEditor = new TextEditor();
        secretWordEditor.setSize(30);
        FieldInfo secretWordInfo =
                new FieldInfo(secretWordId, secretWordLabel, secretWordModifier, secretWordEditor);
        context.addFieldInfo(secretWordInfo);

        String langId = "lang";
        String langLabel = "2checkout_lang";
        String langProperty = "lang";
        ModelModifier langModifier =
               new PropertyBasedModelModifier(langProperty, propertySetter);
        // The select markup is loaded from a template found relative to the SelectEditor class and
        // read as ISO-8859-1.
        URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
        SelectEditor langEditor = new SelectEditor(Template.load(url, "ISO-8859-1"));
        // The lang property can only be given one of the option values, "en" or "sp".
        langEditor.addOptions(getLanguageOptions());
        FieldInfo langInfo =
               new FieldInfo(langId, langLabel, langModifier, langEditor);
        context.addFieldInfo(langInfo);

        String demoId = "demo";
        String demoLabel = "2checkout_demo";
        String demoProperty = "demo";
        ModelModifier demoModifier =
                new PropertyBasedModelModifier(demoProperty, propertySetter);
        // The demo flag is edited with a BooleanEditor instead of a text box.
        BooleanEditor demoEditor = new BooleanEditor();
        FieldInfo demoInfo = new FieldInfo(demoId, demoLabel, demoModifier, demoEditor);
        context.addFieldInfo(demoInfo);

        return context;
    }


    @Override
    public void saveObject(Object object, ParameterManager parameters,
                           HttpServletRequest req, DBModel model,
                           LabelResource labels) throws Exception {
        logger.debug("saveObject called");
        // A ClassCastException results if the object is not a TwoCheckoutPayment.
        TwoCheckoutPayment payment = (TwoCheckoutPayment) object;
        PaymentProvider pp = PaymentProvider.getInstance(model);
        pp.savePaymentParameters(payment);
    }

    @Override
    public String getModule(HttpServletRequest req) {
        return "payment";
    }

    @Override
    public boolean isInMainPage() {
        return false;
    }

    /**
     * Returns null, so no id parameter name is given for this editor.
     */
    @Override
    public String getIdParameterName() {
        return null;
    }

    /**
     * Tab set 4 and tab 8 choose where this page sits in the admin tab navigation.
     */
    @Override
    public int getTabSetId() {
        return 4;
    }

    @Override
    public int getTabId() {
        return 8;
    }

    /**
     * Each option pairs the value stored in lang with a label key for its display text.
     */
    private Collection getLanguageOptions() {
        Collection<DefaultSelectOption> col = new LinkedList<DefaultSelectOption>();
        col.add(new DefaultSelectOption("en", "2checkout_lang_english"));
        col.add(new DefaultSelectOption("sp", "2checkout_lang_spanish"));
        return col;
    }

    @Override
    public Template getGUITemplate(Object object, ParameterManager parameters,
                                   HttpServletRequest req, DBModel model,
                                   LabelResource labels) {
        // The page template is looked up relative to this class's own package, so the HTML file
        // must sit beside it.
        URL url = getClass().getResource("2checkout_payment.html");
        return Template.load(url, "ISO-8859-1");
    }

}
