/*
 * Edits the settings of the payment method looked up as "sesolo" by implementing the hooks of
 * SimpleAdminGUIServlet. getModifiedObject fetches the payment object, and getContext describes
 * four fields, each bound by property name to that object. saveObject casts the object to
 * SwedenSoloPayment and hands it to PaymentProvider to store its parameters. The other methods
 * return fixed values and the page template.
 */
package jalnotia.sse.web.admin.settings;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.SwedenSoloPayment;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class P665 extends SimpleAdminGUIServlet {
  
  /**
   * The object comes from the provider for the request's model, keyed "sesolo"; saveObject casts
   * what it receives to SwedenSoloPayment.
   */
  public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model,
  LabelResource labels) throws Exception {
    PaymentProvider pp = PaymentProvider.getInstance(model);
    return pp.getPaymentMethod("sesolo");
  }
  
  public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    GUIContext context = new GUIContext();
    // Built from the runtime class of the edited object and shared by every field below, each of
    // which names its property as a string.
    PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
    
    //Asteri sign
    String id = "NB_RCV_ID";
    String label = "solo_asteri_sign";
    String property = "NB_RCV_ID";
    ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
    TextEditor editor = new TextEditor();
    editor.setSize(30);
    FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
    context.addFieldInfo(fieldInfo);
    
    //Sweden solo payment version info
    String keyVersionId = "NB_VERSION";
    String keyVersionLabel = "solo_payment_keyversion";
    String keyVersionProperty = "NB_VERSION";
    ModelModifier keyVersionModifier = new PropertyBasedModelModifier(keyVersionProperty, propertySetter);
    TextEditor keyVersionEditor = new TextEditor();
    // Shown four columns wide and capped at 4 characters.
    keyVersionEditor.setSize(4).setMaxLength(4);
    FieldInfo keyVersionFieldInfo = new FieldInfo(keyVersionId, keyVersionLabel, keyVersionModifier, keyVersionEditor);
    context.addFieldInfo(keyVersionFieldInfo);
    
    //Check key
    String checkKeyId = "CHECK_KEY";
    String checkKeyLabel = "solo_payment_check_key";
    String checkKeyProperty = "CHECK_KEY";
    ModelModifier checkKeyModifier = new PropertyBasedModelModifier(checkKeyProperty, propertySetter);
    TextEditor checkKeyEditor = new TextEditor();
    // Shown 40 columns wide, but input is capped at 35 characters.
    checkKeyEditor.setSize(40).setMaxLength(35);
    FieldInfo checkKeyFieldInfo = new FieldInfo(checkKeyId, checkKeyLabel, checkKeyModifier, checkKeyEditor);
    context.addFieldInfo(checkKeyFieldInfo);
    
    //Test Mode
    String testModeId = "testMode";
    String testModeLabel = "use_test_mode";
    String testModeProperty = "testMode";    
    ModelModifier testModeModifier = new PropertyBasedModelModifier(testModeProperty, propertySetter);
    // Edited with a boolean editor instead of a text box.
    BooleanEditor testModeEditor = new BooleanEditor();
    FieldInfo testModeFieldInfo = new FieldInfo(testModeId, testModeLabel, testModeModifier, testModeEditor);
    context.addFieldInfo(testModeFieldInfo);
    
    return context;
  }
  
  public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    // Throws ClassCastException if the object is not a SwedenSoloPayment; otherwise it is saved
    // through the provider for the request's model.
    SwedenSoloPayment payment = (SwedenSoloPayment)object;
    PaymentProvider pp = PaymentProvider.getInstance(model);
    pp.savePaymentParameters(payment);
  }
  
  /**
   * Fixed values: tab set 9, tab 2.
   */
  public int getTabSetId() {
    return 9;
  }
  
  public int getTabId() {
    return 2;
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
  
  /**
   * getResource resolves the name relative to this class's package; the template is read as
   * ISO-8859-1.
   */
  public Template getGUITemplate(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
    URL url = getClass().getResource("swedensolo_payment.html");
    return Template.load(url, "ISO-8859-1");
  }
}
