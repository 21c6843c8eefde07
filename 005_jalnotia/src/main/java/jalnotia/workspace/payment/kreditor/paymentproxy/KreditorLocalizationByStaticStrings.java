/*
 * Looks up user-facing label text and error-message text by a string key and an Integer language
 * code, using static tables filled once in the static initializer. The static and instance
 * getLabel and getMessage methods all go through one private helper. It picks the table for the
 * language, then the entry for the key, and yields null when either is absent. The public methods
 * then replace that null with a fallback: a fixed English phrase for labels, or the per-language
 * generic error text for messages. The static methods take the language on each call, while the
 * instance methods read the language stored by the constructor or setLanguage. The tables are
 * written only in the static block, so every lookup after class loading sees the same content.
 */
package jalnotia.workspace.payment.kreditor.paymentproxy;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This Class provides translated message strings to the user interface.
 */
public class KreditorLocalizationByStaticStrings implements KreditorLocalization {


  private static Logger logger = Logger.getLogger(KreditorLocalizationByStaticStrings.class);

  /**
   * creates a new KreditorLocalization for the given language
   */
  public KreditorLocalizationByStaticStrings(Integer language) {
    // Stores the language through setLanguage rather than assigning the field directly, so both
    // paths keep the same rule. A null language is accepted here; later lookups on this instance
    // then return the helper's null-language text instead of a translation.
    setLanguage(language);
  }

  /**
   * @return a translated string for the given language. if no translation
   * exist, "No Translation Available" is returned.
   *
   * note: this static method will not always use the object-instance language
   */
  public static String getLabel(String labelName, Integer language) {
    // Reads the shared label tables with the language passed in, ignoring any instance's stored
    // language. For example, getLabel("Finland", FINNISH) finds the Finnish table and returns
    // "Suomi".
    String translatedLabel = getLocalizedString(labelName, language, labelTranslations);
    // The helper returns null both for an unknown language and for an unknown key, so this one
    // check covers both cases. A null language never reaches this branch, because the helper
    // already returned its own non-null text.
    if (translatedLabel == null) {
      translatedLabel = "No Translation Available";
    }
    return translatedLabel;
  }

  /**
   * @return a translated string for the given language. if no translation
   * exist, an error message is returned.
   *
   * note: this static method will not always use the object-instance language
   */
  public static String getMessage(String code, Integer language) {
    // Same lookup as the static getLabel, but against the error-code tables, with a per-language
    // fallback instead of a fixed phrase.
    String translatedMessage = getLocalizedString(code, language, errorTranslations);
    if (translatedMessage == null) {
      // Falls back to the generic text for the same language. If the language is not a key of
      // genericErrors, HashMap.get returns null, so the caller receives null. For example, a code
      // present in no table, with a registered language, yields that language's generic message.
      translatedMessage = genericErrors.get(language);
    }
    return translatedMessage;
  }

  /**
   * @return a translated string for the given language. if no translation
   * exist, "No Translation Available" is returned.
   */
  public String getLabel(String labelName) {
    // Same lookup and fallback as the static getLabel, but the language comes from the instance
    // field set by the constructor or the most recent setLanguage call.
    String translatedLabel = getLocalizedString(labelName, language, labelTranslations);
    if (translatedLabel == null) {
      translatedLabel = "No Translation Available";
    }
    return translatedLabel;
  }

  /**
   * @return a translated string for the given language. if no translation
   * exist, an error message is returned.
   */
  public String getMessage(String code) {
    // Instance form of getMessage. It uses the stored language for both the table lookup and the
    // generic fallback, so the two always agree on the language.
    String translatedMessage = getLocalizedString(code, language, errorTranslations);
    if (translatedMessage == null) {
      translatedMessage = genericErrors.get(language);
    }
    return translatedMessage;
  }

  /**
   * Shared two-level lookup: the outer map is keyed by language, and each inner map by the label
   * or error key. It returns null when the language has no table or the table has no such key.
   * That null tells callers to apply their own fallback.
   */
  private static String getLocalizedString(String target, Integer lang, HashMap<Integer, HashMap> translations) {
    String translation = null;
    // A null language short-circuits with a fixed English sentence. Because this value is not
    // null, none of the public methods replace it with their fallback text.
    if (lang == null) {
      translation = "No language specified";
    }
    else {
      // The Integer key is matched with equals and hashCode, so any Integer of the same value
      // finds the table, not only the exact instance used at registration.
      if (translations.containsKey(lang)) {
        HashMap thisLanguage = translations.get(lang);
        // Presence of the key decides the result, not the content of the stored value. Whatever
        // string is stored, even a blank one, is returned as is, and the caller's fallback is
        // skipped.
        if (thisLanguage.containsKey(target)) {
          // The inner maps are raw HashMap types, so this cast is where a non-String value would
          // fail with ClassCastException. Every value put in the static block is a String.
          translation = (String)thisLanguage.get(target);
        }
      }
    }
    // Null here means "not found" for a non-null language. The public methods rely on that meaning
    // to choose their fallback.
    return translation;
  }

  /**
   * sets the language to use
   */
  public void setLanguage(Integer lang) {
    // Only the instance getLabel and getMessage read this field. The static overloads are
    // unaffected, as is any other instance.
    language = lang;
  }

  /**
   * Current language of this instance; it may be null, which the helper treats as its own case.
   */
  private Integer language;

  // the next section sets up a static table of translations, used by the methods in this class.

  private final static HashMap<Integer, HashMap> labelTranslations = new HashMap<Integer, HashMap>();
  /**
   * Blank final assigned exactly once in the static block below. That block must complete before
   * any lookup can run, which class initialization guarantees.
   */
  private final static HashMap<Integer, HashMap> errorTranslations;
  /**
   * Per-language catch-all texts, keyed by the same language constants as the tables. getMessage
   * consults it only when the specific code lookup returns null.
   */
  private final static HashMap<Integer, String> genericErrors;

  static {

    // English label table. Its keys mix the label constants with literal page and message keys,
    // and with country names written in English, which act as their own keys.
    HashMap<String, String> english = new HashMap<String, String>();
    english.put(LABEL_PNO, "");
    english.put(LABEL_EMAIL, "Email");
    english.put(LABEL_PHONE, "Phone");
    english.put(LABEL_CELL, "Cell");
    english.put(LABEL_FIRSTNAME, "First Name");
    english.put(LABEL_LASTNAME, "Last Name");
    english.put(LABEL_CITY, "City");
    english.put(LABEL_ADDRESS, "Address");
    english.put(LABEL_ZIP, "ZIP");
    english.put(LABEL_COUNTRY, "Country");
    english.put(LABEL_SALARY, "Salary");
    english.put("PAGE_MAIN_INTRO", "Welcome to payment gateway.  Please provide the following information to complete your payment.");
    english.put("PAGE_HEADER_QUESTIONS", "Payment - Required Information");
    english.put("PAGE_HEADER_ADDRESSES", "Payment - Choose Address");
    english.put("PAGE_HEADER_PAYMENT" , "Payment - Payment Result");
    english.put("PAGE_SUBHEADER_QUESTIONS", "Customer Information");
    english.put("PAGE_SUBHEADER_ADDRESSES", "Addresses");
    english.put("PAGE_SUBHEADER_PAYMENT" , "Result");
    english.put("PAGE_STEP_NAME", "Step");
    english.put("PAGE_INVOICE_CREATED", "Your invoice has been created and emailed to you.  Your invoice number is : ");
    english.put("PAGE_RETURN_TO_SHOP_SUCCESS", "Return to shop");
    english.put("PAGE_RETURN_TO_SHOP_CANCEL", "Cancel and return to shop");
    english.put("PAGE_BUTTON_NEXT", "Next");
    english.put("MSG_VALUE_IS_INVALID", "is invalid");
    english.put("MSG_VALUE_IS_REQUIRED", "is required");
    english.put("MSG_VALUE_SHOULD_BE_INTEGER", "should be integer");
    // Country names are looked up by their English spelling in every language table. For example,
    // the key "Denmark" maps to "Tanska" in the Finnish table below.
    english.put("Denmark","Denmark");
    english.put("Sweden","Sweden");
    english.put("Finland","Finland");
    english.put("Norway","Norway");

    // Finnish label table with the same key set as the English one. Some entries store a blank
    // value, which is returned as is rather than replaced by the fallback.
    HashMap<String, String> finnish = new HashMap<String, String>();
    finnish.put(LABEL_PNO, "");
    finnish.put(LABEL_EMAIL, "");
    finnish.put(LABEL_PHONE, "Puhelin");
    finnish.put(LABEL_CELL, "Matkapuhelin");
    finnish.put(LABEL_FIRSTNAME, "Etunimi");
    finnish.put(LABEL_LASTNAME, "Sukunimi");
    finnish.put(LABEL_CITY, "Kaupunki");
    finnish.put(LABEL_ADDRESS, "Osoite");
    finnish.put(LABEL_ZIP, "Postinumero");
    finnish.put(LABEL_COUNTRY, "");
    finnish.put(LABEL_SALARY, "Palkka");
    finnish.put("PAGE_MAIN_INTRO", "");
    finnish.put("PAGE_HEADER_QUESTIONS", "Maksu - pakolliset tiedot");
    finnish.put("PAGE_HEADER_ADDRESSES", "Maksu - valitse osoite");
    finnish.put("PAGE_HEADER_PAYMENT" , "Maksu - Maksun lopputulos");
    finnish.put("PAGE_SUBHEADER_QUESTIONS", "Asiakkaan tiedot");
    finnish.put("PAGE_SUBHEADER_ADDRESSES", "Osoite");
    finnish.put("PAGE_SUBHEADER_PAYMENT" , "Lopputulos");
    finnish.put("PAGE_STEP_NAME", "Askel");
    finnish.put("PAGE_INVOICE_CREATED", "");
    finnish.put("PAGE_RETURN_TO_SHOP_SUCCESS", "Palaa kauppaan");
    finnish.put("PAGE_RETURN_TO_SHOP_CANCEL", "Peruuta ja palaa kauppaan");
    finnish.put("PAGE_BUTTON_NEXT", "Seuraava");
    finnish.put("MSG_VALUE_IS_INVALID", "");
    finnish.put("MSG_VALUE_IS_REQUIRED", "on pakollinen");
    finnish.put("MSG_VALUE_SHOULD_BE_INTEGER", "");
    finnish.put("Denmark","Tanska");
    finnish.put("Sweden","");
    finnish.put("Finland","Suomi");
    finnish.put("Norway","");

    // Swedish label table. Every key in the English table is also put here, so any label key valid
    // for English resolves for Swedish rather than hitting the fallback.
    HashMap<String, String> swedish = new HashMap<String, String>();
    swedish.put(LABEL_PNO, "");
    swedish.put(LABEL_EMAIL, "Email");
    swedish.put(LABEL_PHONE, "Phone");
    swedish.put(LABEL_CELL, "Cell");
    swedish.put(LABEL_FIRSTNAME, "First Name");
    swedish.put(LABEL_LASTNAME, "Last Name");
    swedish.put(LABEL_CITY, "City");
    swedish.put(LABEL_ADDRESS, "Address");
    swedish.put(LABEL_ZIP, "ZIP");
    swedish.put(LABEL_COUNTRY, "Country");
    swedish.put(LABEL_SALARY, "Salary");
    swedish.put("PAGE_MAIN_INTRO", "Welcome to payment gateway.  Please provide the following information to complete your payment.");
    swedish.put("PAGE_HEADER_QUESTIONS", "Payment - Required Information");
    swedish.put("PAGE_HEADER_ADDRESSES", "Payment - Choose Address");
    swedish.put("PAGE_HEADER_PAYMENT" , "Payment - Payment Result");
    swedish.put("PAGE_SUBHEADER_QUESTIONS", "Customer Information");
    swedish.put("PAGE_SUBHEADER_ADDRESSES", "Addresses");
    swedish.put("PAGE_SUBHEADER_PAYMENT" , "Result");
    swedish.put("PAGE_STEP_NAME", "Step");
    swedish.put("PAGE_INVOICE_CREATED", "Your invoice has been created and emailed to you.  Your invoice number is : ");
    swedish.put("PAGE_RETURN_TO_SHOP_SUCCESS", "Return to shop");
    swedish.put("PAGE_RETURN_TO_SHOP_CANCEL", "Cancel and return to shop");
    swedish.put("PAGE_BUTTON_NEXT", "next");
    swedish.put("MSG_VALUE_IS_INVALID", "is invalid");
    swedish.put("MSG_VALUE_IS_REQUIRED", "is required");
    swedish.put("MSG_VALUE_SHOULD_BE_INTEGER", "should be integer");
    swedish.put("Denmark","Denmark");
    swedish.put("Sweden","Sweden");
    swedish.put("Finland","Finland");
    swedish.put("Norway","Norway");

    // Danish label table, built with the same keys as the other language tables. A key missing
    // only here would give the fallback phrase just for this language.
    HashMap<String, String> danish = new HashMap<String, String>();
    danish.put(LABEL_PNO, "");
    danish.put(LABEL_EMAIL, "Email");
    danish.put(LABEL_PHONE, "Phone");
    danish.put(LABEL_CELL, "Cell");
    danish.put(LABEL_FIRSTNAME, "First Name");
    danish.put(LABEL_LASTNAME, "Last Name");
    danish.put(LABEL_CITY, "City");
    danish.put(LABEL_ADDRESS, "Address");
    danish.put(LABEL_ZIP, "ZIP");
    danish.put(LABEL_COUNTRY, "Country");
    danish.put(LABEL_SALARY, "Salary");
    danish.put("PAGE_MAIN_INTRO", "Welcome to payment gateway.  Please provide the following information to complete your payment.");
    danish.put("PAGE_HEADER_QUESTIONS", "Payment - Required Information");
    danish.put("PAGE_HEADER_ADDRESSES", "Payment - Choose Address");
    danish.put("PAGE_HEADER_PAYMENT" , "Payment - Payment Result");
    danish.put("PAGE_SUBHEADER_QUESTIONS", "Customer Information");
    danish.put("PAGE_SUBHEADER_ADDRESSES", "Addresses");
    danish.put("PAGE_SUBHEADER_PAYMENT" , "Result");
    danish.put("PAGE_STEP_NAME", "Step");
    danish.put("PAGE_INVOICE_CREATED", "Your invoice has been created and emailed to you.  Your invoice number is : ");
    danish.put("PAGE_RETURN_TO_SHOP_SUCCESS", "Return to shop");
    danish.put("PAGE_RETURN_TO_SHOP_CANCEL", "Cancel and return to shop");
    danish.put("PAGE_BUTTON_NEXT", "next");
    danish.put("MSG_VALUE_IS_INVALID", "is invalid");
    danish.put("MSG_VALUE_IS_REQUIRED", "is required");
    danish.put("MSG_VALUE_SHOULD_BE_INTEGER", "should be integer");
    danish.put("Denmark","Denmark");
    danish.put("Sweden","Sweden");
    danish.put("Finland","Finland");
    danish.put("Norway","Norway");

    // Norwegian label table, filled with the same keys as the English table.
    HashMap<String, String> norwegian = new HashMap<String, String>();
    norwegian.put(LABEL_PNO, "");
    norwegian.put(LABEL_EMAIL, "Email");
    norwegian.put(LABEL_PHONE, "Phone");
    norwegian.put(LABEL_CELL, "Cell");
    norwegian.put(LABEL_FIRSTNAME, "First Name");
    norwegian.put(LABEL_LASTNAME, "Last Name");
    norwegian.put(LABEL_CITY, "City");
    norwegian.put(LABEL_ADDRESS, "Address");
    norwegian.put(LABEL_ZIP, "ZIP");
    norwegian.put(LABEL_COUNTRY, "Country");
    norwegian.put(LABEL_SALARY, "Salary");
    norwegian.put("PAGE_MAIN_INTRO", "Welcome to payment gateway.  Please provide the following information to complete your payment.");
    norwegian.put("PAGE_HEADER_QUESTIONS", "Payment - Required Information");
    norwegian.put("PAGE_HEADER_ADDRESSES", "Payment - Choose Address");
    norwegian.put("PAGE_HEADER_PAYMENT" , "Payment - Payment Result");
    norwegian.put("PAGE_SUBHEADER_QUESTIONS", "Customer Information");
    norwegian.put("PAGE_SUBHEADER_ADDRESSES", "Addresses");
    norwegian.put("PAGE_SUBHEADER_PAYMENT" , "Result");
    norwegian.put("PAGE_STEP_NAME", "Step");
    norwegian.put("PAGE_INVOICE_CREATED", "Your invoice has been created and emailed to you.  Your invoice number is: ");
    norwegian.put("PAGE_RETURN_TO_SHOP_SUCCESS", "Return to shop");
    norwegian.put("PAGE_RETURN_TO_SHOP_CANCEL", "Cancel and return to shop");
    norwegian.put("PAGE_BUTTON_NEXT", "next");
    norwegian.put("MSG_VALUE_IS_INVALID", "is invalid");
    norwegian.put("MSG_VALUE_IS_REQUIRED", "is required");
    norwegian.put("MSG_VALUE_SHOULD_BE_INTEGER", "should be integer");
    norwegian.put("Denmark","Denmark");
    norwegian.put("Sweden","Sweden");
    norwegian.put("Finland","Finland");
    norwegian.put("Norway","Norway");

    // Registers each label table under its language constant. A language not put here makes every
    // label lookup return the fallback phrase for that language.
    labelTranslations.put(ENGLISH, english);
    labelTranslations.put(FINNISH, finnish);
    labelTranslations.put(SWEDISH, swedish);
    labelTranslations.put(DANISH, danish);
    labelTranslations.put(NORWEGIAN, norwegian);

    /* Various Error Codes */
    errorTranslations = new HashMap<Integer, HashMap>();

    // English error-code table. Several codes share one text, for example dead, no_such_person and
    // invalid_pno. Which codes exist differs by language: English has amount but no estore_overrun
    // entry, so getMessage("estore_overrun", ENGLISH) falls through to the English generic text.
    HashMap<String, String> englishMsg = new HashMap<String, String>();
    englishMsg.put("unknown_estore", "An integration problem has occured between the Store and Kreditor . Please contact the Store for more information or choose another payment method.");
    englishMsg.put("invalid_estore_secret", "An integration problem has occured between the Store and Kreditor. Please contact the Store for more information or choose another payment method.");
    englishMsg.put("estore_blacklisted", "A problem has occured in the communication to Kreditor that handles our invoicing. Please contact Kreditor (http://www.kreditor.se) for more information or choose another payment method.");
    englishMsg.put("customer_blacklisted", "A problem has occured in the communication to Kreditor that handles our invoicing. Please contact Kreditor (http://www.kreditor.se) for more information or choose another payment method.");
    englishMsg.put("bad_customer_password", "The password you have given was not accepted.");
    englishMsg.put("dead", "The social security number you have given was not accepted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("no_such_person", "The social security number you have given was not accepted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("invalid_pno", "The social security number you have given was not accepted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("", "The social security number you have given was not accepted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("under_aged", "You have to be above the age of 18 to be able to make purchases through Kreditor.");
    englishMsg.put("customer_not_18", "You have to be above the age of 18 to be able to make purchases through Kreditor.");
    englishMsg.put("unpaid_bills", "Kreditor, that handles our invoicing, has not registrered payments on all of your expired invoices. Please contact Kreditor (http://www.kreditor.se) to solve this or choose another payment method.");
    // The codes amount and customer_credit_overrun resolve to the same English sentence, so
    // callers cannot tell them apart by the returned text.
    englishMsg.put("amount", "Kreditor, that handles our invoicing, cannot accept your purchase because it exceeds your accepted limit. Please contact Kreditor (http://www.kreditor.se) to solve this or choose another payment method.");
    englishMsg.put("customer_credit_overrun", "Kreditor, that handles our invoicing, cannot accept your purchase because it exceeds your accepted limit. Please contact Kreditor (http://www.kreditor.se) to solve this or choose another payment method.");
    englishMsg.put("blocked", "Kreditor, that handles our invoicing, cannot accept your purchase after a credit check. Please contact Kreditor (http://www.kreditor.se) to solve this or choose another payment method.");
    englishMsg.put("customer_not_accepted", "Kreditor, that handles our invoicing, cannot accept your purchase after a credit check. Please contact Kreditor (http://www.kreditor.se) to solve this or choose another payment method.");
    englishMsg.put("", "The name you have given does not correspond with the social security number you submitted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("foreign_addr", "The address you have given does not correspond with your personal identification number you submitted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("", "The address you have given does not correspond with your personal identification number you submitted. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("postno", "The post number you have given is not valid. Please check for misspellings and try again, or choose another payment method.");
    englishMsg.put("bad_postno", "The post number you have given is not valid. Please check for misspellings and try again, or choose another payment method.");

    // Danish error table. It has estore_overrun but no amount key, so getMessage("amount", DANISH)
    // returns the Danish generic message.
    HashMap<String, String> danishMsg = new HashMap<String, String>();
    danishMsg.put("unknown_estore", "");
    danishMsg.put("invalid_estore_secret", "");
    danishMsg.put("estore_blacklisted", "");
    danishMsg.put("customer_blacklisted", "");
    danishMsg.put("bad_customer_password", "Fejl i login, forkert password.");
    danishMsg.put("dead", "");
    danishMsg.put("no_such_person", "");
    danishMsg.put("", "");
    danishMsg.put("invalid_pno", "");
    danishMsg.put("under_aged", "");
    danishMsg.put("customer_not_18", "");
    danishMsg.put("unpaid_bills", "");
    danishMsg.put("estore_overrun", "");
    danishMsg.put("customer_credit_overrun", "");
    danishMsg.put("blocked", "");
    danishMsg.put("customer_not_accepted", "");
    danishMsg.put("", "");
    danishMsg.put("foreign_addr", "");
    danishMsg.put("", "");
    danishMsg.put("postno", "");
    danishMsg.put("bad_postno", "");

    // Norwegian error table, with the same key set as the Danish table. Only a few entries hold
    // text; every other listed key returns its stored value rather than the generic text.
    HashMap<String, String> norwegianMsg = new HashMap<String, String>();
    norwegianMsg.put("unknown_estore", "Det oppstod en feil mellom butikken og Kreditor. Vennligst kontakt butikken for mer informasjon eller velg en annen betalingsmetode.");
    norwegianMsg.put("invalid_estore_secret", "Det oppstod en feil mellom butikken og Kreditor. Vennligst kontakt butikken for mer informasjon eller velg en annen betalingsmetode.");
    norwegianMsg.put("estore_blacklisted", "");
    norwegianMsg.put("customer_blacklisted", "");
    norwegianMsg.put("bad_customer_password", "Du har oppgitt feil passord.");
    norwegianMsg.put("dead", "");
    norwegianMsg.put("no_such_person", "");
    norwegianMsg.put("", "");
    norwegianMsg.put("invalid_pno", "");
    norwegianMsg.put("under_aged", "");
    norwegianMsg.put("customer_not_18", "");
    norwegianMsg.put("unpaid_bills", "");
    norwegianMsg.put("estore_overrun", "");
    norwegianMsg.put("customer_credit_overrun", "");
    norwegianMsg.put("blocked", "");
    norwegianMsg.put("customer_not_accepted", "");
    norwegianMsg.put("", "");
    norwegianMsg.put("foreign_addr", "");
    norwegianMsg.put("", "");
    norwegianMsg.put("postno", "");
    norwegianMsg.put("bad_postno", "");

    // Swedish error table. It has amount, estore_overrun and address, unlike some other languages.
    // For example, getMessage("postno", SWEDISH) returns the Swedish postal-code sentence, while
    // an unlisted code returns the Swedish generic text.
    HashMap<String, String> swedishMsg = new HashMap<String, String>();
    swedishMsg.put("unknown_estore", "");
    swedishMsg.put("estore_blacklisted", "");
    swedishMsg.put("invalid_estore_secret", "");
    swedishMsg.put("customer_blacklisted", "");
    swedishMsg.put("customer_not_accepted", "");
    swedishMsg.put("bad_customer_password", "");
    swedishMsg.put("dead", "Du har angivit ett felaktigt personnummer.");
    swedishMsg.put("no_such_person", "Du har angivit ett felaktigt personnummer.");
    swedishMsg.put("", "Du har angivit ett felaktigt personnummer.");
    swedishMsg.put("invalid_pno", "Du har angivit ett felaktigt personnummer.");
    swedishMsg.put("under_aged", "");
    swedishMsg.put("customer_not_18", "");
    swedishMsg.put("estore_overrun", "");
    swedishMsg.put("customer_credit_overrun", "");
    swedishMsg.put("blocked", "");
    swedishMsg.put("unpaid_bills", "");
    swedishMsg.put("amount", "");
    swedishMsg.put("", "");
    swedishMsg.put("foreign_addr", "");
    swedishMsg.put("", "");
    // The address key exists only in the Swedish and Finnish tables. For English,
    // getMessage("address", ENGLISH) has no entry and returns the English generic message.
    swedishMsg.put("address", "");
    swedishMsg.put("postno", "Du har angivit ett ogiltigt postnummer.");
    swedishMsg.put("bad_postno", "Du har angivit ett ogiltigt postnummer.");

    // Finnish error table, with the same key set as the Swedish one.
    HashMap<String, String> finnishMsg = new HashMap<String, String>();
    finnishMsg.put("unknown_estore", "");
    finnishMsg.put("estore_blacklisted", "");
    finnishMsg.put("invalid_estore_secret", "");
    finnishMsg.put("customer_blacklisted", "");
    finnishMsg.put("customer_not_accepted", "");
    finnishMsg.put("bad_customer_password", "");
    finnishMsg.put("dead", "");
    finnishMsg.put("no_such_person", "");
    finnishMsg.put("", "");
    finnishMsg.put("invalid_pno", "");
    finnishMsg.put("under_aged", "");
    finnishMsg.put("customer_not_18", "");
    finnishMsg.put("estore_overrun", "");
    finnishMsg.put("customer_credit_overrun", "");
    finnishMsg.put("blocked", "");
    finnishMsg.put("unpaid_bills", "");
    finnishMsg.put("amount", "");
    finnishMsg.put("", "");
    finnishMsg.put("foreign_addr", "");
    finnishMsg.put("", "");
    finnishMsg.put("address", "");
    finnishMsg.put("postno", "");
    finnishMsg.put("bad_postno", "");

    // The order of these puts does not matter, since each language constant is its own HashMap
    // key. Registering two tables under an equal constant would keep only the later one.
    errorTranslations.put(SWEDISH, swedishMsg);
    errorTranslations.put(FINNISH, finnishMsg);
    errorTranslations.put(DANISH, danishMsg);
    errorTranslations.put(ENGLISH, englishMsg);
    errorTranslations.put(NORWEGIAN, norwegianMsg);

    /* And a generic message as a slightly friendlier catch-all */
    genericErrors = new HashMap<Integer, String>();
    genericErrors.put(SWEDISH, "Något har gått snett i kommunikationen mellan butiken och KreditorClient, som sköter vår fakturering. Kontakta KreditorClient (http://www.faktureramig.se) för mer information eller välj ett annat sätt att betala.");
    genericErrors.put(FINNISH, "Jotain on tapahtunut kommunikaatiossa laskupalvelun hoitajan, Kreditorin, kanssa. Ole ystävällinen ja ota yhteyttä Kreditoriin ($url) tai valitse toinen maksutapa.");
    genericErrors.put(DANISH, "Et problem har opstået med kommunikationen til Kreditor (http://www.faktureremig.dk) som håndterer vores fakturering. Var venlig at kontakte Kreditor for mere information eller vælg en anden betalingsmetode.");
    genericErrors.put(ENGLISH, "A problem has occured in the communication to Kreditor that handles our invoicing. Please contact Kreditor (http://www.kreditor.se) for more information or choose another payment method.");
    genericErrors.put(NORWEGIAN, "Det har oppstått et problem i kommunikasjonen med Kreditor som håndterer faktureringen. Vennligst kontakt Kreditor (http://www.fakturermeg.no) for mer informasjon eller velg en annen betalingsmetode.");
  }
}
