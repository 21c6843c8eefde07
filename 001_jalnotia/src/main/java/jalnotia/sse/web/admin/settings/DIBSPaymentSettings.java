/*
 * Admin settings page for the "dibs" payment method. getModifiedObject fetches the method from the
 * PaymentProvider for the request's DBModel. getContext describes one form field per editable bean
 * property, and saveObject hands the edited object back to that provider to persist. Each field
 * pairs a form id, a LabelResource key, a PropertyBasedModelModifier and an editor that renders
 * the input, and every modifier writes through one shared IntrospectionPropertySetter.
 * getGUITemplate supplies the surrounding HTML, and the tab and module methods place the page
 * among the admin screens.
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
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.DIBSPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class DIBSPaymentSettings extends SimpleAdminGUIServlet {
    
    public Object getModifiedObject(
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception {
        // The provider is looked up again on every call from the given DBModel, so the settings
        // shown are those of that model; saveObject later casts whatever getPaymentMethod returns
        // for "dibs" to DIBSPayment.
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("dibs");
    }
    
    public GUIContext getContext(Object object,
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception {
        GUIContext context = new GUIContext();
        // One setter is built by introspecting the concrete class of the edited object and shared
        // by every modifier below; each modifier only names the bean property it reads and writes,
        // resolved against that class.
        PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
        String id;
        String label;
        String property;
        ModelModifier modifier;
        
        // merchant
        id = "merchant";
        // For every DIBS field the form id and the property are the same string, while the label
        // is a LabelResource key; editing the property string alone points the field at a
        // different bean property without renaming the form input.
        label = "set_dibs_merchant_id";
        property = "merchant";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor editor = new TextEditor();
        editor.setSize(40);
        FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
        context.addFieldInfo(fieldInfo);
        
        // account
        id = "account";
        label = "set_dibs_account_id";
        property = "account";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor accountEditor = new TextEditor();
        accountEditor.setSize(60);
        fieldInfo = new FieldInfo(id, label, modifier, accountEditor);
        context.addFieldInfo(fieldInfo);

        // language
        id = "language";
        label = "set_dibs_language";
        property = "language";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        // Both select editors load the same simple select template from SelectEditor's own package
        // through Class.getResource, read as ISO-8859-1, and each editor gets its own loaded
        // Template.
        URL languageUrl = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
        SelectEditor languageEditor = new SelectEditor(Template.load(languageUrl, "ISO-8859-1"));
        languageEditor.addOptions(getLanguageOptions());
        fieldInfo = new FieldInfo(id, label, modifier, languageEditor);
        context.addFieldInfo(fieldInfo);
        
        // hashKey1
        id = "hashKey1";
        label = "set_key_1";
        property = "hashKey1";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor hashKey1Editor = new TextEditor();
        hashKey1Editor.setSize(60);
        fieldInfo = new FieldInfo(id, label, modifier, hashKey1Editor);
        context.addFieldInfo(fieldInfo);
    
        // hashKey2
        id = "hashKey2";
        label = "set_key_2";
        property = "hashKey2";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        TextEditor hashKey2Editor = new TextEditor();
        hashKey2Editor.setSize(60);
        fieldInfo = new FieldInfo(id, label, modifier, hashKey2Editor);
        context.addFieldInfo(fieldInfo);
        
        // testMode
        id = "testMode";
        label = "test_mode_active";
        property = "testMode";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        BooleanEditor testModeEditor = new BooleanEditor();
        fieldInfo = new FieldInfo(id, label, modifier, testModeEditor);
        context.addFieldInfo(fieldInfo);
        
        // captureNowMode
        id = "captureNowMode";
        label = "capturenow_mode_active";
        property = "captureNowMode";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        BooleanEditor captureNowModeEditor = new BooleanEditor();
        fieldInfo = new FieldInfo(id, label, modifier, captureNowModeEditor);
        context.addFieldInfo(fieldInfo);
        
        // colour
        id = "colour";
        label = "set_dibs_colour";
        property = "colour";
        modifier = new PropertyBasedModelModifier(property, propertySetter);
        URL colourUrl = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
        SelectEditor colourEditor = new SelectEditor(Template.load(colourUrl, "ISO-8859-1"));
        colourEditor.addOptions(getColourOptions());
        fieldInfo = new FieldInfo(id, label, modifier, colourEditor);
        context.addFieldInfo(fieldInfo);
        
        return context;
    }
    
    public void saveObject(Object object,
        ParameterManager parameters, HttpServletRequest req,
        DBModel model, LabelResource labels) throws Exception {
            
        // The cast is unchecked, so an object of any type other than DIBSPayment throws
        // ClassCastException before anything is saved; the provider is fetched again from the
        // model rather than carried over from getModifiedObject.
        DIBSPayment payment = (DIBSPayment) object;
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
    
    /**
     * The DIBS and Google Checkout pages both report tab set 4 and are told apart only by their
     * tab ids, 7 here and 6 there.
     */
    public int getTabSetId() {
        return 4;
    }
    
    public int getTabId() {
        return 7;
    }
    
    public Template getGUITemplate(Object object, ParameterManager parameters,
        HttpServletRequest req, DBModel model, LabelResource labels) {
        // Because getClass() returns the runtime class, a subclass in another package would look
        // for dibs_payment.html in its own package.
        URL url = getClass().getResource("dibs_payment.html");
        return Template.load(url, "ISO-8859-1");
    }
    
    /**
     * Builds a fresh list on each call; list order is the order of the drop-down, and the first
     * argument of each option, such as "da", is the value for the language property while the
     * second is a label key.
     */
    private Collection getLanguageOptions() {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("da", "language_danish"));
        col.add(new DefaultSelectOption("sv", "language_swedish"));
        col.add(new DefaultSelectOption("no", "language_norway"));
        col.add(new DefaultSelectOption("en", "language_english"));
        col.add(new DefaultSelectOption("nl", "language_dutch"));
        col.add(new DefaultSelectOption("de", "language_deutch"));
        col.add(new DefaultSelectOption("fr", "language_french"));
        col.add(new DefaultSelectOption("fi", "language_finnish"));
        col.add(new DefaultSelectOption("es", "language_spanish"));
        col.add(new DefaultSelectOption("it", "language_italian"));
        return col;
    }
    
    /**
     * Same scheme as the language list: three colour values for the colour property, shown in this
     * order.
     */
    private Collection getColourOptions() {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("sand", "colour_sand"));
        col.add(new DefaultSelectOption("grey", "colour_grey"));
        col.add(new DefaultSelectOption("blue", "colour_blue"));
        return col;
    }

}
