package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class DIBSPayment extends Payment {

	    private static Logger logger = Logger.getLogger(DIBSPayment.class);

	    public final static String VAR_LANGUAGE         = "language";
	    public final static String VAR_MERCHANT         = "merchant";
	    public final static String VAR_TEST_MODE        = "testMode";
	    public final static String VAR_KEY_1            = "hashKey1";
	    public final static String VAR_KEY_2            = "hashKey2";
	    public final static String VAR_CAPTURENOW_MODE  = "captureNowMode";
	    public final static String VAR_ACCOUNT          = "account";
	    public final static String VAR_COLOUR          	= "colour";

	    private final static String ON = "1";
	    private final static String OFF = "0";

	    public static final String paymentId = "dibs";
	    public static final String PAYMENT_URL = "https://payment.architrade.com/payment/start.pml";
	    public static final String PAYMENT_BUTTON = null;

	    private final static String TRANSACT          = "transact";
	    private final static String AUTHKEY           = "authkey";
	    private final static String SEVERITY          = "severity";

	    private final static String MERCHANT     = "merchant";
	    private final static String ORDER_ID     = "orderid";
	    private final static String LANG         = "lang";
	    private final static String AMOUNT       = "amount";
	    private final static String CURRENCY     = "currency";
	    private final static String ACCEPTURL    = "accepturl";
	    private final static String CALLBACKURL  = "callbackurl";
	    private final static String CANCELURL    = "cancelurl";
	    private final static String DECLINEURL   = "declineurl";
	    private final static String CALCFEE		 = "calcfee";
	    private final static String TEST		 = "test";
	    private final static String UNIQUE_ORDER_ID 		= "uniqueoid";
	    private final static String ACCOUNT      = "account";
	    private final static String COLOR        = "color";
	    private final static String CAPTURENOW   = "capturenow";

	    private final static String DELIVERY_NAME 		= "delivery1.name";
	    private final static String DELIVERY_STREET 	= "delivery2.street";
	    private final static String DELIVERY_POSTALCODE = "delivery3.postalcode";
	    private final static String DELIVERY_CITY 		= "delivery4.city";
	    private final static String DELIVERY_EMAIL 		= "delivery5.email";
	    private final static String DELIVERY_PHONE 		= "delivery6.phone";


		static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		static DecimalFormat df  = new DecimalFormat("0");


	/**
	 * Tool that adds the form parameters as hidden fields
	 */
	private ParameterTool parameterTool = new ParameterTool() {
        public void addHashKey(List hashParameters) {
        }
        public String getHashSeparator(boolean lastParameter) {
            return null;
        }
    };
	    
	    public DIBSPayment(){}
	    
	    public DIBSPayment(VatCategory vatCategory) {
	        super("DIBS Payment Window", "DIBS Payment Window", vatCategory);
	        HashMap<String, String> param = new HashMap<String, String>();
	        param.put(VAR_CAPTURENOW_MODE, ON);
	        param.put(VAR_COLOUR, "grey");
	        param.put(VAR_LANGUAGE, "en");
	        param.put(VAR_TEST_MODE, ON);
	        super.setParameters(param);
	    }

	    /**
	     * @see Payment#getPaymentId
	     */
	    public String getPaymentId() {
	        return paymentId;
	    }


	    /**
	     * @see Payment#setPaymentId
	     */
	    public void setPaymentId(String paymentId) {
	        if (!paymentId.equals(getPaymentId())){
	            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
	            logger.warn(msg);
	        }
	    }


	    /**
	     * @see Payment#getButton
	     */
	    public String getButton() {
	        return PAYMENT_BUTTON;
	    }

	    /**
	     * @see Payment#getType
	     */
	    public String getType() {
	        return "INTERNATIONAL";
	    }

	    /**
	     * @see Payment#getDefaultName
	     */
	    public String getDefaultName() {
	        return "DIBS";
	    }

	    /**
	     * @see Payment#getAdditionalLogos
	     */
	    public TD getAdditionalLogos() {
	        return null;
	    }

	    /**
	     * @see Payment#readReferenceNumber
	     */
	    public String readReferenceNumber(HttpServletRequest req) {
	        return null;
	    }

	    /**
	     * @see Payment#readStamp
	     */
	    public String readStamp(HttpServletRequest req) {
	    	if (req.getParameter(ORDER_ID) != null){
	    		return req.getParameter(ORDER_ID);
	    	} else
	    		return "";
	    }


	    /**
	     * @see Payment#formatStamp
	     */
	    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
			synchronized (dateFormat) {
				return dateFormat.format(timeStamp)+Utils.toFixedLengthString(transaction.getId().toString(), 14, '0', false);
			}
		}


	    /**
	     * @see Payment#getTransactionId
	     */
	    public Long getTransactionId(HttpServletRequest req) {
	        return null;
	    }



	    /**
	     * Get all parameter data needed for form
	     */
	    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
	    {
            String separator = "";
            if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
                separator = returnURL.indexOf('?') == -1 ? "?" : "&";
            }

	    	if (transaction.getLanguage() == null){
	    		transaction.setLanguage(getDefaultLanguage());
	    	}

	        HashMap<String, String> formParams = new HashMap<String, String>();
	        formParams.put(MERCHANT, getMerchant());
			formParams.put(ORDER_ID, getStamp(transaction));
			formParams.put(LANG, transaction.getLanguage());
			formParams.put(AMOUNT, ((DecimalFormat) df.clone()).format(transaction.getTotalCost() * 100) );
			formParams.put(CURRENCY, getDIBSCurrencyCode(transaction.getCurrencyCode()));
			formParams.put(ACCEPTURL, this.returnURL + separator + "result=" + 3);
			formParams.put(CANCELURL, this.returnURL + separator + "result=" + 2);
			formParams.put(DECLINEURL, this.returnURL + separator + "result=" + 1);
			formParams.put(CALLBACKURL, this.returnURL + separator + "result=" + 0);
			formParams.put(CALCFEE, "no");
			formParams.put(COLOR, this.getColour());

			if (this.getTestMode()){
				formParams.put(TEST, "yes");
			}
			if (this.getCaptureNowMode()){
				formParams.put(CAPTURENOW, "yes");
			}
			if (this.getAccount() != null && !this.getAccount().trim().equals("")){
				formParams.put(ACCOUNT, this.getAccount());
			}
			formParams.put(UNIQUE_ORDER_ID, "yes");

			formParams.put(DELIVERY_NAME, transaction.getPayerInfo().getFirstName()+" "+transaction.getPayerInfo().getLastName());
	        formParams.put(DELIVERY_STREET, transaction.getPayerInfo().getStreet());
	        formParams.put(DELIVERY_POSTALCODE, transaction.getPayerInfo().getZipCode());
	        formParams.put(DELIVERY_CITY, transaction.getPayerInfo().getCity());
	        formParams.put(DELIVERY_EMAIL, transaction.getPayerInfo().getEmail());
	        formParams.put(DELIVERY_PHONE, transaction.getPayerInfo().getPhone());

	        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
	                .setAcceptCharset("UTF-8")
	                .setName("paymentform")
	                .setTarget("_top");
	        parameterTool.addHiddenFields(formParams, form);

	        return form;
	    }

 	    public String getStamp(PaymentTransaction transaction)
 	    {
 	        return formatStamp(transaction.getTime(), transaction);
 	    }


		  /**
		     * @see jalnotia.sse.payment.Payment#readPaymentResult
		     */
		    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
		    {

		        String resultStr = req.getParameter("result");
		        int result = ORDER_PENDING;

		        if (resultStr != null) {

		            try {
		                result = Integer.parseInt(resultStr);
		            } catch (NumberFormatException nfe) {
		            	return ORDER_FAILED;
		            }

		            if (result == ORDER_CANCELLED)
		            	return ORDER_CANCELLED;

		            if (req.getParameter(SEVERITY) != null) {
		            	try {
		            		int severity = Integer.valueOf(req.getParameter(SEVERITY));
		            		if (severity <= 5){

		            		}else {
				            	if (!validMD5Signature(req, transaction) || !isValidAmount(transaction, req)){
				            		return ORDER_FAILED;
				            	}
				            	return ORDER_PENDING;  // Someting with severity, but everything seems to be ok !
		            		}

		            	} catch(NumberFormatException nfe){
		            		logger.warn("Severity parameter has invalid value for transaction ["
		                            + transaction.getId() + "]");
		            		if (!validMD5Signature(req, transaction) || !isValidAmount(transaction, req)){
		            			return ORDER_FAILED;
		            		}
		                 	return ORDER_PENDING;
		                 }
		            }
		        }

		    	if (!validMD5Signature(req, transaction) || !isValidAmount(transaction, req)){
		    		return ORDER_FAILED;
		    	}

		       return result;
		    }


		    private boolean isValidAmount(PaymentTransaction transaction, HttpServletRequest req) {
		    	if (req.getParameter(AMOUNT) != null && req.getParameter(AMOUNT).equals( ((DecimalFormat) df.clone()).format(transaction.getTotalCost() * 100) )
		    			&& req.getParameter(CURRENCY) != null
		    			&& req.getParameter(CURRENCY).equals(getDIBSCurrencyCode(transaction.getCurrencyCode())) ){
		    		return true;
		    	} else return false;
			}

			private String getDIBSCurrencyCode(String currency){
		    	if (currency.equals("DKK")){
		    		return "208";
		    	} else if (currency.equals("EUR")){
		    		return "978";
		    	} else if (currency.equals("USD")){
		    		return "840";
		    	} else if (currency.equals("GBP")){
		    		return "826";
		    	} else if (currency.equals("SEK")){
		    		return "752";
		    	} else if (currency.equals("AUD")){
		    		return "036";
		    	} else if (currency.equals("CAD")){
		    		return "124";
		    	} else if (currency.equals("ISK")){
		    		return "352";
		    	} else if (currency.equals("JPY")){
		    		return "392";
		    	} else if (currency.equals("NZD")){
		    		return "554";
		    	} else if (currency.equals("NOK")){
		    		return "578";
		    	} else if (currency.equals("PLN")){
		    		return "985";
		    	} else if (currency.equals("CHF")){
		    		return "756";
		    	} else if (currency.equals("TRL")){
		    		return "792";
		    	}
		    	else return null;
		    }

		    /**
		     * Validate authkey against MD5
		     * @return boolean true-if valid authkey ( a-la md5 hash )
		     */
		    private boolean validMD5Signature(HttpServletRequest req, PaymentTransaction transaction)
		    {
		    	    String transact = req.getParameter(TRANSACT);
		            String amount   = req.getParameter(AMOUNT);
		            String currency = req.getParameter(CURRENCY);
		            String authkey   = req.getParameter(AUTHKEY);

			        if (authkey == null) {
			            return false;
			        }

			        StringBuffer innerMD5 = new StringBuffer();
			        /*
			         * The hash is created by
			         * md5(hashKey2 + md5(hashKey1 + 'transact={transact}&amount={amount}&currency={currency}'))
			         */
			        innerMD5.append(getHashKey1());
			        innerMD5.append(TRANSACT);
			        innerMD5.append('=');
			        innerMD5.append(transact);
			        innerMD5.append('&');
			        innerMD5.append(AMOUNT);
			        innerMD5.append('=');
			        innerMD5.append(amount);
			        innerMD5.append('&');
			        innerMD5.append(CURRENCY);
			        innerMD5.append('=');
			        innerMD5.append(currency);

			        StringBuffer finalMD5 = new StringBuffer();
			        finalMD5.append(getHashKey2());
			        finalMD5.append(MD5.getAsString(innerMD5.toString()));

			        String expectedMac = MD5.getAsString(finalMD5.toString());
			        if (expectedMac.toUpperCase().equals(authkey.toUpperCase())){
				        return true;
			        } else {
			            logger.error("MD5 hash check failed. Returned: [" + authkey + "]");
			            return false;
			        }
		    }

		    /**
		     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies
		     */
		    public Currency[] getSupportedCurrencies() {
		        return null;
		    }




		    public void setLanguage(String language)
		    {
		        getParameters().put(VAR_LANGUAGE, language);
		    }


		    /**
		     * Returns the language setting.
		     */
		    public String getLanguage()
		    {
		        return getParameters().get(VAR_LANGUAGE);
		    }

		    /**
		     * Sets the customer's DIBS merchant id.
		     *
		     * @param merchant  the merchant id given to you from DIBS.
		     */
			public void setMerchant(String merchant)
		    {
		        if (merchant == null || merchant.equals("")) {
		            getParameters().remove(VAR_MERCHANT);
		        } else {
		            getParameters().put(VAR_MERCHANT, merchant);
		        }
		    }

		    /**
		     * Returns the DIBS merchant id.
		     *
		     * @return the merchant id set using setMerchant, or null if not set.
		     */
		    public String getMerchant()
		    {
		        return getParameters().get(VAR_MERCHANT);
		    }


		    /**
		     * Sets the specific account to be used (if not default)
		     *
		     * @param account  the merchant account-no. given to you from DIBS.
		     */
			public void setAccount(String account)
		    {
		        if (account == null || account.equals("")) {
		            getParameters().remove(VAR_ACCOUNT);
		        } else {
		            getParameters().put(VAR_ACCOUNT, account);
		        }
		    }

		    /**
		     * Returns the DIBS account id.
		     *
		     * @return the account id set using setAccount, or null if not set.
		     */
		    public String getAccount()
		    {
		        return getParameters().get(VAR_ACCOUNT);
		    }


		    /**
		     * Turn on or off test mode.
		     *
		     * @param testMode  when true, signifies that test mode should be turned on, when false test mode should be off.
		     */
		    public void setTestMode(boolean testMode)
		    {
		        if (testMode) {
		            getParameters().put(VAR_TEST_MODE, ON);
		        } else {
		            getParameters().put(VAR_TEST_MODE, OFF);
		        }
		    }


		    /**
		     * Returns if test mode is on or off.
		     *
		     * @return true when test mode is on, otherwise false.
		     */
		    public boolean getTestMode()
		    {
		        if (getParameters().get(VAR_TEST_MODE).equals(ON)) {
		            return true;
		        } else {
		            return false;
		        }
		    }



			/**
		     * Turn on or off capturenow mode.
		     *
		     * @param captureNowMode  when true, signifies that capturenow mode
		     *                        should be turned on, when false capturenow
		     *                        mode should be off.
		     */
		    public void setCaptureNowMode(boolean captureNowMode)
		    {
		        if (captureNowMode) {
		            getParameters().put(VAR_CAPTURENOW_MODE, ON);
		        } else {
		            getParameters().put(VAR_CAPTURENOW_MODE, OFF);
		        }
		    }


		    /**
		     * Returns if capturenow mode is on or off.
		     *
		     * @return true when capturenow mode is on, otherwise false.
		     */
		    public boolean getCaptureNowMode()
		    {
		        if (getParameters().get(VAR_CAPTURENOW_MODE).equals(ON)) {
		            return true;
		        } else {
		            return false;
		        }
		    }


		    /**
		     * Sets the hash key 1
		     */
		    public void setHashKey1(String hashkey1){
		    	if(hashkey1 == null || hashkey1.equals("")){
		            getParameters().remove(VAR_KEY_1);
		        }else{
		            getParameters().put(VAR_KEY_1, hashkey1);
		        }
		    }


		    /**
		     * Returns the hash key 1.
		     *
		     * @return the MD5 hash key 1 set using setHashKey1, or null if not set.
		     */
		    public String getHashKey1()
		    {
		        return getParameters().get(VAR_KEY_1);
		    }


		    /**
		     * Sets the hash key 2
		     */
		    public void setHashKey2(String hashkey2){
		    	if(hashkey2 == null || hashkey2.equals("")){
		            getParameters().remove(VAR_KEY_2);
		        }else{
		            getParameters().put(VAR_KEY_2, hashkey2);
		        }
		    }

		    /**
		     * Returns the hash key 2.
		     *
		     * @return the MD5 hash key 2 set using setHashKey2, or null if not set.
		     */
		    public String getHashKey2()
		    {
		        return getParameters().get(VAR_KEY_2);
		    }



		    /**
		     * Sets the colour for payment window
		     * Default is 'grey'
		     */
		    public void setColour(String colour){
		    	getParameters().put(VAR_COLOUR, colour);
		    }

		    /**
		     * Returns the colour for payment window.
		     *
		     * @return the colour set using setColour, or null if not set.
		     */
		    public String getColour()
		    {
		        return getParameters().get(VAR_COLOUR);
		    }

		    /**
		     * @see Payment#isOnlinePayment
		     *
		     */
		    public boolean isOnlinePayment(){
				return true;
			}

		    /**
		     * Returns the character encoding used for content type, i.e ISO-8859-1 or UTF-8
		     *
		     */
			public String getContentTypeEncoding() {

				return "UTF-8";
			}
			/**
			 * Return languages which this online bank payment gateway support
			 * Language format should be 2 letter lowercase
			 */

			public String[] getSupportedLanguages() {
				String[] languages = new String[]{"da", "sv", "no", "en", "nl", "de", "fr", "fi", "es", "it"};
				return languages;
			}

			 /**
			  * Return the default language used by online bank payment gateway
			  * Language format should be 2 letter lowercase
			  */

			public String getDefaultLanguage() {
				return getParameters().get(VAR_LANGUAGE);
			}
			/**
			 * Convert language code from online payment gateway internal code to the language code required by bank
			 * Input and output format should be 2 letter lowercase
			 */
			public String convertLanguageFromPGtoBank(String lang) {
				if(lang.equalsIgnoreCase("da")){
					lang = "da";
					return lang;
				}else if(lang.equalsIgnoreCase("sv")){
					lang = "sv";
					return lang;
				}else if(lang.equalsIgnoreCase("no")){
					lang = "no";
					return lang;
				}else if(lang.equalsIgnoreCase("en")){
					lang = "en";
					return lang;
				}else if(lang.equalsIgnoreCase("nl")){
					lang = "nl";
					return lang;
				}else if(lang.equalsIgnoreCase("de")){
					lang = "de";
					return lang;
				}else if(lang.equalsIgnoreCase("fr")){
					lang = "fr";
					return lang;
				}else if(lang.equalsIgnoreCase("fi")){
					lang = "fi";
					return lang;
				}else if(lang.equalsIgnoreCase("es")){
					lang = "es";
					return lang;
				}else if(lang.equalsIgnoreCase("it")){
					lang = "it";
					return lang;
				}
			    return getDefaultLanguage();
			}


}
