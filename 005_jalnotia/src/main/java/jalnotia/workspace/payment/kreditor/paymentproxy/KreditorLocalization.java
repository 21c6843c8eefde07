/*
 * Shared keys and fixed texts for the payment proxy pages, plus the three methods a localizer must
 * supply. LABEL_ entries reuse the request parameter names of KreditorProxy, so a form field's
 * name also serves as its label key. MSG_ entries are message keys, PAGE_ entries are labels for
 * the static page texts, and the Integer entries are the language codes passed to setLanguage. The
 * GENERIC_ERROR texts are ready-made failure notices in five languages.
 */
package jalnotia.workspace.payment.kreditor.paymentproxy;

public interface KreditorLocalization {

	
	/**
	 * Each label key is the same string as the matching request parameter, which is how
	 * KreditorProxyView can call getLabel(field) with a raw parameter name.
	 */
	String LABEL_PNO = KreditorProxy.PARAM_PNO;
	String LABEL_EMAIL = KreditorProxy.PARAM_EMAIL;
	String LABEL_PHONE = KreditorProxy.PARAM_PHONE;
	String LABEL_CELL = KreditorProxy.PARAM_CELL;
	String LABEL_FIRSTNAME = KreditorProxy.PARAM_FIRSTNAME;
	String LABEL_LASTNAME = KreditorProxy.PARAM_LASTNAME;
	String LABEL_CITY = KreditorProxy.PARAM_CITY;
	String LABEL_ADDRESS = KreditorProxy.PARAM_ADDRESS;
	String LABEL_ZIP = KreditorProxy.PARAM_ZIP;
	String LABEL_COUNTRY = KreditorProxy.PARAM_COUNTRY;
	String LABEL_SALARY = KreditorProxy.PARAM_SALARY;
	/**
	 * Country labels are the English names themselves, used as keys when the country select box is
	 * built.
	 */
	String LABEL_DENMARK = "Denmark";
	String LABEL_SWEDEN = "Sweden";
	String LABEL_FINLAND = "Finland";
	String LABEL_NORWAY = "Norway";

	/**
	 * Message keys in lower case; the view looks one up by a fault string it receives, so these
	 * values must match the fault strings exactly.
	 */
	String MSG_POSTNO = "postno";
	String MSG_BAD_POSTNO = "bad_postno";
	String MSG_ADDRESS = "address";
	String MSG_BAD_ADDR = "bad_addr";
	String MSG_FOREIGN_ADDR = "foreign_addr";
	String MSG_BAD_NAME = "bad_name";
	String MSG_AMOUNT = "amount";
	String MSG_UNPAID_BILLS = "unpaid_bills";
	String MSG_BLOCKED = "blocked";
	String MSG_CUSTOMER_CREDIT_OVERRUN = "customer_credit_overrun";
	String MSG_ESTORE_OVERRUN = "estore_overrun";
	String MSG_CUSTOMER_NOT_18 = "customer_not_18";
	String MSG_PNO = "pno";
	String MSG_INVALID_PNO = "invalid_pno";
	String MSG_NO_SUCH_PERSON = "no_such_person";
	String MSG_UNDER_AGED = "under_aged";
	String MSG_DEAD = "dead";
	String MSG_BAD_CUSTOMER_PASSWORD = "bad_customer_password";
	String MSG_CUSTOMER_NOT_ACCEPTED = "customer_not_accepted";
	String MSG_CUSTOMER_BLACKLISTED = "customer_blacklisted";
	String MSG_INVALID_ESTORE_SECRET = "invalid_estore_secret";
	String MSG_ESTORE_BLACKLISTED = "estore_blacklisted";
	String MSG_UNKNOWN_ESTORE = "unknown_estore";
  /**
   * Validation keys whose value is the same as the constant name.
   */
  String MSG_VALUE_IS_REQUIRED = "MSG_VALUE_IS_REQUIRED";
  String MSG_VALUE_IS_INVALID = "MSG_VALUE_IS_INVALID";
  String MSG_VALUE_SHOULD_BE_INTEGER = "MSG_VALUE_SHOULD_BE_INTEGER";


  /*  PAGE LABELS */
  String PAGE_MAIN_INTRO = "PAGE_MAIN_INTRO";
  /**
   * Every PAGE_ key below is filled into the form by fillStaticPageElements, so a new key takes
   * effect there only once added to its array.
   */
  String PAGE_HEADER_QUESTIONS = "PAGE_HEADER_QUESTIONS";
  String PAGE_HEADER_ADDRESSES = "PAGE_HEADER_ADDRESSES";
  String PAGE_HEADER_PAYMENT = "PAGE_HEADER_PAYMENT";
  String PAGE_SUBHEADER_QUESTIONS = "PAGE_SUBHEADER_QUESTIONS";
  String PAGE_SUBHEADER_ADDRESSES = "PAGE_SUBHEADER_ADDRESSES";
  String PAGE_SUBHEADER_PAYMENT = "PAGE_SUBHEADER_PAYMENT";
  String PAGE_STEP_NAME = "PAGE_STEP_NAME";

  String PAGE_INVOICE_CREATED = "PAGE_INVOICE_CREATED";
  String PAGE_RETURN_TO_SHOP_SUCCESS = "PAGE_RETURN_TO_SHOP_SUCCESS";
  String PAGE_RETURN_TO_SHOP_CANCEL = "PAGE_RETURN_TO_SHOP_CANCEL";
  String PAGE_BUTTON_NEXT = "PAGE_BUTTON_NEXT";

	/**
	 * Language codes are Integer objects taken from KreditorConstants; the view compares the
	 * chosen language against these constants to pick a logo.
	 */
	Integer ENGLISH = KreditorConstants.KRED_ISO639_EN;
	Integer SWEDISH = KreditorConstants.KRED_ISO639_SV;
	Integer FINNISH = KreditorConstants.KRED_ISO639_FI;
	Integer DANISH = KreditorConstants.KRED_ISO639_DA;
	Integer NORWEGIAN = KreditorConstants.KRED_ISO639_NB;
	

	/**
	 * Fixed notice for a failed exchange with the invoicing service, written straight in the
	 * source rather than looked up by key.
	 */
	String GENERIC_ERROR_SWEDISH = "Något har gått snett i kommunikationen"
			+ " mellan butiken och KreditorClient, som sköter"
			+ " vår fakturering."
			+ " Kontakta KreditorClient (http://www.faktureramig.se)"
			+ " för mer information"
			+ " eller välj ett annat sätt att betala.";

	/**
	 * Unlike the other notices, the Finnish text holds a $url placeholder instead of a fixed
	 * address.
	 */
	String GENERIC_ERROR_FINNISH = "Jotain on tapahtunut kommunikaatiossa"
			+ " laskupalvelun hoitajan, Kreditorin, kanssa."
 			+ " Ole ystävällinen ja ota yhteyttä Kreditoriin ($url)"
 			+ " tai valitse toinen maksutapa.";

	String GENERIC_ERROR_ENGLISH = "A problem has occured in the communication"
			+ " to Kreditor that handles our invoicing."
 			+ " Please contact Kreditor (http://www.kreditor.se)"
 			+ " for more information" 
			+ " or choose another payment method.";

	String GENERIC_ERROR_DANISH = "Et problem har opstået med kommunikationen"
			+ " til Kreditor (http://www.faktureremig.dk) som håndterer vores fakturering."
 			+ " Var venlig at kontakte Kreditor for mere information"
			+ " eller vælg en anden betalingsmetode.";

	String GENERIC_ERROR_NORWEGIAN = "Det har oppstått et problem i kommunikasjonen"
			+ " med Kreditor som håndterer faktureringen."
 			+ " Vennligst kontakt Kreditor (http://www.fakturermeg.no)"
			+ " for mer informasjon eller velg en annen betalingsmetode.";


	/**
	 * Returns the text for a LABEL_ or PAGE_ key in the language set last.
	 */
	String getLabel(String label);
	String getMessage(String message);
	/**
	 * Chooses the language that later getLabel and getMessage calls use.
	 */
	void setLanguage(Integer language);

}
