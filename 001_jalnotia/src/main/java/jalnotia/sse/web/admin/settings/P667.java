/*
 * Edits the settings of the payment method looked up as "norsolo" through the
 * SimpleAdminGUIServlet hooks. getContext binds seven fields to properties of the payment object
 * by name: six text fields and one language drop-down. The drop-down's options come from
 * getLanguageOptions. saveObject casts the edited object to NorwegianSoloPayment and stores it
 * through PaymentProvider. The remaining methods return fixed values and the page template.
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
import jalnotia.sse.payment.NorwegianSoloPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class P667 extends SimpleAdminGUIServlet {
  
  /**
   * Looks up the method by the key "norsolo"; saveObject casts what it receives to
   * NorwegianSoloPayment.
   */
  public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model,
  LabelResource labels) throws Exception {
    PaymentProvider pp = PaymentProvider.getInstance(model);
    return pp.getPaymentMethod("norsolo");
  }
  
  public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    GUIContext context = new GUIContext();
    // Built from the runtime class of the edited object and shared by all seven fields, which name
    // their properties as strings.
    PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
    
    //Name
    String id = "SOLOPMT_RCV_NAME";
    String label = "solo_administrator_name";
    String property = "SOLOPMT_RCV_NAME";
    ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
    TextEditor editor = new TextEditor();
    editor.setSize(30);
    FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
    context.addFieldInfo(fieldInfo);
    
    //Asteri sign
    String asteriSignId = "SOLOPMT_RCV_ID";
    String asteriSignLabel = "solo_asteri_sign";
    String asteriSignProperty = "SOLOPMT_RCV_ID";
    ModelModifier asteriSignModifier = new PropertyBasedModelModifier(asteriSignProperty, propertySetter);
    TextEditor asteriSignEditor = new TextEditor();
    asteriSignEditor.setSize(15);
    FieldInfo asteriSignFieldInfo = new FieldInfo(asteriSignId, asteriSignLabel, asteriSignModifier, asteriSignEditor);
    context.addFieldInfo(asteriSignFieldInfo);
    
    //Account Number
    String accountId = "SOLOPMT_RCV_ACCOUNT";
    String accountLabel = "solo_administrator_account";
    String accountProperty = "SOLOPMT_RCV_ACCOUNT";
    ModelModifier accountModifier = new PropertyBasedModelModifier(accountProperty, propertySetter);
    TextEditor accountEditor = new TextEditor();
    accountEditor.setSize(30);
    FieldInfo accountFieldInfo = new FieldInfo(accountId, accountLabel, accountModifier, accountEditor);
    context.addFieldInfo(accountFieldInfo);
    
    //Check Key
    String checkKeyId = "checkKey";
    String checkKeyLabel = "solo_payment_check_key";
    String checkKeyProperty = "checkKey";
    ModelModifier checkKeyModifier = new PropertyBasedModelModifier(checkKeyProperty, propertySetter);
    TextEditor checkKeyEditor = new TextEditor();
    checkKeyEditor.setSize(30);
    FieldInfo checkKeyFieldInfo = new FieldInfo(checkKeyId, checkKeyLabel, checkKeyModifier, checkKeyEditor);
    context.addFieldInfo(checkKeyFieldInfo);
    
    //Payment Date
    String dateId = "SOLOPMT_DATE";
    String dateLabel = "solo_payment_date";
    String dateProperty = "SOLOPMT_DATE";
    ModelModifier dateModifier = new PropertyBasedModelModifier(dateProperty, propertySetter);
    TextEditor dateEditor = new TextEditor();
    dateEditor.setSize(30);
    FieldInfo dateFieldInfo = new FieldInfo(dateId, dateLabel, dateModifier, dateEditor);
    context.addFieldInfo(dateFieldInfo);
    
    //Language
    String languageId = "SOLOPMT_LANGUAGE";
    String languageLabel = "solo_payment_language";
    String languageProperty = "SOLOPMT_LANGUAGE";
    ModelModifier languageModifier = new PropertyBasedModelModifier(languageProperty, propertySetter);
    // Loads a generic select template from SelectEditor's package, not this class's, so it is
    // found next to SelectEditor.
    URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
    SelectEditor languageEditor = new SelectEditor(Template.load(url, "ISO-8859-1"));
    // Options pair a stored language code with a label key; a stored SOLOPMT_LANGUAGE of "8"
    // corresponds to lang_nor.
    languageEditor.addOptions(getLanguageOptions());
    FieldInfo languageFieldInfo = new FieldInfo(languageId, languageLabel, languageModifier, languageEditor);
    context.addFieldInfo(languageFieldInfo);
    
    //Solo payment version info
    String keyVersionId = "SOLOPMT_KEYVERS";
    String keyVersionLabel = "solo_payment_keyversion";
    String keyVersionProperty = "SOLOPMT_KEYVERS";
    ModelModifier keyVersionModifier = new PropertyBasedModelModifier(keyVersionProperty, propertySetter);
    TextEditor keyVersionEditor = new TextEditor();
    // Shown four columns wide and capped at 4 characters.
    keyVersionEditor.setSize(4).setMaxLength(4);
    FieldInfo keyVersionFieldInfo = new FieldInfo(keyVersionId, keyVersionLabel, keyVersionModifier, keyVersionEditor);
    context.addFieldInfo(keyVersionFieldInfo);
    
    return context;
  }
  
  public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    // A ClassCastException is thrown here if the object is not a NorwegianSoloPayment.
    NorwegianSoloPayment payment = (NorwegianSoloPayment)object;
    PaymentProvider pp = PaymentProvider.getInstance(model);
    pp.savePaymentParameters(payment);
  }
  
  /**
   * Fixed values: tab set 10, tab 1.
   */
  public int getTabSetId() {
    return 10;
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
  
  public String getIdParameterName() {
    return null;
  }
  
  public boolean enableFileUpload() {
    return false;
  }
  
  public Template getGUITemplate(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
    // Resolved relative to this class's package and read as ISO-8859-1; the file name is used
    // exactly as written.
    URL url = getClass().getResource("norwegiasolo_payment.html");
    return Template.load(url, "ISO-8859-1");
  }
  
  /**
   * Builds a fresh list on each call. The codes run 1 to 5 and then jump to 8, and the LinkedList
   * keeps them in the order added.
   */
  private Collection getLanguageOptions() {
    Collection<DefaultSelectOption> col = new LinkedList<DefaultSelectOption>();
    
    col.add(new DefaultSelectOption("1", "lang_fin"));
    col.add(new DefaultSelectOption("2", "lang_swe"));
    col.add(new DefaultSelectOption("3", "lang_eng"));
    col.add(new DefaultSelectOption("4", "lang_est"));
    col.add(new DefaultSelectOption("5", "lang_dnk"));
    col.add(new DefaultSelectOption("8", "lang_nor"));
    
    return col;
  }
}
