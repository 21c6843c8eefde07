/*
 * Describes a password recovery element that keeps its settings inside two inherited strings and
 * renders them as an HTML form. The text holds template HTML, username label and input length
 * joined by "¤¤". The pictures string holds the send button's src and alt attributes. Each getter
 * parses its own piece back out, and each setter rebuilds the whole string from the new value plus
 * the other getters. The constructor fills both strings from a properties resource, and render
 * reads everything back into a template placed inside a form.
 */
package jalnotia.workspace.visual.domain.element;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;

import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class PasswordRecoveryElement
    extends Element implements ElementData,ClientCSSTags {
    
    public static final String EDITOR = "Visual_passwordRecoveryElementEditor.do";
    public static final String VIEW = "passwordRecoveryElementEditor";
    
    public static final Long TYPE_ID = Long.valueOf(28);
    public static final String NAME = "passwordrecovery";  
    
    /**
     * Resolved by getResourceAsStream relative to this class's package, so the file must sit
     * beside the class on the classpath.
     */
    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_passwordrecovery.properties";
    
    /**
     * These fields only cache the last parsed value; the stored state lives in getText and
     * getPictures, and the setters never assign the fields.
     */
    private String templateForm;
    private String usernameLabel;
    private String buttonURL;
    private String buttonAltText;
    private int inputFieldLength;
    
    public PasswordRecoveryElement() {
        setDefaultSettings();
    }
    
    public String getEditor() {
        return EDITOR;
    }

    /**
     * @see jalnotia.workspace.visual.domain.Element#getTypeId()
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    /**
     * @see jalnotia.workspace.visual.domain.Element#getTypeName()
     */
    public String getTypeName() {
        return NAME;
    }
    
    public String getView(){
        return VIEW;
    }
    
    public boolean isCart(){
        return false;
    }

    public String getTemplateForm() {
        // Part 0 of the text. A literal "null" appears when a setter concatenated a null in. For
        // example, setTemplateForm(null) stores "null¤¤…", which reads back as the empty string.
        String[] texts = Utils.split(getText(), "¤¤");
        if(texts[0].equals("null")){
            templateForm = "";
        } else {
            templateForm = texts[0];
        }
        return templateForm;
    }
    
    /**
     * Returns a new Properties object on each call; an IOException during load is caught and
     * leaves it empty, and the stream is closed in finally.
     */
    private Properties getDefaultProperties(){
        Properties defaults = new Properties();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);    
        } catch (IOException ex){
            
        } finally {
          if(in!=null){
              try {
                  in.close();
                  } catch (IOException e){}
          }   
        }
        return defaults;
    }


    /**
     * Sets the default settings;
     * the labels come from a resource file.
     */
    public void setDefaultSettings(){
        // Each line reloads the resource through getDefaultProperties. Each setter keeps the parts
        // written by the earlier ones: for example, setUsernameLabel reads back the template just
        // stored by setTemplateForm.
        if(getDefaultProperties()!=null){
        setTemplateForm(getDefaultProperties().getProperty("recovery.html"));
        setUsernameLabel(getDefaultProperties().getProperty("username.field.value"));
        setButtonAltText(getDefaultProperties().getProperty("passwordrecovery.alt"));
        // username.field.length must hold an integer string, since Integer.parseInt throws
        // NumberFormatException otherwise.
        setInputFieldLength(Integer.parseInt(getDefaultProperties().getProperty("username.field.length")));
        }
    }
    public String getUsernameLabel() {
        String[] texts = Utils.split(getText(), "¤¤");
        // Fewer than two parts, as before any label has been stored, give an empty label, and so
        // does a stored literal "null".
        if(texts.length<=1){
            usernameLabel = "";
        } else if(texts[1].equals("null")){
            usernameLabel = "";
        } else {
            usernameLabel = texts[1];
        }
        return usernameLabel;
    }
    public String getButtonURL() {
        // Splitting on a quote followed by a space turns src="b.gif" alt="Send" into src="b.gif
        // and alt="Send". The src part keeps everything after its first '=' with quotes removed,
        // giving b.gif.
        String[] pictureAtt = Utils.split(getPictures(), "\" ");
        for(int i=0;i<pictureAtt.length;i++) {
            String[] tmpTab = Utils.split(pictureAtt[i], "=");
            if(tmpTab[0].equals("src")){
                buttonURL = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf('=') + 1),"\"","");
            }
            // With a single part, such as a bare URL with no attributes, the whole pictures string
            // is used as the URL.
            if(pictureAtt.length ==1){
                buttonURL = getPictures();
            }
        }
        // Because buttonURL is a field, a call that finds no src part returns the value from an
        // earlier call; null and literal "null" both become "".
        if(buttonURL!=null){
            if(buttonURL.equals("null")){
                buttonURL = "";
            }
        } else {
            buttonURL = "";
        }
        
       return buttonURL;
    }
    public int getInputFieldLength() {
        String[] texts = Utils.split(getText(), "¤¤");
        // Fewer than three parts mean no length is stored and 0 is returned, which render turns
        // into a size of 11; a non-numeric third part makes parseInt throw.
        if(texts.length<=2){
            inputFieldLength = 0;
        } else {
            inputFieldLength = Integer.parseInt(texts[2]);
        }
        return inputFieldLength;
    }
    public String getButtonAltText() {
        String[] pictureAtt = Utils.split(getPictures(), "\" ");
        for(int i=0;i<pictureAtt.length;i++) {
            String[] tmpTab = Utils.split(pictureAtt[i], "=");
            if(tmpTab[0].equals("alt")){
                // Unlike the URL, the alt text is the second piece of the '=' split, so an alt
                // text containing '=' ends at that character.
                buttonAltText = Utils.replace(tmpTab[1],"\"","");
            }
        }
        if(buttonAltText!=null){
        if(buttonAltText.equals("null")){
            buttonAltText = "";
        }
        } else {
            buttonAltText = "";
        }
       return buttonAltText;
        
    }
    /**
     * Every text setter writes template¤¤label¤¤length, taking the other two parts from their
     * getters, so this order must match the indexes 0, 1 and 2 those getters read.
     */
    public void setTemplateForm(String templateForm) {
        setText(templateForm + 
                "¤¤" + 
                getUsernameLabel() + 
                "¤¤" + 
                getInputFieldLength());
    }
    public void setUsernameLabel(String usernameLabel) {
        setText(getTemplateForm() + 
                "¤¤" + 
                usernameLabel + 
                "¤¤" + 
                getInputFieldLength());
    }
    public void setButtonURL(String buttonURL) {
        // Rebuilt as src="…" alt="…" with the current alt text, which is the form getButtonURL and
        // getButtonAltText parse back.
        setPictures("src=\""+buttonURL+"\" alt=\""+getButtonAltText()+"\"");
    }
    public void setInputFieldLength(int inputFieldLength) {        
        setText(getTemplateForm() + 
                "¤¤" + 
                getUsernameLabel() + 
                "¤¤" + 
                inputFieldLength);
    }
    public void setButtonAltText(String buttonAltText) {
        setPictures("src=\""+getButtonURL()+"\" alt=\""+buttonAltText+"\"");
    }

    /**
     * @see jalnotia.sse.client.ElementData#render(jalnotia.sse.client.ClientInfo)
     */
    public String render(ClientInfo info) {
        // Create the form.
        Form form = ElementPrinter.getForm(info, "customerLoginForm");
        // The hidden file field carries the page type derived from the request's all-target, and
        // the form targets that same value below.
        form.addElement( new Input().setType( "hidden" ).setName( "file" ).setValue(ElementPrinter.getPageType(info.getTargetInfo().getAllTarget())));
        //Add the RecoveryForm class
        form.setClass("RecoveryForm");
        //Add the target
        form.setTarget(info.getTargetInfo().getAllTarget());
        // Create the body.
        Template template = Template.createTemplate(getTemplateForm());
        try {
            // The template is filled with free HTML content before this element's variables are
            // set. Any failure is rethrown as WorkspaceExceptionWrapper, which must be unchecked
            // because render declares no exceptions.
            info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(template, info.getCurrencyFormat());
        } catch (Exception e) {
            throw new WorkspaceExceptionWrapper(e);
        }
        // Add content to template.
        template.setVariable("username_label",getUsernameLabel());

        // A stored length of 0, whether missing or set to zero, falls back to a size of 11; the
        // submitted field is named customerUserName with an empty initial value.
        Input usernameInput = new Input().setSize(
                (this.getInputFieldLength() == 0 ? 11 : this.getInputFieldLength()))
                .setType("TEXT").setName("customerUserName").setValue("");
        usernameInput.setClass("RecoveryFormUser");
        template.setVariable("username_field", usernameInput.toString());
        
        //Create a Password recovery button
        Input pass_rec = new Input("IMAGE", "password_send_button", "");
        //Add Class so we can make css to image button
        pass_rec.setClass("LoginSendPasswordButton");
        pass_rec.setSrc(this.getButtonURL());
        pass_rec.setAlt(this.getButtonAltText());
        
        template.setVariable("password_recovery_button", pass_rec.toString());
        // Get the results as a string.
        template.write();
        // Add body to form.
        
        form.addElement(template.toString());
        // Return.
        return form.toString();
    }
}
