/*
 * Builds the admin settings form for the payment method stored under the key "dksolo" and writes
 * its edits back. getModifiedObject looks that method up through the PaymentProvider for the given
 * DBModel. getContext binds seven of its bean properties to editors, all through one shared
 * IntrospectionPropertySetter built from the object's runtime class. saveObject hands the edited
 * object back to a provider for the same model. Page markup comes from danishsolo_payment.html,
 * and the remaining overrides return fixed answers for tab placement, module name, id parameter
 * and file upload.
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
import jalnotia.sse.payment.DanishSoloPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;

/**
 * Danish Solo GUI servlet
 */
public class P668 extends SimpleAdminGUIServlet
{

    /**
     * Looks the method up through the provider on every call and ignores the request parameters,
     * so the form edits whatever the provider returns for "dksolo" at that moment.
     */
    public Object getModifiedObject(ParameterManager parameters,
                                    HttpServletRequest req,
                                    DBModel model,
                                    LabelResource labels)
        throws Exception
    {
        PaymentProvider pp = PaymentProvider.getInstance(model);
        return pp.getPaymentMethod("dksolo");
    }

    public GUIContext getContext(Object object,
                                 ParameterManager parameters,
                                 HttpServletRequest req,
                                 DBModel model,
                                 LabelResource labels)
        throws Exception
    {
        // Fields are added in the order below, seven in all. For each one the field id and the
        // bean property name are the same string, and the second FieldInfo argument is a separate
        // label key.
        GUIContext context = new GUIContext();

        // One setter, built from the runtime class, is shared by every modifier below. A null
        // object fails here with a NullPointerException before any field is built.
        PropertySetter propertySetter =
            new IntrospectionPropertySetter(object.getClass());

        String nameId = "SOLOPMT_RCV_NAME";
        String nameLabel = "solo_administrator_name";

        String nameProperty = "SOLOPMT_RCV_NAME";
        ModelModifier nameModifier = new PropertyBasedModelModifier(nameProperty,
                                                                    propertySetter);
        TextEditor nameEditor = new TextEditor();
        // Display size and maximum length are kept equal for every text field in this form: 30,
        // 15, 30, 35, 30 and 4 characters in turn.
        nameEditor.setSize(30).setMaxLength(30);
        FieldInfo nameFieldInfo = new FieldInfo(nameId,
                                                nameLabel,
                                                nameModifier,
                                                nameEditor);
        context.addFieldInfo(nameFieldInfo);

        String signId = "SOLOPMT_RCV_ID";
        String signLabel = "solo_asteri_sign";

        String signProperty = "SOLOPMT_RCV_ID";
        ModelModifier signModifier = new PropertyBasedModelModifier(signProperty,
                                                                    propertySetter);
        TextEditor signEditor = new TextEditor();
        signEditor.setSize(15).setMaxLength(15);
        FieldInfo signFieldInfo = new FieldInfo(signId,
                                                signLabel,
                                                signModifier,
                                                signEditor);
        context.addFieldInfo(signFieldInfo);

        String accountId = "SOLOPMT_RCV_ACCOUNT";
        String accountLabel = "solo_administrator_account";

        String accountProperty = "SOLOPMT_RCV_ACCOUNT";
        ModelModifier accountModifier = new PropertyBasedModelModifier(accountProperty,
                                                                    propertySetter);
        TextEditor accountEditor = new TextEditor();
        accountEditor.setSize(30).setMaxLength(30);
        FieldInfo accountFieldInfo = new FieldInfo(accountId,
                                                accountLabel,
                                                accountModifier,
                                                accountEditor);
        context.addFieldInfo(accountFieldInfo);

        String checkKeyId = "CHECK_KEY";
        String checkKeyLabel = "solo_payment_check_key";
        String checkKeyProperty = "CHECK_KEY";
        ModelModifier checkKeyModifier = new PropertyBasedModelModifier(checkKeyProperty,
                                                                        propertySetter);
        TextEditor checkKeyEditor = new TextEditor();
        checkKeyEditor.setSize(35).setMaxLength(35);
        FieldInfo checkKeyFieldInfo = new FieldInfo(checkKeyId,
                                                    checkKeyLabel,
                                                    checkKeyModifier,
                                                    checkKeyEditor);
        context.addFieldInfo(checkKeyFieldInfo);

        String dateId = "SOLOPMT_DATE";
        String dateLabel = "solo_payment_date";
        String dateProperty = "SOLOPMT_DATE";
        ModelModifier dateModifier = new PropertyBasedModelModifier(dateProperty,
                                                                    propertySetter);
        TextEditor dateEditor = new TextEditor();
        dateEditor.setSize(30).setMaxLength(30);
        FieldInfo dateFieldInfo = new FieldInfo(dateId,
                                                dateLabel,
                                                dateModifier,
                                                dateEditor);
        context.addFieldInfo(dateFieldInfo);

        String languageId = "SOLOPMT_LANGUAGE";
        String languageLabel = "solo_payment_language";
        String languageProperty = "SOLOPMT_LANGUAGE";
        ModelModifier languageModifier = new PropertyBasedModelModifier(languageProperty,
                                                                        propertySetter);
        // The path is resolved relative to SelectEditor's own package, not this servlet's, and the
        // file is read as ISO-8859-1. Class.getResource returns null when the resource is absent.
        URL url = SelectEditor.class.getResource("defaulttemplates/selecteditor_simple.html");
        SelectEditor languageEditor = new SelectEditor(Template.load(url,
                                                                     "ISO-8859-1"));
        // Only two choices are offered, so the stored language value is either "5" or "3", as
        // listed in getLanguageOptions.
        languageEditor.addOptions(getLanguageOptions());
        FieldInfo languageFieldInfo = new FieldInfo(languageId,
                                                    languageLabel,
                                                    languageModifier,
                                                    languageEditor);
       context.addFieldInfo(languageFieldInfo);

       String keyVersId = "SOLOPMT_KEYVERS";
       String keyVersLabel = "solo_payment_keyversion";
       String keyVersProperty = "SOLOPMT_KEYVERS";
       ModelModifier keyVersModifier = new PropertyBasedModelModifier(keyVersProperty,
                                                                      propertySetter);
       TextEditor keyVersEditor = new TextEditor();
       // The key version field is limited to 4 characters, the narrowest text field on this form.
       keyVersEditor.setSize(4).setMaxLength(4);
       FieldInfo keyVersFieldInfo = new FieldInfo(keyVersId,
                                                  keyVersLabel,
                                                  keyVersModifier,
                                                  keyVersEditor);
      context.addFieldInfo(keyVersFieldInfo);

      return context;
    }

    /**
     * Builds the language choices in this order: value "5" with label key option_dnk, then "3"
     * with option_eng. A new list is created on every call, so no list is shared between calls.
     */
    private Collection getLanguageOptions()
    {
        Collection col = new LinkedList();
        col.add(new DefaultSelectOption("5", "option_dnk"));
        col.add(new DefaultSelectOption("3", "option_eng"));
        return col;
    }

    public void saveObject(Object object,
                           ParameterManager parameters,
                           HttpServletRequest req,
                           DBModel model,
                           LabelResource labels)
        throws Exception
    {
        // The cast throws ClassCastException for any other object type. The provider is obtained
        // again from the model rather than kept from getModifiedObject.
        DanishSoloPayment payment=(DanishSoloPayment)object;
        PaymentProvider pp = PaymentProvider.getInstance(model);
        pp.savePaymentParameters(payment);
    }

    /**
     * Fixed placement: tab set 11, tab 1.
     */
    public int getTabSetId()
    {
        return 11;
    }

    public int getTabId()
    {
        return 1;
    }

    public String getModule(HttpServletRequest req)
    {
        return "payment";
    }

    public boolean isInMainPage()
    {
        return false;
    }

    /**
     * No id parameter is named, because the edited object comes from the fixed "dksolo" lookup and
     * not from a request parameter.
     */
    public String getIdParameterName()
    {
        return null;
    }

    public boolean enableFileUpload()
    {
        return false;
    }

    public Template getGUITemplate(Object object,
      ParameterManager parameters,
      HttpServletRequest req,
      DBModel model,
      LabelResource labels)
    {
        // The path is resolved against the runtime class's package, so a subclass in another
        // package would look there for danishsolo_payment.html. The file is read as ISO-8859-1.
        URL url = this.getClass().getResource("danishsolo_payment.html");
        return Template.load(url, "ISO-8859-1");
    }

}
