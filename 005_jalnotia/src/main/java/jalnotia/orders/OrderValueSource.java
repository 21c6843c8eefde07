/*
 * Resolves template tag names to text for one Order. getValue first handles names carrying the
 * user-question prefix by reading the answer for a numeric question id. Every other name goes
 * through a shared ValueSourceIndexer to an index, and a switch on that index picks the field.
 * Money values are formatted with the order's CurrencyFormat and date parts come from a Calendar,
 * both captured by init when an order is given to the constructor or to setOrder. With the
 * no-argument constructor, getValue throws IllegalStateException until setOrder has been called.
 * Payment method names come from the plugin payment container, and country names come from the
 * country question's options.
 */
package jalnotia.orders;

import java.util.Calendar;
import java.util.Map;

import jalnotia.data.hibernate.HibernateCglibDeProxyUtil;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.question.domain.question.DirectMarketingQuestion;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Order specific template tags.
 */
public class OrderValueSource implements ValueSource {

    /**
     * The position of each name is its tag index and must equal the matching TAG_ constant below.
     * A new tag is appended here and needs a constant and a switch case in getValue.
     */
    private static final String ORDER_TAGS[] = {
            "order_number",                         //0 TAG_ORDER_NUMBER
            "order_payment_method",                 //1 TAG_ORDER_PAYMENT_METHOD
            "order_delivery_method",                //2 TAG_ORDER_DELIVERY_METHOD
            "order_reference_number",               //3 TAG_ORDER_REFERENCE_NUMBER
            "order_interest_rate",                  //4 TAG_ORDER_INTEREST_RATE
            "order_interest_cost",                  //5 TAG_ORDER_INTEREST_COST
            "order_delivery_cost",                  //6 TAG_ORDER_DELIVERY_COST
            "order_delivery_cost_no_vat",           //7 TAG_ORDER_DELIVERY_COST_NO_VAT
            "order_delivery_vat",                   //8 TAG_ORDER_DELIVERY_VAT
            "order_payment_cost",                   //9 TAG_ORDER_PAYMENT_COST
            "order_payment_cost_no_vat",            //10 TAG_ORDER_PAYMENT_COST_NO_VAT
            "order_payment_vat",                    //11 TAG_ORDER_PAYMENT_VAT
            "order_total",                          //12 TAG_ORDER_TOTAL
            "order_total_vat_cost",                 //13 TAG_ORDER_TOTAL_VAT_COST
            "order_total_no_vat",                   //14 TAG_ORDER_TOTAL_NO_VAT
            "order_creation_day",                   //15 TAG_ORDER_CREATION_DAY
    		"order_creation_month",	           		//16 TAG_ORDER_CREATION_MONTH
    		"order_creation_year",	              	//17 TAG_ORDER_CREATION_YEAR
    		"order_creation_hour",                  //18 TAG_ORDER_CREATION_HOUR
            "order_creation_minute",            	//19 TAG_ORDER_CREATION_MINUTE
            "order_follow_up",                  	//20 TAG_ORDER_FOLLOW_UP
	        "order_currency_primary_label",     	//21 TAG_ORDER_CURRENCY_PRIMARY_LABEL
	        "order_currency_secondary_label",   	//22 TAG_ORDER_CURRENCY_SECONDARY_LABEL
	        "order_handling_status_name",       	//23 TAG_ORDER_HANDLING_STATUS_NAME
	        "order_payment_status_name",        	//24 TAG_ORDER_PAYMENT_STATUS_NAME
	        "order_answer_name",        	        //25 TAG_ORDER_ANSWER_NAME
	        "order_answer_street",        	        //26 TAG_ORDER_ANSWER_STREET
	        "order_answer_postal_code",           	//27 TAG_ORDER_ANSWER_POSTAL_CODE
	        "order_answer_city",        	        //28 TAG_ORDER_ANSWER_CITY
	        "order_answer_country_name",            //29 TAG_ORDER_ANSWER_COUNTRY_NAME
	        "order_answer_phone",        	        //30 TAG_ORDER_ANSWER_PHONE
	        "order_answer_gsm",        	            //31 TAG_ORDER_ANSWER_GSM
	        "order_answer_fax",        	            //32 TAG_ORDER_ANSWER_FAX
	        "order_answer_email",        	        //33 TAG_ORDER_ANSWER_EMAIL
	        "order_answer_direct_marketing",        //34 TAG_ORDER_ANSWER_DIRECT_MARKETING
	        "order_answer_payment_method",        	//35 TAG_ORDER_ANSWER_PAYMENT_METHOD
            "order_answer_delivery_method",         //36 TAG_ORDER_ANSWER_DELIVERY_METHOD
	        "order_answer_first_name",              //37 TAG_ORDER_ANSWER_FIRST_NAME
	        "order_answer_state",              	    //38 TAG_ORDER_ANSWER_STATE
	        "order_answer_zip",              	    //39 TAG_ORDER_ANSWER_ZIP
	        "order_answer_e_invoice_address",       //40 TAG_ORDER_ANSWER_E_INVOICE_ADDRESS
	        "order_answer_company",                 //41 TAG_ORDER_ANSWER_COMPANY
	        "order_answer_coupon_code",             //42 TAG_ORDER_ANSWER_COUPON_CODE
	        "order_unmodifiable_reference",         //43 TAG_ORDER_URL_THING
	        "order_payment_code",					//44 TAG_ORDER_PAYMENT_CODE
            "order_delivery_code",                  //45 TAG_ORDER_DELIVERY_CODE
            "cart_payment_vat_cost",                //46 TAG_CART_PAYMENT_VAT_COST
            "cart_delivery_vat_cost",               //47 TAG_CART_DELIVERY_VAT_COST
            "order_total_no_currency",              //48 TAG_ORDER_TOTAL_NO_CURRENCY
            "order_answer_name_and_surname",        //49 TAG_ORDER_ANSWER_NAME_AND_SURNAME  (returns first_name + surname)
            "order_answer_country_code"             //50 TAG_ORDER_ANSWER_COUNTRY_CODE (returns order's countryCode field)
    };
    
    /**
     * Passed to the indexer together with ORDER_TAGS. In each pair the second name is a listed tag
     * and the first is an extra name for it, so "order_id" lands on "order_number" at index 0.
     * Note that "order_answer_country" maps to the country code (50), not to the country name
     * (29).
     */
    private static final String[][] SYNONYMS =
    {
    		{"order_payment_cost_without_vat", "order_payment_cost_no_vat"},
    		{"order_delivery_cost_without_vat", "order_delivery_cost_no_vat"},
    		{"order_total_vat", "order_total_vat_cost"},
    		{"order_total_without_vat", "order_total_no_vat"},
            {"order_url_thing", "order_unmodifiable_reference"},
            {"order_id", "order_number"},
    		{"order_answer_country", "order_answer_country_code"},
    };

    //tag-prefix
    private static final String USER_QUESTION_START = "order_answer_user_question_";

    /**
     * Each value is the position of its name in ORDER_TAGS, for example 12 for "order_total".
     * Renumbering one without reordering the array sends a tag to the wrong case.
     */
    private static final int TAG_ORDER_NUMBER = 0;
    private static final int TAG_ORDER_PAYMENT_METHOD = 1;
    private static final int TAG_ORDER_DELIVERY_METHOD = 2;
    private static final int TAG_ORDER_REFERENCE_NUMBER = 3;
    private static final int TAG_ORDER_INTEREST_RATE = 4;
    private static final int TAG_ORDER_INTEREST_COST = 5;
    private static final int TAG_ORDER_DELIVERY_COST = 6;
    private static final int TAG_ORDER_DELIVERY_COST_NO_VAT = 7;
    private static final int TAG_ORDER_DELIVERY_VAT = 8;
    private static final int TAG_ORDER_PAYMENT_COST = 9;
    private static final int TAG_ORDER_PAYMENT_COST_NO_VAT = 10;
    private static final int TAG_ORDER_PAYMENT_VAT = 11;
    private static final int TAG_ORDER_TOTAL = 12;
    private static final int TAG_ORDER_TOTAL_VAT_COST = 13;
    private static final int TAG_ORDER_TOTAL_NO_VAT = 14;
    private static final int TAG_ORDER_CREATION_DAY = 15;
    private static final int TAG_ORDER_CREATION_MONTH = 16;
    private static final int TAG_ORDER_CREATION_YEAR = 17;
    private static final int TAG_ORDER_CREATION_HOUR = 18;
    private static final int TAG_ORDER_CREATION_MINUTE = 19;
    private static final int TAG_ORDER_FOLLOW_UP = 20;
    private static final int TAG_ORDER_CURRENCY_PRIMARY_LABEL = 21;
    private static final int TAG_ORDER_CURRENCY_SECONDARY_LABEL = 22;
    private static final int TAG_ORDER_HANDLING_STATUS_NAME = 23;
    private static final int TAG_ORDER_PAYMENT_STATUS_NAME = 24;
    private static final int TAG_ORDER_ANSWER_NAME = 25;
    private static final int TAG_ORDER_ANSWER_STREET = 26;
    private static final int TAG_ORDER_ANSWER_POSTAL_CODE = 27;
    private static final int TAG_ORDER_ANSWER_CITY = 28;
    private static final int TAG_ORDER_ANSWER_COUNTRY_NAME = 29;
    private static final int TAG_ORDER_ANSWER_PHONE = 30;
    private static final int TAG_ORDER_ANSWER_GSM = 31;
    private static final int TAG_ORDER_ANSWER_FAX = 32;
    private static final int TAG_ORDER_ANSWER_EMAIL = 33;
    private static final int TAG_ORDER_ANSWER_DIRECT_MARKETING = 34;
    private static final int TAG_ORDER_ANSWER_PAYMENT_METHOD = 35;
    private static final int TAG_ORDER_ANSWER_DELIVERY_METHOD = 36;
    private static final int TAG_ORDER_ANSWER_FIRST_NAME = 37;
    private static final int TAG_ORDER_ANSWER_STATE = 38;
    private static final int TAG_ORDER_ANSWER_ZIP = 39;
    private static final int TAG_ORDER_ANSWER_E_INVOICE_ADDRESS =40;
    private static final int TAG_ORDER_ANSWER_COMPANY = 41;
    private static final int TAG_ORDER_ANSWER_COUPON_CODE = 42;
    private static final int TAG_ORDER_URL_THING = 43;
    private static final int TAG_ORDER_PAYMENT_CODE = 44;
    private static final int TAG_ORDER_DELIVERY_CODE = 45;
    private static final int TAG_CART_PAYMENT_VAT_COST = 46;
    private static final int TAG_CART_DELIVERY_VAT_COST = 47;
    private static final int TAG_ORDER_TOTAL_NO_CURRENCY = 48;
    private static final int TAG_ORDER_ANSWER_NAME_AND_SURNAME = 49;
    private static final int TAG_ORDER_ANSWER_COUNTRY_CODE = 50;


    /**
     * Built once and shared by all instances. getTagIndex turns a tag name or one of its synonyms
     * into the index that the switch in getValue tests.
     */
    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(ORDER_TAGS, SYNONYMS);

    /**
     * Shorter than USER_QUESTION_START, so it matches both the fixed order_answer_ tags and the
     * user-question ones.
     */
    public static final String PREFIX_TAG_ORDER_ANSWER = "order_answer";

    private Order order;
    private CurrencyFormat cFormat;
    /**
     * Holds the order's creation time, set in init with Calendar.getInstance, so day, hour and
     * minute follow the default time zone.
     */
    private Calendar creationCal;

    /**
     * Leaves order and cFormat null, and creationCal stays null as well. setOrder must be called
     * before getValue.
     */
    public OrderValueSource()
    {
    	order = null;
    	cFormat = null;
    }
    
    /**
     * Runs init at once, so the order must be non-null and must have a currency format and a
     * creation time.
     */
    public OrderValueSource(Order order)
    {
    	this.order = order;
    	init();
    }
    
    private Order getOrder()
    {
    	return order;
    }

    /**
     * Looks up the payment container for the current database name and asks it for the payment
     * whose id is stored on the order. Any exception, including a NullPointerException when no
     * payment is found, returns the raw id instead of a name.
     */
    private String getPaymentMethodName(){
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = locator.getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());
        String paymentId = getOrder().getPaymentMethod();
        try {
            Payment pMethod = pContainer.getPaymentById(paymentId, null);
            return pMethod.getName();
        } catch (Exception pe){
            return paymentId;
        }
    }

    /**
     * @throws IllegalStateException if no order is set
     * @throws Exception
     */
    public String getValue(final String variable) throws Exception {
        // All branches below read the order, so this check turns a missing order into a clear
        // error.
        if (order == null){
            throw new IllegalStateException("No order set");
        }
        // Checked before the switch because these names are not in ORDER_TAGS. For example,
        // "order_answer_user_question_17" calls getAnswer(17L), while a non-numeric suffix such as
        // "abc" returns null.
        if (variable.startsWith(USER_QUESTION_START)){
            String questionTypeStr = variable.substring(USER_QUESTION_START.length());            
            //to search for the order answer with question id
            try {
                return order.getAnswer(Long.valueOf(questionTypeStr));
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        
        // An index that matches no case leaves the switch and reaches the final return null.
        switch(indexer.getTagIndex(variable))
        {
        	case TAG_ORDER_NUMBER:
        		return order.getOrderNumber() != null ? order.getOrderNumber().toString() : null;
        	case TAG_ORDER_PAYMENT_METHOD:
                return getPaymentMethodName();
        	case TAG_ORDER_DELIVERY_METHOD:
        		// This tag is HTML-escaped with Utils.htmlentities, while
        		// TAG_ORDER_ANSWER_DELIVERY_METHOD returns the same field unescaped.
        		return Utils.htmlentities(order.getDeliveryMethod());
        	case TAG_ORDER_REFERENCE_NUMBER:
        		return order.getReferenceNumber();
        	case TAG_ORDER_INTEREST_RATE:
        		// Rates and VAT values are returned as plain String.valueOf numbers, while the
        		// cost and total tags go through cFormat on the client side with currency
        		// formatting.
        		return String.valueOf(order.getInterestRate());
        	case TAG_ORDER_INTEREST_COST:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getInterestCost());
        	case TAG_ORDER_DELIVERY_COST:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getDeliveryCost());
        	case TAG_ORDER_DELIVERY_COST_NO_VAT:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getDeliveryCostWithoutVat());
        	case TAG_ORDER_DELIVERY_VAT:
        		return String.valueOf(order.getDeliveryVat());
        	case TAG_ORDER_PAYMENT_COST:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getPaymentCost());
        	case TAG_ORDER_PAYMENT_COST_NO_VAT:
	        	return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getPaymentCostWithoutVat());
        	case TAG_ORDER_PAYMENT_VAT:
        		return String.valueOf(order.getPaymentVat());
        	case TAG_ORDER_TOTAL:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getTotal());
        	case TAG_ORDER_TOTAL_VAT_COST:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getTotalVat());
        	case TAG_ORDER_TOTAL_NO_VAT:
        		return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getTotalCostWithoutVat());
        	case TAG_ORDER_CREATION_DAY:
        		return String.valueOf(creationCal.get(Calendar.DATE));
        	case TAG_ORDER_CREATION_MONTH:
        		// Calendar.MONTH counts from zero, so January becomes "1".
        		return String.valueOf(creationCal.get(Calendar.MONTH)+1); //month from 0
        	case TAG_ORDER_CREATION_YEAR:
        		return String.valueOf(creationCal.get(Calendar.YEAR));
        	case TAG_ORDER_CREATION_HOUR:
                // HOUR_OF_DAY is the 24-hour clock, so 3 pm gives "15" with no zero padding.
                return String.valueOf(creationCal.get(Calendar.HOUR_OF_DAY));
            case TAG_ORDER_CREATION_MINUTE:
                // Only the minute is padded to two digits: 5 gives "05" and 42 gives "42", so
                // "hour:minute" reads like 9:05.
                return (creationCal.get(Calendar.MINUTE) < 10 ? "0" : "")+String.valueOf(creationCal.get(Calendar.MINUTE));
            case TAG_ORDER_FOLLOW_UP:
                return order.getFollowUp();
            case TAG_ORDER_CURRENCY_PRIMARY_LABEL:
                return cFormat.getLabel(CurrencyFormat.CURRENCY_PRIMARY);
            case TAG_ORDER_CURRENCY_SECONDARY_LABEL:
                return cFormat.getLabel(CurrencyFormat.CURRENCY_SECONDARY);
            case TAG_ORDER_HANDLING_STATUS_NAME:
                {
                    //NOTE: OrderStatus might be null
                    OrderStatus hStatus = order.getHandlingStatus();
                    // The status may be absent, so the tag yields null rather than throwing.
                    if (hStatus == null){
                        return null;
                    }
                    return hStatus.getName();
                }
            case TAG_ORDER_PAYMENT_STATUS_NAME:
                {
                    //NOTE: OrderStatus might be null
                    OrderStatus pStatus = order.getPaymentStatus();
                    if (pStatus == null){
                        return null;
                    }
                    return pStatus.getName();
                }
            case TAG_ORDER_ANSWER_NAME:
                // Despite the tag name, this returns the surname; the first name has its own tag,
                // and TAG_ORDER_ANSWER_NAME_AND_SURNAME joins the two.
                return order.getSurname();
            case TAG_ORDER_ANSWER_STREET:
                return order.getStreet();
            case TAG_ORDER_ANSWER_POSTAL_CODE:
                return order.getPostalCode();
            case TAG_ORDER_ANSWER_CITY:
                return order.getCity();
            case TAG_ORDER_ANSWER_COUNTRY_NAME:
                
                // country name is looked up from the country question's options
                QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
                Question question = manager.getQuestions().getQuestionByTypeId(CountryQuestion.TYPE_ID);                
                HibernateCglibDeProxyUtil<Question, Question> proxyUtil = new HibernateCglibDeProxyUtil<Question, Question>();
                CountryQuestion countryQuestion = (CountryQuestion) proxyUtil.deProxy(question, Question.class);
                if (countryQuestion != null) {
                    Map<String, String> countries = countryQuestion.getOptions();
                    return countries.get(order.getCountryCode());
                } else {
                    return null;
                }

            case TAG_ORDER_ANSWER_PHONE:
                return order.getPhone();                
            case TAG_ORDER_ANSWER_GSM:
                return order.getGsm();
            case TAG_ORDER_ANSWER_FAX:
                return order.getFax();                
            case TAG_ORDER_ANSWER_EMAIL:
                return order.getEMail();                
            case TAG_ORDER_ANSWER_DIRECT_MARKETING:
                // Uses the same getAnswer lookup as the user-question prefix, but keyed by the
                // direct marketing question type id.
                return order.getAnswer(DirectMarketingQuestion.TYPE_ID);
            case TAG_ORDER_ANSWER_PAYMENT_METHOD:
                // Shares the container lookup and raw-id fallback with TAG_ORDER_PAYMENT_METHOD.
                return getPaymentMethodName();                
            case TAG_ORDER_ANSWER_DELIVERY_METHOD:
				return order.getDeliveryMethod();
            case TAG_ORDER_ANSWER_FIRST_NAME:
                return order.getFirstName();
            case TAG_ORDER_ANSWER_STATE:
                return order.getState();
            case TAG_ORDER_ANSWER_ZIP:
                return order.getZIPCode();
            case TAG_ORDER_ANSWER_E_INVOICE_ADDRESS:
                return order.getEInvoiceAddress();
            case TAG_ORDER_ANSWER_COMPANY:
                return order.getCompany();
            case TAG_ORDER_ANSWER_COUPON_CODE:
                return order.getCouponCode();
            case TAG_ORDER_URL_THING:
                // Builds a query-string fragment of the form "order=<id>&order_hash=<md5>"; an
                // order with id 42 gives "order=42&order_hash=" followed by its hash.
                return new StringBuilder().append("order=")
                    .append(getOrder().getId().toString())
                    .append("&").append("order_hash").append("=")
                    .append(getOrder().getMD5Hash().toString()).toString();
	        case TAG_ORDER_PAYMENT_CODE:
		            // A missing payment code becomes the empty string, while the delivery code
		            // below is returned as is and may be null.
		            return order.getPaymentCode() == null ? "" : order.getPaymentCode();
            case TAG_ORDER_DELIVERY_CODE:
                    return order.getDeliveryCode();
	        case TAG_CART_PAYMENT_VAT_COST:
		            // These two tags use the order's VAT sum getters, not getPaymentVat or
		            // getDeliveryVat, and are currency-formatted rather than plain numbers.
		            return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getPaymentVatSum());
            case TAG_CART_DELIVERY_VAT_COST:
		            return cFormat.format(CurrencyFormat.SIDE_CLIENT, order.getDeliveryVatSum());
            case TAG_ORDER_TOTAL_NO_CURRENCY:
                // Sets two rounding decimals for the primary currency on cFormat, then prints the
                // rounded client total with Double.toString and no currency label. A total
                // rounding to 12.5 therefore prints "12.5", not "12.50".
                cFormat.setRoundingDecimals(CurrencyFormat.CURRENCY_PRIMARY, 2);
                return Double.toString(cFormat.round(CurrencyFormat.SIDE_CLIENT, order.getTotal()));
            case TAG_ORDER_ANSWER_NAME_AND_SURNAME:
                // Plain string concatenation, so a null first name or surname appears as the text
                // "null".
                return order.getFirstName()+" "+order.getSurname();
            case TAG_ORDER_ANSWER_COUNTRY_CODE:
                return order.getCountryCode();
        }

        // Reached for tags that have no case.
        return null;
    }
    
    /**
     * Called whenever the order changes, so formatting and date tags always describe the current
     * order. Calendar.setTime fails with a NullPointerException if the creation time is null, as
     * does any call here on a null order.
     */
    private void init()
    {
    	cFormat = order.getCurrencyFormat();
    	creationCal = Calendar.getInstance();
    	creationCal.setTime(order.getCreationTime());
    }

    /**
     * Re-runs init so cFormat and creationCal match the new order; passing null fails inside init.
     */
    public void setOrder(Order order)
    {
    	this.order = order;
    	init();
    }
}
