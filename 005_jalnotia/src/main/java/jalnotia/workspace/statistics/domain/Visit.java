package jalnotia.workspace.statistics.domain;

import java.util.Date;
import java.util.Locale;

import jalnotia.workspace.statistics.domain.timemeta.TimeMetaData;

/** 
 * Contains information on a single visit. 
 */
public class Visit extends TimeMetaData {
	
	/** The path of the visitor previously visited. */
	private String referer;
	
	/** Constructor without arguments required by JavaBean specification. */
	protected Visit() {
	}
	
	/** Construct with default date (now) */
	public Visit(Locale locale) {
		// Stamps the visit with the current time.
		super(new Date(), locale);
	}
	
	/** Construct with date parameter. */
	public Visit(Date time, Locale locale) {
		super(time, locale);
	}
	
	/** Get the url from where the visitor came. */ 
	public String getReferer() {
		return this.referer;
	}
	
	/** Set the url of referer page. Max length is 255. */ 
	public void setReferer(String referer) {
		// Only the first 255 characters are kept; null is stored as null.
		if ((referer != null) && referer.length() > 255)
			this.referer = referer.substring(0, 255);
		else
			this.referer = referer;
	}
	
}
