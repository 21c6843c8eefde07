/*
 * Answers template variables that start with 'label.' by looking up the rest of the name in a
 * LabelResource, built directly or from a LabelProvider and language; a null variable or any other
 * variable gives null.
 */
package jalnotia.sse;

import jalnotia.tools.template.ValueSource;
import jalnotia.util.LabelProvider;
import jalnotia.util.LabelResource;

/**
* LabelValueSource
*/ 
public class LabelValueSource implements ValueSource {
	
	final String PREFIX = "label.";
	private LabelResource labels;
	
	public LabelValueSource( LabelResource labels ) {
	    this.labels = labels;
	}

    public LabelValueSource( LabelProvider lp, String lang ) {
        this.labels = new LabelResource( lp, lang );
    }

    public String getValue( String variable ) throws Exception {
        if( variable == null || !variable.startsWith(PREFIX) ) {
            return null;
        }

         // 'label.title' looks up the key 'title'.
         String labelKey = variable.substring(PREFIX.length());
         return labels.getLabel(labelKey);
    }
}
