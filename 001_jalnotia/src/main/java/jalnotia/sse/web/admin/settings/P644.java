/*
 * Builds the admin settings page for the TapiolaPayment object that PaymentProvider returns under
 * the key "tapiola". getModifiedObject fetches it, getContext binds receiver fields on it (id,
 * account, name, key version, language and check key) to form editors, and saveObject casts the
 * edited object back to TapiolaPayment and has the provider store it. All fields share one
 * IntrospectionPropertySetter built from the object's runtime class, so each property string must
 * name a bean property of that class. The layout template is loaded from "tapiola_payment.html"
 * next to this class.
 */
package jalnotia.sse.web.admin.settings;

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
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.TapiolaPayment;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class P644 extends SimpleAdminGUIServlet {

    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req,
			DBModel model, LabelResource labels)
	throws Exception {
	// getContext calls getClass on this result, so a null here surfaces there as a
	// NullPointerException. saveObject casts it, so the provider must return a TapiolaPayment for
	// "tapiola".
	PaymentProvider pp = PaymentProvider.getInstance(model);
	return pp.getPaymentMethod("tapiola");
    }

    public GUIContext getContext(Object object, ParameterManager parameters,
				 HttpServletRequest req, DBModel model, LabelResource labels)
	throws Exception {
	// Fields are added in the order they are built. Each one is created by the same four steps:
	// id, label key, modifier bound to a property, and editor.
	GUIContext context = new GUIContext();
	// modifying object: TapiolaPayment
	PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
	// Id
	String id = "rcvId";
	// Label keys such as "set_rcv_id" are looked up in the label resources. They are not the text
	// shown.
	String label = "set_rcv_id";
	String property = "rcvId";
	ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
	TextEditor editor = new TextEditor();
	// A width of 40 characters is used for the id and account inputs, 30 for the name, language
	// and check key, and 8 for the key version.
	editor.setSize(40);
	FieldInfo fieldInfo =
	    new FieldInfo(id, label, modifier, editor);
	context.addFieldInfo(fieldInfo);
	// Account
	String rcvAccountId = "rcvAccount";
	String rcvAccountLabel = "set_rcv_account";
	String rcvAccountProperty = "rcvAccount";
	// Every modifier wraps the shared propertySetter. Only the property string differs from field
	// to field.
	ModelModifier rcvAccountModifier = new PropertyBasedModelModifier(rcvAccountProperty, propertySetter);
	TextEditor rcvAccountEditor = new TextEditor();
	rcvAccountEditor.setSize(40);
	FieldInfo rcvAccountFieldInfo =
	    new FieldInfo(rcvAccountId, rcvAccountLabel, rcvAccountModifier, rcvAccountEditor);
	context.addFieldInfo(rcvAccountFieldInfo);
	// Account Repeated
	String rcvAccountRepeatId = "rcvAccount";
	String rcvAccountRepeatLabel = "set_rcv_account";
	String rcvAccountRepeatProperty = "rcvAccount";
	ModelModifier rcvAccountRepeatModifier = new PropertyBasedModelModifier(rcvAccountRepeatProperty, propertySetter);
	TextEditor rcvAccountRepeatEditor = new TextEditor();
	rcvAccountRepeatEditor.setSize(40);
	FieldInfo rcvAccountRepeatFieldInfo =
	    new FieldInfo(rcvAccountRepeatId, rcvAccountRepeatLabel, rcvAccountRepeatModifier, rcvAccountRepeatEditor);
	context.addFieldInfo(rcvAccountRepeatFieldInfo);
	// Name
	String rcvNameId = "rcvName";
	String rcvNameLabel = "set_rcv_name";
	String rcvNameProperty = "rcvName";
	ModelModifier rcvNameModifier = new PropertyBasedModelModifier(rcvNameProperty, propertySetter);
	TextEditor rcvNameEditor = new TextEditor();
	rcvNameEditor.setSize(30);
	FieldInfo rcvNameFieldInfo =
	    new FieldInfo(rcvNameId, rcvNameLabel, rcvNameModifier, rcvNameEditor);
	context.addFieldInfo(rcvNameFieldInfo);
	// Key version
	String rcvKeyVersionId = "rcvKeyVersion";
	String rcvKeyVersionLabel = "set_rcv_keyversion";
	String rcvKeyVersionProperty = "rcvKeyVersion";
	ModelModifier rcvKeyVersionModifier = new PropertyBasedModelModifier(rcvKeyVersionProperty, propertySetter);
	TextEditor rcvKeyVersionEditor = new TextEditor();
	// The key version input is given a width of 8, the narrowest field on this page.
	rcvKeyVersionEditor.setSize(8);
	FieldInfo rcvKeyVersionFieldInfo =
	    new FieldInfo(rcvKeyVersionId, rcvKeyVersionLabel, rcvKeyVersionModifier, rcvKeyVersionEditor);
	context.addFieldInfo(rcvKeyVersionFieldInfo);
	// Language
	String rcvLanguageId = "rcvLanguage";
	String rcvLanguageLabel = "set_rcv_language";
	String rcvLanguageProperty = "rcvLanguage";
	ModelModifier rcvLanguageModifier = new PropertyBasedModelModifier(rcvLanguageProperty, propertySetter);
	TextEditor rcvLanguageEditor = new TextEditor();
	rcvLanguageEditor.setSize(30);
	FieldInfo rcvLanguageFieldInfo =
	    new FieldInfo(rcvLanguageId, rcvLanguageLabel, rcvLanguageModifier, rcvLanguageEditor);
	context.addFieldInfo(rcvLanguageFieldInfo);
	// Select language
	String rcvLanguageSelectId = "rcvLanguage";
	String rcvLanguageSelectLabel = "select_language";
	String rcvLanguageSelectProperty = "rcvLanguage";
	ModelModifier rcvLanguageSelectModifier = new PropertyBasedModelModifier(rcvLanguageSelectProperty, propertySetter);
	// The select's markup comes from a template next to SelectEditor, decoded as ISO-8859-1. It is
	// loaded again on every getContext call.
	URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
	SelectEditor rcvLanguageSelectEditor = new SelectEditor(Template.load(url,"ISO-8859-1"));
	// The options write the strings "1" or "2" into rcvLanguage. Code that reads this property
	// sees these codes, not language names.
	rcvLanguageSelectEditor.addOptions(getLanguageOptions());
	FieldInfo rcvLanguageSelectFieldInfo =
	    new FieldInfo(rcvLanguageSelectId, rcvLanguageSelectLabel, rcvLanguageSelectModifier, rcvLanguageSelectEditor);
	context.addFieldInfo(rcvLanguageSelectFieldInfo);
	// Check key
	String rcvCheckKeyId = "rcvCheckKey";
	String rcvCheckKeyLabel = "set_rcv_checkkey";
	String rcvCheckKeyProperty = "rcvCheckKey";
	ModelModifier rcvCheckKeyModifier = new PropertyBasedModelModifier(rcvCheckKeyProperty, propertySetter);
	TextEditor rcvCheckKeyEditor = new TextEditor();
	rcvCheckKeyEditor.setSize(30);
	FieldInfo rcvCheckKeyFieldInfo =
	    new FieldInfo(rcvCheckKeyId, rcvCheckKeyLabel, rcvCheckKeyModifier, rcvCheckKeyEditor);
	context.addFieldInfo(rcvCheckKeyFieldInfo);


	// The finished context holds every field added above, and its contents depend on the runtime
	// class of object.
	return context;

    }

    private Collection getLanguageOptions() {
	Collection col = new LinkedList();
	// The values "1" and "2" are what get stored. "option_fin" and "option_swe" are only label
	// keys for the displayed text.
	col.add(new DefaultSelectOption("1", "option_fin"));
	col.add(new DefaultSelectOption("2", "option_swe"));
	return col;
    }

    public void saveObject(Object object, ParameterManager parameters,
			   HttpServletRequest req, DBModel model, LabelResource labels)
	throws Exception {
	// Fails with ClassCastException if the edited object is not a TapiolaPayment.
	TapiolaPayment payment = (TapiolaPayment)object;
	PaymentProvider pp = PaymentProvider.getInstance(model);
	// The save goes through a provider built from this request's DBModel, so the values reach the
	// same model the page was loaded from.
	pp.savePaymentParameters(payment);
    }

    /**
     * No id parameter is needed, because getModifiedObject always uses the fixed key "tapiola".
     */
    public String getIdParameterName() {
	return null;
    }

    public int getTabSetId() {
	return 2;
    }

    public int getTabId() {
	return 11;
    }

    public String getModule(HttpServletRequest req) {
	return "payment";
    }

    public Template getGUITemplate(Object object, ParameterManager parameters,
				   HttpServletRequest req, DBModel model, LabelResource labels)
    {
	// The resource is resolved relative to this class's package and decoded as ISO-8859-1. A
	// missing file gives Template.load a null URL.
	URL url = this.getClass().getResource("tapiola_payment.html");
	return Template.load(url, "ISO-8859-1");
    }
}
