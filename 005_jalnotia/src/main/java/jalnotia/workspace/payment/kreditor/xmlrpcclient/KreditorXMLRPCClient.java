package jalnotia.workspace.payment.kreditor.xmlrpcclient;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.util.AbstractCollection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import jalnotia.workspace.payment.kreditor.paymentproxy.KreditorConstants;

/**
 * XML-RPC Kreditor API client.
 */
public class KreditorXMLRPCClient {
	/** Logger */
	private static Logger logger = Logger.getLogger(KreditorXMLRPCClient.class);
		
	/**
	 * Fault code for every failure that carries no nonzero code of its own. kred_call uses 0 to
	 * mean success, so this value must stay nonzero.
	 */
	private final static int FAULT_CODE = -99;
	
	public static final String RSN_POSTNO =                   "postno";
	public static final String RSN_ADDRESS =                  "address";
	public static final String RSN_BAD_ADDR =                 "bad_addr";
	public static final String RSN_FOREIGN_ADDR =             "foreign_addr";
	public static final String RSN_BAD_NAME =                 "bad_name";
	public static final String RSN_AMOUNT =                   "amount";
	public static final String RSN_UNPAID_BILLS =             "unpaid_bills";
	public static final String RSN_BLOCKED =                  "blocked";
	public static final String RSN_CUSTOMER_CREDIT_OVERRUN =  "customer_credit_overrun";
	public static final String RSN_ESTORE_OVERRUN =           "estore_overrun";
	public static final String RSN_CUSTOMER_NOT_18 =          "customer_not_18";
	public static final String RSN_PNO =                      "pno";
	public static final String RSN_INVALID_PNO =              "invalid_pno";
	public static final String RSN_NO_SUCH_PERSON =           "no_such_person";
	public static final String RSN_UNDER_AGED =               "under_aged";
	public static final String RSN_DEAD =                     "dead";
	public static final String RSN_BAD_CUSTOMER_PASSWORD =    "bad_customer_password";
	public static final String RSN_CUSTOMER_NOT_ACCEPTED =    "customer_not_accepted";
	public static final String RSN_CUSTOMER_BLACKLISTED =     "customer_blacklisted";
	public static final String RSN_INVALID_ESTORE_SECRET =    "invalid_estore_secret";
	public static final String RSN_ESTORE_BLACKLISTED =       "estore_blacklisted";
	public static final String RSN_UNKNOWN_ESTORE =           "unknown_estore";
	
	
	/** Kreditor API method names */
	private static final String CMD_ADD_INVOICE = "add_invoice";
	private static final String CMD_UPDATE_EMAIL = "update_email";
	private static final String CMD_UPDATE_NOTES = "update_notes";
	private static final String CMD_TERMINATE_SUBSCRIPTION = "terminate_subscription";
	private static final String CMD_MELT_SUBSCRIPTION = "melt_subscription";
	private static final String CMD_FREEZE_SUBSCRIPTION = "freeze_subscription";
	private static final String CMD_ADD_SUBSCRIPTION = "add_subscription";
	private static final String CMD_FREEZE_INVOICE = "freeze_invoice";
	private static final String CMD_EMAIL_INVOICE = "email_invoice";
	private static final String CMD_SEND_INVOICE = "send_invoice";
	private static final String CMD_INVOICE_AMOUNT = "invoice_amount";
	private static final String CMD_INVOICE_ADDRESS = "invoice_address";
	private static final String CMD_UPDATE_ORDERNO = "update_orderno";
	private static final String CMD_UPDATE_GOODS_QTY = "update_goods_qty";
	private static final String CMD_UPDATE_CHARGE_AMOUNT = "update_charge_amount";
	private static final String CMD_DELETE_INVOICE = "delete_invoice";
	private static final String CMD_ACTIVATE_PART = "activate_part";
	private static final String CMD_RESERVE_OCR_NUMS = "reserve_ocr_nums";
	private static final String CMD_RETURN_AMOUNT = "return_amount";
	private static final String CMD_CREDIT_PART = "credit_part";
	private static final String CMD_RETURN_PART = "return_part";
	private static final String CMD_RETURN_INVOICE = "return_invoice";
	private static final String CMD_CREDIT_INVOICE = "credit_invoice";
	private static final String CMD_ACTIVATE_RESERVATION = "activate_reservation";
	private static final String CMD_SPLIT_RESERVATION = "split_reservation";
	private static final String CMD_CHANGE_RESERVATION = "change_reservation";
	private static final String CMD_CANCEL_RESERVATION = "cancel_reservation";
	private static final String CMD_RESERVE_AMOUNT = "reserve_amount";
	private static final String CMD_GET_ADDRESSES = "get_addresses";
	private static final String CMD_ACTIVATE_INVOICE = "activate_invoice";
	
	/** Kreditor protocol version */
	public static final String PROTO_VSN = "3.5";
	/** Kreditor client version */
	public static final String CLIENT_VSN = "Java-bc 1.1";
	

	/**
	 * kred_call abstraction. All calls to Kreditor API methods is executed via this method.
	 * 
	 * @param host  The Kreditor host address/uri
	 * @param kred_fun  which Kreditor function to call, e.g KreditorXMLRPCClient.CMD_ADD_INVOICE
	 * @param params  all arguments to the Kreditor function
	 * @return KreditorXMLRPCCallResult
	 */
	public static KreditorXMLRPCCallResult kred_call(String host, String kred_fun, Vector<Object> params) {
		// This is logged before the two header values are inserted, so the log shows only the
		// caller's arguments, formatted by dumpArgs.
		logger.debug("Making kreditor call to to host " + host + " of function " + kred_fun + " with args:" + dumpArgs(params));
		
		KreditorXMLRPCCallResult ret = new KreditorXMLRPCCallResult();
		
		try {
			// Create an instance of org.apache.xmlrpc.client.XmlRPCClient
			XmlRpcClient rpcClient = new XmlRpcClient();
			
			// Configure the Client
			XmlRpcClientConfigImpl xmlConfig = new XmlRpcClientConfigImpl();
			// A malformed host throws MalformedURLException. It falls to the generic catch below
			// and yields FAULT_CODE with no log entry.
			xmlConfig.setServerURL(new URL(host));
			rpcClient.setConfig(xmlConfig);

			// Add required header arguments
			params.add(0, KreditorXMLRPCClient.CLIENT_VSN);
			// Both values are inserted at index 0, so the order sent is PROTO_VSN, CLIENT_VSN,
			// then the caller's arguments. The caller's Vector is modified in place, so passing
			// the same Vector to kred_call twice would send the header values twice.
			params.add(0, KreditorXMLRPCClient.PROTO_VSN);
						
			// Execute call
			ret.setValue((rpcClient.execute(kred_fun, params)));
			// A fault code of 0 marks success. Neither catch block below ever leaves 0.
			ret.setFaultCode(new Integer(0));
		} catch (XmlRpcException e) {
			logger.warn("Caught xml rpc exception", e);
			ret.setFaultString(e.getMessage());
			// An XmlRpcException whose code is 0 is remapped to FAULT_CODE, so 0 stays reserved
			// for success.
			Integer fcode = new Integer(e.code);
			if ( fcode.intValue() == 0 )
				ret.setFaultCode(new Integer(FAULT_CODE));			
			else
				ret.setFaultCode(fcode);
		} catch (Exception e) {
			// Any other exception is reported with FAULT_CODE and the exception message, which may
			// be null. It is not logged.
			ret.setFaultString(e.getMessage());
			ret.setFaultCode(new Integer(FAULT_CODE));
		}
		
		return(ret);
	}

	/**
	 * add_invoice abstraction for Sweden
	 * @param pno
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult add_invoice_se(String host,
			Integer eid,
			String estore_user_name,
			String secret, 
			String estore_order_no,
			Vector goodsList,
			Integer shipmentfee,
			Integer shipmenttype,
			Integer handlingfee,
			String pno,
			String fname,
			String lname,
			Map addr,
			String passwd,
			String client_ip,
			String new_passwd,
			Integer flags,
			String comment,
			String ready_date,
			String rand_string_for_storing_last_response
			) {
		
		// Same as add_invoice, with SEK currency, Swedish country and Swedish language fixed.
		return(add_invoice(host,
				eid,
				estore_user_name,
				secret,
				estore_order_no,
				goodsList,
				shipmentfee,
				shipmenttype,
				handlingfee,
				pno,
				fname,
				lname,
				addr,
				passwd,
				client_ip,
				new_passwd,
				flags,
				comment,
				ready_date,
				rand_string_for_storing_last_response,
				KreditorConstants.KRED_SEK,
				KreditorConstants.KRED_ISO3166_SE,
				KreditorConstants.KRED_ISO639_SV
				));
		
	}

	/**
	 * add_invoice abstraction for Norway
	 * @param pno
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult add_invoice_no(String host,
			Integer eid,
			String estore_user_name,
			String secret, 
			String estore_order_no,
			Vector goodsList,
			Integer shipmentfee,
			Integer shipmenttype,
			Integer handlingfee,
			String pno,
			String fname,
			String lname,
			Map addr,
			String passwd,
			String client_ip,
			String new_passwd,
			Integer flags,
			String comment,
			String ready_date,
			String rand_string_for_storing_last_response
			) {		
		// Same as add_invoice, with NOK currency, Norwegian country and the NB language fixed.
		return(add_invoice(host,
				eid,
				estore_user_name,
				secret,
				estore_order_no,
				goodsList,
				shipmentfee,
				shipmenttype,
				handlingfee,
				pno,
				fname,
				lname,
				addr,
				passwd,
				client_ip,
				new_passwd,
				flags,
				comment,
				ready_date,
				rand_string_for_storing_last_response,
				KreditorConstants.KRED_NOK,
				KreditorConstants.KRED_ISO3166_NO,
				KreditorConstants.KRED_ISO639_NB
				));
	}

	/**
	 * Kreditors add_invoice call.
	 * 
	 * @param host
	 * @param eid
	 * @param estore_user_name
	 * @param secret
	 * @param estore_order_no
	 * @param goodsList
	 * @param shipmentfee
	 * @param shipmenttype
	 * @param handlingfee
	 * @param pno
	 * @param fname
	 * @param lname
	 * @param addr
	 * @param passwd
	 * @param client_ip
	 * @param new_passwd
	 * @param flags
	 * @param comment
	 * @param ready_date
	 * @param rand_string_for_storing_last_response
	 * @param currency
	 * @param country
	 * @param language
	 * @return
	 */
	public static KreditorXMLRPCCallResult add_invoice(
			String host,
			Integer eid,
			String estore_user_name,
			String secret, 
			String estore_order_no,
			Vector goodsList,
			Integer shipmentfee,
			Integer shipmenttype,
			Integer handlingfee,
			String pno,
			String fname,
			String lname,
			Map addr,
			String passwd,
			String client_ip,
			String new_passwd,
			Integer flags,
			String comment,
			String ready_date,
			String rand_string_for_storing_last_response,
			Integer currency,
			Integer country,
			Integer language
			) {
		
		
		Vector<Object> params = new Vector<Object>();
					
		// Arguments are positional: this list is the wire order of add_invoice and must not be
		// reordered. The digest covers only the article numbers and the secret, not the amounts or
		// the customer data.
		addMany(
				params,
				eid,
				estore_user_name,
				add_invoice_digest(goodsList, secret),
				estore_order_no,
				goodsList,
				shipmentfee,
				shipmenttype,
				handlingfee,
				pno,
				fname,
				lname,
				addr,
				passwd,
				client_ip,
				new_passwd,
				flags,
				comment,
				ready_date,
				rand_string_for_storing_last_response,
				currency,
				country,
				language
		);
		
		return(kred_call(host, CMD_ADD_INVOICE, params));
	}
	
	/**
	 * Create a goods member
	 * 
	 * @param qty
	 * @param artno
	 * @param title
	 * @param price
	 * @param vat
	 * @param discount
	 * @return
	 */
	public static Map mk_goods(Integer qty, String artno, String title, Integer price, Double vat,
			Double discount) {
		
		// Hashtable rejects null values, so a null for any argument makes put throw
		// NullPointerException. The shape {qty, goods: {artno, title, price, vat, discount}} is
		// what the digest helpers read.
		Map<Object, Object> goods = new Hashtable<Object, Object>();		
		Map<Object, Object> pieceOfGoods = new Hashtable<Object, Object>();		
		
		pieceOfGoods.put("artno", artno);
		pieceOfGoods.put("title", title);
		pieceOfGoods.put("price", price);
		pieceOfGoods.put("vat", vat);
		pieceOfGoods.put("discount", discount);
		goods.put("goods", pieceOfGoods);
		goods.put("qty", qty);
	
		return(goods);
	}
	
	
	/**
	 * Create a goods member
	 * 
	 * @param qty
	 * @param artno
	 * @param title
	 * @param price
	 * @param vat
	 * @param discount
	 * @param flags
	 * @return
	 */
	public static Map mk_goods_flags(
			Integer qty, 
			String artno, 
			String title, 
			Integer price, 
			Double vat, 
			Double discount, 
			Integer flags) {
		
		// Same shape as mk_goods with an extra flags entry in the inner map. Null arguments throw
		// here too.
		Map<Object, Object> goods = new Hashtable<Object, Object>();		
		Map<Object, Object> pieceOfGoods = new Hashtable<Object, Object>();		
		
		pieceOfGoods.put("artno", artno);
		pieceOfGoods.put("title", title);
		pieceOfGoods.put("price", price);
		pieceOfGoods.put("vat", vat);
		pieceOfGoods.put("discount", discount);
		pieceOfGoods.put("flags", flags);
		goods.put("goods", pieceOfGoods);
		goods.put("qty", qty);
	
		return(goods);
	}
	
	
    /**
     * Make an address map for Sweden 
     * 
     * @param careof
     * @param street
     * @param postno
     * @param city
     * @param telno
     * @param cellno
     * @param email
     * @return
     */
    public static Map mk_addr_se(String careof, String street, Integer postno,
            String city, String telno, String cellno, String email) {
        return(
                mk_addr(careof, street, postno, city, 
                        KreditorConstants.KRED_ISO3166_SE, telno, cellno, email)); 
    }

    /**
     * Make an address map for Norway 
     * 
     * @param careof
     * @param street
     * @param postno
     * @param city
     * @param telno
     * @param cellno
     * @param email
     * @return
     */
    public static Map mk_addr_no(String careof, String street, Integer postno,
            String city, String telno, String cellno, String email) {        
        return(
                mk_addr(careof, street, postno, city, 
                        KreditorConstants.KRED_ISO3166_NO, telno, cellno, email)); 
    }

	
	/**
	 * Create an address member
	 * 
	 * @param careof
	 * @param street
	 * @param postno
	 * @param city
	 * @param country
	 * @param telno
	 * @param cellno
	 * @param email
	 * @return
	 */
	public static Map mk_addr(String careof, String street, Integer postno,
			String city, Integer country, String telno, String cellno, String email) {

		// Hashtable rejects nulls, so every field must be non-null, including careof, cellno and
		// email.
		Map<Object, Object> addr = new Hashtable<Object, Object>();		
		
		addr.put("careof", careof);
		addr.put("street", street);
		addr.put("postno", postno);
		addr.put("city", city);
		addr.put("country", country);
		addr.put("telno", telno);
		addr.put("cellno", cellno);
		addr.put("email", email);
	
		return(addr);
	}

	
	/**
	 * Get address information from Kreditor database
	 * 
	 * @param host
	 * @param eid
	 * @param pno
	 * @param secret
	 * @param encoding
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult get_addresses(
			String host, 
			Integer eid, 
			String pno, 
			String secret, 
			Integer encoding) {
	        
	    // Defaults the last argument to GA_NEW.
	    return (get_addresses(host, eid, pno, secret, encoding, KreditorConstants.GA_NEW));
	}
	
	/**
	 * Get address information from Kreditor database
	 * 
	 * @param host
	 * @param eid
	 * @param pno
	 * @param secret
	 * @param encoding
	 * @param flag2
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult get_addresses(
			String host, 
			Integer eid, 
			String pno, 
			String secret, 
			Integer encoding,
			Integer flag2) {
	    
		Vector<Object> params = new Vector<Object>();
		
		// Here pno comes before eid. The digest is invoice_digest over eid and pno, so it reads
		// "eid:pno:secret".
		addMany(
				params, 
				pno, 
				eid, 
				invoice_digest(eid, pno, secret),
				encoding,
				flag2
				);
		
		return(kred_call(host, CMD_GET_ADDRESSES, params));		
	}
	
	/**
	 * Add a transaction to be paid later in Kreditor database.
	 * 
	 * Uses kred_call and the add_invoice method of Kreditor API.
	 * 
	 * @param host
	 * @param eid
	 * @param estore_user_name
	 * @param secret
	 * @param estore_order_no
	 * @param goodsList
	 * @param shipmentfee
	 * @param shipmenttype
	 * @param handlingfee
	 * @param pno
	 * @param fname
	 * @param lname
	 * @param addr
	 * @param passwd
	 * @param client_ip
	 * @param new_passwd
	 * @param flags
	 * @param comment
	 * @param ready_date
	 * @param rand_string_for_storing_last_response
	 * @param currency
	 * @param country
	 * @param language
	 * @param pno_encoding
	 * @param pclass
	 * @param ysalary
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult add_transaction(String host,
		Integer eid,
		String estore_user_name,
		String secret, 
		String estore_order_no,
		Vector goodsList,
		Integer shipmentfee,
		Integer shipmenttype,
		Integer handlingfee,
		String pno,
		String fname,
		String lname,
		Map addr,
		String passwd,
		String client_ip,
		String new_passwd,
		Integer flags,
		String comment,
		String ready_date,
		String rand_string_for_storing_last_response,
		Integer currency,
		Integer country,
		Integer language,
		Integer pno_encoding,
		Integer pclass,
		Integer ysalary
		) {
	    		
	    // A null pclass or ysalary is replaced by the KreditorConstants default before sending.
	    if ( pclass == null )
	        pclass = KreditorConstants.KRED_DEFAULT_PCLASS;
	    if ( ysalary == null )
	        ysalary = KreditorConstants.KRED_DEFAULT_YSALARY;
	    
		Vector<Object> params = new Vector<Object>();
					
		// The digest covers item titles rather than article numbers, unlike add_invoice, even
		// though the same remote method is called. pno_encoding, pclass and ysalary are appended
		// after the add_invoice arguments.
		addMany(
				params,
				eid,
				estore_user_name,
				add_invoice_digest_api2(goodsList, secret),
				estore_order_no,
				goodsList,
				shipmentfee,
				shipmenttype,
				handlingfee,
				pno,
				fname,
				lname,
				addr,
				passwd,
				client_ip,
				new_passwd,
				flags,
				comment,
				ready_date,
				rand_string_for_storing_last_response,
				currency,
				country,
				language,
				pno_encoding,
				pclass,
				ysalary
		);
		
		KreditorXMLRPCCallResult call_result = kred_call(host, CMD_ADD_INVOICE, params);
		
		// Compose the value of the KreditorXmlRpc call in a canonical way
		String[] vals = new String[2];
		// vals always has two elements: ["ok", value] when the call returned a value, otherwise
		// [null, null], with the reason in the fault fields. The cast expects the server to return
		// a String on success.
		if ( call_result.getValue() != null ) {
			vals[0] = "ok";
			vals[1] = (String ) call_result.getValue();
		}
		
		call_result.setValue(vals);

		return(call_result);
	}

	
	/**
	 * Reserves amount for pno. A null pclass or ysalary falls back to the KreditorConstants
	 * defaults.
	 */
	public static KreditorXMLRPCCallResult reserve_amount(
			String host,
			String pno,
			Integer amount,
			String reference,
			String reference_code,
			String orderid1,
			String orderid2,
			Map lev_addr,
			Map f_addr,
			String email,
			String phone,
			String cell,
			String client_ip,
			Integer flags,
			Integer currency,
			Integer country,
			Integer language,
			Integer eid,
			String secret,
			Integer pno_encoding,
			Integer pclass,
			Integer ysalary,
			Vector goodslist) {
	    	    		
	    if ( pclass == null )
	        pclass = KreditorConstants.KRED_DEFAULT_PCLASS;
	    if ( ysalary == null )
	        ysalary = KreditorConstants.KRED_DEFAULT_YSALARY;
	    
		Vector<Object> params = new Vector<Object>();
		
		// eid and the digest come late in this list, after the addresses and locale fields. The
		// digest reads "eid:pno:amount:secret".
		addMany(
				params, 
				pno,
				amount,
				reference,
				reference_code,
				orderid1,
				orderid2,
				lev_addr,
				f_addr,
				email,
				phone,
				cell,
				client_ip,
				flags,
				currency,
				country,
				language,
				eid,
				reserve_amount_digest(eid, pno, 
						amount, secret),
				pno_encoding,
				pclass,
				ysalary,
				goodslist
				);
		
		return(kred_call(host, CMD_RESERVE_AMOUNT, params));
	}

	/**
	 * cancel_reservation
	 * 
	 * @param host
	 * @param rno
	 * @param eid
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult cancel_reservation(String host,
			String rno,
			Integer eid,
			String secret) {
		
		Vector<Object> params = new Vector<Object>();
		
		addMany(
				params, 
				rno,
				eid,
				ref_no_digest(eid, rno, 
						secret)
				);
		
		return(kred_call(host, CMD_CANCEL_RESERVATION, params));
	}



    /**
     * change_reservation
     * 
     * @param host
     * @param rno
     * @param newAmount
     * @param eid
     * @param secret
     * 
     * @return
     */
    public static KreditorXMLRPCCallResult change_reservation(String host,
            String rno,
            Integer newAmount,
            Integer eid,
            String secret) {
        
        Vector<Object> params = new Vector<Object>();
        
        // The digest reads "eid:rno:newAmount:secret".
        addMany(
                params, 
                rno,
                newAmount,
                eid,
                change_res_digest(eid, rno, newAmount, secret)
                );
        
        return(kred_call(host, CMD_CHANGE_RESERVATION, params));
    }

    /**
     * split_reservation
     * 
     * @param host
     * @param rno
     * @param splitAmount
     * @param orderid1
     * @param orderid2
     * @param flags
     * @param eid
     * @param secret
     * 
     * @return
     */
    public static KreditorXMLRPCCallResult split_reservation(String host,
            String rno,
            Integer splitAmount,
            String orderid1,
            String orderid2,
            Integer flags,
            Integer eid,
            String secret) {
        
        Vector<Object> params = new Vector<Object>();
        
        // Apart from eid, the digest covers only rno and splitAmount; orderid1, orderid2 and flags
        // are not part of it.
        addMany(
                params, 
                rno,
                splitAmount,
                orderid1,
                orderid2,
                flags,
                eid,
                split_reserve_digest(eid, rno, splitAmount, secret)
                );
        
        return(kred_call(host, CMD_SPLIT_RESERVATION, params));
    }


	/**
	 * Activates reservation rno. A null pclass or ysalary falls back to the defaults, and a null
	 * ocr becomes an empty string.
	 */
	public static KreditorXMLRPCCallResult activate_reservation(String host,
			String rno,
			String pno,
			String ocr,
			Vector goodslist,
			String reference,
			String reference_code,
			String orderid1,
			String orderid2,
			Map lev_addr,
			Map f_addr,
			Integer shipmenttype,
			String email,
			String phone,
			String cell,
			String client_ip,
			Integer flags,
			Integer currency,
			Integer country,
			Integer language,
			Integer eid,
			String secret,
			Integer pnoencoding,
			Integer pclass,
			Integer ysalary) {
	        
	        if ( pclass == null )
	            pclass = KreditorConstants.KRED_DEFAULT_PCLASS;
	        if ( ysalary == null )
	            ysalary = KreditorConstants.KRED_DEFAULT_YSALARY;
	        
	        // A missing OCR is sent as an empty string rather than null.
	        if ( ocr == null )
	            ocr = "";
        
	        Vector<Object> params = new Vector<Object>();
		
		// The digest covers eid, pno and each article number with its quantity. No other field is
		// part of it.
		addMany(
				params, 
				rno,
				pno,
				ocr,
				goodslist,
				reference,
				reference_code,
				orderid1,
				orderid2,
				lev_addr,
				f_addr,
				shipmenttype,
				email,
				phone,
				cell,
				client_ip,
				flags,
				currency,
				country,
				language,
				eid,
				activate_reservation_digest(
						eid,
						pno,
						goodslist,
						secret),
				pnoencoding,
				pclass,
				ysalary
				);
		
		return(kred_call(host, CMD_ACTIVATE_RESERVATION, params));
	}

	/**
	 * credit_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param credno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult credit_invoice(String host, Integer eid,
			String invno, String credno, String secret) {
		Vector<Object> params = new Vector<Object>();
		// credno is sent but is not part of the digest.
		addMany(params,
				eid,
				invno,
				credno,
				invoice_digest(eid, invno, secret)
				);
		
		return(kred_call(host, CMD_CREDIT_INVOICE, params));
	}



	/**
	 * return_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult return_invoice(String host, Integer eid,
			String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params,
				eid,
				invno,
				invoice_digest(eid, invno, secret)
				);
		
		return(kred_call(host, CMD_RETURN_INVOICE, params));
	}



	/**
	 * return_part
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param artnos
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult return_part(String host, Integer eid,
			String invno, Vector artnos, String secret) {
		Vector<Object> params = new Vector<Object>();
		// artnos must hold maps shaped like mk_artno output, because activate_part_digest reads
		// artno and qty from each one.
		addMany(params,
				eid,
				invno, 
				artnos,
				activate_part_digest(eid, invno, artnos, secret)
				);
		
		return(kred_call(host, CMD_RETURN_PART, params));
	}



	/**
	 * credit_part
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param artnos
	 * @param credno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult credit_part(String host, Integer eid,
			String invno, Vector artnos, String credno, String secret) {
		Vector<Object> params = new Vector<Object>();
		// As in return_part, credno is sent but is not part of the digest.
		addMany(params,
				eid,
				invno, 
				artnos, 
				credno,
				activate_part_digest(eid, invno, artnos, secret)
				);
		
		return(kred_call(host, CMD_CREDIT_PART, params));
	}

	/**
	 * return_amount
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param amount
	 * @param vat
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult return_amount(String host, Integer eid,
			String invno, Integer amount, Double vat, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params,
				eid,
				invno,
				amount,
				vat,
				invoice_digest(eid, invno, secret)
				);
		
		return(kred_call(host, CMD_RETURN_AMOUNT, params));
	}



	/**
	 * reserve_ocr_nums
	 * 
	 * @param host
	 * @param no
	 * @param eid
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult reserve_ocr_nums(String host, Integer no,
			Integer eid, String secret) {
		// Uses the Integer overload of ref_no_digest, so a null no throws NullPointerException.
		Vector<Object> params = new Vector<Object>();
		addMany(params,
				no,
				eid,
				ref_no_digest(eid, no, secret)
				);
		
		return(kred_call(host, CMD_RESERVE_OCR_NUMS, params));
	}
	
	/**
	 * Calculates a periodic cost.
	 * 
	 * @param sum
	 * @param months
	 * @param monthfee
	 * @param rate
	 * @param startfee
	 * 
	 * @return
	 */
	public static Integer periodic_cost(Integer sum, 
							Integer months, 
							Integer monthfee, 
							Integer rate, 
							Integer startfee) {

		// Example: with rate 0 the daily factor is 1. Then sum 10000, startfee 0, months 10 and
		// monthfee 2900 give 1000 + 2900 = 3900.
		Double dailyrate = daily_rate(rate);
		
		// startfee is added to the financed sum, so it is spread over the months with interest. A
		// null argument throws NullPointerException on unboxing.
		Double monthpayment = 
			calc_monthpayment(
					sum + startfee,
					dailyrate,
					months);
		
		// Adding 0.5 before intValue truncates rounds to the nearest integer for non-negative
		// values. For example, 1000.6 + 2900 + 0.5 = 3901.1 becomes 3901.
		Double mountscost = monthpayment + monthfee + 0.5;
		return(mountscost.intValue());
	}
	
	
	/**
	 * Converts a yearly rate given in hundredths of a percent to a daily factor.
	 * 
	 * @param rate
	 * 
	 * @return
	 */
	public static Double daily_rate(Integer rate){
		Double x = rate.doubleValue();
		// rate is in hundredths of a percent, so 2000 gives y = 1.2.
		Double y = (x / 10000 + 1);
		// The exponent equals 1/365.25, so the result raised to the power 365.25 gives y back.
		Double z = 0.00273785078713210130047912388775;
		return(Math.pow(y, z));
	}

	
	/**
	 * Calculates the monthly payment for the given sum.
	 * 
	 * @param sum
	 * @param dailyrate
	 * @param months
	 * 
	 * @return
	 */
	public static Double calc_monthpayment(Integer sum, Double dailyrate, Integer months) {
		Double sum2 = sum.doubleValue();
		// months 3 gives totdates 60; months 1 gives 0, which yields a denominator of 1 and a
		// payment of d^60 * sum.
		Double totdates = (double) ((months-1) * 30);
		// calc_denom must run before totdates is shifted by 60. For months 3 the denominator is 1
		// + d^30 + d^60 and the numerator is d^120 * sum.
		Double denom = calc_denom(dailyrate, totdates);	
		totdates = totdates + 60;
		Double monthpay = (Math.pow(dailyrate, totdates) * sum2) / denom;
		return(monthpay);
	}
	
	/**
	 * Sums the daily rate factors for every 30 days up to totdates.
	 * 
	 * @param dailyrate
	 * @param totdates
	 * 
	 * @return
	 */
	public static Double calc_denom(Double dailyrate, Double totdates){
		Double startdates = 0d;
		Double sum = 1d;

		// Adds one term per 30 days until startdates reaches totdates, giving ceil(totdates / 30)
		// + 1 terms. When totdates <= 0 the result is 1.
		while (totdates > startdates) {
			startdates = startdates + 30;
			sum = sum + Math.pow(dailyrate, startdates);
		}
		return(sum);
	}

	/**
	 * add_invoice_digest
	 * 
	 * @param goodsList
	 * @param secret
	 * 
	 * @return
	 */
	public static String add_invoice_digest(Vector goodsList, String secret) {
		String goodsTitles = "";
		int size = goodsList.size();
		
		for (int i = 0; i < size; i++) {
			// Reads artno from the inner "goods" map. A missing inner map throws
			// NullPointerException. Items "A1" and "B2" give "A1:B2:" + secret; an empty list
			// hashes the secret alone.
			String title = (String) ((Map) ((Map)goodsList.get(i)).get("goods")).get("artno");
			goodsTitles += title + ":";
		}
		return(mk_digest(goodsTitles + secret));
	}
	/**
	 * Digest over the goods titles
	 * 
	 * @param goodsList
	 * @param secret
	 * 
	 * @return
	 */
	public static String add_invoice_digest_api2(Vector goodsList, String secret) {
		String goodsTitles = "";
		int size = goodsList.size();
		
		for (int i = 0; i < size; i++) {
			// Uses title here, not artno, so the same goods list gives a different digest than
			// add_invoice_digest.
			String title = (String) ((Map) ((Map)goodsList.get(i)).get("goods")).get("title");
			goodsTitles += title + ":";
		}
		return(mk_digest(goodsTitles + secret));
	}

	/**
	 * ref_no_digest
	 *  
	 * @param eid
	 * @param ref_no
	 * @param secret
	 * 
	 * @return
	 */
	public static String ref_no_digest(Integer eid, Integer ref_no,
			String secret) {

		return(
				ref_no_digest(eid, ref_no.toString(), secret)
			);
	
	}

	/**
	 * ref_no_digest
	 *  
	 * @param eid
	 * @param ref_no
	 * @param secret
	 * 
	 * @return
	 */
	public static String ref_no_digest(Integer eid, String ref_no,
			String secret) {

		// The hashed text is "eid:ref_no:secret". Null parts appear as the text "null" through
		// string concatenation.
		return(
				mk_digest(
						eid + ":" +
						ref_no + ":" +
						secret
					));
	}
	
	/**
	 * change_res_digest
	 * 
	 * @param eid
	 * @param rno
	 * @param amount
	 * @param secret
	 * 
	 * @return
	 */
	public static String change_res_digest(Integer eid, String rno, 
	        Integer amount, String secret) {
	    
	    return(
                mk_digest(
                        eid + ":" +
                        rno + ":" +
                        amount + ":" +
                        secret
                    ));
    }


    /**
     * split_reserve_digest
     * 
     * @param eid
     * @param rno
     * @param splitAmount
     * @param secret
     * 
     * @return
     */
    public static String split_reserve_digest(Integer eid, String rno, 
            Integer splitAmount, String secret) {
        
        return(
                mk_digest(
                        eid + ":" +
                        rno + ":" +
                        splitAmount + ":" +
                        secret
                    ));
    }

    
	/**
	 * reserve_amount_digest
	 * 
	 * @param eid
	 * @param pno
	 * @param amount
	 * @param secret
	 * 
	 * @return
	 */
	public static String reserve_amount_digest(
			Integer eid, 
			String pno, 
			Integer amount, 
			String secret) {

		return(
				mk_digest(
						eid + ":" +
						pno + ":" +
						amount + ":" +
						secret
					));
	
	}
	
	
	/**
	 * invoice_digest
	 * 
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static String invoice_digest(Integer eid, String invno, String secret) {
		return(mk_digest(eid + ":" + invno + ":" + secret));
	}

	/**
	 * activate_reservation_digest
	 * 
	 * @param eid
	 * @param pno
	 * @param goodsList
	 * @param secret
	 * 
	 * @return
	 */
	public static String activate_reservation_digest(Integer eid, String pno, Vector goodsList,
			String secret) {
		String goodsTitles = "";
		int size = goodsList.size();
		
		for (int i = 0; i < size; i++) {
			// Each item adds "artno:qty:". Items (A1, 2) and (B2, 1) give "eid:pno:A1:2:B2:1:" +
			// secret.
			Integer qty = (Integer)((Map)goodsList.get(i)).get("qty");
			String artno = (String) ((Map) ((Map)goodsList.get(i)).get("goods")).get("artno");
			goodsTitles += artno + ":" + qty + ":";
		}
		return(mk_digest(eid + ":" + pno + ":" + goodsTitles + secret));
	}
	

	
	/**
	 * mk_digest
	 * 
	 * @param digest
	 * 
	 * @return
	 */
	public static String mk_digest(String digest) {
        
        // The text is encoded as ISO-8859-1 before hashing, so both sides must hash the same
        // bytes.
        Charset charset = Charset.forName("ISO-8859-1");
        CharsetEncoder encoder = charset.newEncoder();
        ByteBuffer bbuf = null;

		try {
			// If a character has no ISO-8859-1 form, the error is logged and the method returns
			// "error_encoding_digest".
			bbuf = 
				encoder.encode(CharBuffer.wrap((CharSequence)digest));

		} catch (CharacterCodingException e) {
			logger.warn("Digest text cannot be encoded as ISO-8859-1", e);
			return("error_encoding_digest");
		}
		
		String base64digest = "";
		try {
			/* Create a message digest object */
			MessageDigest md = MessageDigest.getInstance("MD5");

			/* Update the message digest with byte array*/
			md.update(bbuf.array());

			// The result is the 16-byte MD5 value in Base64, which is 24 characters.
			byte[] md5digest = md.digest();
			base64digest = new String(Base64.encodeBase64(md5digest));
		} catch (Exception e) {
			// The caller gets this marker string as the digest instead of an exception.
			return("error_encoding_digest");
		}

		return(base64digest);
	}

	/**
	 * activate_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult activate_invoice(String host,
			Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
		
		return(kred_call(host, CMD_ACTIVATE_INVOICE, params));
	}

	/**
	 * Make a digestable artno + qty map
	 * 
	 * @param qty
	 * @param artno
	 * 
	 * @return
	 */
	public static Map mk_artno(Integer qty, String artno) {
		// This is the shape activate_part_digest reads. Hashtable rejects nulls, so both arguments
		// must be non-null.
		Map<Object, Object> pair = new Hashtable<Object, Object>();
		pair.put("artno", artno);
		pair.put("qty", qty);
		
		return(pair);
	}

	/**
	 * activate_part_digest
	 * 
	 * @param eid
	 * @param invno
	 * @param artnos
	 * @param secret
	 * 
	 * @return
	 */
	public static String activate_part_digest(Integer eid, String invno,
			Vector artnos, String secret) {
		int size = artnos.size();
		String artno = null;
		Integer qty = new Integer(0);
		// eid.toString() throws NullPointerException for a null eid, unlike the digests that only
		// concatenate it.
		String digest = eid.toString() + ":" + invno + ":";
		
		for ( int i = 0; i < size; i++ ) {
			artno = (String) ((Map)artnos.get(i)).get("artno");
			qty   = (Integer)  ((Map)artnos.get(i)).get("qty");
			
			// eid 5, invno "100" and items (A1, 2), (B2, 1) give "5:100:A1:2:B2:1:" + secret. A
			// null qty throws NullPointerException.
			digest += artno + ":" + qty.toString() + ":";
		}
		
		return(mk_digest(digest + secret));
	}
	
	/**
	 * activate_part
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param artnos
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult activate_part(String host, Integer eid,
			String invno, Vector artnos, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, artnos, 
				activate_part_digest(eid, invno, artnos, secret)
				);
		
		return(kred_call(host, CMD_ACTIVATE_PART, params));
	}

	/**
	 * delete_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult delete_invoice(String host, Integer eid,
			String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params,
				eid,
				invno,
				invoice_digest(eid, invno, secret)
				);
		
		return(kred_call(host, CMD_DELETE_INVOICE, params));
	}

	/**
	 * update_charge_amount_digest
	 * 
	 * @param invno
	 * @param newAmount
	 * @param secret
	 * 
	 * @return
	 */
	public static String update_charge_amount_digest(String invno,
			Integer type, Integer newAmount, String secret) {
		
		// This digest has no eid: it reads "invno:type:newAmount:secret". A null type or newAmount
		// throws NullPointerException.
		return(
				mk_digest(
						invno + ":" + 
						type.toString() + ":" +
						newAmount.toString() + ":" +
						secret
						));
	}


	/**
	 * update_charge_amount
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * @param invno
	 * @param newAmount
	 * @return
	 */
	public static KreditorXMLRPCCallResult update_charge_amount(String host,
			Integer eid, String secret, String invno, Integer type,
			Integer newAmount) {
		
		Vector<Object> params = new Vector<Object>();
		// Here the digest comes second, before invno; keep this wire order.
		addMany(params, 
				eid,
				update_charge_amount_digest(
						invno, type, newAmount, secret), 
				invno,
				type,
				newAmount
				);
		
		return(kred_call(host, CMD_UPDATE_CHARGE_AMOUNT, params));
	}

	/**
	 * update_goods_qty_digest
	 * 
	 * @param invno
	 * @param artno
	 * @param newQty
	 * @param secret
	 * @return
	 */
	public static String update_goods_qty_digest(String invno, 
			String artno, Integer newQty, String secret) {
		
		// No eid here either: "invno:artno:newQty:secret". A null newQty throws
		// NullPointerException.
		return(
				mk_digest(
						invno + ":" + 
						artno + ":" +
						newQty.toString() + ":" +
						secret
						));
	}

	/**
	 * update_goods_qty
	 * 
	 * @param eid
	 * @param host
	 * @param invno
	 * @param secret
	 * @param artno
	 * @param newQty
	 * @return
	 */
	public static KreditorXMLRPCCallResult update_goods_qty(String host,
			Integer eid, String invno, String secret, String artno, Integer newQty) {
		
		Vector<Object> params = new Vector<Object>();
		// The digest is sent second, ahead of invno, artno and newQty.
		addMany(params, 
				eid,
				update_goods_qty_digest(invno, artno, newQty, secret),
				invno,
				artno,
				newQty);
		
		return(kred_call(host, CMD_UPDATE_GOODS_QTY, params));
	}

	/**
	 * update_orderno_digest
	 * 
	 * @param invno
	 * @param secret
	 * @param estore_order_no
	 * @return
	 */
	public static String update_orderno_digest(String invno, String estore_order_no,
			String secret) {
		// The hashed text is "invno:estore_order_no:secret", without eid.
		return(mk_digest(invno + ":" + estore_order_no + ":" + secret));
	}


	/**
	 * update_orderno
	 * 
	 * @param eid
	 * @param host
	 * @param invno
	 * @param secret
	 * @param estore_order_no
	 * @return
	 */
	public static KreditorXMLRPCCallResult update_orderno(String host, Integer eid,
			String invno, String secret, String estore_order_no) {
		Vector<Object> params = new Vector<Object>();
		// The digest is sent second, ahead of invno and estore_order_no.
		addMany(params,
				eid,
				update_orderno_digest(invno, estore_order_no, secret),
				invno,
				estore_order_no);
		
		return(kred_call(host, CMD_UPDATE_ORDERNO, params));
	}
	
	
	/**
	 * invoice_address
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult invoice_address(String host, Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
	
		return( kred_call(host, CMD_INVOICE_ADDRESS, params));
	}

	/**
	 * invoice_amount
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult invoice_amount(String host, Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
	
		return( kred_call(host, CMD_INVOICE_AMOUNT, params));
	}
	
	
	/**
	 * send_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult send_invoice(String host, Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
	
		return( kred_call(host, CMD_SEND_INVOICE, params));
	}

	
	/**
	 * email_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult email_invoice(String host, Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
	
		return( kred_call(host, CMD_EMAIL_INVOICE, params));
	}

	
	/**
	 * freeze_invoice
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * 
	 * @return
	 */
	public static KreditorXMLRPCCallResult freeze_invoice(String host, Integer eid, String invno, String secret) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, invno, invoice_digest(eid, invno, secret));
	
		return( kred_call(host, CMD_FREEZE_INVOICE, params));
	}

	
	/**
	 * subscription_digest
	 * 
	 * @param sid
	 * @param estore_subsc_no
	 * @param secret
	 * 
	 * @return
	 */
	public static String subscription_digest(
			Integer sid,
			String estore_subsc_no,
			String secret) {
		// sid.toString() throws NullPointerException for a null sid.
		return(
				mk_digest(sid.toString() + ":" + 
						estore_subsc_no + ":" +
						secret));
	}
	
	/**
	 * add_subscription
	 * 
	 * @param host
	 * @param eid
	 * @param estore_user
	 * @param secret
	 * @param estore_subsc_no
	 * @param pno
	 * @param fname
	 * @param lname
	 * @param addr
	 * @param passwd
	 * @param flags
	 * @param sid
	 * @param rand_string_for_storing_last_response
	 * @param goodsList
	 * @return
	 */
	public static KreditorXMLRPCCallResult add_subscription(
			String host,
			Integer eid,
			String estore_user,
			String secret,
			String estore_subsc_no,
			String pno,
			String fname,
			String lname,
			Map addr,
			String passwd,
			Integer flags,
			Integer sid,
			String rand_string_for_storing_last_response,
			Vector goodsList) {
		
		Vector<Object> params = new Vector<Object>();
		
		// The digest covers only sid and estore_subsc_no; the goods, customer and address fields
		// are not part of it.
		addMany(params,
				eid,
				estore_user,
				subscription_digest(sid, estore_subsc_no, secret),
				estore_subsc_no,
				pno,
				fname,
				lname,
				addr,
				passwd,
				flags,
				sid,
				rand_string_for_storing_last_response,
				goodsList
				);
		
		return( kred_call(host, CMD_ADD_SUBSCRIPTION, params));
	}
	
	/**
	 * freeze_subscription
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * @param estore_subsc_no
	 * @param sid
	 * @return
	 */
	public static KreditorXMLRPCCallResult freeze_subscription(String host,
			Integer eid, String secret, String estore_subsc_no, Integer sid) {
		Vector<Object> params = new Vector<Object>();
		// freeze, melt and terminate all send the same four arguments in the same order.
		addMany(params, eid, subscription_digest(sid, estore_subsc_no, secret),
				estore_subsc_no, sid);

		return( kred_call(host, CMD_FREEZE_SUBSCRIPTION, params));
	}

	/**
	 * melt_subscription
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * @param estore_subsc_no
	 * @param sid
	 * @return
	 */
	public static KreditorXMLRPCCallResult melt_subscription(String host,
			Integer eid, String secret, String estore_subsc_no, Integer sid) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, subscription_digest(sid, estore_subsc_no, secret),
				estore_subsc_no, sid);
		
		return( kred_call(host, CMD_MELT_SUBSCRIPTION, params));
	}

	/**
	 * terminate_subscription
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * @param estore_subsc_no
	 * @param sid
	 * @return
	 */
	public static KreditorXMLRPCCallResult terminate_subscription(String host,
			Integer eid, String secret, String estore_subsc_no, Integer sid) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, eid, subscription_digest(sid, estore_subsc_no, secret),
				estore_subsc_no, sid);
	
		return( kred_call(host, CMD_TERMINATE_SUBSCRIPTION, params));
	}
	
	
	/**
	 * update_notes_digest
	 * 
	 * @param invno
	 * @param notes
	 * @param secret
	 * @return
	 */
	public static String update_notes_digest(String invno, String notes, String secret) {
		// The hashed text is "invno:notes:secret".
		return(mk_digest(
				invno + ":" + 
				notes + ":" + 
				secret));
	}

	/**
	 * update_notes
	 * 
	 * @param host
	 * @param eid
	 * @param invno
	 * @param secret
	 * @param notes
	 * @return
	 */
	public static KreditorXMLRPCCallResult update_notes(
			String host, 
			Integer eid,
			String invno, String secret, String notes) {
		Vector<Object> params = new Vector<Object>();
		addMany(params, 
				eid, 
				update_notes_digest(invno, notes, secret),
				invno, 
				notes);
		
		return( kred_call(host, CMD_UPDATE_NOTES, params));
	}
	
	/**
	 * update_email
	 * 
	 * @param host
	 * @param eid
	 * @param secret
	 * @param pno
	 * @param email
	 * @return
	 */
	public static KreditorXMLRPCCallResult update_email(
			String host, 
			Integer eid,
			String secret, 
			String pno, 
			String email) {
		Vector<Object> params = new Vector<Object>();
		// Reuses update_notes_digest, so the hashed text is "pno:email:secret".
		addMany(params, 
				eid, 
				update_notes_digest(pno, email, secret),
				pno,
				email);
		
		return( kred_call(host, CMD_UPDATE_EMAIL, params));
	}
	
	 /**
	  * Returns true only if every add succeeded. add is evaluated first, so the && never skips an
	  * element. A Vector's add always returns true, and callers ignore the result.
	  */
	 private static boolean addMany(AbstractCollection<Object> collection, Object... objectsToAdd) {
	        boolean success = true;
	        for ( Object o : objectsToAdd) {
	            success = collection.add(o) && success;
	        }
	        return success;
	    }
	
    /**
     * Arguments [a, null, b] give "|a|<null>|b|"; an empty collection gives "|".
     */
    private static String dumpArgs(AbstractCollection<Object> params) {
        String outString = "|";
        for ( Object o : params ) {
            if ( o != null ) {
                outString = outString + o.toString() + "|";
            } else {
                outString = outString + "<null>|";
            }
        }
        return outString;
    }
	
	
    
    public static final String RSN_BAD_POSTNO = "bad_postno";
	

}
