/*
 * Integrates a hosted payment provider into the shop's Payment framework. getPaymentForm builds a
 * GET form and signs its ordered fields with an MD5 fgkey derived from the configured secret word.
 * readPaymentResult handles two kinds of request. A request without result=success is treated as
 * the provider callback: checkParameters validates its headers, and the shopper is then redirected
 * back with result=success. On that redirected request, isExternalBDRIDcommited asks the
 * provider's transaction-status web service whether the transaction id was committed.
 * Configuration such as URL, order text, secret word, TMI password, seller id and slave merchant
 * id is kept as strings in the inherited parameter map.
 */
package jalnotia.sse.payment;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.ServiceException;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.clickandbuy.ClickAndBuyTransactionBDRProcessingState;
import jalnotia.sse.payment.clickandbuy.TransactionManagerServicesLocator;
import jalnotia.sse.payment.clickandbuy.TransactionManagerStatus;
import jalnotia.sse.payment.clickandbuy.TransactionManagerStatusStatusException;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ClickAndBuyPayment extends Payment {

	public static final String PAYMENT_ID = "clickandbuy";
	
	private static final String PAYMENT_BUTTON = "clickandbuy_logo.gif";
	
	private static final String PAYMENT_LINK = "url";
	private static final String PAYMENT_ORDER_TEXT = "order_desc_text";
	private static final String PAYMENT_SECRET_WORD = "secret_word";
	private static final String PAYMENT_TMI_PASSWORD = "TMI_password";
	private static final String PAYMENT_SELLER_ID = "seller_ID";
	private static final String PAYMENT_SLAVE_MERCHANT_ID = "slave_merchant_ID";

	public static final String PRICE = "price";
	public static final String CB_CURRENCY = "cb_currency";
	public static final String CB_CONTENT_NAME_UTF = "cb_content_name_utf";
	public static final String EXTERNAL_BDRID = "externalBDRID";
	public static final String FGKEY = "fgkey";
	
	private static final String OFFER_PRICE = "x_price";
	private static final String PRICE_CURRENCY = "x_currency";
	private static final String BDR_ID = "x-transaction";
	
	private static final String CLICK_AND_BUY_PROXY_IP_PREFIX = "217.22.128"; //all proxy ip addresses of c+b start with these 10 chars
	
	private static final String RESULT = "result";
	private static final String PAYMENT_SUCCESS = "success";
	
	private static final Logger logger = Logger.getLogger(ClickAndBuyPayment.class);

	/**
	 * Only addHiddenFields is used from this tool here. The hash hooks contribute nothing because
	 * the fgkey is computed directly in getPaymentForm.
	 */
	private ParameterTool parameterTool = new ParameterTool(){
		public String getHashSeparator(boolean isLast){
			return null;
		}

		public void addHashKey(List hashParameters){
			;
		}
	};

	public String formatStamp(Date timeStamp, PaymentTransaction transaction){
		return null;	
	}	
	
	public TD getAdditionalLogos(){

		return null;
	}
	
	public String getButton(){

		return PAYMENT_BUTTON;
	}

	public String getDefaultName(){

		return "ClickandBuy";
	}
	
	public String getPaymentId(){

		return PAYMENT_ID;
	}
	
	/**
	 * Field order matters: the LinkedHashMap keeps insertion order, and that order is used both
	 * for the hashed string and for the hidden fields. Example for id 42, EUR, total 10.0 and
	 * order text "My shop": the hashed string is the secret word followed by
	 * "/CompletePayment/<method>/?externalBDRID=42&cb_currency=EUR&price=10.0&cb_content_name_utf=My_shop".
	 * The fgkey is put into the map only after hashing, so it is not part of its own input. An
	 * order description must be configured, since replace is called on it.
	 */
	public Form getPaymentForm(PaymentTransaction transaction){
		
		HashMap<String, String> formParams = new LinkedHashMap<String, String>();

		formParams.put(EXTERNAL_BDRID,String.valueOf(transaction.getId()));
		formParams.put(CB_CURRENCY,transaction.getCurrencyCode());
		formParams.put(PRICE, String.valueOf(transaction.getTotalCost()));
		// Spaces become underscores before HTML-entity escaping, and the escaped text is both
		// hashed and sent.
		formParams.put(CB_CONTENT_NAME_UTF, Utils.htmlentities(this.getOrderDescText().replace(" ", "_")));

		String url_to_hash = getSecretWord() + "/CompletePayment/" + transaction.getPaymentMethod() + "/?";
		
		Set<String> params = formParams.keySet();
		for(Iterator it = params.iterator(); it.hasNext();){
			String paramKey = it.next().toString();
			url_to_hash = url_to_hash + paramKey + "=" + formParams.get(paramKey);
			if(it.hasNext()){
				url_to_hash = url_to_hash + "&";
			}
		}
		
		String md5 = MD5.getAsString(url_to_hash);

		formParams.put(FGKEY,md5);
		
		// The action path repeats the one embedded in the hash, with getURL() in place of the
		// secret word as prefix.
		Form form = new Form(getURL() + "CompletePayment/" + transaction.getPaymentMethod() + "/?","GET","application/x-www-form-urlencoded")
		.setAcceptCharset("UTF-8")
		.setName("paymentform")
		.setTarget("_top");

		parameterTool.addHiddenFields(formParams, form);

		return form;
	}

	public Currency[] getSupportedCurrencies(){
		
		return new Currency[]{AUD,EURO,GBP,USD,JPY,DKK,CAD,SEK,NOK};
	}
	
	/**
	 * Throws NumberFormatException when externalBDRID is missing or not numeric, because new Long
	 * parses the raw parameter.
	 */
	public Long getTransactionId(HttpServletRequest req){
		
		return new Long(req.getParameter(EXTERNAL_BDRID));
	}
	
	public String getType() {
		
		return "INTERNATIONAL";
	}
	
	/**
	 * Returns one of the inherited ORDER_* codes. A request carrying result=success lets the
	 * status service decide: 1 gives accepted, 2 gives pending, and anything else gives failed.
	 * For any other request, passing checkParameters redirects the response to the shop's client
	 * URL with the transaction id and result=success and returns ORDER_PENDING. Failed checks or
	 * an IOException during the redirect give ORDER_FAILED.
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException{
		
		int result = 0;
		String databaseName = ManagerFactoryLocator.getManagerFactory().getDatabaseName();
		String sendUrl = ShopEngine.getClientURL(databaseName);		

		for (Enumeration en = req.getParameterNames() ; en.hasMoreElements() ;){
			String paramName = (String)en.nextElement();
			
			// Only a result parameter equal to success short-circuits. Any other result value lets
			// the loop continue, so the request falls through to the header check.
			if(paramName.equals(RESULT)){
				String paramValue = req.getParameter(paramName);
				
				if(paramValue.equals(PAYMENT_SUCCESS)){
					// Both getters parse stored strings, so both ids must be configured or a
					// NumberFormatException escapes this method.
					long selID = this.getSellerID();
					long slaveID = this.getSlaveMerchantID();
					
					int isBDRIDcommited = isExternalBDRIDcommited(transaction,selID,slaveID);

					if (isBDRIDcommited == 1){
						result = ORDER_ACCEPTED;
					}else{
						if (isBDRIDcommited == 2){
							result = ORDER_PENDING;
						}else{
							result = ORDER_FAILED;							
						}
					}
					
					return result;
				}
			}
		}

		int isControlOK = checkParameters(transaction, req);
	
		if (isControlOK != 0){	
			try{
				res.sendRedirect(sendUrl + "CompletePayment/" + transaction.getPaymentMethod() + "/?" + EXTERNAL_BDRID + "=" + transaction.getId() + "&" + RESULT + "=" + PAYMENT_SUCCESS);
				result=ORDER_PENDING;

			}catch (IOException e){
				result=ORDER_FAILED;
			}	
		}else{
			result=ORDER_FAILED;
		}	
			
		return result;
	}

	/**
	 * Returns 1 when the request passes and 0 at the first failed check. The remote host must
	 * start with the proxy prefix, and every header, not only the three compared below, must have
	 * a non-blank value. The three compared headers are checked only if present.
	 */
	private int checkParameters(PaymentTransaction transaction, HttpServletRequest req){
	
		int result = 0;
		
		if(! req.getRemoteHost().startsWith(CLICK_AND_BUY_PROXY_IP_PREFIX)){
			return result;
		}
		
		for (Enumeration en = req.getHeaderNames() ; en.hasMoreElements() ;){
			String headerName = (String)en.nextElement();
			String headerValue = req.getHeader(headerName);
			
			if(headerValue == null || headerValue.trim().length() == 0){
				return result;
			}
			
			if(headerName.equals(OFFER_PRICE)){
				// The price header is in thousandths and is compared exactly with the double
				// total. For example, "10000" gives 10.0 and matches a total of 10.0, while
				// "10001" does not. A non-numeric value throws NumberFormatException out of this
				// method.
				double compOfferPrice = Double.parseDouble(headerValue) / 1000;
				
				if(compOfferPrice != transaction.getTotalCost()){
					return result;
				}
			}

			if(headerName.equals(PRICE_CURRENCY)){				
				if(! headerValue.equals(transaction.getCurrencyCode())){
					return result;
				}
			}

			if(headerName.equals(BDR_ID)){				
				// A transaction header of 0 is rejected; a non-integer value throws
				// NumberFormatException.
				if(Integer.parseInt(headerValue) == 0){
					return result;
				}
			}
		}
		
		result = 1;
		
		return result;
	}
	
	/**
	 * Returns 1 when the service reports the transaction id as committed and 0 when it reports not
	 * committed. It returns 2 when the service port cannot be obtained or the call throws one of
	 * the caught exceptions, so lookup errors map to ORDER_PENDING rather than ORDER_FAILED.
	 */
	private int isExternalBDRIDcommited(PaymentTransaction transaction, long selID, long slaveID){
		
		TransactionManagerServicesLocator service = null;
        TransactionManagerStatus status = null;
        ClickAndBuyTransactionBDRProcessingState state;
        Boolean response;
        
		service = new TransactionManagerServicesLocator();
        
        try{
            status = service.getTransactionManagerStatusServicesPort();
            state = null;
        }catch (ServiceException e){
            return 2;
        }
        
        try {
            state = status.isExternalBDRIDCommitted(selID, this.getTMIPassword(), slaveID, transaction.getId().toString().trim());
        }catch (TransactionManagerStatusStatusException e){
            return 2;
        } catch (NumberFormatException e){
            return 2;
        } catch (RemoteException e){
            return 2;
        }
        
        response =  state.isIsCommitted();

        if(response == true){
        	return 1;
        }
        
        return 0;
	}
	
	public boolean isOnlinePayment(){
		return true;
	}
	
	public String readReferenceNumber(HttpServletRequest req){
		
		return null;
	}

	public String readStamp(HttpServletRequest req){
		
		return null;
	}

	/**
	 * Null or empty clears the entry instead of storing an empty value; the other string setters
	 * below follow the same pattern.
	 */
	public void setURL(String URL){
		
		if(URL == null || URL.equals("")){
			getParameters().remove(PAYMENT_LINK);
		}else{
			getParameters().put(PAYMENT_LINK,URL);
		}
	}
	
	public String getURL(){
		
		return getParameters().get(PAYMENT_LINK);
	}

	public void setOrderDescText(String order_desc_text){
		
		if(order_desc_text == null || order_desc_text.equals("")){
			getParameters().remove(PAYMENT_ORDER_TEXT);
		}else{
			getParameters().put(PAYMENT_ORDER_TEXT,order_desc_text);
		}
	}
	
	public String getOrderDescText(){
		
		return getParameters().get(PAYMENT_ORDER_TEXT);
	}
	
	/**
	 * Accepts only the fixed id and throws IllegalArgumentException otherwise; a null argument
	 * throws NullPointerException from equals.
	 */
	public void setPaymentId(String paymentId){
	       
        if(!paymentId.equals(PAYMENT_ID)){
            String msg = "Illegal value for the paymentId: " + paymentId;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }
	
	public void setSecretWord(String secret_word){
		
		if(secret_word == null || secret_word.equals("")){
			getParameters().remove(PAYMENT_SECRET_WORD);
		}else{
			getParameters().put(PAYMENT_SECRET_WORD,secret_word);
		}
	}
	
	public String getSecretWord(){
		
		return getParameters().get(PAYMENT_SECRET_WORD);
	}
	
	public void setTMIPassword(String TMI_password){
		
		if(TMI_password == null || TMI_password.equals("")){
			getParameters().remove(PAYMENT_TMI_PASSWORD);
		}else{
			getParameters().put(PAYMENT_TMI_PASSWORD,TMI_password);
		}
	}
	
	public String getTMIPassword(){
		
		return getParameters().get(PAYMENT_TMI_PASSWORD);
	}

	/**
	 * A null id removes the entry. Ids are stored as decimal strings and read back with
	 * Long.parseLong, which throws if the entry is absent.
	 */
	public void setSellerID(Long sellerID){
		if(sellerID == null){
			getParameters().remove(PAYMENT_SELLER_ID);
		}else{
			getParameters().put(PAYMENT_SELLER_ID,sellerID.toString());
		}
	}
	
	public Long getSellerID(){
		
		return Long.parseLong(getParameters().get(PAYMENT_SELLER_ID));
	}

	public void setSlaveMerchantID(Long slaveMerchantID){
		if(slaveMerchantID == null){
			getParameters().remove(PAYMENT_SLAVE_MERCHANT_ID);
		}else{
			getParameters().put(PAYMENT_SLAVE_MERCHANT_ID,slaveMerchantID.toString());
		}
	}
	
	public Long getSlaveMerchantID(){
		
		return Long.parseLong(getParameters().get(PAYMENT_SLAVE_MERCHANT_ID));
	}


	public String getContentTypeEncoding(){
	    
	    return "UTF-8";
    }

    public String[] getSupportedLanguages(){
    
        return null;
    }

    public String convertLanguageFromPGtoBank(String lang){
    
        return null;
    }

    public String getDefaultLanguage(){
    
        return null;
    }
}
