/*
 * Builds and checks a Kreditor invoice payment that goes through a proxy servlet. getPaymentForm
 * joins the time, the Kreditor server, the shop settings, the amount, the reference, a Base64 item
 * list, the language and the return and cancel URLs into one '|'-separated line. It encrypts that
 * line with a public key fetched from the proxy and posts it there. readPaymentResult reads the
 * proxy's answer on the return URL and checks its MD5 MAC, which is made with the shop secret. The
 * seller id, proxy URL, secret and language live in the inherited parameters map under the
 * kreditor_ keys.
 */
package jalnotia.workspace.payment.domain;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.security.PublicKey;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.QuestionMappablePayment;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.workspace.payment.kreditor.paymentproxy.KreditorProxy;
import jalnotia.workspace.payment.kreditor.paymentproxy.encryption.KreditorEncryptionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Invoice payment through Kreditor. The payment form posts to the KreditorProxy servlet the
 * shop's Kreditor settings and the purchase, encrypted with the proxy's public key, and the
 * answers of the order questions mapped to the proxy's buyer fields. The proxy creates the invoice
 * at Kreditor and posts the result back to the return URL, signed with the shop's Kreditor secret.
 */
public class KreditorPayment extends QuestionMappablePayment {

    private static final Logger logger = Logger.getLogger(KreditorPayment.class);

    public static final String paymentId = "kreditor";

    // payment parameters, named as in the admin form
    private static final String PARAM_SELLER_ID = "kreditor_eid";
    private static final String PARAM_PROXY_URL = "kreditor_proxy_url";
    private static final String PARAM_SECRET = "kreditor_secret";
    private static final String PARAM_SHOP_DEFAULT_LANGUAGE = "kreditor_shop_default_language";

    /** Kreditor's XML-RPC server, where the proxy adds the invoice. */
    private static final String KREDITOR_URL = "https://payment.kreditor.se:443";

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        // The id is fixed by this class, so a differing database value is only logged and the
        // getter keeps returning the constant.
        if (!paymentId.equals(getPaymentId())) {
            logger.warn("The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId());
        }
    }

    /** The shop's Kreditor id (EID), null when not set. */
    public Integer getSellerId() {
        String id = getParameters().get(PARAM_SELLER_ID);
        // Integer.valueOf throws NumberFormatException when the stored text is not a whole number,
        // for example "12a".
        return id != null ? Integer.valueOf(id) : null;
    }

    public void setSellerId(Integer sellerId) {
        // A null id is put into the map as null rather than as the string "null".
        getParameters().put(PARAM_SELLER_ID, sellerId != null ? sellerId.toString() : null);
    }

    public String getProxyUrl() {
        return getParameters().get(PARAM_PROXY_URL);
    }

    public void setProxyUrl(String proxyUrl) {
        getParameters().put(PARAM_PROXY_URL, proxyUrl);
    }

    public String getSecret() {
        return getParameters().get(PARAM_SECRET);
    }

    public void setSecret(String secret) {
        getParameters().put(PARAM_SECRET, secret);
    }

    public String getShopDefaultLanguage() {
        return getParameters().get(PARAM_SHOP_DEFAULT_LANGUAGE);
    }

    public void setShopDefaultLanguage(String shopDefaultLanguage) {
        getParameters().put(PARAM_SHOP_DEFAULT_LANGUAGE, shopDefaultLanguage);
    }

    /** The buyer fields of the proxy. */
    public List<String> getMappableParameters() {
        return Arrays.asList(KreditorProxy.PARAM_PNO, KreditorProxy.PARAM_FIRSTNAME,
                KreditorProxy.PARAM_LASTNAME, KreditorProxy.PARAM_ADDRESS, KreditorProxy.PARAM_ZIP,
                KreditorProxy.PARAM_CITY, KreditorProxy.PARAM_EMAIL, KreditorProxy.PARAM_PHONE,
                KreditorProxy.PARAM_CELL, KreditorProxy.PARAM_COUNTRY, KreditorProxy.PARAM_SALARY);
    }

    /**
     * The values go in the order the proxy reads them: TIME, PAYMENTURL, EID, SECRET, AMOUNT, REF,
     * CUR, ITEMLIST, PURCHASE_ENC, DEFAULT_LANG, RETURN_URL, CANCEL_URL.
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
        Form form = super.getPaymentForm(transaction);
        try {
            String proxyUrl = getProxyUrl();
            // A relative proxy URL such as "/kreditorproxy" gets the shop's client URL in front,
            // and anything starting with http is used as is. A null setting throws here and ends
            // as a PaymentException.
            if (!proxyUrl.startsWith("http")) {
                proxyUrl = ShopEngine.getClientURL(
                        ManagerFactoryLocator.getManagerFactory().getPersister().getModel()) + proxyUrl;
            }
            // Picks how to append the cancel flag. For returnURL "ret" the separator is "?", for
            // "ret?tx=5" it is "&", and for one already ending in "?" or "&" nothing is added.
            String separator = (returnURL.endsWith("?") || returnURL.endsWith("&")) ? ""
                    : (returnURL.indexOf('?') == -1 ? "?" : "&");
            // Amounts get two decimals, so 1234.5 is formatted as "1234.50".
            DecimalFormat df = getDecimalFormat("0.00", '.');
            // The index of each value must match the order in the method comment. String.valueOf
            // turns a missing seller id into "null", and the literal "Base64" names the item
            // list's encoding.
            String[] values = { String.valueOf(System.currentTimeMillis()), providerUrl(KREDITOR_URL),
                    String.valueOf(getSellerId()), getSecret(), df.format(transaction.getTotalCost()),
                    transaction.getReference(), transaction.getCurrencyCode(), getItemList(transaction, df),
                    "Base64", getShopDefaultLanguage(), returnURL, returnURL + separator + "result=" + ORDER_CANCELLED };
            // Each value is escaped before joining, so a reference "A|B" becomes "A\|B" and cannot
            // split the line. Null values become empty.
            StringBuffer secret = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                secret.append(i > 0 ? "|" : "").append(escape(values[i], '|'));
            }

            KreditorEncryptionManager encryption = new KreditorEncryptionManager();
            // The proxy's public key is read as a serialized object on every form build, and the
            // stream is closed even when deserializing fails.
            InputStream stream = new URL(proxyUrl + "?"
                    + KreditorProxy.PARAM_ACTION + "=" + KreditorProxy.ACTION_SEND_PUBLIC_KEY).openStream();
            try {
                ObjectInputStream in = new ObjectInputStream(stream);
                encryption.setPublicKey((PublicKey) in.readObject());
            } finally {
                stream.close();
            }
            // The seller id, secret and amounts are added here only inside this encrypted field,
            // not as plain fields.
            form.addElement(new Input(Input.HIDDEN, "SECRETENC", encryption.encrypt(secret.toString())));
            form.setAction(proxyUrl);
            form.setMethod(Form.POST);
            return form;
        } catch (Exception e) {
            throw new PaymentException("Building the Kreditor payment form failed", e);
        }
    }

    /**
     * The order's rows, then its delivery and payment costs, as artno|qty|title|price|vat joined by
     * '*' and Base64 encoded.
     */
    private String getItemList(PaymentTransaction transaction, DecimalFormat df) throws Exception {
        // The transaction's order id must parse as a long. Long.valueOf throws otherwise, and
        // getPaymentForm wraps that failure.
        Order order = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession()
                .loadOrderByOrderNumber(Long.valueOf(transaction.getOrderId()));
        StringBuffer items = new StringBuffer();
        for (Basket basket : order.getBaskets()) {
            addItem(items, basket.getItemCode(), basket.getQuantity(), basket.getProductName(),
                    df.format(basket.getPrice()), basket.getVat());
        }
        // Delivery and payment costs become extra rows with quantity 1 only when they are
        // positive, so a free delivery adds no row.
        if (order.getDeliveryCost() > 0) {
            addItem(items, order.getDeliveryCode(), 1, order.getDeliveryMethod(),
                    df.format(order.getDeliveryCost()), order.getDeliveryVat());
        }
        if (order.getPaymentCost() > 0) {
            addItem(items, order.getPaymentCode(), 1, getName(), df.format(order.getPaymentCost()),
                    order.getPaymentVat());
        }
        // The Base64 output is plain ASCII, so reading it back as ISO-8859-1 loses nothing.
        return new String(Base64.encodeBase64(items.toString().getBytes("UTF-8")), "ISO-8859-1");
    }

    private void addItem(StringBuffer items, String artno, int qty, String title, String price, double vat) {
        // Fields are escaped for '|' first, and then the whole row is escaped for '*'. A title
        // "a|b" therefore becomes "a\|b" and then "a\\|b", and decoding must undo the '*' escaping
        // before the '|' escaping.
        String item = escape(artno, '|') + "|" + qty + "|" + escape(title, '|') + "|" + price + "|" + vat;
        items.append(items.length() > 0 ? "*" : "").append(escape(item, '*'));
    }

    /** Escapes the delimiter and the escape character '\' with '\'. */
    private static String escape(String value, char delimiter) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled before the delimiter is escaped. The other order would double
        // the backslash just added, turning "a|b" into "a\\|b" instead of "a\|b".
        return value.replace("\\", "\\\\").replace(String.valueOf(delimiter), "\\" + delimiter);
    }

    /**
     * Cancelled when the buyer came back through the cancel link. Otherwise the proxy's answer must
     * carry a valid MAC: an invoice number means accepted, a fault means failed.
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req,
            HttpServletResponse response) throws PaymentException {
        // The cancel URL built in getPaymentForm carries result=ORDER_CANCELLED, so no MAC is
        // checked on this path.
        if (String.valueOf(ORDER_CANCELLED).equals(req.getParameter("result"))) {
            return ORDER_CANCELLED;
        }
        String status = req.getParameter("stat");
        // the proxy's result page sends every field; with a fault, stat is empty
        if (status != null && status.length() == 0) {
            status = null;
        }
        // On success the MAC covers stat plus inv_no, and otherwise it covers fault_code plus
        // fault_string. A missing parameter joins in as "null".
        String macLine = status != null ? status + req.getParameter("inv_no")
                : req.getParameter("fault_code") + req.getParameter("fault_string");
        try {
            // The MD5 of that line followed by the shop secret must equal mac_key. Otherwise the
            // answer is reported as FAILED_RETURN_MAC, before any accepted or failed decision.
            if (!MD5.getAsString(macLine + getSecret(), "ISO-8859-1").equals(req.getParameter("mac_key"))) {
                return FAILED_RETURN_MAC;
            }
        } catch (Exception e) {
            throw new PaymentException(e);
        }
        // A valid MAC with a non-empty stat accepts the order, and a valid MAC over a fault marks
        // it failed.
        return status != null ? ORDER_ACCEPTED : ORDER_FAILED;
    }

    public String getButton() {
        return null;
    }

    public String getType() {
        return TYPE_INTERNATIONAL;
    }

    public String getDefaultName() {
        return "Kreditor";
    }

    public TD getAdditionalLogos() {
        return null;
    }

    public String readReferenceNumber(HttpServletRequest req) {
        return null;
    }

    public String readStamp(HttpServletRequest req) {
        return null;
    }

    public String formatStamp(Date date, PaymentTransaction transaction) {
        return null;
    }

    /** The transaction id is in the return URL. */
    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    public Currency[] getSupportedCurrencies() {
        return new Currency[] { SEK, EURO, DKK, NOK };
    }

    public String[] getSupportedLanguages() {
        return KreditorProxy.supportedLanguages.toArray(new String[0]);
    }

    public String getDefaultLanguage() {
        return getShopDefaultLanguage();
    }

    public String convertLanguageFromPGtoBank(String language) {
        return language;
    }

    public boolean isOnlinePayment() {
        return true;
    }

    public String getContentTypeEncoding() {
        return "UTF-8";
    }
}
