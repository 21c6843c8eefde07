/*
 * Pairs a search mode with one or more values and the product properties they apply to. Every
 * constructor funnels into the array constructor, which rejects a null mode, values or properties
 * array. It filters the properties through checkProperties without warning, so getProperties may
 * hold fewer entries than were passed, even none. toString renders all three for logging.
 */
package jalnotia.workspace.product.data;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;

public class SearchVariable {

	private static Logger logger = Logger.getLogger(SearchVariable.class);
    private SearchMode mode;
    private String properties[];
    private String values[];

    public SearchVariable(SearchMode mode, String[] values, String[] properties) {
    	if (mode == null) {
			throw new NullPointerException("mode cannot be null");
    	} else {
    		this.mode = mode;
    	}
        if (values == null) {
        	throw new NullPointerException("values cannot be null");
        } else {
        	this.values = values;
        }
        if (properties == null) {
        	throw new NullPointerException("properties cannot be null");
        } else {
        	this.properties = checkProperties(properties);
        }
    }

    /**
     * Used to cut invalid items out of the properties array.
     * @param properties A properties array
     * @return The properties array that contains only valid search properties
     */
    private String[] checkProperties(String[] properties) {
        // Keeps a property only if Product marks it searchable or it is exactly "vat"; others are
        // dropped with a debug log. For {"name", "bogus", "vat"}, where name is searchable and
        // bogus is not, the result is {"name", "vat"}.
        List<String> valid = new LinkedList<String>();
        for (String prop : properties) {
            if (!Product.isSearchableProperty(prop) && !"vat".equals(prop)) {
                logger.debug("Invalid search property: " + prop);
            } else {
                valid.add(prop);
            }
        }
        return valid.toArray(new String[valid.size()]);
    }

    /**
     * Wraps the single value in a one-element array; a null value is accepted, since only the
     * array itself is checked.
     */
    public SearchVariable(SearchMode mode, String value, String[] properties) {    	
    	this(mode, new String[]{ value }, properties);
    }

    public SearchVariable(SearchMode mode, String value, String property) {
        this(mode, new String[]{ value }, new String[] { property }); 
    }

    public String[] getProperties() {
        return properties;
    }

    public SearchMode getType() {
        return mode;
    }

    /**
     * Unlike the constructor, this logs the error before throwing on null.
     */
    public void setType(SearchMode mode) {
        if (mode == null) {
        	String msg = "SearchVariable mode cannot be null";
        	logger.error(msg);
        	throw new NullPointerException(msg);
        } else {
        	this.mode = mode;
        }
    }

    public String[] getValues() {
        return values;
    }
    
    public String toString() {
    	StringBuffer buffer = new StringBuffer();
    	
    	buffer.append("SearchVariable[ ");
    	buffer.append("value = ");
    	buffer.append(Arrays.toString(this.getValues()));
    	buffer.append("; ");
    	buffer.append("type = ");
    	buffer.append(this.getType());
    	buffer.append("; ");
    	buffer.append("properties = ");
    	
    	// The flag puts a comma only between properties, so {"a", "b"} prints as "a, b".
    	boolean first = true;
    	
    	for (String p : this.getProperties()) {
    		if (!first) {
    			buffer.append(", ");
    		}
    		buffer.append(p);
    		first = false;
    	}
    	
    	buffer.append(" ]");
    	
    	return buffer.toString();
    }
}
