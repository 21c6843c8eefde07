package jalnotia.workspace.customer.domain;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.visual.domain.Theme;

/** A Customer grouping label. */
public class CustomerGroup extends AbstractIdentifiable {

	private final static Logger logger = Logger.getLogger(CustomerGroup.class);

	/** How many price groups exist. */
	public static final int PRICEGROUPS = 10;

	/** The name of the CustomerGroup. */
	private String name;

	/** The price group for discount pricing. */
	private Integer priceGroup;

	/** The Theme restriction of this group, if any. */
	private Theme theme;
	
	protected CustomerGroup() {
	}
	
	/**
	 * Constructs a GroupManager with the given name. Neither the price group or the
	 * theme will be set to anything. This means that the GroupManager will not
	 * afflict any Customers which belong to it.
	 * 
	 * @param name the name of the GroupManager
	 */
	public CustomerGroup(final String name) {
		this();
		this.setName(name);
		this.setPriceGroup(null);
		this.setTheme(null);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || !(obj instanceof CustomerGroup)) {
			return false;
		}
		CustomerGroup other = (CustomerGroup) obj;
		return other.getName().equals(this.getName());
	}
	
	/** Getter for the name of the CustomerGroup. */
	public String getName() {
		return this.name;
	}

	/** The Customer's price group, which can be from 1 to 10. */
	public Integer getPriceGroup() {
		return this.priceGroup;
	}

	/**
	 * Gets the Theme from which this CustomerGroup is able to order from, if any.
	 * 
	 * @return the Theme for this CustomerGroup, if any, <code>null</code> otherwise
	 */
	public Theme getTheme() {
		return this.theme;
	}
	
	@Override
	public int hashCode() {
		return this.getName().hashCode();
	}
	
	/** Returns <code>true</code> if the priceGroup is legal, <code>false</code> otherwise. */
	public static boolean isLegalPriceGroup(final Integer priceGroup) {
		return priceGroup == null || (priceGroup > 0 && priceGroup <= CustomerGroup.PRICEGROUPS);
	}
	
	/** Setter for the name of the GroupManager, not allowed to be <code>null</code>. */
	public void setName(final String name) {
		if (name == null) {
			String msg = "The name of the CustomerGroup cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.name = name;
	}

	/** 
	 * Sets the price group for the GroupManager. It must be between 1 and 10,
	 * or <code>null</code>.
	 * 
	 * @param priceGroup the price group for the GroupManager
	 */
	public void setPriceGroup(final Integer priceGroup) {
		if (!CustomerGroup.isLegalPriceGroup(priceGroup)) {
			String msg = "Illegal value for the priceGroup: "+priceGroup;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.priceGroup = priceGroup;
	}
	
	/** Sets the possible Theme restriction of the CustomerGroup. */
	public void setTheme(final Theme theme) {
		this.theme = theme;
	}

}
