/*
 * Renders and saves the admin settings form for the "eyp" payment method: merchant id, name,
 * account, bank-link language and a public/private key pair. A GET loads the method from
 * PaymentProvider and prints an HTML 4.0 form prefilled from its parameter map and current keys. A
 * POST passes through doGet, which first hands the request to the four-argument doPost. That
 * method takes either an uploaded key file (multipart) or the text fields (action 1), checks a
 * changed private key with EypPayment.checkKey, and redirects back to P629, adding error_info when
 * the key was rejected; the next GET turns that flag into the wrong-key message.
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
import jalnotia.sse.payment.EypPayment;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * EyP (Estonian Bank payment method) settings
 */
public class P629 extends Adminhouse implements ParameterInitializer
{

	private static Logger logger = Logger.getLogger( P629.class );

	// Parameters related to this form
	static final String ACTION               = "action";
	/**
	 * Form field names; the VK_ values double as keys in the map returned by
	 * payment.getParameters(), read when rendering and written in doPost, so a renamed constant no
	 * longer matches values already in that map.
	 */
	static final String VK_SND_ID_PARAMETER  = "VK_SND_ID";
    static final String VK_ACC_PARAMETER     = "VK_ACC";
    static final String VK_LANG_PARAMETER    = "VK_LANG";
    static final String VK_NAME_PARAMETER    = "VK_NAME";
	/**
	 * Names of the two file inputs; doPost checks PRIVATEKEYFILE first, so when both files arrive
	 * in one request only the private one is read.
	 */
	static final String PRIVATEKEYFILE       = "privatekeyfile";
	static final String PUBLICKEYFILE        = "publickeyfile";
    /**
     * Markers that the upload buttons' onClick scripts put into the hidden action field before
     * resubmitting the form as multipart.
     */
    static final String UPLOAD_PRIVATE_KEY   = "upublick";
    static final String UPLOAD_PUBLIC_KEY    = "uprivatek";
	/**
	 * Textareas that show the current keys and are read back into setPGPKeys when action is 1.
	 */
	static final String PRIVATEKEYAREA       = "privatekeyarea";
	static final String PUBLICKEYAREA        = "publickeyarea";

	/**
	 * Query parameter added to the redirect when a private key is rejected; doGet only tests that
	 * it is present, never its value.
	 */
	public static final String ERROR_PARAMETER = "error_info";

	/**
	 * Defines the form parameters
	 */
	public void initParameters( ParameterManager pm )
	{
		pm.addParameter( ACTION             , 1 );
		pm.addParameter( VK_SND_ID_PARAMETER, 0 );
		pm.addParameter( VK_ACC_PARAMETER   , 0 );
        pm.addParameter( VK_LANG_PARAMETER  , 0 );
        pm.addParameter( VK_NAME_PARAMETER  , 0 );
		pm.addParameter( PRIVATEKEYAREA     , 0 );
		pm.addParameter( PUBLICKEYAREA      , 0 );
	}

	/**
	 * Delegates to doGet, which processes posted parameters.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		doGet( req, res );
	}	
 
	/**
	 * Preselects the option whose value equals the stored VK_LANG; a missing or other value
	 * selects neither, so the browser shows the first option, EST.
	 */
	private Select getLanguage(Map<String, String> parameters)
	{
		String language = parameters.get(VK_LANG_PARAMETER);

		Select select = new Select().setName(VK_LANG_PARAMETER)
			.addElement(new Option().setValue("EST").setSelected("EST".equals(language)).addElement("Eesti"))
			.addElement(new Option().setValue("ENG").setSelected("ENG".equals(language)).addElement("English"));

		return select;
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		HttpSession session = getSession( req, res, "payment", "payment" );
        // Admin UI language, used for every getLabel lookup on the page.
        String lang = (String) session.getAttribute( "sse.admin.lang" );
		Payment payment = null;
		Map<String, String> parameters = new HashMap<String, String>();
		ParameterManager reqParameters = new ParameterManager( this, req );

		res.setContentType( getContentType() );
		PrintWriter out = res.getWriter();

		// The save step runs before the payment method is loaded below, so the form is built from
		// the method as fetched after any update; no DBModel is passed.
		if ( req.getMethod().equals( "POST" ) )
			doPost( reqParameters, null, req, res );

		try
		{
			PaymentProvider provider = PaymentProvider.getInstance(null);
			payment = provider.getPaymentMethod("eyp", "");
		}
		catch (Exception e)
		{
			logger.error("Can't initialize EypPayment method", e); 
			// A failure to load the method aborts the page instead of rendering an empty form.
			throw new ServletException("Can't initialize EypPayment method", e);
		}

		// Keeps the empty map when the method has no parameters, so every lookup below yields an
		// empty field.
		if (payment.getParameters() != null)
		{
			parameters = payment.getParameters();
		}

		Input privateLoader               = new Input( "FILE",   PRIVATEKEYFILE    ,   "Lataa" );
        Input privateKeyUploadButton      = new Input( "BUTTON" ,"uploadprivatekey"   ,   getLabel( "upload", lang ) );
        // The upload buttons set the hidden action field, switch the form to multipart/form-data
        // so the file bytes are sent, submit it and show an uploading status; doPost recognises
        // this case by the request's content type.
        privateKeyUploadButton.setOnClick( "document.forms[0].action.value='"+UPLOAD_PRIVATE_KEY+"';document.forms[0].encoding='multipart/form-data';document.forms[0].submit();statusIndicator_setStatus('"+getLabel("status_uploading",lang)+"');");
		Input publicLoader                = new Input( "FILE",   PUBLICKEYFILE     ,   "Lataa");
        Input publicKeyUploadButton       = new Input( "BUTTON" ,"uploadpublickey"    ,   getLabel( "upload", lang ) );
        publicKeyUploadButton.setOnClick( "document.forms[0].action.value='"+UPLOAD_PUBLIC_KEY+"';document.forms[0].encoding='multipart/form-data';document.forms[0].submit();statusIndicator_setStatus('"+getLabel("status_uploading",lang)+"');");

		ElementContainer errorMsg = new ElementContainer();
		// Any value of error_info, even an empty one, shows the wrong_private_key label in red.
		if( req.getParameter( ERROR_PARAMETER ) != null )
			errorMsg.addElement(new Font().setSize("+1").setFace("Times").addElement(""+getLabel("wrong_private_key",lang)).setColor("#FF0000"));

		// Stored text values are passed through Utils.htmlentities for the value attributes; the
		// maxlength limits (15 for the id, 40 for the name, 16 for the account) act in the
		// browser, and doPost only trims.
		Element content = new BR().addElement(
				new Table().setBorder(0).setWidth("50%")
				.addElement(new TR().addElement(new TD().addElement(getLabel("eypmerchant_id", lang)).addElement(new BR()).addElement(new Input("TEXT",VK_SND_ID_PARAMETER,(parameters.get(VK_SND_ID_PARAMETER) == null ? "" :  Utils.htmlentities(parameters.get(VK_SND_ID_PARAMETER)))).setMaxlength(15).setSize(20))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("eypmerchant_name", lang)).addElement(new BR()).addElement(new Input("TEXT",VK_NAME_PARAMETER,(parameters.get(VK_NAME_PARAMETER) == null ? "" : Utils.htmlentities(parameters.get(VK_NAME_PARAMETER)))).setMaxlength(40).setSize(30))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("eypaccount_nr", lang)).addElement(new BR()).addElement(new Input("TEXT",VK_ACC_PARAMETER,(parameters.get(VK_ACC_PARAMETER) == null ? "" : Utils.htmlentities(parameters.get(VK_ACC_PARAMETER)))).setMaxlength(16).setSize(25))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("eyp_language", lang)).addElement(new BR()).addElement(getLanguage(parameters))))
				.addElement(new TR().addElement(new TR().addElement(new BR()).addElement(errorMsg)).addElement(new TD().addElement(getLabel("eyp_upload_private_key", lang)).addElement(new BR()).addElement(privateLoader).addElement("&#160;&#160;").addElement(privateKeyUploadButton).addElement("&#160;&#160;").addElement(new BR()).addElement(new TextArea(PRIVATEKEYAREA, 10,40).addElement(payment.getPrivateKey()))).addElement(new TD().addElement("&#160;&#160;")).addElement(new TD().addElement(getLabel("eyp_upload_public_key", lang)).addElement(new BR()).addElement(publicLoader).addElement("&#160;&#160;").addElement(publicKeyUploadButton).addElement("&#160;&#160;").addElement(new BR()).addElement(new TextArea(PUBLICKEYAREA, 10,40).addElement(payment.getPublicKey()))))
			).addElement(new HR()).addElement(getButtonTable(lang));


		// The form posts url-encoded; only the upload scripts switch it to multipart. The hidden
		// action input starts empty.
		Html html = new Html().addElement(getHead()).addElement(
				getBody().addElement(
					new Form("P629", "POST", "application/x-www-form-urlencoded").setAcceptCharset( WorkspaceDefaults.getCharsetWWW() ).addElement(
						getCardTable( session, 3, 2, content, "payment" )
					).addElement(new Input("hidden","action",""))
				)
		);

		Doctype doctype = new Doctype.Html40Transitional();

		out.println( doctype.toString() );
		out.println( html.toString() );
		out.println( timestamp() );
		out.flush();
		out.close();
	}

	/**
	 * Applies a submission to the eyp payment method and always ends in a redirect to P629. A
	 * multipart request is handled as a key upload; a request whose action is 1 saves the text
	 * fields and both key textareas. In both paths a private key that differs from the stored one
	 * and is not blank must pass EypPayment.checkKey, otherwise errorMsg is set and setPGPKeys is
	 * not called.
	 */
	public void doPost(ParameterManager reqParameters, DBModel db, HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException
			{
		getSession(req, res, "payment", "payment");
		Payment payment = null;
		Map<String, String> parameters = new HashMap<String, String>();
		String privatekey = null;
		String publickey = null;
		// Stays null unless a private key is rejected; it decides which redirect is sent at the
		// end.
		String errorMsg = null;


		try
		{
			PaymentProvider provider = PaymentProvider.getInstance(db);
			payment = provider.getPaymentMethod("eyp", "");
		}
		catch (Exception e)
		{
			logger.error("Error initializing EypPayment", e);
			throw new ServletException("Error initializing EypPayment", e);
		}

		if (payment.getParameters() != null)
		{
			parameters = payment.getParameters();
		}

		// Reading private & public PGP keys from request
		if (req.getContentType().startsWith("multipart/form-data"))
		{
			// The file taken is the private key file if sent, else the public key file, else none,
			// in which case nothing is stored.
			ServletMultipartRequest multi = MultiPartRequestFactory.create(req);
			File f = (multi.getFile(PRIVATEKEYFILE) != null) ?  multi.getFile(PRIVATEKEYFILE) : ((multi.getFile(PUBLICKEYFILE) != null) ? multi.getFile(PUBLICKEYFILE) : null);
			try
			{
				if (f != null)
				{
					// Copies the file one byte at a time; each byte becomes one char with no
					// charset decoding, so only single-byte text comes through unchanged.
					FileInputStream fis = new FileInputStream(f.toString());
					StringWriter stringwriter = new StringWriter();
					int c;
					while ((c = fis.read()) != -1 )
					{
						stringwriter.write(c);
					}
					fis.close();
					String file = stringwriter.toString();
					// The temporary file and upload directory are removed once the content is in
					// memory; multi is still asked afterwards which field carried the file.
					f.delete();
					MultiPartRequestFactory.delTmpDir(req);
					if (file != null)
					{
						// Puts the text into the variable matching the field that carried it; the
						// other key variable stays null.
						if (multi.getFile(PRIVATEKEYFILE) != null)
						{
							privatekey = Utils.crlf(file);
						}
						else if (multi.getFile(PUBLICKEYFILE) != null)
						{
							publickey = Utils.crlf(file);
						}
					}
					// A public-key upload leaves privatekey null and goes to setPGPKeys with a
					// null private key and no checkKey test.
					if (privatekey == null)
					{	
						payment.setPGPKeys(publickey, privatekey);
					}	
					else if (payment.getPrivateKey() != null)
					{
						// Same text as the stored key: saved with no check. Different text: for
						// example, an uploaded key that fails checkKey sets WrongPrivateKey and
						// nothing is saved, while a whitespace-only key skips the check and is
						// saved.
						if (payment.getPrivateKey().compareTo(privatekey.toString()) == 0)	
						{
							payment.setPGPKeys(publickey, privatekey);
						}
						if (payment.getPrivateKey().compareTo(privatekey.toString()) != 0)	
						{
							if (!EypPayment.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
							{
								errorMsg = "WrongPrivateKey";
							}	
							else
							{
								payment.setPGPKeys(publickey, privatekey);
								errorMsg = null;
							}	
						}
					}
					else if (!EypPayment.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
					{
						errorMsg = "WrongPrivateKey";
					}	
					else
					{
						payment.setPGPKeys(publickey, privatekey);
						errorMsg = null;
					}	
				}

			}
			catch (Exception e)
			{
				logger.error("Error saving PGP keys for EypPayment", e);
				throw new ServletException("Error saving PGP keys for EypPayment", e);
			}
		}
		
		// Only a request whose action field reads as 1 saves the text fields.
		if ( reqParameters.getInt( ACTION ) == 1 )
		{
			try
			{
				// A missing or empty id, account or name is removed from the map rather than
				// stored as an empty string; other values are trimmed, so " 123 " is stored as
				// "123".
				if ((reqParameters.getString(VK_SND_ID_PARAMETER) != null) && !reqParameters.getString(VK_SND_ID_PARAMETER).equals(""))
				{
					parameters.put( VK_SND_ID_PARAMETER, reqParameters.getString(VK_SND_ID_PARAMETER).trim() );
				}
				else
				{
					parameters.remove( VK_SND_ID_PARAMETER );
				}	
				if ((reqParameters.getString(VK_ACC_PARAMETER) != null) && !reqParameters.getString(VK_ACC_PARAMETER).equals(""))
				{
					parameters.put( VK_ACC_PARAMETER, reqParameters.getString(VK_ACC_PARAMETER).trim() );
				}
				else
				{
					parameters.remove( VK_ACC_PARAMETER );
				}	

				// The language is always written, since the select always submits EST or ENG.
				parameters.put( VK_LANG_PARAMETER, reqParameters.getString(VK_LANG_PARAMETER).trim() );
				
				if ((reqParameters.getString(VK_NAME_PARAMETER) != null) && !reqParameters.getString(VK_NAME_PARAMETER).equals(""))
				{
					parameters.put( VK_NAME_PARAMETER, reqParameters.getString(VK_NAME_PARAMETER).trim() );
				}	
				else
				{
					parameters.remove( VK_NAME_PARAMETER );
				}

				// Save the private & public keys from the textareas
				publickey = reqParameters.getString( PUBLICKEYAREA );
				privatekey = reqParameters.getString( PRIVATEKEYAREA );	
						
				// Textarea keys follow the same rule as uploads: an unchanged private key is saved
				// as is, while a changed or new one is saved only when blank or accepted by
				// checkKey.
				if (payment.getPrivateKey() != null)
				{
					if (payment.getPrivateKey().compareTo(privatekey.toString()) == 0)	
					{
						payment.setPGPKeys(publickey, privatekey);
					}
					if (payment.getPrivateKey().compareTo(privatekey.toString()) != 0)	
					{
						if (!EypPayment.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
						{
							errorMsg = "WrongPrivateKey";
						}	
						else
						{
							payment.setPGPKeys(publickey, privatekey);
							errorMsg = null;
						}	
					}
				}
				else if (!EypPayment.checkKey(privatekey.toString()) && privatekey.trim().length() != 0)
				{
					errorMsg = "WrongPrivateKey";
				}	
				else
				{
					payment.setPGPKeys(publickey, privatekey);
					errorMsg = null;
				}	

			}
			catch (Exception e)
			{
				logger.error("Error in update of EypPayment parameters!", e);
				throw new ServletException("Error in update of EypPayment parameters!", e);
			}
		}

		// Redirect back to P629, with the error parameter on failure
		if (errorMsg == null)
		{
			// Neither redirect carries the submitted values; the page reloads them from the
			// payment method. On rejection the target becomes P629?error_info=WrongPrivateKey.
			res.sendRedirect(Adminhouse.AdminRoot + "P629?");
		}
		else
		{
			res.sendRedirect(Adminhouse.AdminRoot + "P629?" + ERROR_PARAMETER + "=" + URLEncoder.encode(errorMsg, "UTF-8"));
		}	

	}
}
