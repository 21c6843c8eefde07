/*
 * Turns shopping-cart template variables into display strings, built from a collection of basket
 * rows, a currency format and optional client session data. The constructor sums the rows through
 * BasketSummary, looks up a valid coupon from the stored "coupon_code" parameter and builds a
 * coupon discount row. On main frame page "8" it then adds rounded payment and delivery costs and
 * the discount to the totals. All figures are fixed at construction; getValue only maps a tag name
 * or synonym to an index and formats the stored figure, so later changes to the baskets or session
 * are not seen.
 */
package jalnotia.orders;

import java.text.NumberFormat;
import java.util.Collection;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientSessionOrderInfo;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class BasketSummaryValueSource implements ValueSource {
        
    private static Logger logger = 
        Logger.getLogger(BasketSummaryValueSource.class);   
    
    /**
     * Canonical tag names; each position must match the index constant of the same value below,
     * because getValue switches on the index the indexer returns for a name.
     */
    private static final String[] BASKET_TAGS = {
        "cart_items_cost",
        "cart_items_cost_no_vat",
        "cart_items_quantity",
        "cart_payment_cost",
        "cart_delivery_cost",
        "cart_total",
        "cart_total_no_vat",
        "coupon_name",
        "coupon_code",
        "coupon_vat",
        "coupon_price_rule",
        "coupon_currency_discount",
        "coupon_percentage_discount",
        "coupon_currency_discount_no_vat",
        "coupon_percentage_discount_no_vat",
        "cart_items_vat_cost",
        "cart_total_weight"
    };
    
    private static final int VAR_ITEMS_COST = 0;
    private static final int VAR_ITEMS_COST_WITHOUT_VAT = 1;
    private static final int VAR_CART_ITEMS_QUANTITY = 2;
    private static final int VAR_PAYMENT_COST = 3;
    private static final int VAR_DELIVERY_COST = 4;
    private static final int VAR_TOTAL_ORDER_SUM = 5;
    private static final int VAR_TOTAL_ORDER_SUM_NO_VAT = 6;
    private static final int TAG_COUPON_NAME = 7;
    private static final int TAG_COUPON_CODE = 8;
    private static final int TAG_COUPON_VAT = 9;
    private static final int TAG_COUPON_PRICE_RULE = 10;
    private static final int TAG_COUPON_CURRENCY_DISCOUNT = 11;
    private static final int TAG_COUPON_PERCENTAGE_DISCOUNT = 12;
    private static final int TAG_COUPON_CURRENCY_DISCOUNT_NO_VAT = 13;
    private static final int TAG_COUPON_PERCENTAGE_DISCOUNT_NO_VAT = 14;
    private static final int TAG_CART_ITEMS_VAT_COST = 15;
    private static final int TAG_CART_TOTAL_WEIGHT = 16;

    /**
     * Alternative names that resolve to the same canonical tag, e.g. "basket_sum" and "basketSum"
     * both give the index of "cart_items_cost".
     */
    private static final String [][] SYNONYMS = new String[][] {
        {"basketSum", BASKET_TAGS[VAR_ITEMS_COST]},
        {"basket_sum", BASKET_TAGS[VAR_ITEMS_COST]},
        {"basketSumWithoutVat", BASKET_TAGS[VAR_ITEMS_COST_WITHOUT_VAT]},
        {"basket_sum_no_vat", BASKET_TAGS[VAR_ITEMS_COST_WITHOUT_VAT]},
        {"basket_amount", BASKET_TAGS[VAR_CART_ITEMS_QUANTITY]},
        {"productsInBasket", BASKET_TAGS[VAR_CART_ITEMS_QUANTITY]}
    };

    /**
     * Built once and shared by every instance, since the tag and synonym tables are static and
     * never change.
     */
    private static final ValueSourceIndexer indexer = 
        new ValueSourceIndexer(BASKET_TAGS, SYNONYMS);

    private CurrencyFormat cFormat;
    private BasketSummary summary;
    private Coupon coupon;
    private double paymentCost=0;
    private double deliveryCost=0;
    
    private double paymentVatCost=0;
    private double deliveryVatCost=0;
    /**
     * Row holding the coupon's discount; it is never null after the constructor, so the coupon
     * tags can read it without a null check.
     */
    private Basket couponDiscount;
    
    /**
     * Start as the plain item totals and only include payment, delivery and discount when the page
     * "8" step runs.
     */
    private double totalSumWithDelAndPayCostAndCoupDisc = 0;
    private double totalSumWithDelAndPayCostAndCoupDiscNoVat = 0;
    
    private double itemsSumWithDisc = 0;
    private double itemsSumWithDiscNoVat = 0;
    private double itemsVatCostWithDisc = 0;

    public BasketSummaryValueSource(Collection<Basket> baskets, 
                                    CurrencyFormat cFormat,
                                    ClientInfo info
                                    ) {
        // Called first so that a null format fails construction before any lookup or summing is
        // done.
        this.setCFormat(cFormat);
        
        summary=new BasketSummary(baskets);
        if (info != null) {
            String couponCode = info.getStoredParameter("coupon_code");
            // Both null and empty codes skip the coupon lookup, so coupon stays null.
            if (couponCode != null && !couponCode.equals("")) {
                CouponManager manager = 
                    ManagerFactoryLocator
                        .getManagerFactory(info.getHttpServletRequest())
                            .getCouponManager();
                coupon = manager.getCoupon(couponCode);
                // A coupon that exists but is not valid is dropped and treated like no coupon.
                if (coupon != null && !coupon.isValid()) {
                    coupon = null;
                }
            }
        }

        paymentCost=0;
        deliveryCost=0;
        if (coupon != null) {
            couponDiscount = coupon.getDiscount(summary);
        }
        // Also covers a coupon whose getDiscount returns null. The placeholder has price 0 and
        // quantity 1, so its total, VAT sum and weight total are all 0 and adding it changes no
        // sum.
        if (couponDiscount == null) {
            couponDiscount = new Basket();
            try {
                // One is positive, so the empty catch cannot be reached.
                couponDiscount.setQuantity(1);
            } catch (NonPositiveBasketQuantityException oneIsPositive) {
            }
            couponDiscount.setPrice(0);
            couponDiscount.setVat(0);
            couponDiscount.setWeight(0);
        }
        
        // Defaults for every page except "8": the coupon discount is computed but left out of
        // these sums, and payment and delivery stay 0.
        totalSumWithDelAndPayCostAndCoupDisc=summary.getTotal();
        totalSumWithDelAndPayCostAndCoupDiscNoVat=summary.getTotalWithoutVAT();
        
        itemsSumWithDisc=summary.getTotal();
        itemsSumWithDiscNoVat=summary.getTotalWithoutVAT();
        itemsVatCostWithDisc=summary.getTotalVatSum(); 
        
        if (info != null) {
            // Delivery, payment and coupon costs are added only on main frame page "8"
            if ("8".equals(info.getMainFramePage())) {
                setDeliveryAndPaymentAndCouponDiscount(info);
            } 
        }
    }
    
    private void setDeliveryAndPaymentAndCouponDiscount(ClientInfo info) {
        ClientSessionOrderInfo orderInfo = new ClientSessionOrderInfo(info);
        DeliveryMethod deliveryMethod = orderInfo.getDeliveryMethod();
        Payment paymentMethod = orderInfo.getPayment();
    
        if (paymentMethod != null) {
            OrderForm orderForm = orderInfo.getOrderForm();
            VatRegion vatRegion = null;
            // The VAT region comes from the order form's country code, falling back to the default
            // region when there is no code or no region matches it.
            ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();
            if (orderForm.getCountryCode() != null) {
                vatRegion = productManager.getVatRegionByCountryCode(orderForm.getCountryCode());
            }
            if (vatRegion == null) {
                vatRegion = productManager.getDefaultVatRegion();
            }
            paymentCost = paymentMethod.getCost(vatRegion);
            paymentVatCost = paymentMethod.getVatCost(vatRegion);
        }
        
        if (deliveryMethod != null) {
            deliveryCost = deliveryMethod.calculateCost(
                    info.getDatabase(),
                    paymentMethod, 
                    orderInfo.getOrderForm(), 
                    info.getBaskets(), 
                    info.getCustomer());
            
            // With the VAT-inclusive cost 124 and vat 24: 100/24 is about 4.167, plus 1 is about
            // 5.167, and 124/5.167 gives 24. A vat of 0 makes 100/vat infinite in double
            // arithmetic, so the share becomes 0.
            double vat = deliveryMethod.calculateVat(
                    info.getDatabase(),
                    paymentMethod, 
                    orderInfo.getOrderForm(), 
                    info.getBaskets(), 
                    info.getCustomer());
            // VAT share of the VAT-inclusive delivery cost
            deliveryVatCost=deliveryCost/(1+100/vat);
        }
        
        // Costs and VAT shares are rounded for client display before they enter the sums, so the
        // totals add up the same figures the page shows.
        deliveryCost=cFormat.round(CurrencyFormat.SIDE_CLIENT,deliveryCost);
        paymentCost=cFormat.round(CurrencyFormat.SIDE_CLIENT,paymentCost);
        paymentVatCost=cFormat.round(CurrencyFormat.SIDE_CLIENT,paymentVatCost);
        deliveryVatCost=cFormat.round(CurrencyFormat.SIDE_CLIENT,deliveryVatCost);

        // The discount is added as it stands, so its sign decides whether it raises or lowers each
        // sum.
        double discountSum = cFormat.round(CurrencyFormat.SIDE_CLIENT,couponDiscount.getTotal());
        double discountVatCost = cFormat.round(CurrencyFormat.SIDE_CLIENT,couponDiscount.getTotalVatSum());
        
        totalSumWithDelAndPayCostAndCoupDisc =
            summary.getTotal() + paymentCost + deliveryCost + discountSum;
        
        // Each added component contributes its amount minus its VAT share, matching the
        // VAT-exclusive item total from the summary.
        totalSumWithDelAndPayCostAndCoupDiscNoVat=
            summary.getTotalWithoutVAT()
             + deliveryCost - deliveryVatCost
             + paymentCost - paymentVatCost
             + discountSum - discountVatCost;

        itemsSumWithDisc = summary.getTotal() + discountSum;
        itemsSumWithDiscNoVat = summary.getTotalWithoutVAT() + (discountSum-discountVatCost);
        itemsVatCostWithDisc = summary.getTotalVatSum() + discountVatCost;
        
    }
    
    public String getValue(String variable) {
        // Any index not listed below, such as one for an unknown name, returns null.
        switch (indexer.getTagIndex(variable)) {
        case VAR_ITEMS_COST:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, itemsSumWithDisc);
        case VAR_ITEMS_COST_WITHOUT_VAT:        
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, itemsSumWithDiscNoVat);
        case VAR_CART_ITEMS_QUANTITY:
            // Sum of row quantities, as a plain integer with no currency formatting.
            return String.valueOf(summary.getTotalQuantity());
        case VAR_PAYMENT_COST:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, paymentCost);
        case VAR_DELIVERY_COST:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, deliveryCost);
        case VAR_TOTAL_ORDER_SUM:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, totalSumWithDelAndPayCostAndCoupDisc);
        case VAR_TOTAL_ORDER_SUM_NO_VAT:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, totalSumWithDelAndPayCostAndCoupDiscNoVat);
        case TAG_COUPON_NAME:
            if (coupon != null) {
                return coupon.getName();
            }
            return "";
        case TAG_COUPON_CODE:
            if (coupon != null) {
                return coupon.getCode();
            }
            return "";
        case TAG_COUPON_VAT:
            // Shows the discount row's VAT rate, which is 0 when no coupon discount exists.
            return cFormat.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, couponDiscount.getVat(), true) + "%";
        case TAG_COUPON_PRICE_RULE:
            if (coupon != null) {
                return coupon.getPriceRule().toString();
            }
            return "";
        case TAG_COUPON_CURRENCY_DISCOUNT:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, couponDiscount.getTotal());
        case TAG_COUPON_PERCENTAGE_DISCOUNT:
            // E.g. a discount total of 10 on items totalling 200 gives 10/200*100 = 5. A zero item
            // total returns "" to avoid dividing by zero.
            double percentage = 0;
            if (summary.getTotal() != 0) {
                percentage = couponDiscount.getTotal() / summary.getTotal();
                percentage *= 100;
                return cFormat.formatNumber(CurrencyFormat.CURRENCY_PRIMARY,percentage, true) + "%";
            }
            return "";
        case TAG_COUPON_CURRENCY_DISCOUNT_NO_VAT:
            // Discount total with its VAT share removed, using the discount row's own VAT rate.
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, couponDiscount.getTotalWithoutVat());
        case TAG_COUPON_PERCENTAGE_DISCOUNT_NO_VAT:
            double discountRateWithoutVAT = 0;
            if (summary.getTotalWithoutVAT() != 0) {
                discountRateWithoutVAT = couponDiscount.getTotalWithoutVat() / summary.getTotalWithoutVAT();
                discountRateWithoutVAT *= 100;
                return cFormat.formatNumber(CurrencyFormat.CURRENCY_PRIMARY,discountRateWithoutVAT, true) + "%";
            }
            return "";
        case TAG_CART_ITEMS_VAT_COST:
            return cFormat.format(CurrencyFormat.SIDE_CLIENT, itemsVatCostWithDisc);
        case TAG_CART_TOTAL_WEIGHT:
            // Weight uses the default locale number format, not the currency format.
            return NumberFormat.getInstance().format(summary.getTotalWeight());
        default:
            return null;
        }
    }

    /**
     * Rejects null with a logged error and NullPointerException, so cFormat is never null in the
     * other methods.
     */
    public void setCFormat(CurrencyFormat cFormat) {
        if (cFormat == null) {
            String msg = "The CurrencyFormat cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        this.cFormat = cFormat;
    }

}
