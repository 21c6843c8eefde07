/*
 * Holds a browser's name and numeric version; create builds one from raw strings and returns the
 * shared NULL instance when the name is null or empty.
 */
package jalnotia.workspace.admin.login.model;

/**
 * A web browser identified by its name and version.
 */
public class Browser {
	
	/**
	 * NULL overrides the getters and isNull, which returns true only for this instance, with name
	 * "unknown" and version 0.
	 */
	public static final Browser NULL = new Browser("unknown",new Double(0)) {
		public String getName() { return "unknown"; }
		public Double getVersion() { return new Double(0); }
		public boolean isNull() { return true; }
	};
	
	private String name;
	
	private Double version;
	
	public static Browser create(String name, String version) {
		if(name==null || name.equals("")) {
			return NULL;
		} else {
			// Example: "1.5" gives 1.5, while a null or unparsable version such as "beta" stays 0.
			Double dver = new Double(0);
			if(version!=null) {
				try {
					dver = new Double(version);
				} catch (NumberFormatException e) {
					// an unparsable version is treated as zero
				}
			}
			return new Browser(name,dver);
		}
	}

	public Browser(String name, Double version) {
		setName(name);
		setVersion(version);
	}
	
	public String getName() {
		return name;
	}
	
	public Double getVersion() {
		return version;
	}
	
	public boolean isNull() {
		return false;
	}
	
	private void setName(String name) {
		this.name = name;
	}
	
	private void setVersion(Double version) {
		this.version = version;
	}
	
}
