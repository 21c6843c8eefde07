/*
 * Formats a price in up to two currencies: the primary amount as given, then the secondary amount
 * as the price times relation. An empty currency name becomes null, and format then leaves that
 * part out.
 */
package jalnotia.sse.util;

import java.util.Locale;

public class PriceStringFormater
{
    private String prim, seco;
    private Locale current;
    private double relation;
    private java.text.DecimalFormat df;
    
    public PriceStringFormater( double relation, 
                                String prim, 
                                String seco, 
                                String lang )
    {
        this.relation = relation;
        this.prim = prim;
        // An empty name counts as absent, so format skips the primary amount.
        if(this.prim != null && this.prim.equals("")) {
            this.prim = null;
        }
        this.seco = seco;
        if(this.seco != null && this.seco.equals("")) {
            this.seco = null;
        }
        // lang serves as both the language and the country, so "fi" gives fi_FI and sets the
        // decimal separator. lang must not be null.
        this.current = new Locale( lang.toLowerCase(), lang.toUpperCase() );
        // "###.##" prints at most two decimals, with no trailing zeros and no grouping: 12.5 gives
        // "12.5" and 3.0 gives "3".
        this.df = new java.text.DecimalFormat( "###.##", 
                                               new java.text.DecimalFormatSymbols( this.current ) );
    }
    

    public String format( double price )
    {
        String result = "";
        if(prim != null) {
            // With relation 2, prim "A", seco "B" and price 10, the result is "10 A, 20 B". When
            // both names are absent it is "".
            result += df.format( price ) + " " + prim;
        }
        if(seco != null) {
            if(prim != null) {
                // The separator appears only when both currencies are present.
                result += ", ";
            }
            result += df.format( price*relation ) + " " + seco;
        }
        return result;
    }


    public String getPrimaryCurrency()
    {
        return this.prim;
    }

    public String getSecondaryCurrency()
    {
        return this.seco;
    }

    public double getRelation()
    {
        return this.relation;
    }
}
