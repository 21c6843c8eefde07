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
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.LuottokuntaPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
* Settings page for the Luottokunta payment method.
*/
public class P622 extends SimpleAdminGUIServlet {

	
	/**
	 * Returns the Luottokunta payment method to be edited.
	 * @param parameters the request parameters
	 * @param req the request
	 * @param model the database model
	 * @param labels the labels
	 * @return the payment method
	 */
	public Object getModifiedObject(ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
			
		// saveObject casts this object to LuottokuntaPayment, so the id here must load a method of
		// that type.
		PaymentProvider pp = PaymentProvider.getInstance(model);
		return pp.getPaymentMethod("luottokunta");
	}

	/**
	 * Returns the languages for payment selection as a collection
	 */
	private Collection getLanguageOptions() {
    	Collection col = new LinkedList();
    	col.add(new DefaultSelectOption("FI", "lang_fin"));
    	col.add(new DefaultSelectOption("EN", "lang_eng"));
    	col.add(new DefaultSelectOption("SE", "lang_swe"));
    	return col;		
	}
	
	/**
	 * Returns the options for the STAMP-parameter as a collection
	 */
	private Collection getStampOptions() {
		// The stamp, dmp version and transaction type options use string values "0" and "1". Only
		// the card options below are Integers.
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption("0", "luottokunta_stamp_transactionid"));
		col.add(new DefaultSelectOption("1", "luottokunta_stamp_orderid"));
		return col;
	}
	
	/**
	 * Returns the options for the dmpVersion-parameter as a collection
	 */
	private Collection getDmpVersionOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption("0", "old_dmp_interface"));
		col.add(new DefaultSelectOption("1", "new_dmp_interface"));
		return col;
	}

	/**
	 * Returns the options for the transactionType-parameter as a collection
	 */
	private Collection getTransactionTypeOptions() {
		Collection col = new LinkedList();
		col.add(new DefaultSelectOption("0", "luottokunta_authorize"));
		col.add(new DefaultSelectOption("1", "luottokunta_authorize_and_debit"));
		return col;
	}
	
	/**
	 * Returns the options for the acceptedCards-parameter as a collection
	 */
	private Collection getAcceptedCardOptions() {
		Collection col = new LinkedList();
		// The card values are Integers to match the IntegerFormatter set on the checkbox group.
		// Switching them to strings would need that formatter changed too.
		col.add(new DefaultSelectOption(new Integer("1"), "luottokunta_use_vbv"));
		col.add(new DefaultSelectOption(new Integer("2"), "luottokunta_use_visa_electron"));
		col.add(new DefaultSelectOption(new Integer("3"), "luottokunta_use_amex"));
		return col;
	}
	
	/**
	 * Returns the GUI context.
	 * @param object the object to be modified
	 * @param parameters the parameters (same as in getModifiedObject)
	 * @param req the request (same as in getModifiedObject)
	 * @param model the db model
	 * @param labels the labels
	 * @return the context
	 * @throws Exception if something goes wrong
	 */
	public GUIContext getContext(Object object,
			ParameterManager parameters, HttpServletRequest req, DBModel model,
			LabelResource labels) throws Exception {
		GUIContext context = new GUIContext();
		// One setter is built from the concrete class of the edited object and shared by every
		// property modifier below. Each property name used here must therefore exist on that
		// class.
		PropertySetter propertySetter = new IntrospectionPropertySetter(
			object.getClass()
		);
		
		//language
		String languageId = "language";
		String languageLabel = "luottokunta_language";
		String languageProperty = "language";
		ModelModifier languageModifier =
			new PropertyBasedModelModifier(languageProperty, propertySetter);
		// The template path is resolved relative to SelectEditor's package, not this servlet's.
		// Every select field below reuses the URL but loads its own Template.
		URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
		SelectEditor languageEditor =
			new SelectEditor(Template.load(url, "ISO-8859-1"));
		languageEditor.addOptions(getLanguageOptions());
		FieldInfo languageFieldInfo =
			new FieldInfo(languageId, languageLabel, languageModifier, languageEditor);
		context.addFieldInfo(languageFieldInfo);
		
		//STAMP-type
		String stampTypeId = "stamp_type";
		String stampTypeLabel = "luottokunta_stamp_type";
		String stampTypeProperty = "stamp_type";
		ModelModifier stampTypeModifier =
			new PropertyBasedModelModifier(stampTypeProperty, propertySetter);
		// url for selecteditor can stay the same
		SelectEditor stampTypeEditor =
			new SelectEditor(Template.load(url, "ISO-8859-1"));
		stampTypeEditor.addOptions(getStampOptions());
		FieldInfo stampTypeFieldInfo =
			new FieldInfo(stampTypeId, stampTypeLabel, stampTypeModifier, stampTypeEditor);
		context.addFieldInfo(stampTypeFieldInfo);
		
		//merchant number
		String merchantId = "merchant_rn";
		String merchantLabel = "luottokunta_merchant_number";
		String merchantProperty = "merchant_rn";
		ModelModifier merchantModifier =
			new PropertyBasedModelModifier(merchantProperty, propertySetter);
		TextEditor merchantEditor = new TextEditor();
		// The merchant and password inputs are 20 characters wide and the check key 30; only the
		// display width is set, not a length limit.
		merchantEditor.setSize(20);
		FieldInfo merchantFieldInfo =
			new FieldInfo(merchantId, merchantLabel, merchantModifier, merchantEditor);
		context.addFieldInfo(merchantFieldInfo);
		
		//xmlpassword    
		String xmlPasswordId = "xmlpassword";
		String xmlPasswordLabel = "luottokunta_xmlpassword";
		String xmlPasswordProperty = "xmlpassword";
		ModelModifier xmlPasswordModifier =
			new PropertyBasedModelModifier(xmlPasswordProperty, propertySetter);
		TextEditor xmlPasswordEditor = new TextEditor();
		xmlPasswordEditor.setSize(20);
		FieldInfo xmlPasswordFieldInfo =
			new FieldInfo(xmlPasswordId, xmlPasswordLabel, xmlPasswordModifier, xmlPasswordEditor);
		context.addFieldInfo(xmlPasswordFieldInfo);
	
		//transactionType    
		String transactionTypeId = "transactionType";
		String transactionTypeLabel = "luottokunta_transaction_type";
		String transactionTypeProperty = "transactionType";
		ModelModifier transactionTypeModifier =
			new PropertyBasedModelModifier(transactionTypeProperty, propertySetter);
		SelectEditor transactionTypeEditor =
			new SelectEditor(Template.load(url, "ISO-8859-1"));
		transactionTypeEditor.addOptions(getTransactionTypeOptions());
		FieldInfo transactionTypeFieldInfo =
			new FieldInfo(transactionTypeId, transactionTypeLabel, transactionTypeModifier, transactionTypeEditor);
		context.addFieldInfo(transactionTypeFieldInfo);
	
		// checkkey
		String checkKeyId = "check_key";
		String checkKeyLabel = "luottokunta_check_key";
		String checkKeyProperty = "check_key";
		ModelModifier checkKeyModifier =
			new PropertyBasedModelModifier(checkKeyProperty, propertySetter);
		TextEditor checkKeyEditor = new TextEditor();
		checkKeyEditor.setSize(30);
		FieldInfo checkKeyFieldInfo =
			new FieldInfo(checkKeyId, checkKeyLabel, checkKeyModifier, checkKeyEditor);
		context.addFieldInfo(checkKeyFieldInfo);
		
		//cards
		String cardsId = "luottokuntaCards";
		String cardsProperty = "luottokuntaCards";
		ModelModifier cardsModifier = new PropertyBasedModelModifier(cardsProperty, propertySetter);
		Formatter formatter = new IntegerFormatter();
		// Unlike the select template, this one is resolved relative to this servlet's package.
		URL cardsUrl = this.getClass().getResource("payment_admin_checkboxgroup.html");
		CheckboxGroupEditor cardsEditor = new CheckboxGroupEditor(Template.load(cardsUrl, "ISO-8859-1"));
		cardsEditor.addOptions(getAcceptedCardOptions());
		cardsEditor.setFormatter(formatter);
		// This is the only field added without a label key.
		FieldInfo cardsFieldInfo = new FieldInfo(cardsId, null, cardsModifier, cardsEditor);
		context.addFieldInfo(cardsFieldInfo);

        //dmpVersion
		String dmpVersionId = "dmpVersion";
		String dmpVersionLabel = "luottokunta_dmp_version";
		String dmpVersionProperty = "dmpVersion";
		ModelModifier dmpVersionModifier =
			new PropertyBasedModelModifier(dmpVersionProperty, propertySetter);
		SelectEditor dmpVersionEditor =
			new SelectEditor(Template.load(url, "ISO-8859-1"));
		dmpVersionEditor.addOptions(getDmpVersionOptions());
		FieldInfo dmpVersionFieldInfo =
			new FieldInfo(dmpVersionId, dmpVersionLabel, dmpVersionModifier, dmpVersionEditor);
		context.addFieldInfo(dmpVersionFieldInfo);

		return context;
	}

	/**
	 * Saves the payment parameters of the given payment method.
	 * @param object the object to be saved
	 * @param parameters the parameters (same as in getModifiedObject)
	 * @param req the request (same as in getModifiedObject)
	 * @param model the db model
	 * @param labels the labels
	 * @throws Exception if something goes wrong
	 */
	public void saveObject(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels)
			throws Exception {
		
        // The cast relies on getModifiedObject having returned the object loaded for this same
        // payment id.
        LuottokuntaPayment payment = (LuottokuntaPayment) object;
		PaymentProvider pp = PaymentProvider.getInstance(model);
		pp.savePaymentParameters(payment);
	}
    
    /**
     * Returns the GUI template.
     * @param object the object to be modified
     * @param parameters the parameters (same as in getModifiedObject)
     * @param req the request (same as in getModifiedObject)
     * @param model the db model
     * @param labels the labels
     * @return the template
     */
	public Template getGUITemplate(Object object, ParameterManager parameters,
			HttpServletRequest req, DBModel model, LabelResource labels) {
	    URL url = this.getClass().getResource("luottokunta_payment.html");
		return Template.load(url, "ISO-8859-1");
	}
	  
    
	/**
	 * Returns the name of the id parameter; this page has none.
	 * @return null
	 */
	public String getIdParameterName() {
		return null;
	}

	/**
	 * Get the index of the active tab set
	 * @return int
	 */
	public int getTabSetId() {
		return 2;	
	}

	/**
	 * Get active tab index
	 * @return id
	 */
	public int getTabId() {
		return 2;
	}

	/**
	 * Get module name.
	 * @param req the request
	 * @return return string
	 */
	public String getModule(HttpServletRequest req) {
		return "payment";
	}
    
    /**
     * Whether this servlet is in the main page and should the main page cards be shown.
     * @return the result
     */
    public boolean isInMainPage() {
        return false;
    }

}
