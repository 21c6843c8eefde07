/*
 * Holds parameters as a map from name to value arrays, shaped like servlet request parameters.
 * Single-value setters store a one-element array, and getParameter returns the first element.
 */
package jalnotia.sse.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ParameterContainer {

	/**
	 * Package-visible, so ParameterStore fills and replaces it directly.
	 */
	Map<String, String[]> parameters;
	
	public ParameterContainer(){
		parameters = new HashMap<String, String[]>();
	}
	
	public String getParameter (String key) {
		String[] values = getParameterValues(key);
		if (values == null) {
			return null;
		}
		// A stored empty array throws ArrayIndexOutOfBoundsException here.
		return values[0];
	}
	
	public String[] getParameterValues (String key) {
		return parameters.get(key);
	}
	
	public void setParameter (String key, String value) {
		String[] values = new String[1];
		values[0] = value;
		parameters.put (key, values);
	}

	public void setParameterValues (String key, String[] values) {
		parameters.put (key, values);
	}
	
	public void removeParameter (String key) {
		parameters.remove (key);
	}
	
	public int size() {
		return parameters.size();
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer("ParameterContainer[ ");
		Iterator<Entry<String, String[]>> i = parameters.entrySet().iterator();
		while(i.hasNext()){
			Entry<String, String[]> entry = i.next();
			buffer.append(entry.getKey());
			buffer.append(":");
			// One entry a→{"1","2"} prints as "ParameterContainer[ a:[1, 2],  ]".
			buffer.append(Arrays.asList(entry.getValue()));
			buffer.append(", ");
		}
		buffer.append(" ]");
		return buffer.toString();
	}
}
