package jalnotia.sse;

/**
 * This is only the license for a bought ready-made shopping cart application.
 * TODO: NOT IMPLEMENTED YET
 *
 */
public class License extends ShopEngine {

	public License() {
	}

	/**
	 * isValid always answers true, and both license lookups always return null.
	 */
	public String[] getLicenses( String user ) {
		return null;	
	}
	
	public String getLicense( String program ) {
		return null;	
	}
		
	public boolean isValid() {
		return true;	
	}
}
