/*
 * Wraps a PaymentTransaction and keeps Google Checkout specific state in that transaction's string
 * properties under fixed keys. The stored values are the Google order number, the financial and
 * fulfillment states, the charged, refunded and charged-back amounts, and a flattened copy of the
 * risk information. Amounts are written as decimal strings and read back through
 * getDoubleProperty, which yields 0 when a key is unset, so the derived checks compare those
 * values with each other or with the transaction's total cost. findPaymentTransaction is the
 * lookup path: it finds a stored transaction by its Google order number property and wraps it.
 */
package jalnotia.workspace.payment.gcheckout;

import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.RiskInformationNotification;

public class GoogleCheckoutPaymentTransaction
{
    // ***************************************************************************
    // *** Constants
    // ***************************************************************************

    private static Logger logger =
        Logger.getLogger(GoogleCheckoutPaymentTransaction.class);

    // keys of properties stored in the PaymentTransaction
    private static final String PROP_GOOGLE_ORDER_NUMBER       = "GoogleOrderNumber";
    private static final String PROP_FINANCIAL_ORDER_STATE     = "FinancialOrderState";
    private static final String PROP_FULFILLMENT_ORDER_STATE   = "FulfillmentOrderState";
    private static final String PROP_CHARGED_AMOUNT            = "ChargedAmount";
    private static final String PROP_REFUNDED_AMOUNT           = "RefundedAmount";
    private static final String PROP_CHARGED_BACK_AMOUNT       = "ChargedBackAmount";
    private static final String PROP_RI_ELIGIBLE_FOR_PROTECTION= "RI_Protection";
    private static final String PROP_RI_AVS_RESPONSE           = "RI_AVSResponse";
    private static final String PROP_RI_CVN_RESPONSE           = "RI_CVNResponse";
    private static final String PROP_RI_PARTIAL_CC_NR          = "RI_PartialCCNr";
    private static final String PROP_RI_BUYER_IP               = "RI_BuyerIP";
    private static final String PROP_RI_ACCOUNT_AGE            = "RI_AccountAge";

    // ***************************************************************************
    // *** Attributes
    // ***************************************************************************
    
    // the wrapped payment transaction
    PaymentTransaction tr;

    // Constructor
    public GoogleCheckoutPaymentTransaction(PaymentTransaction tr) 
    {
        if (tr.getPaymentMethod().equals("googlecheckout"))
            this.tr = tr;
    }
    
    // ***************************************************************************
    // *** Static methods
    // ***************************************************************************
    
    public static GoogleCheckoutPaymentTransaction findPaymentTransaction(
        String googleOrderNumber, PaymentSession paySession)
        throws Exception
    {
        // Looks the transaction up by the same property key that setGoogleOrderNumber writes, so
        // only transactions whose Google order number was set earlier can be found.
        List<PaymentTransaction> found = 
            paySession.findTransactionsByProperty(PROP_GOOGLE_ORDER_NUMBER, 
                                                  googleOrderNumber);
        
        // A null or empty result is logged and turned into a null return, so callers must check
        // for null rather than catch an exception.
        if (found == null || found.isEmpty())
        {
            logger.warn("Could not find PaymentTransaction for GoogleOrderNumber " + 
                googleOrderNumber);
            return null;
        }
        else
        {
            // Duplicates are only warned about; the first transaction in the returned list is
            // used.
            if (found.size() > 1)
                logger.warn("Found " + found.size() + 
                    " PaymentTransactions for GoogleOrderNumber" + googleOrderNumber);
            return new GoogleCheckoutPaymentTransaction(found.get(0));
        }
    }
    
    // ***************************************************************************
    // *** Methods
    // ***************************************************************************
    
    public PaymentTransaction getPaymentTransaction()
    {
        return tr;
    }
    
    public Order getOrder(OrderSession oSession)
        throws Exception
    {
        // Only transactions created with caller id WORKSPACE are accepted; any other caller id
        // raises IllegalArgumentException before the order id is touched.
        if (!tr.getCallerId().equals("WORKSPACE"))
            throw new IllegalArgumentException(
                "This is not a PaymentTransaction for a Workspace order. CallerID: " + 
                tr.getCallerId());
        
        // The order id is parsed as a decimal number, for example "1042" becomes 1042L; a
        // non-numeric id throws NumberFormatException.
        Long orderNumber = new Long(tr.getOrderId());
        return oSession.loadOrderByOrderNumber(orderNumber);
    }
    
    // ***************************************************************************
    // *** Getters/Setters
    // ***************************************************************************
    
    public void setGoogleOrderNumber(String gon)
    {
        tr.setProperty(PROP_GOOGLE_ORDER_NUMBER, gon);
    }

    public String getGoogleOrderNumber()
    {
        return tr.getProperty(PROP_GOOGLE_ORDER_NUMBER);
    }
    
    public void setFinancialOrderState(FinancialOrderState state)
    {
        if (state == null)
            throw new IllegalArgumentException("Financial order state cannot be null");
        
        // Stored as the state's toString; getFinancialOrderState reads it back with valueOf, so
        // the stored text must match a constant name.
        tr.setProperty(PROP_FINANCIAL_ORDER_STATE, state.toString());
    }
    
    public FinancialOrderState getFinancialOrderState()
    {
        String stateName = tr.getProperty(PROP_FINANCIAL_ORDER_STATE);
        // An unset property gives null, while a stored name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        if (stateName != null)
            return FinancialOrderState.valueOf(stateName);
        return null;
    }
    
    public void setFulfillmentOrderState(FulfillmentOrderState state)
    {
        if (state == null)
            throw new IllegalArgumentException("Fulfillment order state cannot be null");
        
        // Uses the same round trip as the financial state: toString on write, valueOf on read.
        tr.setProperty(PROP_FULFILLMENT_ORDER_STATE, state.toString());
    }
    
    public FulfillmentOrderState getFulfillmentOrderState()
    {
        String stateName = tr.getProperty(PROP_FULFILLMENT_ORDER_STATE);
        if (stateName != null)
            return FulfillmentOrderState.valueOf(stateName);
        return null;
    }

    public double getChargedAmount()
    {
        // Yields 0.0 when no charge has been recorded yet.
        return getDoubleProperty(PROP_CHARGED_AMOUNT);
    }

    public void setChargedAmount(double amount)
    {
        // String.valueOf writes the double in a form that Double.parseDouble reads back, for
        // example 12.5 is stored as "12.5".
        tr.setProperty(PROP_CHARGED_AMOUNT, String.valueOf(amount));
    }

    public double getChargedBackAmount()
    {
        return getDoubleProperty(PROP_CHARGED_BACK_AMOUNT);
    }

    public void setChargedBackAmount(double amount)
    {
        tr.setProperty(PROP_CHARGED_BACK_AMOUNT, String.valueOf(amount));
    }

    public boolean isFullyCharged()
    {
        // Compares against the wrapped transaction's total cost, for example a charge of 50.0 on a
        // total of 50.0 gives true.
        return (getChargedAmount() >= tr.getTotalCost());
    }

    public double getActuallyChargedAmount()
    {
        // Net amount kept, for example 100 charged, 20 refunded and 10 charged back gives 70; each
        // unset amount counts as 0.
        return getChargedAmount() - getRefundedAmount() - getChargedBackAmount();
    }

    public double getRefundedAmount()
    {
        return getDoubleProperty(PROP_REFUNDED_AMOUNT);
    }

    public void setRefundedAmount(double amount)
    {
        tr.setProperty(PROP_REFUNDED_AMOUNT, String.valueOf(amount));
    }

    public boolean isFullyRefunded()
    {
        // Compared with the charged amount, not the total cost; with nothing charged or refunded,
        // 0 >= 0 gives true.
        return (getRefundedAmount() >= getChargedAmount());
    }
    
    /** 
     * Returns the value of the property as a double. If the property is
     * not set, returns 0; an illegal format causes a RuntimeException.
     */
    private double getDoubleProperty(String property)
    {
        String amountStr = tr.getProperty(property);
        if (amountStr != null)
        {
            try
            {
                return Double.parseDouble(amountStr);
            } 
            catch (NumberFormatException shouldNotHappen)
            {
                throw new RuntimeException(shouldNotHappen);
            }
        }
        return 0.0;
    }

    public void setRiskInformation(RiskInformationNotification ri)
    {
        if (ri == null)
            throw new IllegalArgumentException("Risk information cannot be null");
        
        // The boolean is stored as "y" or "n"; on reading, only "y" counts as true.
        tr.setProperty(PROP_RI_ELIGIBLE_FOR_PROTECTION, 
                       ri.isEligibleForProtection() ? "y" : "n");
        tr.setProperty(PROP_RI_AVS_RESPONSE, ri.getAvsResponseCode());
        tr.setProperty(PROP_RI_CVN_RESPONSE, ri.getCvnResponseCode());
        tr.setProperty(PROP_RI_PARTIAL_CC_NR, ri.getPartialCcNumber());
        tr.setProperty(PROP_RI_BUYER_IP, ri.getIpAddress());
        // The account age is stored as decimal text and parsed back with Integer.parseInt in
        // getRiskInformation.
        tr.setProperty(PROP_RI_ACCOUNT_AGE, String.valueOf(ri.getBuyerAccountAge()));
    }

    public RiskInformationNotification getRiskInformation()
    {
        String efpStr = tr.getProperty(PROP_RI_ELIGIBLE_FOR_PROTECTION);
        // The protection flag marks whether risk information was ever stored; if it is missing or
        // empty, no object is built and the other risk keys are not read.
        if (efpStr == null || efpStr.length() == 0)
            return null;
        
        RiskInformationNotification ri = new RiskInformationNotification();
        ri.setEligibleForProtection(efpStr.equals("y"));
        ri.setAvsResponseCode(tr.getProperty(PROP_RI_AVS_RESPONSE));
        ri.setCvnResponseCode(tr.getProperty(PROP_RI_CVN_RESPONSE));
        ri.setPartialCcNumber(tr.getProperty(PROP_RI_PARTIAL_CC_NR));
        ri.setIpAddress(tr.getProperty(PROP_RI_BUYER_IP));
        // The age text may be null or malformed; Integer.parseInt throws NumberFormatException in
        // both cases, and the catch below handles it.
        String baaStr = tr.getProperty(PROP_RI_ACCOUNT_AGE);
        try
        {
            ri.setBuyerAccountAge(Integer.parseInt(baaStr));
        }
        catch (NumberFormatException nfe)
        {
            // A parse failure is only logged, and the buyer account age is left unset on the
            // returned object.
            logger.warn("Unable to parse buyer account age in payment transaction #" +
                tr.getId() + ": " + baaStr);
        }
        return ri;
    }
}
