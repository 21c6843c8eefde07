/*
 * Admin settings page for the "googlecheckout" payment method, following the same flow as the DIBS
 * page. getModifiedObject loads the method from the model's PaymentProvider, getContext describes
 * the editable fields, and saveObject persists the edited object through that provider. Unlike the
 * text and boolean fields, button size and style are radio groups. Their anonymous Formatters
 * convert between the GoogleCheckoutButton constants held on the bean and the strings used in the
 * form, falling back to MEDIUM and WHITE. The static logger is shared by those formatters and by
 * saveObject.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.RadioGroupEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutButton;

/**
 * Web page class for the google checkout payment settings page
 */
public class GoogleCheckoutPaymentSettings extends SimpleAdminGUIServlet
{
    /**
     * Being static, it is reachable both from saveObject and from the anonymous Formatter classes
     * created in getContext.
     */
    private static Logger logger = Logger.getLogger(GoogleCheckoutPaymentSettings.class);
    
    public Object getModifiedObject(
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception
    {
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("googlecheckout");
    }
    
    public GUIContext getContext(Object object,
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception
    {
        GUIContext context = new GUIContext();
        // Introspects the runtime class of the edited object; every modifier below writes through
        // this one setter by property name.
        PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
        
        // merchant id
        String id = "merchant.id";
        // Form ids here use dotted names that differ from the bean property, for example
        // merchant.id against merchantId; only the property string names the bean property the
        // modifier writes.
        String label = "gcheckout_merchant_id";
        String property = "merchantId";
        ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor editor = new TextEditor();
        editor.setSize(30);
        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // merchant key
        id = "merchant.key";
        label = "gcheckout_merchant_key";
        property = "merchantKey";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor merchantKeyEditor = new TextEditor();
        merchantKeyEditor.setSize(30);
        fieldInfo = new FieldInfo(id, label, modifier, merchantKeyEditor);
        context.addFieldInfo(fieldInfo);
        
        // sandbox
        id = "sandbox";
        label = "gcheckout_sandbox";
        property = "sandbox";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        BooleanEditor sandboxEditor = new BooleanEditor();
        fieldInfo = new FieldInfo(id, label, modifier, sandboxEditor);
        context.addFieldInfo(fieldInfo);
        
        // autocharge
        id = "autocharge";
        label = "gcheckout_autocharge";
        property = "autoCharge";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        BooleanEditor autoChargeEditor = new BooleanEditor();
        fieldInfo = new FieldInfo(id, label, modifier, autoChargeEditor);
        context.addFieldInfo(fieldInfo);
        
        // button.size
        id = "button.size";
        label = "gcheckout_button_size";
        property = "buttonSize";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        RadioGroupEditor buttonSizeEditor = new RadioGroupEditor();
        // Each option's value is a Size constant rather than a string, so the formatter set below
        // is needed to turn submitted text back into a constant and to turn the stored constant
        // into text for the form.
        buttonSizeEditor.addOption(
            new DefaultSelectOption(GoogleCheckoutButton.Size.LARGE, "gcheckout_button_large"));
        buttonSizeEditor.addOption(
            new DefaultSelectOption(GoogleCheckoutButton.Size.MEDIUM, "gcheckout_button_medium"));
        buttonSizeEditor.addOption(
            new DefaultSelectOption(GoogleCheckoutButton.Size.SMALL, "gcheckout_button_small"));
        buttonSizeEditor.setFormatter(new Formatter() {
            public Object stringToValue(String value, EditorResources er) throws FormatterException {
                // A non-empty value is parsed by Size.valueOf, the counterpart of the toString
                // used in valueToString; null or "" never reaches valueOf but is logged and mapped
                // to MEDIUM, so this path never yields a null size.
                if (value != null && value.length() > 0) {
                    return GoogleCheckoutButton.Size.valueOf(value);
                } else {
                    logger.warn("Invalid value for Google Checkout button size: \"" + value + "\"");
                    return GoogleCheckoutButton.Size.MEDIUM;
                }
            }
            public String valueToString(Object value, EditorResources er) throws FormatterException {
                // A bean whose buttonSize is still null renders as MEDIUM's string, the same
                // default that stringToValue falls back to.
                if (value != null) {
                    return ((GoogleCheckoutButton.Size) value).toString();
                } else {
                    return GoogleCheckoutButton.Size.MEDIUM.toString();
                }
            }
        });
        fieldInfo = new FieldInfo(id, label, modifier, buttonSizeEditor);
        context.addFieldInfo(fieldInfo);
        
        // button.style
        id = "button.style";
        label = "gcheckout_button_style";
        property = "buttonStyle";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        RadioGroupEditor buttonStyleEditor = new RadioGroupEditor();
        // Only two styles are offered, WHITE and TRANS; their formatter mirrors the size
        // formatter, with WHITE as the fallback in both directions.
        buttonStyleEditor.addOption(
            new DefaultSelectOption(GoogleCheckoutButton.Style.WHITE, "gcheckout_button_white"));
        buttonStyleEditor.addOption(
            new DefaultSelectOption(GoogleCheckoutButton.Style.TRANS, "gcheckout_button_trans"));
        buttonStyleEditor.setFormatter(new Formatter() {
            public Object stringToValue(String value, EditorResources er) throws FormatterException {
                if (value != null && value.length() > 0) {
                    return GoogleCheckoutButton.Style.valueOf(value);
                } else {
                    // Quoting the value in the warning shows whether the parameter arrived as null
                    // or as an empty string.
                    logger.warn("Invalid value for Google Checkout button style: \"" + value + "\"");
                    return GoogleCheckoutButton.Style.WHITE;
                }
            }
            public String valueToString(Object value, EditorResources er) throws FormatterException {
                if (value != null) {
                    return ((GoogleCheckoutButton.Style) value).toString();
                } else {
                    return GoogleCheckoutButton.Style.WHITE.toString();
                }
            }
        });
        fieldInfo = new FieldInfo(id, label, modifier, buttonStyleEditor);
        context.addFieldInfo(fieldInfo);
        
        return context;
    }
    
    public void saveObject(Object object,
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception
    {
        // The cast is unchecked, so the object has to be the GoogleCheckoutPayment obtained for
        // "googlecheckout"; any other type throws ClassCastException before the provider is asked
        // to save.
        logger.debug("saveObject called");
        GoogleCheckoutPayment payment = (GoogleCheckoutPayment)object;
        PaymentProvider pp = PaymentProvider.getInstance(model);
        pp.savePaymentParameters(payment);
    }
    
    public String getModule(HttpServletRequest req) {
        return "payment";
    }
    
    public boolean isInMainPage() {
        return false;
    }
    
    public String getIdParameterName() {
        return null;
    }
    
    public int getTabSetId() {
        return 4;
    }
    
    /**
     * Shares tab set 4 with the DIBS page, which uses tab 7, and is distinguished from it only by
     * this tab id.
     */
    public int getTabId() {
        return 6;
    }
    
    public Template getGUITemplate(Object object, ParameterManager parameters,
        HttpServletRequest req, DBModel model, LabelResource labels)
    {
        // Resolved relative to the runtime class's package, as on the DIBS page, and read as
        // ISO-8859-1.
        URL url = getClass().getResource("googlecheckout_payment.html");
        return Template.load(url, "ISO-8859-1");
    }
}
