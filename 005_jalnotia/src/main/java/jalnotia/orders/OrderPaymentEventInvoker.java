/*
 * Turns a successful payment into events: a generic OrderPaidEvent is always raised first, then at
 * most one provider-specific event chosen by the payment id string. All events are handed to the
 * shared EventInvoker obtained once when the single OrderPaymentEventInvoker is created. Callers
 * go through getInstance, which builds that instance on first use and returns the same one
 * afterwards.
 */
package jalnotia.orders;

import jalnotia.event.AlandsBankenPaymentEvent;
import jalnotia.event.ChronoPayPaymentEvent;
import jalnotia.event.ClickAndBuyPaymentEvent;
import jalnotia.event.CreditBankPaymentEvent;
import jalnotia.event.DIBSPaymentEvent;
import jalnotia.event.DanishNordeaPaymentEvent;
import jalnotia.event.EstcardPaymentEvent;
import jalnotia.event.EstonianNordeaPaymentEvent;
import jalnotia.event.EstonianSampoPaymentEvent;
import jalnotia.event.EventInvoker;
import jalnotia.event.EypPaymentEvent;
import jalnotia.event.FinlandSoneraPaymentEvent;
import jalnotia.event.HandelsBankenPaymentEvent;
import jalnotia.event.HandelsBankenSwedenPaymentEvent;
import jalnotia.event.HanzaPaymentEvent;
import jalnotia.event.ITransactPaymentEvent;
import jalnotia.event.KreditorPaymentEvent;
import jalnotia.event.LatvianHanzaPaymentEvent;
import jalnotia.event.LatvianSoloPaymentEvent;
import jalnotia.event.LuottokuntaPaymentEvent;
import jalnotia.event.NordeaDueDatePaymentEvent;
import jalnotia.event.NordeaECreditPaymentEvent;
import jalnotia.event.NordeaPaymentEvent;
import jalnotia.event.NorwegianSoloPaymentEvent;
import jalnotia.event.OKODueDatePaymentEvent;
import jalnotia.event.OgonePaymentEvent;
import jalnotia.event.OrderPaidEvent;
import jalnotia.event.OsuuspankkiPaymentEvent;
import jalnotia.event.PayPalPaymentEvent;
import jalnotia.event.SOKPaymentEvent;
import jalnotia.event.SampoPaymentEvent;
import jalnotia.event.SpPopPaymentEvent;
import jalnotia.event.SwedenSoloPaymentEvent;
import jalnotia.event.TapiolaPaymentEvent;
import jalnotia.event.TwoCheckoutPaymentEvent;
import jalnotia.event.WebMoneyPaymentEvent;

/**
 * Helper class to convert order payment id into correct payment events and invoking
 * them.
 *
 */
public class OrderPaymentEventInvoker {

    /**
     * The single instance, created lazily by getInstance and reused for every later call.
     */
    private static OrderPaymentEventInvoker instance;
    /**
     * Fetched once in the constructor, so every event from this class goes through the same
     * EventInvoker.
     */
    private EventInvoker eventInvoker;

    /**
     * Private so that instances come only from getInstance.
     */
    private OrderPaymentEventInvoker(){
        eventInvoker = EventInvoker.getInstance();
    }

    /**
     * Creates the instance on the first call and returns the stored one on every later call.
     */
    public static OrderPaymentEventInvoker getInstance(){
        if (instance == null)
            instance = new OrderPaymentEventInvoker();
        return instance;
    }


    /**
     * Each payment event is built from the same database name and order id that are passed in. If
     * paymentId matches no branch, only the OrderPaidEvent is raised. If paymentId is null, the
     * OrderPaidEvent is still raised before paymentId.equals throws NullPointerException.
     */
    public void invokePaymentEvents(String database, Long orderId, String paymentId){
        // Raised before any provider event, so listeners for both see the generic event first.
        eventInvoker.invokeEvent(new OrderPaidEvent(database, orderId));
        // Matching is exact and case-sensitive, and the first equal string wins, so "PayPal"
        // matches nothing while "paypal" raises a PayPalPaymentEvent. The ids do not always echo
        // the class name: "solo" raises NordeaPaymentEvent, "estsolo" EstonianNordeaPaymentEvent
        // and "dksolo" DanishNordeaPaymentEvent, while "lvsolo", "norsolo" and "sesolo" map to
        // Solo-named events.
        if (paymentId.equals("sampo"))
            eventInvoker.invokeEvent(new SampoPaymentEvent(database, orderId));
        else if (paymentId.equals("solo"))
            eventInvoker.invokeEvent(new NordeaPaymentEvent(database, orderId));
        else if (paymentId.equals("sppop"))
            eventInvoker.invokeEvent(new SpPopPaymentEvent(database, orderId));
        else if (paymentId.equals("paypal"))
            eventInvoker.invokeEvent(new PayPalPaymentEvent(database, orderId));
        else if (paymentId.equals("osuuspankki"))
            eventInvoker.invokeEvent(new OsuuspankkiPaymentEvent(database, orderId));
        else if (paymentId.equals("luottokunta"))
            eventInvoker.invokeEvent(new LuottokuntaPaymentEvent(database, orderId));
        else if (paymentId.equals("hanzanet"))
            eventInvoker.invokeEvent(new HanzaPaymentEvent(database, orderId));
        else if (paymentId.equals("eyp"))
            eventInvoker.invokeEvent(new EypPaymentEvent(database, orderId));
        else if (paymentId.equals("estsampo"))
            eventInvoker.invokeEvent(new EstonianSampoPaymentEvent(database, orderId));
        else if (paymentId.equals("estsolo"))
            eventInvoker.invokeEvent(new EstonianNordeaPaymentEvent(database, orderId));
        else if (paymentId.equals("creditbank"))
            eventInvoker.invokeEvent(new CreditBankPaymentEvent(database, orderId));
        else if (paymentId.equals("estcard"))
            eventInvoker.invokeEvent(new EstcardPaymentEvent(database, orderId));
        else if (paymentId.equals("itransact"))
            eventInvoker.invokeEvent(new ITransactPaymentEvent(database, orderId));
        else if (paymentId.equals("handelsbanken"))
            eventInvoker.invokeEvent(new HandelsBankenPaymentEvent(database, orderId));
        else if (paymentId.equals("alandsbanken"))
            eventInvoker.invokeEvent(new AlandsBankenPaymentEvent(database, orderId));
        else if (paymentId.equals("handelsbankensweden"))
            eventInvoker.invokeEvent(new HandelsBankenSwedenPaymentEvent(database, orderId));
        else if (paymentId.equals("ogone"))
            eventInvoker.invokeEvent(new OgonePaymentEvent(database, orderId));
        else if (paymentId.equals("dksolo"))
            eventInvoker.invokeEvent(new DanishNordeaPaymentEvent(database, orderId));
        else if (paymentId.equals("dibs"))
            eventInvoker.invokeEvent(new DIBSPaymentEvent(database, orderId));
        else if (paymentId.equals("fisonera"))
            eventInvoker.invokeEvent(new FinlandSoneraPaymentEvent(database, orderId));
        else if (paymentId.equals("lvhanzanet"))
            eventInvoker.invokeEvent(new LatvianHanzaPaymentEvent(database, orderId));
        else if (paymentId.equals("lvsolo"))
            eventInvoker.invokeEvent(new LatvianSoloPaymentEvent(database, orderId));
        else if (paymentId.equals("norsolo"))
            eventInvoker.invokeEvent(new NorwegianSoloPaymentEvent(database, orderId));
        else if (paymentId.equals("sesolo"))
            eventInvoker.invokeEvent(new SwedenSoloPaymentEvent(database, orderId));
        else if (paymentId.equals("tapiola"))
            eventInvoker.invokeEvent(new TapiolaPaymentEvent(database, orderId));
        else if (paymentId.equals("webmoney"))
            eventInvoker.invokeEvent(new WebMoneyPaymentEvent(database, orderId));
        else if (paymentId.equals("nordeaduedate"))
            eventInvoker.invokeEvent(new NordeaDueDatePaymentEvent(database, orderId));
        else if (paymentId.equals("chronopay"))
            eventInvoker.invokeEvent(new ChronoPayPaymentEvent(database, orderId));
        else if (paymentId.equals("okoduedate"))
            eventInvoker.invokeEvent(new OKODueDatePaymentEvent(database, orderId));
        else if (paymentId.equals("2checkout"))
            eventInvoker.invokeEvent(new TwoCheckoutPaymentEvent(database, orderId));
        else if (paymentId.equals("clickandbuy"))
            eventInvoker.invokeEvent(new ClickAndBuyPaymentEvent(database, orderId));
        else if (paymentId.equals("sok"))
            eventInvoker.invokeEvent(new SOKPaymentEvent(database, orderId));
        else if (paymentId.equals("ecredit"))
        		eventInvoker.invokeEvent(new NordeaECreditPaymentEvent(database, orderId));
        else if (paymentId.equals("kreditor"))
        		eventInvoker.invokeEvent(new KreditorPaymentEvent(database, orderId));
    }

}
