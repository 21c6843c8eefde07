package jalnotia.sse.payment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.event.EventInvoker;
import jalnotia.event.OrderPaidEvent;
import jalnotia.orders.Order;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This abstract class is the signature for all payment handlers
 */
public abstract class Payment extends AbstractIdentifiable {
    private static Logger logger = Logger.getLogger(Payment.class);

    private String name; // name of payment provider
    private String description; // payment description for customers
    private double cost;
    private VatCategory vatCategory;
    private boolean active;
    private Map<String, String> parameters;
    
    private String privatekey;
    private String publickey;

    private int position;           // sorting position
    private boolean external; //If true, this is an external web payment
    private boolean internal; //If true, this is an internal shop payment

    private String paymentcode;

    protected String returnURL;

    //Name of the PaymentForm
    public static final String PAYMENTFORMNAME = "paymentform";

    //Name of form parameter with payment method id name
    public static final String PAYMENT_PARAMETER_NAME = "payment";

    //Constants for web and wap payment
    public static final int WEB = 1;
    public static final int WAP = 2;

    //Return values
    public static final int ORDER_ACCEPTED = 0;
    public static final int ORDER_FAILED = 1;
    public static final int ORDER_CANCELLED = 2;
    public static final int ORDER_PENDING = 3;
    public static final int FAILED_RETURN_MAC = 4;

    public static final int RETURN_VALUES_AMOUNT = 5;

    static final String PARAMETER_DELIMITER_COLUMN = "&";

    static final String CHECK_SERVLET_NAME = "PaymentCheck";

    //Payment types
    public static final String TYPE_FIN = "FIN";
    public static final String TYPE_INTERNATIONAL = "INTERNATIONAL";
    public static final String TYPE_EST = "EST";
    public static final String TYPE_LAT = "LAT";
    public static final String TYPE_SWE = "SWE";
    public static final String TYPE_DNK = "DNK";
    public static final String TYPE_NOR = "NOR";
    public static final String TYPE_CUSTOM = "CUSTOM";
    public static final String CHARSET = "UTF-8";

    protected Payment() {
        setParameters(new HashMap<String, String>());
    }

    public Payment(String name, String description, VatCategory vatCategory) {
        this();
        setName(name);
        setDescription(description);
        setPosition(-1);
        setCost(0.0);
        setVatCategory(vatCategory);
        setActive(false);
        setPaymentcode(null);
        setInternal(false);
        setExternal(false);
    }

    public String getName() {
        return name;
    }

    public String getPaymentcode() {
        return paymentcode;
    }

    private String getPrivatekey() {
        return privatekey;
    }

    private String getPublickey() {
        return publickey;
    }

    public String getReturnURL() {
        return returnURL;
    }

    public String getDescription() {
        return description;
    }

    public double getCost() {
        // Math.max: cost can not be negative
        return Math.max(0.0,cost);
    }

    /**
     *
     * @param vatRegion result is in this region currency
     * @return price
     */
    public double getCost(VatRegion vatRegion) {
        if(vatRegion.equals(getVatCategory().getDefaultRegion())) {
            return getCost();
        }
        else {
            return getCost()*( (getVatCategory().getVat(vatRegion).getRate()+100.0)/(getVatCategory().getDefaultVat()
                    .getRate()+100.0) );
        }
    }

    public double getVatCost() {
        return getCost() / ( 1.0 + 100.0 / getVAT() );
    }

    public double getVatCost(VatRegion vatRegion) {
        if(vatRegion.equals(getVatCategory().getDefaultRegion())) {
            return getVatCost();
        }
        else {
            return getCost()*( getVatCategory().getVat(vatRegion).getRate()/(100.0+getVatCategory().getDefaultVat()
                    .getRate()) );
        }
    }

    public double getVAT() {
        return getVatCategory().getDefaultVat().getRate();
    }

    public VatCategory getVatCategory() {
        return vatCategory;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInternal() {
        return internal;
    }

    public boolean isExternal() {
        return external;
    }

    public String getPrivateKey() {
        return getPrivatekey();
    }

    public String getPublicKey() {
        return getPublickey();
    }

    public int getPosition() {
        return position;
    }

    public String getPaymentCode() {
        return getPaymentcode();
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    private void setPaymentcode(String paymentcode) {
        if (paymentcode != null && paymentcode.equals(""))
            paymentcode = null;
        this.paymentcode = paymentcode;
    }

    public void setPrivatekey(String privatekey) {
        if (privatekey != null && privatekey.equals(""))
            privatekey = null;

        this.privatekey = privatekey;
    }

    public void setPublickey(String publickey) {
        if (publickey != null && publickey.equals("")) publickey = null;
        this.publickey = publickey;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCost(double cost) {
        if (cost < 0) {
            String msg = "The cost to be set must be 0 or positive number";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        this.cost = cost;
    }

    public void setDescription(String description) {
        if (description != null && description.equals("")) description = null;
        this.description = description;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Set the selected bank's public and private keys 
     *
     * @param publickey
     * @param privatekey
     */
    public void setPGPKeys(String publickey, String privatekey) {
        if (publickey != null)
            setPublickey(publickey);
        if (privatekey != null)
            setPrivatekey(privatekey);
    }

    /**
     * Set the selected banks extra param
     *
     * @param code value set to an extra payment parameter
     */
    public void setPaymentCode(String code) {

        setPaymentcode(code);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(boolean external, boolean internal) {
        setExternal(external);
        setInternal(internal);
    }

    /**
     * Set the selected bank's data
     *
     * @param name Payment system name
     * @param description description in payment selection page
     * @param cost cash amount of the payment method
     * @param active true if is active
     */
    public void setPaymentData(String name, String description, double cost, boolean active) {
        setName(name);

        if (description != null && !description.equals("")) {
            setDescription(description);
        }
        setCost(cost);
        setActive(active);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVatCategory(VatCategory vatCategory) {
        if (vatCategory == null) {
            String msg = "The VAT category cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        this.vatCategory = vatCategory;
    }

    public void enable(int position) {
        setActive(true);
        setPosition(position);
    }

    public void disable() {
        setActive(false);
        setPosition(-1);
    }

    /**
     * @return a unique identifier of the handler
     */
    public abstract String getPaymentId();

    /**
     * Sets the unique identifier of the handler. All paymentID's
     * need to be set manually in the implementing class
     */
    public abstract void setPaymentId(String id);

    /**
     * @return a HTML button to submit the payment form
     */
    public abstract String getButton();

    /**
     * @return one of the TYPE_ public constants (FIN, EST, SWE,...)
     */
    public abstract String getType();

    /**
     * @return a localized name of the Page Name
     */
    public abstract String getDefaultName();

    /**
     * @return a TD containing logo images and links to online payment providers (Eg. Visa, Mastercard, Paypal)
     */
    public abstract TD getAdditionalLogos();

    /**
     * Invokes PaidEvent for the given order unless it has been cancelled. If the order is cancelled, doesn't invoke and logs something instead.
     *
     * @param order
     * @param paymentID
     */
    protected void invokePaidEvent(Order order, String paymentID) {
        String databaseName = ManagerFactoryLocator.getManagerFactory().getDatabaseName();

        if(order.isCancelled()) {
            logger.warn("Some payment has been made according to the payment implementation but it's reference " +
            "checks haven't passed (see the log with order id "+order.getId()+" and organization "+databaseName+" for more information)." +
            "This might happen if the client has made multiple order's simultaneously but paid only one of them."+
            "Won't cancel the order but won't set it a paid either. Use the payment checking feature to see what orders have actually been paid.");
        }
        else {
            EventInvoker.getInstance().invokeEvent(new OrderPaidEvent(databaseName, order.getOrderNumber()));
        }
    }

    /**
     * @return the reference number of the payment as read from the HTTPServletRequest, or null if it doesn't contain any reference number
     */
    public abstract String readReferenceNumber(HttpServletRequest req);

    /**
     * @return the timestamp of the payment as read from the HTTPServletRequest, or null if it doesn't contain any timestamp
     */
    public abstract String readStamp(HttpServletRequest req);


    /**
     * Formats a Date to the timestamp format of the payment provider.
     */
    public abstract String formatStamp(Date date, PaymentTransaction order);


    /**
     * @return transactionId read from the given HTTPServletRequest
     */
    public abstract Long getTransactionId(HttpServletRequest req);

    /**
     * Checks if the reference number and timestamp read from req match the given order's, and if it does, invokes readPaymentResult.
     * Otherwise returns either ORDER_CANCELLED or ORDER_FAILED without invoking readPaymentResult.
     *
     * @param transaction   the payment transaction
     * @param req           the HTTPServletRequest the maybe paid payment is handled
     * @param res           the HTTPServletResponse the payment handler is expected to write responses to
     * @return the return value returned by readPaymentResult, or ORDER_CANCELLED or ORDER_FAILED if in unexpected state
     */
    public int readPaymentWithCheck(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        if(checkReferenceNumber(transaction, req) && checkTimeStamp(transaction, req)) {
            return readPaymentResult(transaction, req, res);
        }
        else {
            if(req.getParameter("result") != null) {
                int code = Integer.parseInt(req.getParameter("result"));
                if(code == ORDER_CANCELLED)
                    return code;
            }
            return ORDER_FAILED;
        }
    }

    public boolean supportsChecking() { return false; }

    public boolean supportsCrediting() { return false; }

    // Overwrite this method in case your database actually has the timestamp of the payment
    public Date getTimeStamp(PaymentTransaction transaction) {
        return transaction.getTime();
    }

    // Overwrite this method in case your database actually has the reference number of the payment
    public String getReferenceNumber(PaymentTransaction transaction) {
        return transaction.getReference();
    }

    private boolean checkReferenceNumber(PaymentTransaction transaction, HttpServletRequest req) {
        String paymentV = readReferenceNumber(req);
        String orderV = getReferenceNumber(transaction);
        boolean ok = false;

        if(paymentV == null)
            return true;
        else {
            ok = paymentV.equals(orderV);
        }

        if(!ok) {
            String databaseName = ManagerFactoryLocator.getManagerFactory().getDatabaseName();
            logger.warn("Payment reference number doesn't match for payment transaction "+transaction.getId()+
                    " in organization "+databaseName+": expected '"+orderV + "' was '"+paymentV+"'. It could be just a cancelled payment");
        }

        return ok;
    }

    private boolean checkTimeStamp(PaymentTransaction transaction, HttpServletRequest req) {
        String paymentV = readStamp(req);
        String orderV = formatStamp(getTimeStamp(transaction), transaction);
        boolean ok = false;

        if(paymentV == null)
            return true;
        else {
            ok = paymentV.equals(orderV);
        }

        if(!ok) {
            String databaseName = ManagerFactoryLocator.getManagerFactory().getDatabaseName();
            logger.warn("Payment timestamp doesn't match for payment transaction "+transaction.getId()+
                    " in organization "+databaseName+": expected '"+orderV + "' was '"+paymentV+"'. It could be just a cancelled payment");
        }

        return ok;
    }

    /**
     * The address of a payment or identification provider: url itself, or, with the system
     * property payment.provider.url set (a stand-in on this machine), that address followed by
     * url's host and path, e.g. http://localhost:8199/solo3.nordea.fi/cgi-bin/SOLOPM01.
     */
    public static String providerUrl(String url) {
        String standIn = System.getProperty("payment.provider.url");
        return standIn == null ? url : standIn + url.substring(url.indexOf("://") + 3);
    }

    protected DecimalFormat getDecimalFormat(String format, char decimalSeparator) {
        DecimalFormat df = new DecimalFormat(format);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        df.setDecimalFormatSymbols(symbols);
        return df;
    }

    /**
     * @return a DataInputStream that is got from a HTTP connection made between the server and the payment provider.
     */
    public DataInputStream makeConnectionAndReceive(URL url, String content) throws IOException {
        // Make a connection to the payment server
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Method
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        // Don't use a cached copy.
        con.setUseCaches(false);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("Content-Length", " " + content.length());
        // Send POST output.
        DataOutputStream outstream = new DataOutputStream(con.getOutputStream());
        outstream.writeBytes(content);
        outstream.flush();
        outstream.close();
        // Get input stream associated with the con
        DataInputStream input = new DataInputStream(con.getInputStream());
        return input;
    }

    /**
     * Creates a HTML form that has all need fields to perform a transaction by the payment
     * provider and constant values peculiar to the payment provider.
     *
     * @param transaction the Payment Transaction associated with the transaction.
     * @return a HTML form that contains all values needed in posting the information to the payment provider.
     */
    public abstract Form getPaymentForm(PaymentTransaction transaction) throws PaymentException;


    /**
     * @return In case of a succesful payment returns ORDER_ACCEPTED
     * In case of a failed payment ORDER_FAILED
     * In case of a cancelled by user payment ORDER_CANCELLED
     */
    public abstract int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse response) throws PaymentException;


    /**
     * @return currencies supported by this payment.
     */
    public abstract Currency[] getSupportedCurrencies();

    public static final Currency EURO = Currency.getInstance("EUR");
    public static final Currency EEK  = Currency.getInstance("EEK");
    public static final Currency DKK  = Currency.getInstance("DKK");
    public static final Currency NOK  = Currency.getInstance("NOK");
    public static final Currency SEK  = Currency.getInstance("SEK");
    public static final Currency USD  = Currency.getInstance("USD");
    public static final Currency GBP  = Currency.getInstance("GBP");
    public static final Currency AUD  = Currency.getInstance("AUD");
    public static final Currency CAD  = Currency.getInstance("CAD");
    public static final Currency JPY  = Currency.getInstance("JPY");
    public static final Currency LVL  = Currency.getInstance("LVL");

    /**
     * @return true if no supported currencies are listed or this currency is supported.
     *         Otherwise false.
     */
    public boolean supportsCurrency(Currency curr) {

        if ( this.getSupportedCurrencyList().isEmpty() ) {
            return true;
        } else if (this.getSupportedCurrencyList().contains( curr )){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts supported currencies to List
     *
     * @return list of supported currencies
     */
    public LinkedList<Currency> getSupportedCurrencyList()
    {
        Currency[] currencies = getSupportedCurrencies();
        LinkedList<Currency> list = new LinkedList<Currency>();
        if (currencies != null)
            for (Currency currency : currencies)
            {
                list.add(currency);
            }
        return list;
    }

    /**
     * @return true if support this language. Otherwise returns false.
     */
    public boolean supportsLanguage(String language) {

        if (getSupportedLanguageList().isEmpty()) {
            return false;
        } else if (getSupportedLanguageList().contains( language )){
            return true;
        } else {
            return false;
        }
    }

    /**
     * More user friendly
     * @return list of supported languages
     */
    public LinkedList<String> getSupportedLanguageList()
    {
        String[] language = getSupportedLanguages();
        LinkedList<String> list = new LinkedList<String>();
        if (language != null)
            for (String lang : language)
            {
                list.add(lang);
            }
        return list;
    }

    /**
     * @return languages supported
     */
    public abstract String[] getSupportedLanguages();

    /**
     * @return default language
     */
    public abstract String getDefaultLanguage();

    /**
     * Convert from PaymentGate lanaguage to payment specific language.
     * @return language which support (in payment handler)
     */
    public abstract String convertLanguageFromPGtoBank(String language);

    /**
     * Calculates normal date which is transaction time plus the
     * days added by given argument.
     *
     * @param transaction order
     * @param format     simple date format pattern (for example "yyyyMMdd")
     * @param days days added to ordering date
     * @return the date as string
     */
    public String calculateDueDate(PaymentTransaction transaction, SimpleDateFormat format, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(transaction.getTime());
        cal.add(Calendar.DATE, days);
        return ((SimpleDateFormat) format.clone()).format(cal.getTime());
    }

    /**
     * @return true if online payment. Otherwise false.
     */
    public abstract boolean isOnlinePayment();


    public boolean equals(Object obj) {
        if (this==obj) return true;
        if ((obj == null) || !(obj instanceof Payment)) return false;
        Payment payment = (Payment)obj;
    	return getPaymentId().equals(payment.getPaymentId());
    }

    public int hashCode() {
        return getPaymentId().hashCode();
    }

    /**
     * Each payment will also provide its own encoding.  This
     * method should be overridden by all payment classes.
     *
     * @return content encoding
     */
    public abstract String getContentTypeEncoding();


}
