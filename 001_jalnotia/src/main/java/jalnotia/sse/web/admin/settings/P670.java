/*
 * Builds the admin settings form for the payment method stored under "webmoney" and saves edits
 * back through the PaymentProvider. getContext binds four properties of the looked-up object, a
 * payee purse, a secret key, a test-mode flag and a simulation mode, to editors that share one
 * introspection setter built from the object's runtime class. The simulation-mode choices come
 * from getTestModes, which is public and static and so needs no servlet instance. saveObject casts
 * the object back to WebMoneyPayment before handing it to the provider.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.RadioGroupEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.WebMoneyPayment;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * WebMoney GUI servlet
 */
public class P670 extends SimpleAdminGUIServlet
{
    public Object getModifiedObject(ParameterManager parameters,
                                    HttpServletRequest req,
                                    DBModel model,
                                    LabelResource labels)
        throws Exception
    {
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("webmoney");
    }

    public GUIContext getContext(Object object,
                                 ParameterManager parameters,
                                 HttpServletRequest req,
                                 DBModel model,
                                 LabelResource labels)
        throws Exception
    {
        GUIContext context = new GUIContext();

        // Calling getClass here means a null object throws NullPointerException before any field
        // is built.
        PropertySetter propertySetter =
            new IntrospectionPropertySetter(object.getClass());

        String payeeId = "LMI_PAYEE_PURSE";
        String payeeLabel = "webmoney_merchant_id";
        String payeeProperty = "LMI_PAYEE_PURSE";
        ModelModifier payeeModifier = new
            PropertyBasedModelModifier(payeeProperty, propertySetter);
        TextEditor payeeEditor = new TextEditor();
        // Only the display size is set for the two text fields here. Unlike the other payment
        // pages, no maximum length is applied.
        payeeEditor.setSize(30);
        FieldInfo payeeFieldInfo =
            new FieldInfo(payeeId, payeeLabel, payeeModifier, payeeEditor);
        context.addFieldInfo(payeeFieldInfo);

        String secretId = "LMI_SECRET_KEY";
        String secretLabel = "webmoney_secret_key";
        String secretProperty = "LMI_SECRET_KEY";
        ModelModifier secretModifier = new
            PropertyBasedModelModifier(secretProperty, propertySetter);
        TextEditor secretEditor = new TextEditor();
        secretEditor.setSize(30);
        FieldInfo secretFieldInfo =
            new FieldInfo(secretId, secretLabel, secretModifier,
                          secretEditor);
        context.addFieldInfo(secretFieldInfo);

        String testModeId = "testMode";
        String testModeLabel = "use_test_mode";
        String testModeProperty = "testMode";
        ModelModifier testModeModifier = new
            PropertyBasedModelModifier(testModeProperty, propertySetter);
        // testMode is an on/off property edited by a BooleanEditor. LMI_SIM_MODE below is a
        // separate property, and nothing in this servlet ties the two together.
        BooleanEditor testModeEditor = new BooleanEditor();
        FieldInfo testModeFieldInfo =
            new FieldInfo(testModeId, testModeLabel, testModeModifier,
                          testModeEditor);
        context.addFieldInfo(testModeFieldInfo);

        String simModeId = "LMI_SIM_MODE";
        String simModeLabel = "test_mode_type";
        String simModeProperty = "LMI_SIM_MODE";
        ModelModifier simModeModifier = new
            PropertyBasedModelModifier(simModeProperty, propertySetter);
        // Radio buttons are used instead of a select list. The choices carry the values "0", "1"
        // and "2" from getTestModes.
        RadioGroupEditor simModeEditor = new RadioGroupEditor();
        simModeEditor.addOptions(getTestModes());
        FieldInfo simModeFieldInfo =
            new FieldInfo(simModeId, simModeLabel, simModeModifier,
                          simModeEditor);
        context.addFieldInfo(simModeFieldInfo);

        return context;
    }

    /**
     * Returns a new list on each call: values "0", "1" and "2" paired with label keys
     * webmoney_test_mode_0, _1 and _2, in that order.
     */
    public static Collection getTestModes()
    {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("0", "webmoney_test_mode_0"));
        col.add(new DefaultSelectOption("1", "webmoney_test_mode_1"));
        col.add(new DefaultSelectOption("2", "webmoney_test_mode_2"));
        return col;
    }

    public void saveObject(Object object,
                           ParameterManager parameters,
                           HttpServletRequest req,
                           DBModel model,
                           LabelResource labels)
        throws Exception
    {
        // The cast throws ClassCastException for any other object type. The provider is obtained
        // again from the model for the save.
        WebMoneyPayment payment = (WebMoneyPayment)object;
        PaymentProvider pp = PaymentProvider.getInstance(model);
        pp.savePaymentParameters(payment);
    }

    /**
     * Tab set 4, tab 5, next to the "chronopay" page at tab 4 of the same set.
     */
    public int getTabSetId()
    {
        return 4;
    }

    public int getTabId()
    {
        return 5;
    }

    public String getModule(HttpServletRequest req)
    {
        return "payment";
    }

    public boolean isInMainPage()
    {
        return false;
    }

    public String getIdParameterName()
    {
        return null;
    }

    public boolean enableFileUpload()
    {
        return false;
    }

    public Template getGUITemplate(Object object,
      ParameterManager parameters,
      HttpServletRequest req,
      DBModel model,
      LabelResource labels)
    {
        // The path is resolved relative to the runtime class's package, and the file is read as
        // ISO-8859-1.
        URL url = this.getClass().getResource("webmoney_payment.html");
        return Template.load(url, "ISO-8859-1");
    }

}
