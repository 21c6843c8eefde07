/*
 * Edits the settings of the payment method looked up as "fisonera" through the
 * SimpleAdminGUIServlet hooks. getModifiedObject fetches the object, and getContext binds three
 * fields, cpid, checkKey and testMode, to its properties by name. saveObject stores it through
 * PaymentProvider as a FinlandSoneraPayment. The remaining methods return fixed values and the
 * page template.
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
import jalnotia.sse.payment.FinlandSoneraPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

public class P666 extends SimpleAdminGUIServlet {
  /**
   * Looks up the method by the key "fisonera"; saveObject casts what it receives to
   * FinlandSoneraPayment.
   */
  public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model,
      LabelResource labels) throws Exception {
    PaymentProvider pp = PaymentProvider.getInstance(model);
    return pp.getPaymentMethod("fisonera");
  }
  
  public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    GUIContext context = new GUIContext();
    // Built from the runtime class of the edited object and reused by all three fields, each
    // naming its property as a string.
    PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());
    
    //Merchant id
    String id = "cpid";
    String label = "sonera_merchant_id";
    String property = "cpid";
    ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
    TextEditor editor = new TextEditor();
    editor.setSize(40);
    FieldInfo fieldInfo = new FieldInfo(id, label, modifier, editor);
    context.addFieldInfo(fieldInfo);
    
    //Check key
    String checkKeyId = "checkKey";
    String checkKeyLabel = "sonera_check_key";
    String checkKeyProperty = "checkKey";
    ModelModifier checkKeyModifier = new PropertyBasedModelModifier(checkKeyProperty, propertySetter);
    TextEditor checkKeyEditor = new TextEditor();
    // Display width 40 with no maximum length set.
    checkKeyEditor.setSize(40);
    FieldInfo checkKeyFieldInfo = new FieldInfo(checkKeyId, checkKeyLabel, checkKeyModifier, checkKeyEditor);
    context.addFieldInfo(checkKeyFieldInfo);
    
    //Test Mode
    String testModeId = "testMode";
    String testModeLabel = "use_test_mode";
    String testModeProperty = "testMode";    
    ModelModifier testModeModifier = new PropertyBasedModelModifier(testModeProperty, propertySetter);
    // A boolean editor instead of a text box.
    BooleanEditor testModeEditor = new BooleanEditor();
    FieldInfo testModeFieldInfo = new FieldInfo(testModeId, testModeLabel, testModeModifier, testModeEditor);
    context.addFieldInfo(testModeFieldInfo);
    
    return context;
  }
  
  public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
    // A ClassCastException is thrown here if the object is not a FinlandSoneraPayment.
    FinlandSoneraPayment payment = (FinlandSoneraPayment)object;
    PaymentProvider pp = PaymentProvider.getInstance(model);
    pp.savePaymentParameters(payment);
  }
  
  /**
   * Fixed values: tab set 2, tab 10.
   */
  public int getTabSetId() {
    return 2;
  }
  
  public int getTabId() {
    return 10;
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
    // Resolved relative to this class's package and read as ISO-8859-1.
    URL url = getClass().getResource("finlandsonera_payment.html");
    return Template.load(url, "ISO-8859-1");
  }
}
