/*
 * Provides template variables for a single payment transaction, turning a tag name into text: the
 * parts of its creation time, its reference, ID and order ID, its total formatted with the given
 * DecimalFormat, and its currency code. ValueSourceIndexer maps the tag name to a position in
 * TAGS, and getValue switches on that position. The creation time is split into a Calendar once,
 * in the constructor that takes a transaction, and read on each later call.
 */
package jalnotia.sse.payment.transaction;

import java.text.DecimalFormat;
import java.util.Calendar;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * Allows using transaction data with the templating system.
 * 
 *
 */
public class PaymentTransactionValueSource implements ValueSource {

    /**
     * Transaction to use as data source.
     */
    private PaymentTransaction transaction;
    
    /**
     * Parsed date and time of the PaymentTransaction.
     */
    private Calendar creationCal;
    
    /**
     * Format for writing monetary amounts.
     */
    private DecimalFormat df;
    
    /**
     * No synonyms are given, so each value answers only to its own tag name.
     */
    private static final String SYNONYMS[][] = { };
    
    private static final String TAGS[] = { 
        "transaction_creation_year",
        "transaction_creation_month",
        "transaction_creation_day",
        "transaction_creation_hour",
        "transaction_creation_minute",
        "transaction_reference_number",
        "transaction_id",
        "transaction_total",
        "transaction_currency_label",
        "order_id",
    };
    /**
     * Each constant must equal its tag's position in TAGS; changing the array order without these
     * would return the wrong field.
     */
    private static final int TAG_TRANSACTION_CREATION_YEAR = 0;
    private static final int TAG_TRANSACTION_CREATION_MONTH = 1;
    private static final int TAG_TRANSACTION_CREATION_DAY = 2;
    private static final int TAG_TRANSACTION_CREATION_HOUR = 3;
    private static final int TAG_TRANSACTION_CREATION_MINUTE = 4;
    private static final int TAG_TRANSACTION_REFERENCE_NUMBER = 5;
    private static final int TAG_TRANSACTION_ID = 6;
    private static final int TAG_TRANSACTION_TOTAL = 7;
    private static final int TAG_TRANSACTION_CURRENCY_LABEL = 8;
    private static final int TAG_ORDER_ID = 9;
    
    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS, SYNONYMS); 
    
    /**
     * Constructor without a transaction.
     * 
     * @param df format for writing monetary amounts
     */
    public PaymentTransactionValueSource(DecimalFormat df) {
        // init is not called here, so creationCal stays null. getValue throws
        // IllegalStateException first, before any field that needs the calendar is read.
        this.transaction = null;
        this.df = df;
    }
    
    /**
     * Constructor.
     * 
     * @param transaction transaction to use
     * @param df format for writing monetary amounts
     */
    public PaymentTransactionValueSource(PaymentTransaction transaction, DecimalFormat df) {
        this.transaction = transaction;
        this.df = df;
        // init reads the transaction's time, so this constructor needs a non-null transaction.
        init();
    }
    
    /**
     * Prepare for use.
     */
    private void init() {
        // Calendar.getInstance uses the JVM's default time zone, so the day and hour tags depend
        // on that zone.
        creationCal = Calendar.getInstance();
        creationCal.setTime(transaction.getTime());
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IllegalStateException if the PaymentTransaction has not been set
     */
    public String getValue(String variable) throws Exception {
        if(this.transaction == null){
            throw new IllegalStateException("No transaction set");
        }
        
        switch(indexer.getTagIndex(variable)){
            case TAG_TRANSACTION_CREATION_YEAR:
                return String.valueOf(creationCal.get(Calendar.YEAR));
            case TAG_TRANSACTION_CREATION_MONTH:
                // Calendar.MONTH counts from zero, so January comes out as "1" and not "0".
                return String.valueOf(creationCal.get(Calendar.MONTH) + 1);
            case TAG_TRANSACTION_CREATION_DAY:
                return String.valueOf(creationCal.get(Calendar.DAY_OF_MONTH));
            case TAG_TRANSACTION_CREATION_HOUR:
                return String.valueOf(creationCal.get(Calendar.HOUR_OF_DAY));
            case TAG_TRANSACTION_CREATION_MINUTE:
                // Minutes below ten get a leading zero, so 5 becomes "05" and 42 stays "42"; the
                // hour is not padded.
                return (creationCal.get(Calendar.MINUTE) < 10 ? "0" : "") + String.valueOf(creationCal.get(Calendar.MINUTE));
            case TAG_TRANSACTION_REFERENCE_NUMBER:
                return this.transaction.getReference();
            case TAG_TRANSACTION_ID:
                return this.transaction.getId().toString();
            case TAG_TRANSACTION_TOTAL:
                return df.format(this.transaction.getTotalCost());
            case TAG_TRANSACTION_CURRENCY_LABEL:
                return this.transaction.getCurrencyCode();
            case TAG_ORDER_ID:
                return this.transaction.getOrderId();
            // Tag names the indexer does not recognise give null, not an exception.
            default:
                return null;
        }
    }
}
