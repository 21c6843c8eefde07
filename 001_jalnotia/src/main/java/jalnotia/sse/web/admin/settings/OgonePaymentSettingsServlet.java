/*
 * Admin settings page for the ogone payment method, built the same way as the estcard settings
 * page. getModifiedObject fetches the method object by name from PaymentProvider. getContext lists
 * one FieldInfo per editable property, each pairing an editor with a modifier that writes the
 * property by introspection. saveObject passes the edited OgonePayment back to PaymentProvider to
 * store its parameters. The page layout is loaded from ogone_payment.html in this class's package.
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
import jalnotia.sse.payment.OgonePayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class OgonePaymentSettingsServlet extends SimpleAdminGUIServlet {

	@Override
	public Object getModifiedObject(ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance(model);
		// The lookup name has to yield an OgonePayment, since saveObject casts the object to that
		// type.
		return pp.getPaymentMethod("ogone");
	}
	
	@Override
	public GUIContext getContext(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
		
		GUIContext context = new GUIContext();
		
		// Shared by all six field modifiers, so each property string below must name a settable
		// property of the edited object's class.
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
		
		{	//language
			String id = "language";
			String label = "select_language";
			String property = "language";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			// Loaded from SelectEditor's package, so this servlet needs no copy of the select
			// template.
			URL templateURL = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
			SelectEditor editor = new SelectEditor(Template.load(templateURL,"ISO-8859-1"));
			editor.addOptions(getLanguageOptions());
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			context.addFieldInfo(info);
		}
		
		{	//psp id 
			String id = "pspID";
			String label = "set_psp_id";
			String property = "pspID";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			editor.setSize(40);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		{	//Test Mode 
			String id = "testMode";
			String label = "use_test_mode";
			String property = "testMode";
			
			// The testMode property is edited with a BooleanEditor rather than a free text field.
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			BooleanEditor editor = new BooleanEditor();
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		{	//template URL
			String id = "templateUrl";
			String label = "template_url";
			String property = "templateUrl";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			// Sizes given to TextEditor set the field width on the page; the template URL gets the
			// widest field, 120.
			editor.setSize(120);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		{	//payment form signature key
			String id = "paymentFormSignatureKey";
			String label = "payment_form_signature";
			String property = "paymentFormSignatureKey";
			
			// The two signature keys are kept as separate properties, each with its own 50-wide
			// text field.
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			editor.setSize(50);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		{	//payment post signature key
			String id = "postPaymentSignatureKey";
			String label = "post_payment_signature";
			String property = "postPaymentSignatureKey";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			editor.setSize(50);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		return context;
	}
	
	/**
	 * Option values are language_COUNTRY locale codes such as en_US and are what the language
	 * property receives; the second argument of each option is a label key, so changing a value
	 * changes what gets stored.
	 */
	private Collection getLanguageOptions() {
		Collection col = new LinkedList();
		
		col.add(new DefaultSelectOption("en_US", "option_english"));
		col.add(new DefaultSelectOption("fr_FR", "option_france"));
		col.add(new DefaultSelectOption("nl_NL", "option_netherlands"));
		col.add(new DefaultSelectOption("de_DE", "option_germany"));
		col.add(new DefaultSelectOption("es_ES", "option_spanish"));
		col.add(new DefaultSelectOption("no_NO", "option_norwegien"));
		
		return col;
	}

	@Override
	public void saveObject(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {

		// Throws ClassCastException if the object is not an OgonePayment.
		OgonePayment payment = (OgonePayment)object;
		PaymentProvider pp = PaymentProvider.getInstance(model);
		pp.savePaymentParameters(payment);
	}

	@Override
	public Template getGUITemplate(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels) {
		// Resolved relative to this class's package and read as ISO-8859-1, the same encoding used
		// for the select template.
		URL url = getClass().getResource("ogone_payment.html");
		return Template.load(url,"ISO-8859-1");
	}

	@Override
	public int getTabSetId() {
		return 4;
	}

	@Override
	public int getTabId() {
		return 3;
	}

	@Override
	public boolean enableFileUpload() {
		return true;
	}

	/**
	 * Places the page in the payment module, alongside the estcard settings page.
	 */
	@Override
	public String getModule(HttpServletRequest req) {
		return "payment";
	}

	@Override
	public boolean isInMainPage() {
		return false;
	}

	/**
	 * Null because the page edits a single object found by fixed name in getModifiedObject, not
	 * one picked by a request id.
	 */
	@Override
	public String getIdParameterName() {
		return null;
	}

}
