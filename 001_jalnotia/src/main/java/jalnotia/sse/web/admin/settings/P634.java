/*
 * Serves the administration page for the creditbank payment method's merchant settings and signing
 * keys, and both GET and POST are handled in doGet. A POST first goes to the four-argument doPost.
 * That method either reads an uploaded key file from a multipart request or, when the action field
 * is 1, copies the merchant fields and both key text areas into the payment. It then redirects
 * back to P634, adding error_info when a new private key fails Algorithm008KeyManager.checkKey.
 * doGet looks up the payment through PaymentProvider, fills the form from its parameter map and
 * keys, and shows a red warning whenever error_info is present in the request.
 */
package jalnotia.sse.web.admin.settings;

import http.utils.multipartrequest.ServletMultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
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
import org.apache.ecs.html.Table;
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
 * Implementation of Administration UI "Creditbank parameter settings" page.
 * <p>
 *
 * @see jalnotia.sse.Adminhouse
 * @see jalnotia.sse.payment.PaymentProvider
 *
 */
public class P634 
    extends Adminhouse implements ParameterInitializer {
	
	/**
	 * Records payment lookup failures and key-saving failures from both request paths.
	 */
	private static Logger logger = Logger.getLogger(P634.class);
    /**
     * Name of the hidden form field that selects the POST operation; doPost saves the merchant
     * fields and text-area keys only when it reads as the integer 1.
     */
    static final String ACTION = "action";
    static final String VK_SND_ID_PARAMETER = "VK_SND_ID";
    static final String VK_LANG_PARAMETER = "VK_LANG";
    static final String VK_NAME_PARAMETER = "VK_NAME";
    /**
     * Names of the two file inputs; doPost checks the private one first, so when both carry a file
     * only the private key file is read.
     */
    static final String PRIVATEKEYFILE = "privatekeyfile";
    static final String PUBLICKEYFILE = "publickeyfile";
    /**
     * Values that the upload buttons' onClick scripts write into the hidden action field before
     * they switch the form to multipart and submit it.
     */
    static final String UPLOAD_PRIVATE_KEY = "upublick";
    static final String UPLOAD_PUBLIC_KEY = "uprivatek";
    /**
     * Names of the text areas that show the stored keys; they are read back as the new key pair
     * when action is 1.
     */
    static final String PRIVATEKEYAREA = "privatekeyarea";
    static final String PUBLICKEYAREA = "publickeyarea";
    /**
     * Query parameter added to the redirect when a private key is rejected; doGet only tests that
     * it is present, not what its value is.
     */
    public static final String ERROR_PARAMETER = "error_info"; 

    @Override
    public void initParameters(ParameterManager pm) {
        // ACTION is registered with 1 and the other fields with 0; doPost reads ACTION with getInt
        // and the other fields with getString.
        pm.addParameter(ACTION, 1);
        pm.addParameter(VK_SND_ID_PARAMETER, 0);
        pm.addParameter(VK_LANG_PARAMETER, 0);
        pm.addParameter(VK_NAME_PARAMETER, 0);
        pm.addParameter(PRIVATEKEYAREA, 0);
        pm.addParameter(PUBLICKEYAREA, 0);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) 
            throws ServletException, IOException {
        // Both HTTP verbs share doGet, which branches on the request method to run the saving
        // doPost before rendering.
        doGet(req, res);
    }
    
    /**
     * Returns element containing language selection drop-down.
     *
     * @param parameters drop-down current content
     */
    private Select getLanguage(Map<String, String> parameters) {
        // The selected option follows the stored VK_LANG; when that is missing or matches none of
        // EST, RUS and ENG, no option is marked selected.
        String language = parameters.get(VK_LANG_PARAMETER);
        Select select = new Select()
            .setName(VK_LANG_PARAMETER)
            .addElement(
                new Option()
                    .setValue("EST")
                    .setSelected("EST".equals(language))
                    .addElement("Eesti"))
            .addElement(
                new Option()
                    .setValue("RUS")
                    .setSelected("RUS".equals(language))
                    .addElement("Russian"))
            .addElement(
                new Option()
                    .setValue("ENG")
                    .setSelected("ENG".equals(language))
                    .addElement("English"));
        return select;
    }
    
    /**
     * This method handles GET requests to page. It contains gettting all
     * data to render page and rendering page.
     * <p>
     * <i>Page parameters:</i>
     * <dl>
     * <dt>VK_SND_ID</dt>
     * <dd>Identifier of the shop, up to 15 characters.</dd>
     * <dt>VK_LANG</dt>
     * <dd>Language of the message presented to user. {Eesti (EST),
     * Russian (RUS), English(ENG)}.</dd>
     * <dt>VK_NAME</dt>
     * <dd>Shop's name, up to 40 characters.</dd>
     * <dt>privatekeyarea</dt>
     * <dd>Private key for mesage's signing.</dd>
     * <dt>publickeyarea</dt>
     * <dd>Public key for mesage's validation.</dd>
     * </dl>
     *
     * @param req HTTP request incoming from user's browser.
     * @param res HTTP response acting back to the user's browser.
     * @throws ServletException (generic).
     * @throws IOException (generic).
     *
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // The session supplies the admin UI language used by every getLabel call below.
        HttpSession session = getSession(req, res, "payment", "payment");
        String lang = (String) session.getAttribute("sse.admin.lang");

        Payment payment = null;
        Map<String, String> parameters = new HashMap<String, String>();

        ParameterManager reqParameters = new ParameterManager(this, req);

        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();
        // Saving happens before the payment is read, and it passes a null DBModel on to
        // PaymentProvider; doPost ends by sending a redirect to this page.
        if (req.getMethod().equals("POST")) {
            doPost(reqParameters, null, req, res);
        }
        // Initialize payment method
        try {
            // Any failure in looking up the creditbank method is logged and rethrown as
            // ServletException, so payment is non-null past this block.
            PaymentProvider provider = PaymentProvider.getInstance(null);
            payment = provider.getPaymentMethod("creditbank", "");
        }
        // Catch all exceptions and report them as a ServletException
        catch (Exception e) {
        	logger.error("Can't initialize CreditBankPayment method", e);
        	throw new ServletException("Can't initialize CreditBankPayment method", e);
        }
        // Without a parameter map the empty HashMap is kept, and the ID and name fields render as
        // empty strings.
        if (payment.getParameters() != null) {
            parameters = payment.getParameters();
        }
        
        // Information which use to work with private key 
        // -- upload files and displying parameters in the text area        
        Input privateLoader = new Input("FILE", PRIVATEKEYFILE, "browse");
        // The button script sets action to UPLOAD_PRIVATE_KEY, switches the form encoding to
        // multipart/form-data so the file is sent, submits the form and shows an uploading status.
        // doPost recognises the upload by content type and file field, not by this action value.
        Input privateKeyUploadButton = new Input("BUTTON",
        		"uploadprivatekey" ,
                getLabel("upload", lang));
        privateKeyUploadButton.setOnClick("document.forms[0].action." +
                "value='" + UPLOAD_PRIVATE_KEY + "';" +
                "document.forms[0].encoding='" +
                        "multipart/form-data" +
                "';document.forms[0].submit();" +
                "statusIndicator_setStatus('" +
                getLabel("status_uploading", lang) + "');");
        /////////////////////////////////////////////////////////////
        // Information which use to work with public key 
        // -- upload files and displying parameters in the text area         
        Input publicLoader = new Input("FILE", PUBLICKEYFILE, "browse");
        Input publicKeyUploadButton = new Input("BUTTON",
        		"uploadpublickey" ,
                getLabel("upload", lang));
        // Same script as the private key button, but with UPLOAD_PUBLIC_KEY as the action value.
        publicKeyUploadButton.setOnClick("document.forms[0].action." +
                "value='" + UPLOAD_PUBLIC_KEY + "';" +
                "document.forms[0].encoding='" +
                        "multipart/form-data" +
                "';document.forms[0].submit();" +
                "statusIndicator_setStatus('" +
                getLabel("status_uploading", lang) + "');");
        
        // show the error if the private key doesn't match the checking key 
        ElementContainer errorMsg = new ElementContainer();
        //if something is wrong with private key - show error message
        if (req.getParameter(ERROR_PARAMETER) != null){
        	// Any value of error_info shows the same localized message; doPost only ever sends
        	// WrongPrivateKey.
        	errorMsg.addElement(new Font()
        			.setSize("+1")
        			.setFace("Times")
        			.addElement(""+getLabel("wrong_private_key", lang))
        			.setColor("#FF0000"));
        } 
        // create main content
        Element content = new BR().addElement(
            new Table()
                .setBorder(0)
                .setWidth("50%")
                .addElement(
                    new TR()
                        .addElement(
                            new TD()
                                .addElement(
                                    getLabel("creditbankmerchant_id", lang))
                                .addElement(new BR())
                                .addElement(
                                    new Input("TEXT",
                                            VK_SND_ID_PARAMETER,
                                            Utils.htmlentities(parameters.get(
                                                    VK_SND_ID_PARAMETER) == null ? "" : 
                                                    parameters.get(
                                                            VK_SND_ID_PARAMETER)))
                                        .setMaxlength(15)
                                        .setSize(20))))
                .addElement(
                    new TR()
                        .addElement(
                            new TD()
                                .addElement(
                                    getLabel("creditbankmerchant_name", lang))
                                .addElement(new BR())
                                .addElement(
                                    new Input("TEXT",
                                            VK_NAME_PARAMETER,
                                            Utils.htmlentities(parameters.get(
                                                    VK_NAME_PARAMETER) == null ? "" :
                                                        parameters.get(
                                                                VK_NAME_PARAMETER)))
                                        .setMaxlength(40)
                                        .setSize(30))))
                .addElement(
                    new TR()
                        .addElement(
                            new TD()
                                .addElement(
                                    getLabel("creditbank_language", lang))
                                .addElement(new BR())
                                .addElement(getLanguage(parameters))))
                .addElement(
                    new TR().addElement(new TR().addElement(
                    		new BR()).addElement(
                    				errorMsg))
                    		.addElement(
                        new TD().addElement(
                            getLabel("creditbank_upload_private_key", lang))
                                .addElement(new BR())
                            .addElement(privateLoader)
                            .addElement("&#160;&#160;")
                            .addElement(privateKeyUploadButton)
                            .addElement("&#160;&#160;")
                            .addElement(new BR())
                   .addElement(new TextArea(PRIVATEKEYAREA, 10, 40)
                           .addElement(payment.getPrivateKey())))
                        .addElement(
                                new TD().addElement("&#160;&#160;"))
                       .addElement(
                        new TD().addElement(
                            getLabel("creditbank_upload_public_key", lang))
                                .addElement(new BR())
                            .addElement(publicLoader)
                            .addElement("&#160;&#160;")
                            .addElement(publicKeyUploadButton)
                            .addElement("&#160;&#160;")
                            .addElement(new BR())
                   .addElement(new TextArea(PUBLICKEYAREA, 10, 40)
                           .addElement(payment.getPublicKey())))
                           ))
            .addElement(new HR())
            .addElement(getButtonTable(lang));
        
        // The form posts url-encoded and becomes multipart only when an upload button rewrites its
        // encoding; the hidden ACTION field starts empty.
        Html html = new Html()
            .addElement(getHead())
            .addElement(
                getBody()
                    .addElement(
                        new Form(
                            "P634",
                            "POST",
                            "application/x-www-form-urlencoded")
                        .setAcceptCharset(
                                WorkspaceDefaults.getCharsetWWW())
                        .addElement(
                            getCardTable(
                                    session,
                                    3,
                                    4,
                                    content,
                                    "payment"))
                        .addElement(
                            new Input(
                                "hidden",
                                ACTION,
                                ""))));
        Doctype doctype = new Doctype.Html40Transitional();
        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /**
     * Applies an upload or a form save to the creditbank payment, then redirects to P634, adding
     * error_info=WrongPrivateKey when a new private key was rejected. Both key paths follow the
     * same rule. A private key equal to the stored one is saved as is. A different or first key is
     * saved when checkKey accepts it or when it is blank after trimming. Otherwise nothing is
     * saved and the error is set.
     */
    public void doPost(ParameterManager reqParameters, DBModel model,
            HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
    getSession(
            req, res, "payment", "payment");

        // privatekey and publickey carry whichever keys the upload or the text areas supply;
        // errorMsg stays null unless a key is rejected, and its value decides the redirect target.
        Payment payment = null;
        Map<String, String> parameters = new HashMap<String, String>();
        // variable for transport public/private keys
        String  privatekey = null;
        String publickey  = null;
        // error info - about not valid private key
        String errorMsg = null;
        // Initialize payment method
        try {
            // Uses the model passed in, which is null when called from doGet; a lookup failure
            // becomes ServletException before anything is saved.
            PaymentProvider provider = PaymentProvider.getInstance(model);
            payment = provider.getPaymentMethod("creditbank","");
        }
        // Catch all exceptions and report them as a ServletException
        catch (Exception e) {
            logger.error("Error initializing CreditBankPayment", e); 
            throw new ServletException("Error initializing CreditBankPayment", e);
        }
        if (payment.getParameters() != null) {
            parameters = payment.getParameters();
        }
        ///////////////////////////////////////////////////////
        // save data to payment method
        if(req.getContentType().startsWith("multipart/form-data")) {
        	 // file upload
            ServletMultipartRequest multi =
                MultiPartRequestFactory.create(req);
            // Picks one uploaded file, preferring the private key field; f stays null when neither
            // file input carried a file, and then nothing is saved from the upload.
            File f = null;
            if(multi.getFile(PRIVATEKEYFILE) != null) {
                f = multi.getFile(PRIVATEKEYFILE);
            } else if(multi.getFile(PUBLICKEYFILE) != null) {
                f = multi.getFile(PUBLICKEYFILE);
            }
            try {
            	
            	if(f != null) {
                    // Reads the whole file one byte at a time, and each byte value is written as
                    // one char; for example the byte 0xE9 becomes U+00E9 instead of being decoded
                    // as UTF-8.
                    FileInputStream fis = new FileInputStream(f.toString());
                    StringWriter stringwriter = new StringWriter();
                    int c;
                    while ((c = fis.read()) != -1)
                    {
                    	  stringwriter.write(c);
                    }
                    // The stream is closed before the temporary file and upload directory are
                    // removed; an exception while reading skips the close and both deletions and
                    // goes to the catch below.
                    fis.close();
                    String file = stringwriter.toString();
                    f.delete();
                    MultiPartRequestFactory.delTmpDir(req);
                    if(file != null) {
                        // The same precedence as the file choice decides whether the content is
                        // the private or the public key; Utils.crlf is applied to either one
                        // before it is stored.
                        if (multi.getFile(PRIVATEKEYFILE) != null)
                        {
                        	privatekey = Utils.crlf(file);
                        }
                        else if(multi.getFile(PUBLICKEYFILE) != null)
                        {
                        	publickey = Utils.crlf(file);
                        }
                    }
                  // case when no private key was uploaded
                    if(privatekey == null) {
                        // A public-key upload leaves privatekey null, so setPGPKeys receives the
                        // new public key with a null private key and no check runs.
                        payment.setPGPKeys(publickey, privatekey);
                    }                   
                    // case when someone is trying to change Private key 
                    else {    	
                    // if private key is defined    
                    if(payment.getPrivateKey()!= null ){
                        // An upload identical to the stored private key is saved again without
                        // checkKey.
                        if(payment.getPrivateKey().compareTo(privatekey.toString()) == 0) {
                            payment.setPGPKeys(publickey, privatekey);
                            }
                        // if private keys are different -- check key 
                        if(payment.getPrivateKey().compareTo(privatekey.toString()) !=0) {
                                // The key is rejected only when checkKey fails and the key has
                                // non-whitespace content; a whitespace-only upload such as three
                                // spaces trims to length 0 and is saved.
                                if(!Algorithm008KeyManager.checkKey(privatekey.
                                			toString()) && privatekey.trim().length() != 0){
                                	errorMsg = ("WrongPrivateKey");
                                }
                                else{
                                	payment.setPGPKeys(publickey, privatekey);
                             		errorMsg = null;
                                }          
                            }
                    }
                    // if no private key is stored yet -- check its correctness
                    else {
                    	 // With no stored private key, the new one goes through the same check
                    	 // before it is saved.
                    	 if(!Algorithm008KeyManager.checkKey(privatekey.
                    			 toString()) && privatekey.trim().length() != 0){
                    		 errorMsg = ("WrongPrivateKey");
                    	 }
                    	 else{
                    		 payment.setPGPKeys(publickey, privatekey);
                    		 errorMsg = null;
                    	 }
                    } 
                    }
                }
            }
            catch(Exception e)
            {
                  // Read or save failures are only logged; the request still goes on to the action
                  // check and the redirect.
                  logger.error("Error saving PGP keys for CreditCardPayment", e);
            }		
         }
        //////////////////////////////////////////// 
        if (reqParameters.getInt(ACTION) == 1) {
            // A form save replaces the merchant fields and then the key pair; an exception here is
            // logged and skips whatever steps remain.
            try {
                // update parameters;
                if (reqParameters.getString(VK_SND_ID_PARAMETER) != null &&
                		!reqParameters.getString(VK_SND_ID_PARAMETER).equals("")) {
                    // Non-empty ID and name values are trimmed before storing, while an empty or
                    // missing value removes the entry from the payment's map.
                    parameters.put(VK_SND_ID_PARAMETER,
                    		reqParameters.getString(VK_SND_ID_PARAMETER).trim());
                } else {
                    parameters.remove(VK_SND_ID_PARAMETER);
                }
                // The language is stored without the emptiness test used for the other two fields,
                // because the drop-down submits one of EST, RUS or ENG.
                parameters.put(VK_LANG_PARAMETER,
                		reqParameters.getString(VK_LANG_PARAMETER).trim());
                if (reqParameters.getString(VK_NAME_PARAMETER) != null &&
                		!reqParameters.getString(VK_NAME_PARAMETER).equals("")) {
                    parameters.put(VK_NAME_PARAMETER,
                    		reqParameters.getString(VK_NAME_PARAMETER).trim());
                }
                else {
                    parameters.remove(VK_NAME_PARAMETER);
                }
                ///////////////////////////////////////////////////////////
                // update pgp-keys from text area
                publickey = reqParameters.getString(PUBLICKEYAREA);
                // The text areas supply both keys here and replace anything read from an upload in
                // the same request.
                privatekey = reqParameters.getString(PRIVATEKEYAREA);
                
                if(payment.getPrivateKey()!= null ){
                    if(payment.getPrivateKey().compareTo(privatekey.toString()) == 0) {
                        payment.setPGPKeys(publickey, privatekey);
                        }
                    // if private keys are different -- check key 
                    if(payment.getPrivateKey().compareTo(privatekey.toString()) !=0) {
                            // Setting errorMsg here makes the redirect carry error_info, and doGet
                            // then shows the wrong_private_key label.
                            if(!Algorithm008KeyManager.checkKey(privatekey.
                            			toString()) && 
                            			privatekey.trim().length() != 0){
                            	// fill error message
                            	errorMsg = ("WrongPrivateKey");
                            }
                            else{
                            	payment.setPGPKeys(publickey, privatekey);
                         		errorMsg = null;
                            }          
                        }

                }
                // if no private key is stored yet -- check its correctness
                else {
                	 // For a first private key from the text area, an empty or whitespace-only
                	 // value passes this test and is handed to setPGPKeys as submitted.
                	 if(!Algorithm008KeyManager.checkKey(privatekey.toString())
                			 && privatekey.trim().length() != 0){
                		 errorMsg = ("WrongPrivateKey");
                	 }
                	 else{
                		 payment.setPGPKeys(publickey, privatekey);
                		 errorMsg = null;
                	 }
                }                      
            }
            catch (Exception e) {
            	logger.error("Error in update of CreditCardPayment parameters!", e); 
            }
        }
        // without key error -- return to current page (without error)
        if(errorMsg == null) {
             // The trailing question mark leaves an empty query string; the redirect makes the
             // browser reload the page with a GET.
             res.sendRedirect(AdminRoot + "P634?");
        }
        else {
           // The value is URL-encoded as UTF-8, which produces error_info=WrongPrivateKey.
           res.sendRedirect(
                   new StringBuilder().append(AdminRoot)
                       .append("P634?")
                       .append(ERROR_PARAMETER)
                       .append("=")
                       .append(URLEncoder.encode(
                               errorMsg, "UTF-8")).toString());
           }             
     }
}
