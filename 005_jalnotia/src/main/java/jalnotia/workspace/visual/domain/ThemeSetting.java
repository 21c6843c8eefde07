package jalnotia.workspace.visual.domain;

import jalnotia.domain.AbstractIdentifiable;

public class ThemeSetting extends AbstractIdentifiable {
	// settings	
	protected static final String ACTIVE 					=  "isThemeActive";
	protected static final String PASSWORDPROTECTED 		=  "isThemePasswordProtected";
	protected static final String SHOWONEGROUPATTIME		=  "ifShowOneGroupByTime";
	protected static final String GOTOBASKET				=  "gotoBasketEnabled";
	protected static final String GOTOWISHLIST				=  "gotoWishlistEnabled";	
	
	private String value;
	
	protected ThemeSetting() {
		super();		
		// A new setting starts empty, which reads as false.
		setValue("");
	}
	
	/**
	 * Value of the ThemeSetting as boolean
	 * @return true if value is "1" or "yes"
	 */
	protected boolean getBooleanValue() {
		// Only "1" and "yes" count as true. Values like "true", "no" or "" are false, and
		// setBooleanValue writes "yes" or "no".
		return "1".equals(getValue()) || "yes".equals(getValue());
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Set the value as boolean
	 * @param value
	 */
	protected void setBooleanValue(boolean value) {
		if (value) {
			setValue("yes");
		}
		else {
			setValue("no");
		}
	}
	
	protected void setValue(String value) {
		this.value = value;
	}
}
