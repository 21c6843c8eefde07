/*
 * Provides the admin settings form for the payment method stored under "chronopay", which has a
 * single editable property. getModifiedObject fetches the object from the PaymentProvider for the
 * DBModel. getContext binds its product_id property to a 30-character text field through an
 * introspection setter built from the object's class. saveObject passes the edited object back to
 * a provider for the same model, and the page markup comes from chronopay_payment.html beside the
 * runtime class.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.ChronoPayPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * ChronoPay GUI servlet
 */
public class P669 extends SimpleAdminGUIServlet
{
    public Object getModifiedObject(ParameterManager parameters,
                                    HttpServletRequest req,
                                    DBModel model,
                                    LabelResource labels)
        throws Exception
    {
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("chronopay");
    }

    public GUIContext getContext(Object object,
                                 ParameterManager parameters,
                                 HttpServletRequest req,
                                 DBModel model,
                                 LabelResource labels)
        throws Exception
    {
        GUIContext context = new GUIContext();

        // Calling getClass here means a null object throws NullPointerException before the context
        // gets any field.
        PropertySetter propertySetter =
            new IntrospectionPropertySetter(object.getClass());

        // The field id and the bean property are the same string, product_id, so the submitted
        // field and the edited property share one name.
        String id = "product_id";
        String label = "chronopay_product_id";

        String property = "product_id";
        ModelModifier modifier = new
            PropertyBasedModelModifier(property, propertySetter);
        TextEditor editor = new TextEditor();
        editor.setSize(30).setMaxLength(30);
        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);

        return context;
    }

    public void saveObject(Object object,
                           ParameterManager parameters,
                           HttpServletRequest req,
                           DBModel model,
                           LabelResource labels)
        throws Exception
    {
        // Any object other than a ChronoPayPayment makes this cast throw ClassCastException before
        // the provider is reached.
        ChronoPayPayment payment = (ChronoPayPayment)object;
        PaymentProvider pp = PaymentProvider.getInstance(model);
        pp.savePaymentParameters(payment);
    }

    /**
     * Tab set 4, tab 4. The "webmoney" page sits in the same tab set at tab 5.
     */
    public int getTabSetId()
    {
        return 4;
    }

    public int getTabId()
    {
        return 4;
    }

    public String getModule(HttpServletRequest req)
    {
        return "payment";
    }

    public boolean isInMainPage()
    {
        return false;
    }

    /**
     * Null, because the edited object comes from the fixed "chronopay" lookup and not from a
     * request parameter.
     */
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
        // The resource is resolved relative to the runtime class's package and read as ISO-8859-1.
        URL url = this.getClass().getResource("chronopay_payment.html");
        return Template.load(url, "ISO-8859-1");
    }

}
