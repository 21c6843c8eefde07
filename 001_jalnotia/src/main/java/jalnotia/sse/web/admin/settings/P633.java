/*
 * Renders and updates the settings form for the estsampo payment method: merchant id, merchant
 * name, account number, language and a private/public key pair. GET and POST both run doGet. On
 * POST, doGet first calls the four-argument doPost, which either takes a key from an uploaded
 * multipart file or, when action is 1, takes the text fields and both key text areas. Any new
 * private key is checked with Algorithm008KeyManager.checkKey, and doPost ends with a redirect
 * back to P633, adding error_info when the key was rejected. doGet then shows a red rejection
 * message whenever error_info is present in the request.
 */
package jalnotia.sse.web.admin.settings;

import http.utils.multipartrequest.ServletMultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Font;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.TextArea;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Algorithm008KeyManager;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Payment - EstonianSampo -settings page
 * 
 */

public class P633
    extends Adminhouse implements ParameterInitializer {

  /**
   * Defines a log4j logger
   */
  private static Logger logger = Logger.getLogger(P633.class);

  // parameters
  static final String ACTION = "action";
  /**
   * These VK_ names serve both as form field names and as keys in the payment's parameter map, so
   * each value is read and written under the same string.
   */
  static final String VK_SND_ID_PARAMETER = "VK_SND_ID";
  static final String VK_ACC_PARAMETER = "VK_ACC";
  static final String VK_LANG_PARAMETER = "VK_LANG";
  static final String VK_NAME_PARAMETER = "VK_NAME";
  /**
   * File input names. They are not registered in initParameters and are read only from the
   * multipart request in doPost.
   */
  static final String PRIVATEKEYFILE = "privatekeyfile";
  static final String PUBLICKEYFILE = "publickeyfile";
  /**
   * Values written into the hidden action field by the two upload buttons. doPost recognises an
   * upload by the multipart content type, not by these values.
   */
  static final String UPLOAD_PRIVATE_KEY = "upublick";
  static final String UPLOAD_PUBLIC_KEY  = "uprivatek";
  static final String PRIVATEKEYAREA  = "privatekeyarea";
  static final String PUBLICKEYAREA   = "publickeyarea";
  /**
   * Public because it travels in the redirect query string; doGet tests only whether it is
   * present, not what its value is.
   */
  public static final String ERROR_PARAMETER = "error_info";

  /**
   * Initialize parameters
   */
  public void initParameters(ParameterManager pm) {
      pm.addParameter(ACTION, 1);
      pm.addParameter(VK_SND_ID_PARAMETER, 0);
      pm.addParameter(VK_ACC_PARAMETER, 0);
      pm.addParameter(VK_LANG_PARAMETER, 0);
      pm.addParameter(VK_NAME_PARAMETER, 0);
      pm.addParameter(PRIVATEKEYAREA, 0);
      pm.addParameter(PUBLICKEYAREA, 0);

  }

  /**
   * @see jalnotia.sse.Adminhouse#doPost(HttpServletRequest,
   *      HttpServletResponse)
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, java.io.IOException {

    // Posts are drawn by doGet, which applies the update before building the page.
    doGet(req, res);

  }

  /**
   * Show select list for language definitions.
   * @param parameters payment parameters
   * @return select element
   */
  private Select getLanguage(Map<String,String> parameters) {
    // Marks the stored language as selected. With no stored value, or a value other than EST or
    // ENG, neither option is marked and the browser shows the first one, EST.
    String language = parameters.get(VK_LANG_PARAMETER);
    Select select = new Select().setName(VK_LANG_PARAMETER)
    .addElement(new Option().setValue("EST").setSelected("EST".equals(language)).addElement("Eesti"))
    .addElement(new Option().setValue("ENG").setSelected("ENG".equals(language)).addElement("English"));
    return select;
  }

  /**
   * @see jalnotia.sse.Adminhouse#doGet(HttpServletRequest, HttpServletResponse)
   */

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws javax.servlet.ServletException, java.io.IOException {

    HttpSession session = getSession(req, res, "payment", "payment");
    String lang = (String) session.getAttribute("sse.admin.lang");
    Payment payment = null;
    Map<String,String> parameters = new HashMap<String,String>();
    ParameterManager reqParameters = new ParameterManager(this, req);

    res.setContentType(getContentType());
    java.io.PrintWriter out = res.getWriter();

    // The update runs before the payment method is fetched below so that the page reflects it;
    // this doPost also sends a redirect to the response.
    if (req.getMethod().equals("POST"))
      doPost(reqParameters, null, req, res);

    try {
      PaymentProvider provider = PaymentProvider.getInstance(null);
      payment = provider.getPaymentMethod("estsampo", "");
    }
    catch(Exception e) {
      logger.error("Can't initialize EStonianSampoPayment method", e);
    }

    // Without a parameter map from the payment method, all the fields below start blank.
    if (payment.getParameters() != null)
      parameters = payment.getParameters();

    // Upload keys
    Input privateLoader = new Input("FILE", PRIVATEKEYFILE, "Lataa");
    Input privateKeyUploadButton = new Input("BUTTON", "uploadprivatekey", getLabel("upload", lang));
    // The form is declared URL-encoded, which cannot carry file contents, so the script switches
    // its encoding to multipart/form-data just before submitting. It then calls
    // statusIndicator_setStatus with the uploading label.
    privateKeyUploadButton.setOnClick("document.forms[0].action.value='" + UPLOAD_PRIVATE_KEY + "';document.forms[0].encoding='multipart/form-data';document.forms[0].submit();"
            + "statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");
    Input publicLoader = new Input("FILE", PUBLICKEYFILE, "Lataa");
    Input publicKeyUploadButton = new Input("BUTTON", "uploadpublickey", getLabel("upload", lang));
    publicKeyUploadButton.setOnClick("document.forms[0].action.value='" + UPLOAD_PUBLIC_KEY + "';document.forms[0].encoding='multipart/form-data';document.forms[0].submit();"
            + "statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");
    // Holds the red error line only when the redirect from doPost added error_info; otherwise the
    // container is empty and adds nothing to the cell.
    ElementContainer errorMsg = new ElementContainer();
    if(req.getParameter(ERROR_PARAMETER) != null){
        errorMsg.addElement(new Font().setSize("+1").setFace("Times").addElement("" + getLabel("wrong_private_key", lang)).setColor("#FF0000"));
    }

    // Input is capped at 15 characters for the merchant id, 40 for the name and 16 for the account
    // number. The two text areas show the keys the payment object currently holds, and saving with
    // action 1 submits their contents back as the keys to check.
    Element content =
      new BR().addElement
      (new org.apache.ecs.html.Table().setBorder(0).setWidth("50%")
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel("estsampomerchant_id", lang))
         .addElement(new BR())
         .addElement
         (new Input("TEXT",
                    VK_SND_ID_PARAMETER,
                    (parameters.get(VK_SND_ID_PARAMETER)==null?
                        "":Utils.htmlentities(parameters.get(VK_SND_ID_PARAMETER)))).setMaxlength(15).setSize(20))))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel("estsampomerchant_name", lang))
         .addElement(new BR())
         .addElement
         (new Input("TEXT",
                    VK_NAME_PARAMETER,
                    (parameters.get(VK_NAME_PARAMETER)==null?
                        "":Utils.htmlentities(parameters.get(VK_NAME_PARAMETER)))).setMaxlength(40).setSize(30))))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel("estsampoaccount_nr", lang))
         .addElement(new BR())
         .addElement
         (new Input("TEXT",
                    VK_ACC_PARAMETER,
                    (parameters.get(VK_ACC_PARAMETER)==null?
                        "":Utils.htmlentities(parameters.get(VK_ACC_PARAMETER)))).setMaxlength(16).setSize(25))))
       .addElement
       (new TR()
        .addElement
        (new TD()
         .addElement(getLabel("estsampo_language", lang))
         .addElement(new BR())
         .addElement(getLanguage(parameters))))
       .addElement(new TR()
               .addElement(new TR()
               .addElement(new BR())
               .addElement(errorMsg))
               .addElement(new TD()
         .addElement(getLabel("estsampo_upload_private_key", lang))
         .addElement(new BR())
         .addElement(privateLoader)
         .addElement("&#160;&#160;")
         .addElement(privateKeyUploadButton)
         .addElement("&#160;&#160;")
         .addElement(new BR())
         .addElement(new TextArea(PRIVATEKEYAREA, 10, 40).addElement(payment.getPrivateKey())))
         .addElement(new TD().addElement("&#160;&#160;"))
         .addElement(new TD()
         .addElement(getLabel("estsampo_upload_public_key", lang))
         .addElement(new BR())
         .addElement(publicLoader)
         .addElement("&#160;&#160;")
         .addElement(publicKeyUploadButton)
         .addElement("&#160;&#160;")
         .addElement(new BR())
         .addElement(new TextArea(PUBLICKEYAREA, 10, 40).addElement(payment.getPublicKey()))))
      )
      .addElement(new HR())
      .addElement(getButtonTable(lang));

    // The hidden action field is sent empty unless a button's script sets it. Only the value 1
    // saves the text fields and the key areas.
    Html html =
      new Html()
      .addElement(getHead())
      .addElement
      (getBody()
       .addElement
       (new Form("P633",
                 "POST",
                 "application/x-www-form-urlencoded")
        .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        .addElement(getCardTable(session, 3 , 3 , content, "payment"))
        .addElement(new Input("hidden", ACTION, ""))));

    Doctype doctype = new Doctype.Html40Transitional();
    out.println(doctype.toString());
    out.println(html.toString());
    out.println(timestamp());
    out.flush();
    out.close();

  }

  /**
   * Does all updates
   * @param reqParameters wrapped request parameters.
   */
  public void doPost(ParameterManager reqParameters, DBModel model, HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    getSession(req, res, "payment", "payment");

    Payment payment = null;
    Map<String,String> parameters = new HashMap<String,String>();
    String privatekey = null;
    String errorMsg = null;
    String publickey = null;

    try {
      PaymentProvider provider = PaymentProvider.getInstance(model);
      payment = provider.getPaymentMethod("estsampo", "");
    }
    catch(Exception e) {
      logger.error("Error initializing EstonianSampoPayment", e);
    }

    // Updates go into the map from getParameters; when it is null they go into a fresh local map
    // instead.
    if (payment.getParameters() != null)
      parameters = payment.getParameters();

    { // Read an uploaded key file
       // Only multipart posts, as sent by the upload buttons, are parsed for a key file. A normal
       // save is URL-encoded and skips this block.
       if( req.getContentType().startsWith( "multipart/form-data" ) ){
           ServletMultipartRequest multi = MultiPartRequestFactory.create( req );
           // If both file fields carry a file, the private key file is used and the public one is
           // ignored.
           File f = multi.getFile(PRIVATEKEYFILE) != null ? multi.getFile(PRIVATEKEYFILE) :
               multi.getFile(PUBLICKEYFILE) != null ? multi.getFile( PUBLICKEYFILE ) : null;

           try {
               if( f != null ){
                  FileInputStream fis = new FileInputStream( f.toString() );
                  StringWriter stringwriter = new StringWriter();

                  int c;
                  // Each byte read becomes one char of the string, so a file of n bytes yields a
                  // string of n chars.
                  while( ( c = fis.read() ) != -1 ){
                     stringwriter.write( c );
                  }
                  fis.close();

                  String file = stringwriter.toString();
                  // Once the content is in memory, the uploaded temporary file and the request's
                  // temporary directory are removed.
                  f.delete();
                  MultiPartRequestFactory.delTmpDir( req );

                  if( file != null ) {
                      // The same precedence as above decides whether the content is the private or
                      // the public key, and the other variable stays null.
                      if( multi.getFile( PRIVATEKEYFILE ) != null )
                          privatekey = Utils.crlf( file );
                      else if( multi.getFile( PUBLICKEYFILE ) != null )
                          publickey = Utils.crlf( file );
                  }

                  // A public key upload leaves privatekey null and is stored without a check. A
                  // private key is stored when it equals the current one, passes checkKey, or is
                  // blank after trimming. Example: with current key A, an uploaded non-blank key B
                  // that fails checkKey sets WrongPrivateKey, and nothing is stored.
                  if(privatekey == null)
                      payment.setPGPKeys(publickey, privatekey);
                  else if(payment.getPrivateKey() != null){
                      if(payment.getPrivateKey().compareTo(privatekey.toString()) == 0)
                          payment.setPGPKeys(publickey, privatekey);
                      if(payment.getPrivateKey().compareTo(privatekey.toString()) != 0)
                          if(! Algorithm008KeyManager.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
                              errorMsg = "WrongPrivateKey";
                          else{
                              payment.setPGPKeys(publickey, privatekey);
                              errorMsg = null;
                          }
                  }else if(! Algorithm008KeyManager.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
                      errorMsg = "WrongPrivateKey";
                  else{
                      payment.setPGPKeys(publickey, privatekey);
                      errorMsg = null;
                  }
               }
           } catch( Exception e ){
               // Read and key errors are only logged. errorMsg keeps whatever it held, and the
               // redirect below still happens.
               logger.error("Error saving PGP keys for EstonianSampoPayment", e);
           }
       }
    }

    // Field edits and the key text areas apply only when action is 1. An upload post, whose action
    // holds an upload marker, skips this block.
    if (reqParameters.getInt(ACTION) == 1) {
      try {
        // Merchant id, account and name are removed from the map when null or empty, and stored
        // trimmed otherwise.
        if ((reqParameters.getString(VK_SND_ID_PARAMETER) != null) && !reqParameters.getString(VK_SND_ID_PARAMETER).equals("") )
          parameters.put(VK_SND_ID_PARAMETER, reqParameters.getString(VK_SND_ID_PARAMETER).trim());
        else
          parameters.remove(VK_SND_ID_PARAMETER);
        if ((reqParameters.getString(VK_ACC_PARAMETER) != null) && !reqParameters.getString(VK_ACC_PARAMETER).equals("") )
          parameters.put(VK_ACC_PARAMETER, reqParameters.getString(VK_ACC_PARAMETER).trim());
        else
          parameters.remove(VK_ACC_PARAMETER);
        // The language comes from the select, which submits its selected option, so it is stored
        // without an empty check.
        parameters.put(VK_LANG_PARAMETER, reqParameters.getString(VK_LANG_PARAMETER).trim());
        if ((reqParameters.getString(VK_NAME_PARAMETER) != null) && !reqParameters.getString(VK_NAME_PARAMETER).equals("") )
          parameters.put(VK_NAME_PARAMETER, reqParameters.getString(VK_NAME_PARAMETER).trim());
        else
          parameters.remove(VK_NAME_PARAMETER);
        // Both text areas are read on every save, replacing any key taken from a file earlier in
        // this method.
        publickey = reqParameters.getString(PUBLICKEYAREA);
        privatekey = reqParameters.getString(PRIVATEKEYAREA);

        // Same private key rule as for uploads: an unchanged key is saved, and a changed one must
        // pass checkKey or be blank. Otherwise WrongPrivateKey is set and neither key is stored.
        if(payment.getPrivateKey() != null){
            if(payment.getPrivateKey().compareTo(privatekey.toString()) == 0)
                payment.setPGPKeys(publickey, privatekey);
            if(payment.getPrivateKey().compareTo(privatekey.toString()) != 0)
                if(! Algorithm008KeyManager.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
                    errorMsg = "WrongPrivateKey";
                else{
                    payment.setPGPKeys(publickey, privatekey);
                    errorMsg = null;
                }
        }else if(! Algorithm008KeyManager.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
            errorMsg = "WrongPrivateKey";
        else{
            payment.setPGPKeys(publickey, privatekey);
            errorMsg = null;
        }
      }
      catch (Exception e) {
        // Any failure here is only logged, leaving errorMsg as it was; the redirect still follows.
        logger.error("Error in update of EstonianSampoPayment parameters!", e);
      }
    }

    // Redirecting after the post sends the browser back to a GET of P633. A rejected key adds
    // error_info=WrongPrivateKey, which URL-encodes unchanged and which doGet turns into the red
    // message.
    if(errorMsg == null)
        res.sendRedirect(AdminRoot + "P633?");
    else
        res.sendRedirect(AdminRoot + "P633?" + ERROR_PARAMETER + "=" + URLEncoder.encode(errorMsg, "UTF-8"));
  }
}
