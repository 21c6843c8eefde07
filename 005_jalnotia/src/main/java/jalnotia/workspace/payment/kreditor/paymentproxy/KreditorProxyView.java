/*
 * Builds the HTML for the proxy's payment form and result pages from a template. A controller sets
 * the fields through setters, then calls renderResponse, which loads a template chosen by the
 * action, fills its css and userInputForm blocks, and returns the text. With no action the form
 * asks again for the fields listed as missing, with their error texts. With the submit action the
 * page carries the payment result and an MD5 check value built from the result and the secret.
 * Text from the localizer and the status message passes through fixUTF8Encoding before output.
 */
package jalnotia.workspace.payment.kreditor.paymentproxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.util.MD5;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.kreditor.xmlrpcclient.KreditorXMLRPCCallResult;
import jalnotia.workspace.view.TemplateView;

public class KreditorProxyView extends TemplateView {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(KreditorProxyView.class);
	/**
	 * Null means the first form page; set only by a constructor and never changed afterward.
	 */
	private final String action;
	private String imgDirPath; 
	private String statusMessage;
	private String secretEnc;
	private String secret;
	private String returnUrl;
	private String cancelUrl;
	private Integer language;
	
	/**
	 * Logo file names, appended to imgDirPath; getLogo chooses one by language.
	 */
	private String FILOGO = "kreditor_inv_fi_133x40.jpg";
  private String NOLOGO = "kreditor_inv_no_151x47.gif";
  private String SELOGO = "kreditor_inv_se_150x46.gif";
	
	/**
	 * Result of the payment call; null is allowed for the form page but not for the submit page,
	 * which reads it without a check.
	 */
	private KreditorXMLRPCCallResult paymentResult;
	/**
	 * Fields to show as visible inputs, with errorMessages keyed by field name.
	 */
	private List<String> missingFields;
	/**
	 * Fields rendered as hidden inputs so the values the client already sent are posted again.
	 */
	private List<String> presentFields;
	private HashMap<String, String> errorMessages;

	public KreditorProxyView() {
		super();
		action = null;
	}
	
	public KreditorProxyView(String action) {
		super();
		this.action = action;
	}
	
	public KreditorProxyView(String action, Integer language) {
		super();
		this.action = action;
		this.language = language;
	}
	
	/**
	 * The template name is resolved against this class's package and read as ISO-8859-1; every
	 * field it uses must be set before this call.
	 */
	public String renderResponse(HttpServletRequest req) {
		Template template = Template.load(getClass().getResource(getTemplateName()), "ISO-8859-1");

		fillTemplate(req, template);
		
		template.write();
		return template.toString();
	}

	protected String getTemplateName() {
		if (action == null){
			return super.getTemplateName();
		} else {
			if (action.equals(KreditorProxy.ACTION_SUBMIT_PAYMENT)){
					// The regex removes each word followed by a dot, which strips the package: for
					// this class the name becomes KreditorProxyView, giving KreditorProxyView_
					// plus the action plus .html. A subclass gets its own simple name instead.
					return this.getClass().getName().replaceAll("\\w+\\.", "") 
							+ "_" + KreditorProxy.ACTION_SUBMIT_PAYMENT + ".html";
			} else if (action.equals(KreditorProxy.ACTION_FATAL_ERROR)){
				return this.getClass().getName().replaceAll("\\w+\\.", "") 
				+ "_" + KreditorProxy.ACTION_FATAL_ERROR + ".html";
			} else {
					// Any other action uses the base view's default template.
					return super.getTemplateName();
			}
		}
	}
	

	protected void fillTemplate(HttpServletRequest request, Template template) {
		// The logo path is imgDirPath joined directly to the file name, so imgDirPath must end
		// with a separator.
		Template css = template.getBlock("css");
		css.setVariable("IMGDIRPATH", getImgDirPath());
		css.setVariable("LOGOPATH", getImgDirPath()+getLogo() );
		css.write();
		
		Template userForm = template.getBlock("userInputForm");
		
		if (secretEnc != null) {
			userForm.setVariable("SECRETENC", secretEnc);
		}

		// Each optional parameter is echoed back HTML-escaped, with an empty string when absent,
		// so the form keeps what the user typed.
		for (String field : KreditorProxy.getOptionalParameters()) {
			replaceWithParamOrEmpty(userForm, request, field);
		}

		if (getStatusMessage() != null) {
			userForm.setVariable("STATUSMESSAGE", 
					fixUTF8Encoding(getStatusMessage()));
		}
		if (getCancelUrl() != null) {
			userForm.setVariable(KreditorProxy.PARAM_CANCEL_URL, 
					getCancelUrl());
		}
		
		fillStaticPageElements(userForm);
		
		// Only the two cases below add more; any other action leaves the form with just the shared
		// values.
		if (action == null) {
				fillTemplateForNullAction(request, userForm);
		} else if (action == KreditorProxy.ACTION_SUBMIT_PAYMENT) {
				// Receives the whole template, not the userInputForm block, so the result
				// variables land at the top level.
				fillTemplateForPaymentAction(request, template);
		}
      
      // Written last so the variables set by the action step above are present when the block is
      // output.
      userForm.write();
	}

	private void fillStaticPageElements(Template template) {
		String[] pageElements = new String[] {
				KreditorLocalization.PAGE_MAIN_INTRO,
				KreditorLocalization.PAGE_HEADER_QUESTIONS,
				KreditorLocalization.PAGE_HEADER_ADDRESSES,
				KreditorLocalization.PAGE_HEADER_PAYMENT,
				KreditorLocalization.PAGE_SUBHEADER_QUESTIONS,
				KreditorLocalization.PAGE_SUBHEADER_ADDRESSES,
				KreditorLocalization.PAGE_SUBHEADER_PAYMENT,
				KreditorLocalization.PAGE_STEP_NAME,
				KreditorLocalization.PAGE_INVOICE_CREATED,
				KreditorLocalization.PAGE_RETURN_TO_SHOP_SUCCESS,
				KreditorLocalization.PAGE_RETURN_TO_SHOP_CANCEL,
				KreditorLocalization.PAGE_BUTTON_NEXT
		};
		// Each key is also the template variable name, so the template must use these exact names.
		for (String element : pageElements) {
      template.setVariable(
      		element, 
      		fixUTF8Encoding(KreditorLocalizationByStaticStrings.getLabel( 
      				element, language )));
		}
	}

	
	/**
	 * Builds the hidden return data: on success the status and invoice number, on error the fault
	 * code and text, then a check value over the same data.
	 */
	private void fillTemplateForPaymentAction(HttpServletRequest request, 
			Template template) {
		String actionUrl = returnUrl;
		String mac_line = "";
		KreditorXMLRPCCallResult result = getPaymentResult();
		if (!result.isError()) {
			// On success the result value is an array whose first two items are the status and
			// invoice number strings.
			Object[] vals = (Object[]) result.getValue();
			String status = (String) vals[0];
		  String invoiceNum = (String) vals[1];
			mac_line = status + invoiceNum;
			template.setVariable("stat", status);
			template.setVariable("inv_no", invoiceNum);
		} else {
			// Example: fault code 5 with text "blocked" gives the line "5blocked".
			mac_line = result.getFaultCode() + result.getFaultString();
			
			template.setVariable("fault_code", result.getFaultCode().toString());
			template.setVariable("fault_string", result.getFaultString());
			
		}
		template.setVariable("action_url", actionUrl);

		String macKey = "";
		// The check value is MD5 of the line followed by the secret, both as ISO-8859-1 bytes; if
		// the encoding fails the key is sent empty.
		try {
			macKey = MD5.getAsString(mac_line + secret,
							"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			logger.warn("Unsupported Encoding", e);
		} 
		template.setVariable("mac_key", macKey);

		template.setVariable("returnedParametersList", buildQuestionForm(request));;
	}

	private void fillTemplateForNullAction(HttpServletRequest request,
			Template userForm) {
		KreditorXMLRPCCallResult result = getPaymentResult();
		// A failed earlier call replaces STATUSMESSAGE with its fault string translated by
		// getMessage and shown in red; without a result this step is skipped.
		if (result != null && result.isError()){
			userForm.setVariable("STATUSMESSAGE", 
					criticalMessage(fixUTF8Encoding(
							KreditorLocalizationByStaticStrings
									.getMessage(result.getFaultString(), 
											language))));
		}
		userForm.setVariable(KreditorProxy.PARAM_CANCEL_URL, cancelUrl);
		// The next submit of the form asks for the payment action.
		userForm.setVariable(KreditorProxy.PARAM_ACTION
				, KreditorProxy.ACTION_SUBMIT_PAYMENT);
		userForm.setVariable("QUESTIONBLOCK", buildQuestionForm(request));
	}
	
	
	private String buildQuestionForm(HttpServletRequest req) {
		String outstring = "";	
		KreditorLocalization localizer = new KreditorLocalizationByStaticStrings(
				language);
		
		// Fields with values from user
		if (missingFields != null){
			// Each field becomes a visible row: its label, the escaped value the user sent, and an
			// error text when errorMessages has one for it.
			for (String field : missingFields) {
				String errorMessage ="";
				if (errorMessages!=null) {
					errorMessage = errorMessages.get(field);
					if (errorMessage == null){
						errorMessage = "";
					}else{
						// The stored error is a key and is translated with getLabel, not
						// getMessage.
						errorMessage = fixUTF8Encoding(localizer.getLabel(errorMessage));
					}
				}
			  String userVal =  
			  		Utils.htmlentities(req.getParameter(field));
			  // A field the user never sent is shown with an empty value.
			  if (userVal==null) userVal="";
			  String label = localizer.getLabel(field);
			  // The country field is the only one given a select box of supported countries; all
			  // others get a text box.
			  if (field.equals(KreditorProxy.PARAM_COUNTRY)) {
				  outstring+=inputSelectBox(field,errorMessage,userVal,label,
					    KreditorProxy.supportedCountries,
					    KreditorProxy.supportedCountriesLabels,
						localizer);
			  } else {
				  outstring+=inputTextBox(field,errorMessage,userVal,label);
			  }
			}
		}
		
		 // Fields from client
		if (presentFields!=null) {
			for (String field : presentFields) {
			  String userVal =  
			  	Utils.htmlentities(req.getParameter(field));
			  // Hidden inputs carry each present field back unchanged.
			  outstring+= "<input type=\"hidden\" value=\""
			  	+ userVal+"\" name=\""+field+"\">\n";
			}
		}
		
	  return outstring;
	}
	
	private String inputTextBox(String field,String errorMessage, 
			String userVal,String label) {
		String outstring =
			"<tr>"
			+ "<td colspan=\"2\">"
			+ fixUTF8Encoding(label)
			+ "</td>"
      + "<td><input name=\""+field+"\" id=\""
			+field+"\" value=\""+userVal+"\"></td>"
			+ "<td><p style=\"color:red\"> "+errorMessage+"</p></td></tr>";
		return outstring;
	}
	
	/**
	 * values and countryLabels are parallel lists matched by index, so countryLabels needs at
	 * least as many items as values.
	 */
	private String inputSelectBox(
			String field,		// field name
			String errorMessage,	// error string from client
			String userVal,		// value from client to preselect
			String label,		// field label for show to user
			List<String> values,		// All possible values
			List<String> countryLabels,		// Labels to all values
			KreditorLocalization localizer
			) {
	  String outstring = 
		  "<tr>"
		  + "<td colspan=\"2\">"
		  + fixUTF8Encoding(label)
		  + "</td>"
		  + "<td>"
		  + "<select name=\""+field
		  	+"\" id=\""+field +"\" style=\"width:60px\">\n";
	  for (int i=0; i<values.size(); i++){
		  // Marks the option whose value equals the submitted one, such as SE when the user sent
		  // SE; userVal is never null here because the caller replaces null with an empty string.
		  boolean isSelected = userVal.equals(values.get(i));
			outstring+="<option value=\""
				+values.get(i)+"\"";
		  if (isSelected) outstring+=" selected";				
			outstring+=">"+localizer.getLabel(countryLabels.get(i))+"\n";
	  }		
		outstring+="</select></td>"
			+ "<td><p style=\"color:red\"> "+errorMessage+"</p></td></tr>";
		return outstring;
	}
	
	/**
	 * Sets the variable named key to the escaped request value, or to an empty string when the
	 * parameter is missing.
	 */
	private void replaceWithParamOrEmpty(Template t, 
			HttpServletRequest req, String key) {
		String	val = req.getParameter(key);
		if (val==null) val="";
		t.setVariable(key, Utils.htmlentities(val));
	}
	
	public String getAction(){
		return action;
	}
	
	public KreditorXMLRPCCallResult getPaymentResult() {
		return paymentResult;
	}

	public void setPaymentResult(KreditorXMLRPCCallResult paymentResult) {
		this.paymentResult = paymentResult;
	}



	public void setMissingFields(List<String> missingFields) {
		this.missingFields = missingFields;
	}



	public void setPresentFields(List<String> presentFields) {
		this.presentFields = presentFields;
	}

	public void setErrorMessages(HashMap<String, String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	
	public void setSecretEnc(String secretEnc) {
		this.secretEnc =  secretEnc; 
	}
	
	public void setSecret(String secret) {
		this.secret =  secret; 
	}
	
	public void setReturnUrl(String returnUrl) {
		this.returnUrl =  returnUrl; 
	}
	
	public void setCancelUrl(String cancelUrl) {
		this.cancelUrl =  cancelUrl; 
	}
	
	private String criticalMessage(String msg){
		return "<font color=\"#FF0000\">"+msg+"</font>";

	}
	
	public void setLanguage(Integer language) {
		this.language = language; 
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getImgDirPath() {
		return imgDirPath;
	}

	public void setImgDirPath(String imgDirPath) {
		this.imgDirPath = imgDirPath;
	}

	/**
	 * Finnish and Norwegian have their own logos; any other language, null included, gets the SE
	 * logo.
	 */
	public String getLogo() {
		if (language == KreditorConstants.KRED_ISO639_FI) {
			return FILOGO;
		} else if (language == KreditorConstants.KRED_ISO639_NB) {
			return NOLOGO;
		} else {
			return SELOGO;
		}
	}

	private String getCancelUrl() {
		return cancelUrl;
	}
	
  /**
   * Re-reads text whose UTF-8 bytes were taken as ISO-8859-1 characters: "Ã¤" becomes the bytes C3
   * A4, which decode as UTF-8 to "ä". Characters outside ISO-8859-1 turn into "?" first, and null
   * comes back as null.
   */
  private String fixUTF8Encoding(String s) {
  	if ( s == null ) {
  		return null;
  	}
  	String rv = null;
    try {
      byte[] byts = s.getBytes("ISO-8859-1");
      rv = new String(byts, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // thats impossible
      throw new Error("Shoud not happen", e);
    }
    return rv;
  }


}
