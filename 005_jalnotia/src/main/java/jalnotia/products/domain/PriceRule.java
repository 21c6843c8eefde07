package jalnotia.products.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * A price rule is plain small java object .. NOT component
 * used to store information about component.
 *
 *
 * A price rule is just a string like 1234,01
 * It can be preceded by a + or - which marks a change relative to the original price.
 * A trailing % after a signed amount marks a percentage.
 */
public class PriceRule implements Cloneable, Serializable {
    /**
     * 0.
     * 12 or 12.
     * 12.0
     * 12.56
     * -12 or +32 etc.
     * -23.76
     * +10%
     **/
    private static final String patternStr =
        "()|(\\d+?)[.,]??(\\d*?)|([-+](\\d+?)[.,]??(\\d*?)\\s*%??)";
    private static final String errorLabel = "not_correct_pricerule_format";

    /**
     * Converts between editor text and PriceRule. Both directions report failures under errorLabel
     * so the form shows one message for any bad rule.
     */
    public static final Formatter FORMATTER = new Formatter() {

		public String getErrorLabel() {
			return errorLabel;
		}

        public Object stringToValue(String string, EditorResources resources)
                throws FormatterException {
            try {
                // The constructor runs setRule, so text that doesn't match patternStr becomes a
                // FormatterException here.
                return new PriceRule(string);
            } catch(ParseException pe) {
                throw new FormatterException(resources.getResource(),
                        getErrorLabel(), pe);
            }
        }

        public String valueToString(Object value, EditorResources resources)
                throws FormatterException {
            try {
                // An empty field value maps to null text rather than an error.
                if(value == null) {
                    return null;
                }else {
                    // A value that isn't a PriceRule fails this cast and is reported below as a
                    // format error.
                    PriceRule p = (PriceRule)value;
                    return p.getRule();
                }
            } catch(Exception e) {
                throw new FormatterException(resources.getResource(),
                        getErrorLabel(), new ParseException("Not a pricerule",
                        0));
            }
        }
    };

    private String rule;

    public PriceRule() {
        // An empty rule means "keep the original price" in applyRule.
        rule = "";
    }

    public PriceRule(String rule) throws ParseException {
        setRule(rule);
    }

    /**
     * This skips the pattern check, so a stored value, including null, is loaded as is. That is
     * why the other methods still test getRule() for null.
     */
    protected void setRuleHibernate(String rule) {
        this.rule = rule;
    }

    protected String getRuleHibernate() {
        return rule;
    }

    /**
     * Set the rule of type 123,2 or +2%. If rule is "" set
     * the priceRule to "" as well.
     */
    public void setRule(String rule) throws ParseException {
        if(rule == null) {
            throw new ParseException("Rule cannot be null.", 0);
        }
        // The empty string skips matching and is accepted as "no change".
        if(!rule.equals("")) {
            Pattern pattern = null;
            try {
                pattern = Pattern.compile(patternStr);
            } catch(PatternSyntaxException pse) {
                // patternStr is a constant, so a syntax error here is a programming error and is
                // turned unchecked.
                throw new RuntimeException("Illegal pattern '" + patternStr +
                    "'");
            }
            Matcher m = pattern.matcher(rule);
            // matches() needs the whole string to fit, e.g. "12", "12,5", "-5", "+10%". A '%' is
            // only allowed after a signed amount, so "10%" is rejected.
            if(!m.matches()) {
                throw new ParseException("Given rule doesn't match the required pattern '" +
                    patternStr + "'", 0);
            }
        }
        this.rule = rule;
    }

    public String getRule() {
        return rule;
    }

    /**
     * Returns pricerule with currency symbol, e.g.
     * "" if rule = ""
     * "" if rule = null
     * "10 eur" if rule = "10"
     * "- 10 eur" if rule "-10"
     * "+5%" if rule "+5%"
     */
    public String getPriceRuleWithCurrencySymbol(int side , CurrencyFormat cFormat) {
        // Only 0 or 1 is passed on to CurrencyFormat.format.
        if(side!=0 && side!=1){
                throw new IllegalArgumentException("param side is not valid");
        }
        if(getRule() == null) {
            return "";
        }else if(rule.equals("")) {
           return getRule();
        }else if(rule.indexOf("%") !=-1){
            return getRule();
        }else{
            char direction = rule.charAt(0);
            if(direction == '+' || direction =='-'){
                // The sign is kept in front with a space and the amount is formatted unsigned,
                // e.g. "-10" gives "- " plus the formatted 10.
                return direction+" "+cFormat.format(side,parseDoubleValueFromRule());
            }
            return cFormat.format(side,parseDoubleValueFromRule());
        }
    }

    /**
     * Returns the magnitude without sign or '%': "+10%" gives 10 and "-23.76" gives 23.76. Callers
     * must pass a non-empty rule. Any failure, including charAt on "", surfaces as
     * IllegalStateException with the cause attached.
     */
    private double parseDoubleValueFromRule(){
        double value=0;
        if(getRule() == null) {
            return value;
        }
        try{
            char direction = rule.charAt(0);
            if(direction == '+' || direction =='-'){
                String directionStrippedRule = rule.substring(1,rule.length());
                if(rule.indexOf("%") !=-1){
                    // Drops the trailing '%'. trim() then removes spacing before it, so "+10 %"
                    // gives "10".
                    String percentString = directionStrippedRule.substring(0,directionStrippedRule.length()-1);
                    return  Utils.parseDouble(percentString.trim());
                }
                value  = Utils.parseDouble(directionStrippedRule.trim());
                return  value;
            }
            value = Utils.parseDouble(rule);
            return value;
        }catch(Exception e){
            IllegalStateException ies =new IllegalStateException("Error converting rule to double. " +
                    "Rule is '"+ getRule() + "'.");
            ies.initCause(e);
            throw ies;
        }
    }
    /**
     * This method will apply the rule to the given orginalPrice
     * and return result.
     *
     * Example:
     * applyRule(123, "") returns 123
     * applyRule(123, "321") returns 321
     * applyRule(123, "0") returns 0
     * applyRule(123, "22.1") returns 22.1 etc.
     *
     * applyRule(123, "+10") returns 133
     * applyRule(123, "-5") returns 118
     *
     * applyRule(123, "+10%") returns 135.3
     * applyRule(123, "-10%") returns 110.7
     *
     *
     * Error case
     * applyRule(123, null) returns 123
     * @param originalPrice the product original price
     * @return the calculated price
     */
    public double applyRule(double originalPrice) {
        double price = originalPrice;
        if(getRule() == null) {
            return price;
        }else if(rule.equals("")) {
           return price;
        }else {
            char direction = rule.charAt(0);
            if(direction == '+' || direction =='-'){
                double amount = 0;
                if(rule.indexOf("%")!= -1){
                    // The percentage is taken of the original price: 123 * 0.10 = 12.3, so "+10%"
                    // gives 135.3 and "-10%" gives 110.7.
                    double percents = (parseDoubleValueFromRule())/100;
                    amount = originalPrice*percents;
                }else{
                    amount = parseDoubleValueFromRule();
                }
                if(direction=='+'){
                    price +=amount;
                }else if(direction=='-'){
                    price -=amount;
                }
            }else{
                // An unsigned rule replaces the price outright, so "0" gives 0.
                price = parseDoubleValueFromRule();
            }
        }
        return price;
    }

    /**
     * Just returns this.getRule();
     */
    public String toString() {
        return rule;
    }

    /**
     * Checks equality.
     */
    public boolean equals(Object o) {
        if(o instanceof PriceRule) {
            PriceRule or = (PriceRule)o;
            // == covers two null rules loaded through setRuleHibernate.
            return rule == or.rule ||
                (rule != null && rule.equals(or.rule));
        }else {
            return super.equals(o);
        }
    }

    /**
     * Hibernate hashcode request.
     */
    public int hashCode() {
        int hash = 13;
        // Depends only on rule, which keeps it consistent with equals.
        hash = 37 * hash + ((rule == null) ? 0 : rule.hashCode());
        return hash;
    }

    /**
     * Custom clone.
     */
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the no-arg constructor instead of super.clone. rule must be
        // non-null here.
        PriceRule copy = new PriceRule();
        copy.rule = new String(rule);
        return copy;
    }
}
