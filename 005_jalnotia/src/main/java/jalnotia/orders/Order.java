/*
 * The Order entity holds the customer id, payment and delivery choices, VAT-inclusive costs with
 * their VAT percentages, handling and payment statuses, baskets, a status history and the
 * customer's answers inherited from AnswerCollection. The VAT helpers split each gross cost into
 * net and VAT parts, and the basket parts come from a BasketSummary. changeStatus records every
 * status change in the history and may save an ELogi record. The replaceOrderTags methods fill
 * templates from date, order, customer, product, basket, summary and answer sources.
 * createPaymentTransaction turns the baskets and the cost lines into a PaymentTransaction. The
 * creator session can be null, and getMD5Hash throws when it is.
 */
package jalnotia.orders;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.integrations.elogi.ELogiConfiguration;
import jalnotia.integrations.elogi.domain.ELogi;
import jalnotia.integrations.elogi.domain.ELogiManager;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.valuesource.DateValueSource;
import jalnotia.sse.client.valuesource.RestorableBasketValueSource;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.tools.template.HtmlEscapeValueFilter;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.TemplateFiller;
import jalnotia.util.MD5;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.customer.view.CustomerValueSource;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.AnswerCollection;
import jalnotia.workspace.question.domain.question.CouponCodeQuestion;
import jalnotia.workspace.question.view.AnswerValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class Order extends AnswerCollection<OrderAnswer> implements TemplateFiller {
	/**
	 * Caller id that createPaymentTransaction puts on every transaction it builds.
	 */
	public final static String WORKSPACE_CALLER_ID = "WORKSPACE"; 
	Logger logger = Logger.getLogger(Order.class);
	
    /**
     * These two tags are replaced as literal text after the template engine has run, not as
     * template variables.
     */
    public final static String ORDER_NR_TAG = "#ORDER_NR#";
    public final static String ORDER_REFERENCE_TAG = "#ORDER_REFERENCE#";
    
    public static final String TABLE = "Ordr";

	public static final String BLOCK_ORDER_BASKET = "order_basket";
	public static final String BLOCK_BASKET = "basket";
	public static final String BLOCK_ORDER_CART = "order_cart";
	/**
	 * replaceOrderTags looks up each of these block names in turn and fills every block it finds
	 * once per basket.
	 */
	public static final String[] CART_BLOCK_NAMES = { BLOCK_ORDER_CART, BLOCK_ORDER_BASKET, BLOCK_BASKET };
	public static final String BLOCK_ORDER_STATUS_HANDLING = "order_status_handling";
	public static final String BLOCK_ORDER_STATUS_PAYMENT = "order_status_payment";

    /**
     * Parameter names used to build the query fragment that replaces ORDER_REFERENCE_TAG.
     */
    public static final String ORDER_NUMBER_PARAMETER = "order";
    public static final String ORDER_HASH_PARAMETER = "order_hash";

    /**
     * Prefixes for the names of the payment and shipping cost lines added to a payment
     * transaction.
     */
    public static final String ORDER_ITEM_PAYMENT_METHOD = "Payment method: ";
	public static final String ORDER_ITEM_SHIPPING_METHOD = "Shipping method: ";


    private Long orderNumber;
    private String customerId;
    private String paymentMethod;
    private String deliveryMethod;
    private String paymentCode;
    private String deliveryCode;
    private String referenceNumber;
    private String ipAddress;
    /**
     * Stored only; calculateTotalCost adds interestCost and never uses this rate.
     */
    private double interestRate;

    /**
     * All costs are gross amounts including VAT, and the matching *Vat fields are percentages, as
     * the VAT helpers below read them.
     */
    private double interestCost;
    private double deliveryCost;
    private double deliveryVat;
    private double paymentCost;
    private double paymentVat;
    /**
     * Set by calculateTotalCost or setTotal; a cost change does not update it.
     */
    private double total;

    private OrderStatus handlingStatus;
    private OrderStatus paymentStatus;
    private OrderCurrencyFormat currencyFormat;
    private Date creationTime;
    private String followUp;
    private boolean cancelled = false;

    /**
     * Null until setBaskets or the persistence mapping sets it.
     */
    Set<Basket> baskets;

    /**
     * Holds OrderHistoryItem objects; null until addHistoryItem runs or a history is loaded.
     */
    Set statusHistory;

    /**
     * Set only by createPaymentTransaction, so it holds the last transaction built.
     */
    private PaymentTransaction paymentTransaction;

    /* BE AWARE: OrderSession may be NULL at any time (see getters and setters) */
    OrderSession creator;

    public Long getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Long orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentCode() {
        return this.paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getDeliveryCode() {
        return this.deliveryCode;
    }

    public void setDeliveryCode(String deliveryCode) {
        this.deliveryCode = deliveryCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public double getDeliveryCost() {
        return this.deliveryCost;
    }

    public void setDeliveryCost(double deliveryCost) {
        this.deliveryCost = deliveryCost;
    }
     public double getDeliveryVat() {
        return this.deliveryVat;
    }

    public void setDeliveryVat(double deliveryVat) {
        this.deliveryVat = deliveryVat;
    }

    public double getPaymentCost() {
        return paymentCost;
    }

    public void setPaymentCost(double paymentCost) {
        this.paymentCost = paymentCost;
    }
     public double getPaymentVat() {
        return paymentVat;
    }

    public void setPaymentVat(double paymentVat) {
        this.paymentVat = paymentVat;
    }

	public double getInterestCost() {
		return interestCost;
	}

	public void setInterestCost(double interestCost) {
		this.interestCost = interestCost;
	}

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public OrderStatus getHandlingStatus() {
        return handlingStatus;
    }

    public void setHandlingStatus(OrderStatus status) {
        this.handlingStatus = status;
    }

    public OrderStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(OrderStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Sets the back-reference before adding, so the basket points to this order once it is in the
     * set.
     */
    public void addBasket(Basket basket) {
        basket.setParent(this);
        getBaskets().add(basket);
    }

    public Set<Basket> getBaskets() {
		return baskets;
	}

	/** Hibernate only. See also getBaskets()!
	 */
	protected Set<Basket> getBasketsHibernate() {
		return baskets;
	}

	/**
	 * Hibernate only. See also setBaskets(Set)!
	 */
	private void setBasketsHibernate(Set<Basket> baskets) {
		this.baskets = baskets;
	}

	/**
	 * Makes every basket point to this order, then keeps the given set itself as the order's
	 * basket set.
	 */
	public void setBaskets(Set<Basket> baskets) {
		Iterator it = baskets.iterator();
		while (it.hasNext()) {
			Basket b = (Basket) it.next();
			b.setParent(this);
		}
		setBasketsHibernate(baskets);
	}

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getFollowUp() {
        return followUp;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * When no history exists, a new empty set is returned but not stored, so items added to it are
     * lost; addHistoryItem creates the stored set.
     */
    public Set getStatusHistory() {
        if (statusHistory == null) {
            return new HashSet();
        } else {
            return statusHistory;
        }
    }

    public void setStatusHistory(Set statusHistory) {
        this.statusHistory = statusHistory;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    /**
     * Updates either the handling or the payment status, appends a history item, and then queues
     * an ELogi record when the status is the configured trigger.
     */
    public void changeStatus( OrderStatus status, String whoDidIt, String comment) {
    	// type 0 is a handling status, anything else a payment status
    	if (status.getType() == OrderStatus.TYPE_HANDLING) {
    		this.handlingStatus = status;
    	} else {
    		this.paymentStatus = status;
    	}
    	addHistoryItem(status, whoDidIt, comment);
        
        // The manager is fetched even when no creator is set and nothing gets saved.
        ELogiManager eLogiManager = ManagerFactoryLocator.getManagerFactory().getELogiManager();
        if ( creator != null ) {
	        DBModel model = creator.getDBModel();		
			if ( model != null ) {
				ELogiConfiguration conf = new ELogiConfiguration(model);
				// An ELogi record is saved only when the integration is in use for the creator's
				// database and this status id equals the configured order status id.
				if( conf.getInUse() && conf.getOrderStatusId().equals(status.getId()) ) {
					ELogi eLogi = new ELogi(this, false);
					eLogiManager.save(eLogi);
				}
			}
        }
        
    }

    /**
     * Stamps the item with the current time and creates the history set on first use, which keeps
     * its items in the order they were added.
     */
    public void addHistoryItem(OrderStatus status, String creator, String comment) {
        OrderHistoryItem historyItem = new OrderHistoryItem();
        historyItem.setStatus(status);
        historyItem.setCreator(creator);
        historyItem.setComment(comment);
        historyItem.setTime(new Date());

        if (statusHistory == null) {
            statusHistory = new LinkedHashSet<OrderHistoryItem>();
        }
        statusHistory.add(historyItem);
    }

    public void setCurrencyFormat(OrderCurrencyFormat currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    /**
     * Each call copies decimals 0 and 1 into the primary and secondary rounding settings, and a
     * missing format is replaced by a default one that is kept.
     */
    public OrderCurrencyFormat getCurrencyFormat() {
        if (currencyFormat != null) {
            currencyFormat.setPrimaryRoundingDecimals(currencyFormat.getDecimals(0));
            currencyFormat.setSecondaryRoundingDecimals(currencyFormat.getDecimals(1));
        } else {
            currencyFormat = new OrderCurrencyFormat();
        }

        return currencyFormat;
    }

    /**
	 * Calculates total cost from product sum with vat, payment cost,
	 * delivery cost and interest cost.
	 */
    public void calculateTotalCost() {
		// Example: products 100.00 with VAT, payment 5.00, delivery 10.00 and interest 2.00 give a
		// total of 117.00. Call this again after any cost or basket change.
		total = getProductCostWithVat() + getPaymentCost() + getDeliveryCost() + interestCost;
	}

    //Vat calculation methods. Start
    
    private double getSumWithoutVat(double withVat, double vat) {
		// Strips VAT from a gross sum: 124 at 24 percent gives 124 / 1.24 = 100. No rounding is
		// applied.
		return withVat / (1 + (vat / 100));
	}
    
	private double getVatFromSum(double withVat, double vat) {
		// VAT part of a gross sum: 124 at 24 percent gives 124 * (1 - 100/124) = 24, so this plus
		// getSumWithoutVat gives back the gross sum.
		return withVat * (1 - (100 / (100 + vat)) );
	}
	
	public double getPaymentCostWithoutVat() {
		return getSumWithoutVat(paymentCost, paymentVat);
	}
	/**
	 * A value of -1 means the stored paymentCost is used; any other value is treated as a new
	 * gross payment cost.
	 */
	private double getPaymentCostWithoutVat(double newPCWithVat) {
		if (newPCWithVat == -1) {
			return getPaymentCostWithoutVat();
		} else {
			return getSumWithoutVat(newPCWithVat, paymentVat);
		}
	}
	
	public double getPaymentVatSum() {
		return getVatFromSum(paymentCost, paymentVat);
	}
	
	/**
	 * Same -1 rule as above; a zero rate gives 0, which the formula would also give.
	 */
	private double getPaymentVatSum( double newPCWithVat ) {
		if ( newPCWithVat == -1 ) {
			return getPaymentVatSum();
		} else if ( paymentVat == 0 ) {
			return 0;
		} else {
			return getVatFromSum( newPCWithVat, paymentVat);
		}
	}
	
	/**
	 * Net basket total plus net delivery and net payment costs; interest cost is not included.
	 */
	private double getTotalCostWithoutVat(double newDCWithVat, double newPCWithVat) {
		if (baskets==null) 
			getBaskets();
		BasketSummary summary = new BasketSummary(baskets);
		
		double tcwovat = summary.getTotalWithoutVAT();
		tcwovat += getDeliveryCostWithoutVat(newDCWithVat) 
				+ getPaymentCostWithoutVat(newPCWithVat);
		return tcwovat;
	}
	
	public double getTotalCostWithoutVat() {
		return getTotalCostWithoutVat(-1, -1);
	}


	// Delivery vat methods
	
	public double getDeliveryCostWithoutVat() {
		return getSumWithoutVat(deliveryCost, deliveryVat);
	}
	/**
	 * The -1 rule again, here for the delivery cost.
	 */
	private double getDeliveryCostWithoutVat(double newDCWithVat) {
		if ( newDCWithVat == -1 ) {
			return getDeliveryCostWithoutVat();
		} else {
			return getSumWithoutVat(newDCWithVat,deliveryVat);
		}
	}
	
	public double getDeliveryVatSum() {
		return getVatFromSum(deliveryCost, deliveryVat);
	}
	
	/**
	 * -1 selects the stored deliveryCost; any other value is used as the gross delivery cost.
	 */
	private double getDeliveryVatSum(double userDefinedDC) {
		double sum = userDefinedDC == -1 ? deliveryCost : userDefinedDC;
		return getVatFromSum(sum, deliveryVat);
	}

	/**
	 * Gross basket total from BasketSummary; it excludes payment, delivery and interest costs.
	 */
	public double getProductCostWithVat() {
		BasketSummary summary = new BasketSummary(baskets);
		return summary.getTotal();
	}
		
	/**
	 * Adds basket VAT, delivery VAT and payment VAT; the -1 arguments select the stored costs, and
	 * interest adds no VAT.
	 */
	private double getTotalVat(double newDCWithVAT, double newPCWithVat) {
		// Basket products vat
		if (baskets == null) 
			getBaskets();
		BasketSummary summary = new BasketSummary(baskets);
		double totalVat = summary.getTotalVatSum();
		
		// delivery vat method
		totalVat += getDeliveryVatSum(newDCWithVAT); 
		
		// payment vat method
		totalVat += getPaymentVatSum(newPCWithVat);                                                 

		
		return totalVat;
	}
	
	public double getTotalVat() {
		return getTotalVat(-1, -1);
	}
	//Vat calculation methods. End
	
    public String getCouponCode() {
		// Read from the answer stored under the coupon-code question type id.
		return getAnswer(CouponCodeQuestion.TYPE_ID);
	}
    
    /**
     * Hashes the order number followed by the creator's md5_hash_key option. It throws when no
     * creator is set and returns null when the option is missing.
     */
    public MD5 getMD5Hash() {
        if(creator == null)
            throw new IllegalStateException("Creator not set! This object has been incorrectly instantiated");
        
        String hashKey = creator.getOption("md5_hash_key");

        if(hashKey == null)
            return null;
        else
            return new MD5(getOrderNumber().toString() + hashKey);
    }

    public boolean isMD5HashOk(MD5 hash) {
        // Compares the supplied hash with getMD5Hash, so it has the same need for a creator.
        return hash.equals(getMD5Hash());
    }

    public boolean isMD5HashOk(String hashString) {
        MD5 hash = null;

        // A malformed hash string gives false instead of an exception.
        try {
            hash = MD5.restore(hashString);
        } catch(IllegalArgumentException iae) {
            return false;
        }
        
        return hash.equals(getMD5Hash());
    }

    /**
     * The TemplateFiller entry point fills tags without HTML escaping.
     */
    public String fillTemplate(String template) {
        return replaceOrderTags(template);
    }

    public String replaceOrderTags(String template) {
        return replaceOrderTags(template, false);
    }

    /**
     * Returns null for a null template. The template engine fills first, then the two literal tags
     * are replaced as plain text, so the HTML escape filter never applies to them. The reference
     * tag becomes a query fragment, e.g. id 123 gives "order=123&order_hash=<hash>". When that tag
     * is present, this needs a creator and an md5_hash_key option, because getMD5Hash throws
     * without a creator and returns null without a key.
     */
    public String replaceOrderTags(String template, boolean htmlEscape) {
		if ( template == null ) {
			return null;
		}
		// The engine sets the date, order, customer, cart, summary and answer variables, and write
		// then renders the result before it is turned back into a string.
		Template realTemplate = Template.createTemplate(template);
		
		if(htmlEscape) {
			realTemplate.setValueFilter(new HtmlEscapeValueFilter());
		}
		realTemplate = replaceOrderTags(realTemplate, null);
		realTemplate.write();
		template = realTemplate.toString();

        // The order-number tag gets getId(), while the hash is built from getOrderNumber().
        template = Utils.replace(template, ORDER_NR_TAG, getId().toString());
        // The hash is computed only when the reference tag is present, so templates without it
        // need neither a creator nor a key.
        if (template.indexOf(ORDER_REFERENCE_TAG) >= 0) {
            template = Utils.replace(template, ORDER_REFERENCE_TAG, ORDER_NUMBER_PARAMETER + "=" + getId().toString() + "&" + ORDER_HASH_PARAMETER + "=" + getMD5Hash().toString());
        }

        return template;
    }

	/** Fill vs. variables with variables from orders.
	 * @param template
	 * @param bsSource Basket summary value source. If not given, one is generated
	 *                   automatically for this order. If this is called within a loop,
	 *                   it is best to generate the source outside the loop for performance
	 *                   reasons.
	 */
	public Template replaceOrderTags(Template template, BasketSummaryValueSource bsSource) {
		return replaceOrderTags(template, null, bsSource);
	}

	/**
	 * Fill vs. variables with variables from orders.
	 * @param template
	 * @param restorableS Restorable basket value source. If not given, restorable
	 *                   basket variables are not set.
	 * @param bsSource Basket summary value source. If not given, one is generated
	 *                   automatically for this order. If this is called within a loop,
	 *                   it is best to generate the source outside the loop for performance
	 *                   reasons.
	 */
	public Template replaceOrderTags(Template template, RestorableBasketValueSource restorableS,
			BasketSummaryValueSource bsSource) {
		if(template == null) {
			return null;
		}
		
		// replace date TAGs
		DateValueSource dvs = new DateValueSource();
		// Each value source sits in its own try block, so a failing source is logged and the
		// remaining variables are still set.
		try {
			template.setVariablesFromSource(dvs);
		} catch (Exception e) {
			logger.error("Setting date variables threw exception",e);
		}

		//replace order variables
		OrderValueSource mySource = new OrderValueSource(this);
		try {
			template.setVariablesFromSource(mySource);
		} catch (Exception e) {
			logger.error("Setting order variables for order #" + getId() + " threw exception",e);
		}	


		//replace customer variables
		Customer customer = null;
		// Without a customer id or a matching customer, customer tags stay unset and the product
		// source gets a null customer.
		if (getCustomerId() != null) {
			CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
			customer = customerManager.getCustomerByNumber(getCustomerId());
		}
		if (customer != null) {
			CustomerValueSource cVSource = new CustomerValueSource(currencyFormat);
			cVSource.setCustomer(customer);
			cVSource.replaceCustomerTags(template);
		}

		// set basket/cart variables
		List<Template> cartBlocks = null;
		// New product and basket sources are built for each block name and shared by all blocks of
		// that name.
		for (int i=0; i<CART_BLOCK_NAMES.length; i++) {
			cartBlocks = template.getBlocks(CART_BLOCK_NAMES[i]);
			
			ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			BasketValueSource basketSource = new BasketValueSource(getCurrencyFormat());
			ProductValueSource productSource = null;
			
			// If this fails, productSource stays null, and each later setProduct throws inside its
			// try block, so product variables are skipped with a logged error.
			try {
				productSource = new ProductValueSource(getCurrencyFormat(), customer, ManagerFactoryLocator.getManagerFactory().getPersister());
			} catch (Exception e) {
				logger.error("Trying to create ProductValueSource threw exception",e);
			}
			
			// For every block, each basket in turn sets its variables and the block is written,
			// one pass per basket.
			for(Template cartBlock: cartBlocks) {

				for (Iterator iterator = getBaskets().iterator(); iterator.hasNext();) {
					Basket basket = (Basket) iterator.next();
					// Baskets without a product id get basket variables only, and a product that
					// no longer loads is logged as a warning.
					if (basket.getProductId() != null) { 
						Product product = pSession.loadProduct(basket.getProductId());
						if (product != null) {
							try {
								productSource.setProduct(product);
								cartBlock.setVariablesFromSource(productSource);
							} catch (Exception e) {
								logger.error("Trying to set product variables for product " + product.getItemCode() + " in basket #" + basket.getId() + "threw exception",e);
							}
						} else {
							logger.warn("Could not set product variables for product " + basket.getItemCode() + " in basket #" + basket.getId() + "because the product could not be found anymore.");
						}
					}
					try {
						basketSource.setBasket(basket);
						cartBlock.setVariablesFromSource(basketSource);
						// Restorable-basket variables are set only when a source was passed in.
						if (restorableS!=null) {
							restorableS.setBasket(basket);
							cartBlock.setVariablesFromSource(restorableS);
						}
					} catch (Exception e) {
						logger.error("Trying to set basket variables for basket #" + basket.getId() + " threw exception",e);
					}
					cartBlock.write();
				}
			}
		}


		//replace basket summary variables
		try {
			// A summary source is built here only when the caller passed none, which is why
			// callers that loop should pass their own.
			if (bsSource == null) {
				bsSource = new BasketSummaryValueSource(getBaskets(), getCurrencyFormat(), null);
			}
			template.setVariablesFromSource(bsSource);
		} catch (Exception e) {
			logger.error("Trying to set basket summary variables for order #" + getId() + " threw exception",e);
			
		}


        //User defined tags.
		for(Iterator answerIterator = this.iterator(); answerIterator.hasNext();) {
			OrderAnswer answer = (OrderAnswer) answerIterator.next();
            new AnswerValueSource(answer).fillTemplate(template);
        }

		return template;
    }

    /**
     * The creator session supplies the hash key and the database model for the ELogi check.
     */
    protected void setCreator(OrderSession creator) {
        this.creator = creator;
    }

    /**
     * Can set the status to null when the history has no earlier status of the same type.
     */
    protected void revertToPreviousHandlingStatus() throws Exception {
        handlingStatus = findPreviousStatus(handlingStatus);
    }

    protected void revertToPreviousPaymentStatus() throws Exception {
        paymentStatus = findPreviousStatus(paymentStatus);
    }

    /**
     * Returns the status of currentStatus's type (handling or payment) that came just before the
     * last time currentStatus was entered; statuses of the other type are passed over. The history
     * is in time order (a loaded order's by the mapping's order-by creationTime, a new order's in
     * the order of addHistoryItem). Repeated consecutive entries of currentStatus keep the earlier
     * candidate. Example: A, B, B, C, B gives C for B, since the second B follows B and is skipped.
     * Returns null when currentStatus never appears or appears first, and callers then store that
     * null. A null currentStatus throws once a history item has a status.
     */
    private OrderStatus findPreviousStatus(OrderStatus currentStatus) throws Exception {
        Iterator historyIt = getStatusHistory().iterator();
        OrderStatus candidate = null;
        OrderStatus previous = null;

        while(historyIt.hasNext()) {
            OrderHistoryItem historyItem = (OrderHistoryItem) historyIt.next();
            OrderStatus status = historyItem.getStatus();

            // History items of the other status type are ignored, so handling and payment
            // histories do not mix.
            if(status != null && status.getType() == currentStatus.getType()) {
                if(status.getId().equals(currentStatus.getId()) && 
                        ((previous == null) || !previous.getId().equals(status.getId()))) {
                    candidate = previous;
                }
                
                // previous follows every status of the matching type, so a repeated current status
                // does not replace the candidate.
                previous = status;
            }
        }
        
        return candidate;
    }

    /**
     * Requires a saved order, so a null id throws IllegalStateException. The transaction gets one
     * item per basket, plus payment and shipping lines for positive costs, and the payer data from
     * the order's answers.
     */
    public PaymentTransaction createPaymentTransaction(DBModel model) throws Exception {
        PaymentTransaction pt = PaymentTransaction.create();
        if(getId() == null)
            throw new IllegalStateException("Cannot create PaymentTransaction for unsaved order.");

        // The transaction's order id is the order number, not the id that was checked above.
        pt.setOrderId(getOrderNumber().toString());
        pt.setCallerId(WORKSPACE_CALLER_ID);
        pt.setReference(referenceNumber);
        pt.setPaymentMethod(paymentMethod);
        pt.setCurrencyCode(getCurrencyFormat().getCode(0));
        
		LinkedList<OrderItem> items = new LinkedList<OrderItem>();
		for (Iterator it = baskets.iterator(); it.hasNext();) {
			Basket basket = (Basket) it.next();
            // Basket item code, name, price, quantity and total weight are copied into an
            // OrderItem as they are.
            items.add(new OrderItem(basket.getItemCode(), basket.getProductName(), basket.getPrice(), basket.getQuantity(), basket.getTotalweight()));
        }
        
        // find out payment code
        if (paymentCost>0) {
        	// The payment method is looked up by its stored name against the model's database,
        	// with an OrderForm reset from this order, and its code and name label the payment
        	// cost line.
        	OrderForm orderForm = new OrderForm();
        	orderForm.reset(this);
        	PluginServiceLocator locator = PluginServiceLocator.getInstance();
        	PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
        	Payment pMethod = pContainer.resolveSelectedPaymentMethod(new LinkedList<Basket>(baskets), paymentMethod, orderForm, null, model.getDatabaseName(), deliveryMethod);
			// Cost lines are added with quantity 1 and weight 0.0, and their price is the gross
			// cost.
			items.add(new OrderItem(pMethod.getPaymentCode(), ORDER_ITEM_PAYMENT_METHOD + pMethod.getName(), paymentCost, 1, 0.0));
        }
        
        // find out delivery code
        if (deliveryCost>0) {
        	OrderForm orderForm = new OrderForm();
        	orderForm.reset(this);
        	PluginServiceLocator locator = PluginServiceLocator.getInstance();
        	DeliveryContainer dContainer = locator.getDeliveryContainer(model.getDatabaseName());
        	// The payment method is resolved again because delivery resolution takes it as an
        	// argument.
        	PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
        	Payment pMethod = pContainer.resolveSelectedPaymentMethod(new LinkedList<Basket>(baskets), paymentMethod, orderForm, null, model.getDatabaseName(), deliveryMethod);
        	DeliveryMethod dMethod = dContainer.resolveSelectedDeliveryMethod(deliveryMethod, model.getDatabaseName(), pMethod, orderForm, new LinkedList<Basket>(baskets), null, 6);
			items.add(new OrderItem(dMethod.getCode(), ORDER_ITEM_SHIPPING_METHOD + dMethod.getName(), deliveryCost, 1, 0.0));
        }        
        
        pt.setItems(items);
        PayerInfo pi = new PayerInfo();
        pi.setFirstName(getFirstName());
        pi.setLastName(getSurname());
        pi.setStreet(getStreet());
        // Falls back to the postal code when no ZIP code answer is present.
        pi.setZipCode(getZIPCode()!=null?getZIPCode():getPostalCode());
        pi.setCity(getCity());
        pi.setState(getState());
        pi.setCountryCode(getCountryCode());
        
        pi.setPhone(getPhone());
        pi.setEmail(getEMail());
        pt.setPayerInfo(pi);

        // Stored so that getPaymentTransaction returns this transaction afterwards.
        setPaymentTransaction(pt);
		return pt;
	}

	public PaymentTransaction getPaymentTransaction() {
		return paymentTransaction;
	}

	private void setPaymentTransaction(PaymentTransaction paymentTransaction) {
		this.paymentTransaction = paymentTransaction;
	}
}
