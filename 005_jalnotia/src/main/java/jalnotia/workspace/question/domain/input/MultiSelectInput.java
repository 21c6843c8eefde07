/*
 * Handles a multiple-choice input whose allowed values are the keys of an options map. format
 * filters submitted values against those keys and joins them, each followed by a two-character
 * separator. setValue splits such a string back into the selected list, which render, renderHidden
 * and renderValue read. setOptions must run before setValue, format or render, since each of them
 * reads the map.
 */
package jalnotia.workspace.question.domain.input;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;

/**
 * A multiple selection html input.
 *
 */
public class MultiSelectInput extends Input {

	public static final Long TYPE_ID = 3L;
    
    private static final InputTemplate inputTemplate = new InputTemplate(MultiSelectInput.class);

    private Map<String, String> options;
    
    private List<String> values = new LinkedList<String>();

    public String format(String[] values) {
    	
    	// Each kept value is followed by the separator, so {"a","x","b"} with keys a and b gives
    	// "a¤¤b¤¤"; a null array or no match gives an empty string, not null.
    	StringBuffer result = new StringBuffer();
    	
    	if(values != null){ 
	    	for(String value: values) {
	    		if (getOptions().containsKey(value)) {
	    			result.append(value + "¤¤");
	    		}
	    	}
    	}
		return result.toString();
    }

    private Map<String, String> getOptions() {
        return options;
    }

    /**
     * Gets the identifier.
     *
     * @return identifier
     */
    public Long getTypeId() {
        return TYPE_ID;
    }

    private List<String> getValues() {
		return values;
	}

	public String render() {
        Template template = inputTemplate.getTemplate();
        template.setVariable("id", getHtmlId());

        for (String key : getOptions().keySet()) {
	        Template optionBlock =  template.getBlock("options");
	        optionBlock.setVariable("name", Utils.htmlentities(getName()));
        	optionBlock.setVariable("option", Utils.htmlentities(key));
	        if(getValues().contains(key)) {
	            optionBlock.getBlock("checked").write();
	        }
	        optionBlock.write();
        }
        template.write();
        return template.toString();
    }

    
    @Override
    public String renderHidden() {
    	StringBuilder inputs = new StringBuilder();
        // One hidden field is written per selected value, all under the same name; with nothing
        // selected the result is an empty string.
        for(String value : getValues()) {
        	inputs.append("<input type=\"hidden\" name=\"" + Utils.htmlentities(getName()) + "\"" + "" +
        			"value=\"" + Utils.htmlentities(value) + "\"" + ">");
        }
        return inputs.toString();
    }
    
    @Override
    public String renderValue() {
        StringBuffer buff = new StringBuffer();
    	int index = 1;
    	for(String value : getValues()) {
    		buff.append(Utils.htmlentities(value));
    		// The comma goes after every value but the last, e.g. a, b, c.
    		if (index < getValues().size()) {
    			buff.append(", ");
    		}
    		index ++;
    	}
    	return buff.toString();
    }

    /**
     * Sets the options.
     *
     * @param options options
     * @return this
     */
    public MultiSelectInput setOptions(Map<String, String> options) {
        this.options = options;
        return this;
    }
    
    

    @Override
    public MultiSelectInput setValue(String value) {
    	
    	super.setValue(value);
    	
    	// The list is rebuilt on each call; split drops the trailing empty piece left by the last
    	// separator, and pieces that are not option keys are skipped.
    	values.clear();
    	if (value == null) {
    		return this;
    	}
    	String[] multiselectValues = value.split("¤¤");
    	for (String mValue : multiselectValues) {
    		if (options.keySet().contains(mValue)) {
    			values.add(mValue);
    		}
    	}
    	return this;
    }
}
