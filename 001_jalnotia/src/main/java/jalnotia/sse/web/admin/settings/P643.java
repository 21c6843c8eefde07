/*
 * Builds the admin settings page for the payment object that PaymentProvider returns under the key
 * "handelsbankensweden". getModifiedObject fetches that object. getContext describes three
 * editable fields bound to its bean properties through one shared IntrospectionPropertySetter.
 * saveObject casts the edited object to HandelsbankenSwedenPayment and passes it back to the
 * provider to be stored. getGUITemplate supplies the page layout from a classpath resource next to
 * this class, and the other getters return fixed values that place the page in the "payment"
 * module.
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
import jalnotia.sse.payment.HandelsbankenSwedenPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Servlet for modifying Handelsbanken Sweden payment parameters.
 */
public class P643 extends SimpleAdminGUIServlet {

	public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req,
									 DBModel model, LabelResource labels)
		throws Exception {
		// The provider is built from the request's DBModel, and the same key is used here and
		// nowhere else. getContext calls getClass on the result, so a null return fails there.
		// saveObject casts it, so the provider must return a HandelsbankenSwedenPayment for this
		// key.
		PaymentProvider pp = PaymentProvider.getInstance(model);
		return pp.getPaymentMethod("handelsbankensweden");
	}

	public GUIContext getContext(Object object, ParameterManager parameters,
								 HttpServletRequest req, DBModel model, LabelResource labels)
		throws Exception {
		// Each FieldInfo pairs a form id, a label key, a modifier that writes into the object, and
		// an editor that renders the input.
		GUIContext context = new GUIContext();
		// modifying object: HandelsbankenSwedenPayment
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
		// Merchant ID
		String id = "merchantId";
		// The id and the property are the same string. The property name has to match a bean
		// property of the payment class so that IntrospectionPropertySetter can resolve its
		// accessor.
		String label = "set_merchantid";
		String property = "merchantId";
		ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
		TextEditor editor = new TextEditor();
		// setSize sets the visible width of the text input to 40 characters. It does not limit the
		// length of the value.
		editor.setSize(40);
		FieldInfo fieldInfo =
			new FieldInfo(id, label, modifier, editor);
		context.addFieldInfo(fieldInfo);
		// password
		String passwordId = "password";
		String passwordLabel = "set_merchantpassword";
		String passwordProperty = "password";
		ModelModifier passwordModifier =
			new PropertyBasedModelModifier(passwordProperty, propertySetter);
		TextEditor passwordEditor = new TextEditor();
		passwordEditor.setSize(40);
		FieldInfo passwordFieldInfo =
			new FieldInfo(passwordId, passwordLabel, passwordModifier, passwordEditor);
		context.addFieldInfo(passwordFieldInfo);
		// language
		String languageId = "language";
		String languageLabel = "set_language";
		String languageProperty = "language";
		ModelModifier languageModifier =
			new PropertyBasedModelModifier(languageProperty, propertySetter);
		// The select's markup comes from a template stored next to SelectEditor, not next to this
		// class. It is decoded as ISO-8859-1.
		URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
		SelectEditor languageEditor = new SelectEditor(Template.load(url, "ISO-8859-1"));
		// The option values, not their labels, are written into the language property when the
		// form is saved.
		languageEditor.addOptions(getLanguageOptions());
		FieldInfo languageFieldInfo =
			new FieldInfo(languageId, languageLabel, languageModifier, languageEditor);
		context.addFieldInfo(languageFieldInfo);
		return context;
	}

	public void saveObject(Object object, ParameterManager parameters,
						   HttpServletRequest req, DBModel model, LabelResource labels)
		throws Exception {
		HandelsbankenSwedenPayment payment = (HandelsbankenSwedenPayment)object;
		PaymentProvider pp = PaymentProvider.getInstance(model);
		// Storage goes through the provider built from this request's DBModel.
		pp.savePaymentParameters(payment);
	}

	public int getTabSetId() {
		return 9;
	}

	public int getTabId() {
		return 1;
	}

	public String getModule(HttpServletRequest req) {
		return "payment";
	}

	public boolean isInMainPage() {
		return false;
	}

	/**
	 * A null id parameter fits getModifiedObject, which looks up one fixed payment key instead of
	 * reading an id from the request.
	 */
	public String getIdParameterName() {
		return null;
	}

	public boolean enableFileUpload() {
		return true;
	}

	public Template getGUITemplate(Object object, ParameterManager parameters,
								   HttpServletRequest req, DBModel model, LabelResource labels)
	{
		// The resource is resolved relative to this class's package. A missing file gives a null
		// URL to Template.load.
		URL url = this.getClass().getResource("handelsbankensweden_payment.html");
		return Template.load(url, "ISO-8859-1");
	}

	private Collection getLanguageOptions() {
		Collection col = new LinkedList();
		// Stores the codes "sv" and "en". The second argument of each option is a label key used
		// for the displayed text.
		col.add(new DefaultSelectOption("sv", "language_swedish"));
		col.add(new DefaultSelectOption("en", "language_english"));
		return col;
	}
}
