package jalnotia.workspace.statistics.domain;

import java.util.Date;
import java.util.Locale;

import jalnotia.workspace.statistics.domain.timemeta.TimeMetaData;

/**
 * Contains information on a single group visit. 
 *
 */
public class GroupVisit extends TimeMetaData {

	/** The path of the visited group.  */
	private String groupPath;

	/** Constructor without arguments required by JavaBean specification. */
	protected GroupVisit() {
	}

	/** Construct with default date (now) */
	public GroupVisit(Locale locale) {
		// Stamps the visit with the current time; the locale is passed to TimeMetaData along with
		// it.
		super(new Date(), locale);
	}

	/** Construct with date parameter. */
	public GroupVisit(Date time, Locale locale) {
		super(time, locale);
	}

	/** Get the path of the visited group. */
	public String getGroupPath() {
		return this.groupPath;
	}

	/** Set the path of the visited group. */
	public void setGroupPath(String groupPath) {
		// Keeps at most the first 255 characters; null is stored as null.
		if ((groupPath != null) && groupPath.length() > 255) {
			this.groupPath = groupPath.substring(0, 255);
		} else {
			this.groupPath = groupPath;
		}
	}

}
