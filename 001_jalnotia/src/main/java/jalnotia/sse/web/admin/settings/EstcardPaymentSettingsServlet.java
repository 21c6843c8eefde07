/*
 * Admin settings page for the estcard payment method. getModifiedObject looks up the method object
 * by name from the PaymentProvider obtained for the DBModel. getContext describes each editable
 * property as a FieldInfo that pairs a form editor with a modifier writing that property by
 * introspection. saveObject hands the edited object back to PaymentProvider to store its
 * parameters. The page layout comes from estcard_payment.html, and the remaining overrides return
 * fixed values that place the page in the payment module and enable file uploads for the key file
 * fields.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.CheckboxGroupEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.SimpleFileEditor;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.editor.WebEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.formatter.SimpleFileFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.EstcardPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class EstcardPaymentSettingsServlet extends SimpleAdminGUIServlet {

	@Override
	public Object getModifiedObject(ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance(model);
		// The name string selects which payment method is edited; saveObject casts its object to
		// EstcardPayment, so this lookup has to yield that type.
		return pp.getPaymentMethod("estcard");
	}
	
	/**
	 * Public and static so the card list can be read without a servlet instance. Each option pairs
	 * an Integer code from 1 to 7 with a label key, and the checkbox group in getContext offers
	 * these codes through an IntegerFormatter.
	 */
	public static Collection getAcceptedCardOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption(new Integer("1"), "option_visa"));
		col.add(new DefaultSelectOption(new Integer("2"), "option_visaelectron"));
		col.add(new DefaultSelectOption(new Integer("3"), "option_mastercard"));
		col.add(new DefaultSelectOption(new Integer("4"), "option_maestro"));
		col.add(new DefaultSelectOption(new Integer("5"), "option_diners"));
		col.add(new DefaultSelectOption(new Integer("6"), "option_amex"));
		col.add(new DefaultSelectOption(new Integer("7"), "option_jcb"));
		return col;
	}
	
	@Override
	public GUIContext getContext(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
		
		GUIContext context = new GUIContext();
		
		// One introspection setter, built from the runtime class of the edited object, is shared
		// by every PropertyBasedModelModifier below, so each property string must name a settable
		// property of that class.
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
		
		{	//language
			String id = "language";
			String label = "select_language";
			String property = "language";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			// The select template is read from SelectEditor's own package resources, not from this
			// servlet's package.
			URL templateURL = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
			SelectEditor editor = new SelectEditor(Template.load(templateURL,"ISO-8859-1"));
			editor.addOptions(getLanguageOptions());
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			context.addFieldInfo(info);
		}
		
		{	//merchant id 
			String id = "merchantID";
			String label = "set_merchant_id";
			String property = "merchantID";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			editor.setSize(40);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			
			context.addFieldInfo(info);
		}
		
		{	//payment production url
			String id = "paymentProductionUrl";
			String label = "payment_production_url";
			String property = "paymentProductionUrl";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			editor.setSize(80);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);

			context.addFieldInfo(info);
		}
		
		{	//payment accepted cards
			String id = "acceptedCards";
			String label = "accepted_cards";
			String property = "acceptedCards";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			
			Formatter formatter = new IntegerFormatter();
			// Unlike the select template, this checkbox template is resolved relative to this
			// servlet's package, so the HTML file has to sit next to this class.
			URL url = getClass().getResource("payment_admin_checkboxgroup.html");
			CheckboxGroupEditor editor = new CheckboxGroupEditor(Template.load(url, "ISO-8859-1"));
			editor.addOptions(getAcceptedCardOptions());
			editor.setFormatter(formatter);
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);
			context.addFieldInfo(info);
		}
		
		{	//payment public key file
			String id = "publicKeyFile";
			String label = "publicKeyFile";
			String property = "publicKeyFile";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			// Both key file fields use the same onClick, which passes the localized
			// status_uploading label to the page script statusIndicator_setStatus;
			// SimpleFileFormatter formats the stored file value for display.
			WebEditor editor = new SimpleFileEditor().
					setOnClick("statusIndicator_setStatus('" + labels.getLabel("status_uploading") + "');").
					setFormatter(new SimpleFileFormatter());
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);

			context.addFieldInfo(info);
		}
		
		{	//payment private key file
			String id = "privateKeyFile";
			String label = "privateKeyFile";
			String property = "privateKeyFile";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			WebEditor editor = new SimpleFileEditor().
					setOnClick("statusIndicator_setStatus('" + labels.getLabel("status_uploading") + "');").
					setFormatter(new SimpleFileFormatter());
			
			FieldInfo info = new FieldInfo(id, label, modifier, editor);

			context.addFieldInfo(info);
		}
		
		{	//payment public key
			String id = "publicKey";
			String property = "publicKey";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextAreaEditor editor = new TextAreaEditor();
			editor.setCols(40);
			editor.setRows(10);
					
			// A null label key is passed here, unlike the fields above; the privateKey text area
			// below is built the same way.
			FieldInfo info = new FieldInfo(id, null, modifier, editor);

			context.addFieldInfo(info);
		}
		
		{	//payment private key
			String id = "privateKey";
			String property = "privateKey";
			
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextAreaEditor editor = new TextAreaEditor();
			editor.setCols(40);
			editor.setRows(10);
					
			FieldInfo info = new FieldInfo(id, null, modifier, editor);

			context.addFieldInfo(info);
		}
		
		
		return context;
	}
	
	/**
	 * Offers the language codes "et" and "en"; these values are what the language property
	 * receives, and the second argument of each option is a label key.
	 */
	private Collection getLanguageOptions() {
		Collection col = new LinkedList();
		
		col.add(new DefaultSelectOption("et", "option_est"));
		col.add(new DefaultSelectOption("en", "option_eng"));
		
		return col;
	}

	@Override
	public void saveObject(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {

		// The cast throws ClassCastException for any object that is not an EstcardPayment.
		EstcardPayment payment = (EstcardPayment)object;
		PaymentProvider pp = PaymentProvider.getInstance(model);
		pp.savePaymentParameters(payment);
	}

	@Override
	public Template getGUITemplate(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels) {
		// Resolved relative to this class's package and read as ISO-8859-1, like the editor
		// templates.
		URL url = getClass().getResource("estcard_payment.html");
		return Template.load(url,"ISO-8859-1");
	}

	@Override
	public int getTabSetId() {
		return 3;
	}

	@Override
	public int getTabId() {
		return 6;
	}

	/**
	 * Returns true because the public and private key file editors in getContext submit files
	 * through this form.
	 */
	@Override
	public boolean enableFileUpload() {
		return true;
	}

	/**
	 * Places the page in the payment module, as the ogone settings page does.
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
	 * No id parameter is needed because getModifiedObject always finds the edited object by its
	 * fixed name.
	 */
	@Override
	public String getIdParameterName() {
		return null;
	}

}
