package jalnotia.sse.client;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Parameters kept across requests in the session under sessionKey. Changes reach the session only
 * when commit runs.
 */
public class ParameterStore extends ParameterContainer{

	// this has to be unique for request, to get correct object
	private static final String REQUEST_KEY = "ParameterStoreRequestAttributeKey";
	
	String sessionKey;
	HttpSession session;
	
	public ParameterStore(HttpServletRequest req, HttpSession session, String sessionKey) {
		super();
		this. session = session;
		this.sessionKey = sessionKey;
		// A fresh map is filled from the previous request's map, so changes stay off the stored
		// one until save.
		parameters = new HashMap<String, String[]>();
		// The attribute must be a HashMap, which is what save writes.
		HashMap<String, String[]> lastRequestParameters = (HashMap<String, String[]>) session.getAttribute(sessionKey);
		if(lastRequestParameters != null){
			// add parameters from previous request here
			parameters.putAll(lastRequestParameters);
		}
		// set object to request
		req.setAttribute(REQUEST_KEY, this);
	}
	
	/**
	 * Fill stored params with real params
	 * @param req
	 */
	public void update(HttpServletRequest req){
		Enumeration names = req.getParameterNames();
	    while ( names.hasMoreElements() ) {
	        String name = (String)names.nextElement();
	        String[] values = req.getParameterValues (name);
	        // Names in this request replace stored values, while names absent from it keep their
	        // old values.
	        parameters.put(name,  values);

	    }
	}
	
	/**
	 * remove all stored params
	 */
	public void clear(){
		parameters.clear();
	}
	
	/** Sets a single-valued parameter. */
	public void setParameter (String key, String value) {
		String[] values = new String[1];
		values[0] = value;
		parameters.put(key, values);
	}
	
	public void removeParameter (String key) {
		parameters.remove (key);
	}
	
	
	private void save(){
		session.setAttribute(sessionKey, parameters);
	}
	
	/**
	 * This method is used to save parameters to session
	 * this has to be called after all modifications to the object
	 * so it should be in the last lines of request processing
	 * 
	 * All changes made  to the parameter store before this 
	 * point are saved.
	 * @param req
	 */
	public static void commit(ServletRequest  req){
		ParameterStore ps = (ParameterStore) req.getAttribute(REQUEST_KEY);
		// When no store was built for the request, nothing is saved.
		if (ps != null ) {
			ps.save();	
		}
	}
}
