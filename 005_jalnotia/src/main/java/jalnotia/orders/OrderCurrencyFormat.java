/*
 * Holds the two-slot currency settings used by orders, where each property is kept in the parent
 * CurrencyFormat as a pair addressed by CURRENCY_PRIMARY / CURRENCY_SECONDARY (or SIDE_CLIENT /
 * SIDE_ADMIN for the format). The constructors fill every pair, either with fixed defaults or by
 * copying slots 0 and 1 of another CurrencyFormat. The named getters and setters then pick a slot
 * so callers need not pass indexes. replaceOrderCurrencyFormatTags exposes labels, relation and
 * decimals to a Template under the TAG_ constants below.
 */
package jalnotia.orders;

import jalnotia.tools.template.Template;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * OrderCurrencyFormat for CurrencyFormat (Order)
 * In this class we define our own specific tags and accessors for the primary and secondary
 * currency, which are used in order module.
 *
 */
public class OrderCurrencyFormat extends CurrencyFormat {

    /**
     * Variable names written into a Template by replaceOrderCurrencyFormatTags; renaming one
     * breaks templates that use the old name.
     */
    public final static String TAG_ORDER_CURRENCY_PRIMARY_LABEL = "order_currency_primary_label";
    public final static String TAG_ORDER_CURRENCY_SECONDARY_LABEL = "order_currency_secondary_label";
    public final static String TAG_ORDER_CURRENCY_RELATION = "order_currency_relation";
    public final static String TAG_ORDER_CURRENCY_PRIMARY_DECIMALS = "order_currency_primary_decimals";
    public final static String TAG_ORDER_CURRENCY_SECONDARY_DECIMALS = "order_currency_secondary_decimals";

    /**
     * Every array passed up has exactly two entries, one per slot, so later slot lookups always
     * find a value.
     */
    public OrderCurrencyFormat() {
        super(
            new String[]{"",""},  // code. we don't have it, so initialize it empty
            new String[]{"",""},  // label. we don't have it, so initialize it empty
            new int[]{2,2},       // decimals. this is 2 as default and can be changed with setters.
            new double[]{1,1},    // relation. this is 1 as default and can be changed with setters.
            new int[]{2,2},       // format. We don't have this, so initialize it with 2
            new int[]{2,2},       // rounding decimals, so initialize it with 2
            new Character[]{null,null},
            new String[]{"", ""}
        );
    }

    /**
     * Copies slots 0 and 1 of each property from cf into new arrays; a null cf throws
     * NullPointerException, and any exception from cf's getters reaches the caller.
     */
    public OrderCurrencyFormat(CurrencyFormat cf) throws Exception {
        super(
            new String[]{cf.getCode(0),cf.getCode(1)},
            new String[]{cf.getLabel(0),cf.getLabel(1)},
            new int[]{cf.getDecimals(0),cf.getDecimals(1)},
            new double[]{cf.getRelation(0),cf.getRelation(1)},
            new int[]{cf.getFormat(0),cf.getFormat(1)},
            new int[]{cf.getRoundingDecimals(0),cf.getRoundingDecimals(1)},
            new Character[]{cf.getDecimalSeparator(0),cf.getDecimalSeparator(1)},
            new String[]{cf.getSymbolPosition(0),cf.getSymbolPosition(1)}
        );
    }

    /**
     * The argument, though named label, is stored as the primary code, not the primary label.
     */
    public void setPrimaryCode(String label) {
        setCode(CURRENCY_PRIMARY, label);
    }
    public String getPrimaryCode(){
        return getCode(CURRENCY_PRIMARY);
    }

    public void setSecondaryCode(String label) {
        setCode(CURRENCY_SECONDARY, label);
    }
    public String getSecondaryCode(){
        return getCode(CURRENCY_SECONDARY);
    }

    public void setPrimaryLabel(String label) {
        setLabel(CURRENCY_PRIMARY, label);
    }
    public String getPrimaryLabel(){
        return getLabel(CURRENCY_PRIMARY);
    }

    public void setSecondaryLabel(String label) {
        setLabel(CURRENCY_SECONDARY, label);
    }
    public String getSecondaryLabel(){
        return getLabel(CURRENCY_SECONDARY);
    }

    public int getPrimaryRoundingDecimals() {
        return getRoundingDecimals(CURRENCY_PRIMARY);
    }

    public void setPrimaryRoundingDecimals(int rounding_decimals) {
        setRoundingDecimals(CURRENCY_PRIMARY, rounding_decimals);
    }

    public int getSecondaryRoundingDecimals() {
        return getRoundingDecimals(CURRENCY_SECONDARY);
    }

    public void setSecondaryRoundingDecimals(int rounding_decimals) {
        setRoundingDecimals(CURRENCY_SECONDARY, rounding_decimals);
    }

    public void setPrimaryDecimals(int primDecimals) {
        setDecimals(CURRENCY_PRIMARY, primDecimals);
    }
    public int getPrimaryDecimals(){
        return getDecimals(CURRENCY_PRIMARY);
    }

    public void setSecondaryDecimals(int secDecimals) {
        setDecimals(CURRENCY_SECONDARY, secDecimals);
    }
    public int getSecondaryDecimals(){
        return getDecimals(CURRENCY_SECONDARY);
    }

    public void setPrimaryDecimalSeparator(Character separator) {
        setDecimalSeparator(CURRENCY_PRIMARY, separator);
    }

    public Character getPrimaryDecimalSeparator() {
        return getDecimalSeparator(CURRENCY_PRIMARY);
    }

    public void setSecondaryDecimalSeparator(Character separator) {
        setDecimalSeparator(CURRENCY_SECONDARY, separator);
    }

    public Character getSecondaryDecimalSeparator() {
        return getDecimalSeparator(CURRENCY_SECONDARY);
    }

    /**
     * Only the secondary slot's relation is written or read here; the primary slot keeps what the
     * constructor gave it (1 for the default constructor).
     */
    public void setCurrencyRelation(double relation) {
        setRelation(CURRENCY_SECONDARY, relation);
    }
    public double getCurrencyRelation(){
        return getRelation(CURRENCY_SECONDARY);
    }

    /**
     * The format pair is indexed by side (client or admin), not by primary or secondary currency.
     */
    public void setClientFormat(int format) {
        setFormat(SIDE_CLIENT, format);
    }

    public int getClientFormat(){
        return getFormat(SIDE_CLIENT);
    }

    public void setAdminFormat(int format) {
        setFormat(SIDE_ADMIN, format);
    }

    public int getAdminFormat(){
        return getFormat(SIDE_ADMIN);
    }

    /**
     * A null template returns null with nothing set; otherwise five variables are set on the same
     * object, which is returned so calls can be chained. Numbers go through String.valueOf, so a
     * relation of 1 becomes "1.0" and 2 decimals become "2".
     */
    public Template replaceOrderCurrencyFormatTags(Template template){
        if (template==null)
            return null;
        template.setVariable(TAG_ORDER_CURRENCY_PRIMARY_LABEL, getPrimaryLabel());
        template.setVariable(TAG_ORDER_CURRENCY_SECONDARY_LABEL, getSecondaryLabel());
        template.setVariable(TAG_ORDER_CURRENCY_RELATION, String.valueOf(getCurrencyRelation()));
        template.setVariable(TAG_ORDER_CURRENCY_PRIMARY_DECIMALS, String.valueOf(getPrimaryDecimals()));
        template.setVariable(TAG_ORDER_CURRENCY_SECONDARY_DECIMALS, String.valueOf(getSecondaryDecimals()));
        return template;
    }
}
