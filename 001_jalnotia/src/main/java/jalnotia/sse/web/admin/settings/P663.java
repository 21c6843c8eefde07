/*
 * Builds the admin settings page for the LatvianHanzaPayment object that PaymentProvider returns
 * under the key "lvhanzanet". getModifiedObject fetches it, and getContext binds fields for sender
 * id, name, account, language, two key-file uploads and two key text areas to its bean properties
 * through one shared IntrospectionPropertySetter. saveObject casts the edited object back and has
 * the provider store it. enableFileUpload turns on file upload for the form, which the two
 * SimpleFileEditor fields use. The layout comes from "latvianhanza_payment.html" next to this
 * class.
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
import jalnotia.gui.html.fieldbased.editor.SimpleFileEditor;
import jalnotia.gui.html.fieldbased.editor.TextAreaEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.editor.WebEditor;
import jalnotia.gui.html.fieldbased.formatter.SimpleFileFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.LatvianHanzaPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Servlet for modifying Latvian Hanza payment parameters.
 */
public class P663 extends SimpleAdminGUIServlet {

	public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req,
									 DBModel model, LabelResource labels)
		throws Exception {
		// getContext calls getClass on the returned object, so a null result fails there.
		// saveObject casts it, so the provider must return a LatvianHanzaPayment for this key.
		PaymentProvider pp = PaymentProvider.getInstance(model);
		return pp.getPaymentMethod("lvhanzanet");
	}

	public GUIContext getContext(Object object, ParameterManager parameters,
								 HttpServletRequest req, DBModel model, LabelResource labels)
		throws Exception {
		// The id, label key, modifier and editor are built per field and added in this order. Each
		// property string must match a bean property of the payment class.
		GUIContext context = new GUIContext();
		// modifying object: LatvianHanzaPayment
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
		// Merchant ID
		String id = "VK_SND_ID";
		String label = "hanzamerchant_id";
		String property = "VK_SND_ID";
		ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
		TextEditor editor = new TextEditor();
		// Both setters return the editor, so the calls can be chained. The input is 20 characters
		// wide but accepts at most 10, so an 11-character id is cut off by the browser.
		editor.setSize(20).setMaxLength(10);
		FieldInfo fieldInfo =
			new FieldInfo(id, label, modifier, editor);
		context.addFieldInfo(fieldInfo);
		// Merchant name
		String nameId = "VK_NAME";
		String nameLabel = "hanzamerchant_name";
		String nameProperty = "VK_NAME";
		ModelModifier nameModifier = new PropertyBasedModelModifier(nameProperty, propertySetter);
		TextEditor nameEditor = new TextEditor();
		nameEditor.setSize(20);
		FieldInfo nameFieldInfo =
			new FieldInfo(nameId, nameLabel, nameModifier, nameEditor);
		context.addFieldInfo(nameFieldInfo);
		// Account number
		String accId = "VK_ACC";
		String accLabel = "hanzaaccount_nr";
		String accProperty = "VK_ACC";
		ModelModifier accModifier = new PropertyBasedModelModifier(accProperty, propertySetter);
		TextEditor accEditor = new TextEditor();
		// The account accepts up to 16 characters in a 25-character-wide box. The calls are
		// chained in the opposite order to the id field with the same effect.
		accEditor.setMaxLength(16).setSize(25);
		FieldInfo accFieldInfo =
			new FieldInfo(accId, accLabel, accModifier, accEditor);
		context.addFieldInfo(accFieldInfo);
		// Language
		String langId = "VK_LANG";
		String langLabel = "hanzanet_language";
		String langProperty = "VK_LANG";
		ModelModifier langModifier =
			new PropertyBasedModelModifier(langProperty, propertySetter);
		// The select markup is a template stored next to SelectEditor, not next to this class, and
		// decoded as ISO-8859-1.
		URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
		SelectEditor langEditor = new SelectEditor(Template.load(url, "ISO-8859-1"));
		// VK_LANG receives "LAT", "ENG" or "RUS". The label keys only control the displayed text.
		langEditor.addOptions(getLanguageOptions());
		FieldInfo langFieldInfo =
			new FieldInfo(langId, langLabel, langModifier, langEditor);
		context.addFieldInfo(langFieldInfo);
		// public key file
		String publicKeyFileId = "publicKeyFile";
		String publicKeyFileLabel = "hanza_upload_public_key";
		String publicKeyFileProperty = "publicKeyFile";
		ModelModifier publicKeyFileModifier =
			new PropertyBasedModelModifier(publicKeyFileProperty, propertySetter);
		// Clicking the upload control calls statusIndicator_setStatus with the localized
		// "status_uploading" text. That text is placed between single quotes inside the script, so
		// a label that contains a quote changes the script. SimpleFileFormatter controls how the
		// current file value is shown.
		WebEditor publicKeyFileEditor = new SimpleFileEditor()
			.setOnClick("statusIndicator_setStatus('"+labels.getLabel("status_uploading")+"');")
			.setFormatter(new SimpleFileFormatter());
		FieldInfo publicKeyFileFieldInfo =
			new FieldInfo(publicKeyFileId, publicKeyFileLabel, publicKeyFileModifier,
					publicKeyFileEditor);
		context.addFieldInfo(publicKeyFileFieldInfo);
		// private key file
		String privateKeyFileId = "privateKeyFile";
		String privateKeyFileLabel = "hanza_upload_private_key";
		String privateKeyFileProperty = "privateKeyFile";
		ModelModifier privateKeyFileModifier =
			new PropertyBasedModelModifier(privateKeyFileProperty, propertySetter);
		// Built the same way as the public key upload, including the status text on click. Only
		// the id, label key and property differ.
		WebEditor privateKeyFileEditor = new SimpleFileEditor()
			.setOnClick("statusIndicator_setStatus('"+labels.getLabel("status_uploading")+"');")
			.setFormatter(new SimpleFileFormatter());
		FieldInfo privateKeyFileFieldInfo =
			new FieldInfo(privateKeyFileId, privateKeyFileLabel, privateKeyFileModifier,
					privateKeyFileEditor);
		context.addFieldInfo(privateKeyFileFieldInfo);
		// public key contents
		String publicKeyId = "publicKey";
		String publicKeyProperty = "publicKey";
		ModelModifier publicKeyModifier =
			new PropertyBasedModelModifier(publicKeyProperty, propertySetter);
		// The key contents appear in a text area of 40 columns and 10 rows. It is bound to
		// publicKey, a separate property from the uploaded publicKeyFile.
		TextAreaEditor publicKeyEditor = new TextAreaEditor();
		publicKeyEditor.setCols(40);
		publicKeyEditor.setRows(10);
		FieldInfo publicKeyFieldInfo =
			new FieldInfo(publicKeyId, null, publicKeyModifier, publicKeyEditor);
		context.addFieldInfo(publicKeyFieldInfo);
		// private key contents
		String privateKeyId = "privateKey";
		String privateKeyProperty = "privateKey";
		ModelModifier privateKeyModifier =
			new PropertyBasedModelModifier(privateKeyProperty, propertySetter);
		// Same 40 by 10 layout as the public key area, bound to privateKey, separate from
		// privateKeyFile.
		TextAreaEditor privateKeyEditor = new TextAreaEditor();
		privateKeyEditor.setCols(40);
		privateKeyEditor.setRows(10);
		FieldInfo privateKeyFieldInfo =
			new FieldInfo(privateKeyId, null, privateKeyModifier, privateKeyEditor);
		context.addFieldInfo(privateKeyFieldInfo);
		// Eight fields in total: four text or select fields, two uploads and two text areas.
		return context;
	}

	public void saveObject(Object object, ParameterManager parameters,
						   HttpServletRequest req, DBModel model, LabelResource labels)
		throws Exception {
		// Fails with ClassCastException if the edited object is not a LatvianHanzaPayment.
		LatvianHanzaPayment payment = (LatvianHanzaPayment)object;
		PaymentProvider pp = PaymentProvider.getInstance(model);
		pp.savePaymentParameters(payment);
	}

	public int getTabSetId() {
		return 8;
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
	 * Null because getModifiedObject uses the fixed key "lvhanzanet" and reads no id from the
	 * request.
	 */
	public String getIdParameterName() {
		return null;
	}

	/**
	 * Needed by the two SimpleFileEditor fields built in getContext.
	 */
	public boolean enableFileUpload() {
		return true;
	}

	public Template getGUITemplate(Object object, ParameterManager parameters,
								   HttpServletRequest req, DBModel model, LabelResource labels)
	{
		// The resource is resolved relative to this class's package. A missing file gives
		// Template.load a null URL.
		URL url = this.getClass().getResource("latvianhanza_payment.html");
		return Template.load(url, "ISO-8859-1");
	}

	private Collection getLanguageOptions() {
		Collection col = new LinkedList();
		// The three-letter codes are the stored values, written into VK_LANG through the select
		// editor.
		col.add(new DefaultSelectOption("LAT", "lang_lat"));
		col.add(new DefaultSelectOption("ENG", "lang_eng"));
		col.add(new DefaultSelectOption("RUS", "lang_rus"));
		return col;
	}
}
