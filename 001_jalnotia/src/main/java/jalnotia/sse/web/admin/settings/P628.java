/*
 * Serves the admin settings page for the "hanzanet" payment method: a GET renders a form with
 * merchant id, name, account number, language and two key text areas, filled from the Payment
 * returned by PaymentProvider. A POST is routed through doGet, which first calls the four-argument
 * doPost. That method reads an uploaded key file when the request is multipart, and applies the
 * form fields and key text areas when ACTION is 1, then redirects back to P628. A private key that
 * differs from the stored one is passed to setPGPKeys only if Algorithm008KeyManager.checkKey
 * accepts it or it is blank. Otherwise the redirect carries ERROR_PARAMETER, and the next GET
 * shows the wrong-key message.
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
 * hanza payment method settings
 */
public class P628 extends Adminhouse implements ParameterInitializer {

	private static Logger logger = Logger.getLogger(P628.class);

	static final String ACTION = "action";
	static final String VK_SND_ID_PARAMETER = "VK_SND_ID";
	static final String VK_ACC_PARAMETER = "VK_ACC";
	static final String VK_LANG_PARAMETER = "VK_LANG";
	static final String VK_NAME_PARAMETER = "VK_NAME";
	static final String PRIVATEKEYFILE = "privatekeyfile";
	static final String PUBLICKEYFILE = "publickeyfile";
	/**
	 * The upload buttons write these values into the hidden action field before submitting the
	 * form.
	 */
	static final String UPLOAD_PRIVATE_KEY = "upublick";
	static final String UPLOAD_PUBLIC_KEY = "uprivatek";
	static final String PRIVATEKEYAREA = "privatekeyarea";
	static final String PUBLICKEYAREA = "publickeyarea";

	/**
	 * Error parameter. If this parameter is available on GET request, some error
	 * has occured when posting to this page.
	 */
	public static final String ERROR_PARAMETER = "error_info";

	/**
	 * Registers the names read through ParameterManager in this class; the two file inputs are not
	 * registered here and are read from the multipart request in doPost instead.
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
	 * OVERRIDES the Adminhouse method to support multipart/form_data
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Both HTTP methods end up in doGet, which hands POST requests to the four-argument doPost
		// before building the page.
		doGet(req, res);
	}

	/**
	 * The option whose value equals the stored VK_LANG is marked selected. If the stored value is
	 * null or anything other than EST or ENG, neither option is selected, so the browser shows the
	 * first one, Eesti.
	 */
	private Select getLanguage(Map<String, String> parameters) {
		String language = parameters.get(VK_LANG_PARAMETER);
		Select select = new Select().setName(VK_LANG_PARAMETER).addElement(new Option().setValue("EST").setSelected("EST".equals(language)).addElement("Eesti")).addElement(new Option().setValue("ENG").setSelected("ENG".equals(language)).addElement("English"));
		return select;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = getSession(req, res, "payment", "payment");
		String lang = (String) session.getAttribute("sse.admin.lang");
		Payment payment = null;
		Map<String, String> parameters = null;
		ParameterManager reqParameters = new ParameterManager(this, req);
		res.setContentType(getContentType());
		PrintWriter out = res.getWriter();
		// The four-argument doPost runs with a null model and returns normally only after it has
		// sent a redirect to P628.
		if (req.getMethod().equals("POST")) this.doPost(reqParameters, null, req, res);
		try {
			PaymentProvider provider = PaymentProvider.getInstance(null);
			payment = provider.getPaymentMethod("hanzanet", "");
		} catch (Exception e) {
			logger.error("Can't initialize HanzaPayment method", e);
			throw new ServletException("Can't initialize HanzaPayment method", e);
		}
		// paranoia
		if (payment.getParameters() != null) parameters = payment.getParameters();

		Input privateLoader = new Input("FILE", PRIVATEKEYFILE, "Lataa");
		Input privateKeyUploadButton = new Input("BUTTON", "uploadprivatekey", getLabel("upload", lang));
		// Switches the form from url-encoded to multipart before submitting, so doPost takes its
		// multipart branch with this button's constant in the action field; the status indicator
		// shows the uploading label meanwhile.
		privateKeyUploadButton.setOnClick("document.forms[0].action.value='" + UPLOAD_PRIVATE_KEY + "';document.forms[0].encoding='multipart/form-data';document.forms[0].submit(); statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");
		Input publicLoader = new Input("FILE", PUBLICKEYFILE, "Lataa");
		Input publicKeyUploadButton = new Input("BUTTON", "uploadpublickey", getLabel("upload", lang));
		publicKeyUploadButton.setOnClick("document.forms[0].action.value='" + UPLOAD_PUBLIC_KEY + "';document.forms[0].encoding='multipart/form-data';document.forms[0].submit(); statusIndicator_setStatus('" + getLabel("status_uploading", lang) + "');");

		ElementContainer errorMsg = new ElementContainer();
		// Only the presence of the parameter is checked, so any error value sent by doPost shows
		// the same wrong-private-key label.
		if (req.getParameter(ERROR_PARAMETER) != null) {
			errorMsg.addElement(new Font().setSize("+1").setFace("Times").addElement("" + getLabel("wrong_private_key", lang)).setColor("#FF0000"));
		}

		// Text inputs are prefilled from the stored parameter map and passed through
		// Utils.htmlentities, and a missing entry gives an empty field; the two text areas show
		// the keys currently held by the payment.
		Element content = new BR().addElement(new Table().setBorder(0).setWidth("50%")
				.addElement(new TR().addElement(new TD().addElement(getLabel("hanzamerchant_id", lang)).addElement(new BR()).addElement(new Input("TEXT", VK_SND_ID_PARAMETER, parameters.get(VK_SND_ID_PARAMETER) == null ? "" : Utils.htmlentities(parameters.get(VK_SND_ID_PARAMETER))).setMaxlength(10).setSize(20))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("hanzamerchant_name", lang)).addElement(new BR()).addElement(new Input("TEXT", VK_NAME_PARAMETER, parameters.get(VK_NAME_PARAMETER) == null ? "" : Utils.htmlentities(parameters.get(VK_NAME_PARAMETER))))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("hanzaaccount_nr", lang)).addElement(new BR()).addElement(new Input("TEXT", VK_ACC_PARAMETER, parameters.get(VK_ACC_PARAMETER) == null ? "" : Utils.htmlentities(parameters.get(VK_ACC_PARAMETER))).setMaxlength(16).setSize(25))))
				.addElement(new TR().addElement(new TD().addElement(getLabel("hanzanet_language", lang)).addElement(new BR()).addElement(getLanguage(parameters))))
				.addElement(new TR().addElement(new BR()).addElement(errorMsg))
				.addElement(new TR().addElement(new TD().addElement(getLabel("hanza_upload_private_key", lang)).addElement(new BR()).addElement(privateLoader).addElement("&#160;&#160;").addElement(privateKeyUploadButton).addElement("&#160;&#160;").addElement(new BR()).addElement(new TextArea(PRIVATEKEYAREA, 10, 40).addElement(payment.getPrivateKey())))
						.addElement(new TD().addElement("&#160;&#160;"))
						.addElement(new TD().addElement(getLabel("hanza_upload_public_key", lang)).addElement(new BR()).addElement(publicLoader).addElement("&#160;&#160;").addElement(publicKeyUploadButton).addElement("&#160;&#160;").addElement(new BR()).addElement(new TextArea(PUBLICKEYAREA, 10, 40).addElement(payment.getPublicKey())))))
				.addElement(new HR()).addElement(getButtonTable(lang));

		// The form posts url-encoded by default and carries an empty hidden action field, which
		// the upload buttons overwrite.
		Html html = new Html().addElement(getHead()).addElement(getBody().addElement(new Form("P628", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(getCardTable(session, 3, 1, content, "payment")).addElement(new Input("hidden", "action", ""))));
		org.apache.ecs.Doctype doctype = new Doctype.Html40Transitional();
		out.println(doctype.toString());
		out.println(html.toString());
		out.println(timestamp());
		out.flush();
		out.close();
	}

	/**
	 * Applies an uploaded key file and/or the submitted form to the hanzanet payment, then
	 * redirects to P628, adding ERROR_PARAMETER when a non-blank private key failed the format
	 * check; initialization and save failures are logged and rethrown as ServletException.
	 */
	public void doPost(ParameterManager reqParameters, DBModel model, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		getSession(req, res, "payment", "payment");
		Payment payment = null;
		String errorMsg = null;
		Map<String, String> parameters = new HashMap<String, String>();
		String publickey = null;
		String privatekey = null;
		try {
			PaymentProvider provider = PaymentProvider.getInstance(model);
			payment = provider.getPaymentMethod("hanzanet", "");
		} catch (Exception e) {
			logger.error("Error initializing HanzaPayment", e);
			throw new ServletException("Error initializing HanzaPayment", e);
		}
		// paranoia
		if (payment.getParameters() != null) parameters = payment.getParameters();
		// Multipart bodies come only from the upload buttons; a normal form submit is url-encoded
		// and skips this block.
		if (req.getContentType().startsWith("multipart/form-data")) {
			ServletMultipartRequest multi = MultiPartRequestFactory.create(req);
			// real type of file is carried in the name, get first not-null one
			File keyFile = multi.getFile(PRIVATEKEYFILE) != null ? multi.getFile(PRIVATEKEYFILE) : multi.getFile(PUBLICKEYFILE) != null ? multi.getFile(PUBLICKEYFILE) : null;
			try {
				if (keyFile != null) {
					FileInputStream fis = new FileInputStream(keyFile.toString());
					StringWriter stringwriter = new StringWriter();
					int ch;
					// Reads one byte at a time and writes each byte as one char, so bytes 0 to 255
					// become chars U+0000 to U+00FF with no charset decoding.
					try {
						while ((ch = fis.read()) != -1)
							stringwriter.write(ch);
					} finally {
						fis.close();
					}

					String file = stringwriter.toString();
					// The temp file is deleted only after its content has been copied into the
					// string.
					keyFile.delete(); // remove temp file
					MultiPartRequestFactory.delTmpDir(req); // possible cleanup
															// of dirs
					if (file != null) {
						// Only the key whose file field was sent gets a value; the other variable
						// stays null and is passed to setPGPKeys as null.
						if (multi.getFile(PRIVATEKEYFILE) != null) {
							privatekey = Utils.crlf(file);
						} else if (multi.getFile(PUBLICKEYFILE) != null) {
							publickey = Utils.crlf(file);
						}
					}
					// A public key upload leaves privatekey null and goes straight to setPGPKeys
					// without the format check.
					if (privatekey == null) {
						// only public key to update
						payment.setPGPKeys(publickey, privatekey);
					} else {
						// Same private key rules as the form branch: an unchanged key is stored
						// again without checking. A changed key is stored if checkKey accepts it.
						// A rejected blank key is still stored with no error, while a rejected
						// non-blank key sets WrongPrivateKey and nothing is stored.
						if (payment.getPrivateKey() != null) {
							if (payment.getPrivateKey().compareTo(privatekey.toString()) == 0) {
								// keys are the same
								payment.setPGPKeys(publickey, privatekey);
							}
							// Exclusive with the equality test above, so exactly one of the two
							// blocks runs.
							if (payment.getPrivateKey().compareTo(privatekey.toString()) != 0) {
								// check the key format
								if (!Algorithm008KeyManager.checkKey(privatekey.toString())) {
									// A blank upload counts as removing the key rather than as a
									// format error.
									if (privatekey.trim().length() == 0) {
										payment.setPGPKeys(publickey, privatekey); // remove
																					// key..
										errorMsg = null;
									} else
										errorMsg = "WrongPrivateKey";
								} else {
									payment.setPGPKeys(publickey, privatekey); // save
																				// key..
									errorMsg = null;
								}
							}
						} else {
							if (!Algorithm008KeyManager.checkKey(privatekey.toString())) {
								if (privatekey.trim().length() == 0) {
									payment.setPGPKeys(publickey, privatekey); // remove
																				// key..
									errorMsg = null;
								} else
									errorMsg = "WrongPrivateKey";
							} else {
								payment.setPGPKeys(publickey, privatekey); // save
																			// key..
								errorMsg = null;
							}
						}
					}

				}
			} catch (Exception e) {
				logger.error("Error saving PGP keys for HanzaPayment", e);
				throw new ServletException("Error saving PGP keys for HanzaPayment", e);
			}
		}
		// Only this action value makes doPost apply the text fields and key text areas.
		if (reqParameters.getInt(ACTION) == 1) {
			try {
				// An empty field removes the entry from the map; a whitespace-only value is not
				// empty, so "  " is stored as "" after trimming.
				if (reqParameters.getString(VK_SND_ID_PARAMETER) != null && !reqParameters.getString(VK_SND_ID_PARAMETER).equals("")) {
					parameters.put(VK_SND_ID_PARAMETER, reqParameters.getString(VK_SND_ID_PARAMETER).trim());
				} else {
					parameters.remove(VK_SND_ID_PARAMETER);
				}
				if (reqParameters.getString(VK_ACC_PARAMETER) != null && !reqParameters.getString(VK_ACC_PARAMETER).equals("")) {
					parameters.put(VK_ACC_PARAMETER, reqParameters.getString(VK_ACC_PARAMETER).trim());
				} else {
					parameters.remove(VK_ACC_PARAMETER);
				}
				// The language is always written, since the select always submits one of its
				// options.
				parameters.put(VK_LANG_PARAMETER, reqParameters.getString(VK_LANG_PARAMETER).trim());
				if (reqParameters.getString(VK_NAME_PARAMETER) != null && !reqParameters.getString(VK_NAME_PARAMETER).equals("")) {
					parameters.put(VK_NAME_PARAMETER, reqParameters.getString(VK_NAME_PARAMETER).trim());
				} else {
					parameters.remove(VK_NAME_PARAMETER);
				}

				// Both keys come from the text areas, so an unchanged page resubmits the stored
				// keys, and the equality test below lets them through without the format check.
				publickey = reqParameters.getString(PUBLICKEYAREA);
				privatekey = reqParameters.getString(PRIVATEKEYAREA);

				// make checks before setting key file!
				if (payment.getPrivateKey() != null) {
					if (payment.getPrivateKey().compareTo(privatekey.toString()) == 0) {
						// keys are the same
						payment.setPGPKeys(publickey, privatekey);
					}
					if (payment.getPrivateKey().compareTo(privatekey.toString()) != 0) {
						// check the key format
						if (!Algorithm008KeyManager.checkKey(privatekey.toString())) {
							if (privatekey.trim().length() == 0) {
								payment.setPGPKeys(publickey, privatekey); // remove
																			// key..
								errorMsg = null;
							} else
								errorMsg = "WrongPrivateKey";
						} else {
							payment.setPGPKeys(publickey, privatekey); // save
																		// key..
							errorMsg = null;
						}
					}
				} else {
					if (!Algorithm008KeyManager.checkKey(privatekey.toString())) {
						if (privatekey.trim().length() == 0) {
							payment.setPGPKeys(publickey, privatekey); // remove
																		// key..
							errorMsg = null;
						} else
							errorMsg = "WrongPrivateKey";
					} else {
						payment.setPGPKeys(publickey, privatekey); // save key..
						errorMsg = null;
					}
				}
			} catch (Exception e) {
				logger.error("Error in update of HanzaPayment parameters!", e);
				throw new ServletException("Error in update of HanzaPayment parameters!", e);
			}
		}
		// A null errorMsg means either no key check failed or no key was processed at all; both
		// give a plain redirect.
		if (errorMsg == null) {
			res.sendRedirect(AdminRoot + "P628?");
		} else {
			// WrongPrivateKey is the only error value set, and doGet reacts to the parameter's
			// presence, not its content.
			res.sendRedirect(AdminRoot + "P628?" + ERROR_PARAMETER + "=" + URLEncoder.encode(errorMsg, "UTF-8"));
		}
	}
}
