package jalnotia.products.domain;

import java.io.Serializable;

import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * A single choice of a ProductOption. priceChange is never null, because both the field default
 * and setPriceChange supply an empty PriceRule. The Hibernate session is only set in onLoad, so
 * delete works only on choices loaded from the database.
 */
public class ProductOptionChoice implements Cloneable, Lifecycle {
	private Long id = null;

	private ProductOption parent = null;
	
	private String value = "";
	
	private PriceRule priceChange = new PriceRule();
	
	private String itemCodeChange = "";
	
	private Integer amount = null;

	private Session session; 

	/**
	 * Clones this choice. The copy has no id, no parent option and its own PriceRule.
	 */
	public Object clone() throws CloneNotSupportedException {
		ProductOptionChoice copy = (ProductOptionChoice) super.clone();
		copy.id = null;
		copy.parent = null;
		copy.priceChange = (PriceRule) priceChange.clone();
		return copy;
	}
	
	public ProductOptionChoice() { }
	
	/**
	 * Constructor for manual initializing without domain objects.
	 */
	public ProductOptionChoice(String value, String priceChange, String itemCodeChange) throws Exception {
		this ();
		this.setValue(value);
		this.priceChange.setRule(priceChange);
		this.setItemCodeChange (itemCodeChange);
		this.amount = null;
	}
	
	/**
	 * Constructor for manual initializing without domain objects.
	 */
	public ProductOptionChoice(String value, String priceChange, String itemCodeChange, Integer amount) throws Exception {
		this ();
		this.setValue(value);
		this.priceChange.setRule(priceChange);
		this.setItemCodeChange (itemCodeChange);
		this.amount = amount;
	}

	
	/**
	 * @return the alarm limit of the inventory of the product this choice belongs to
	 */
	public int getAlarmLimit() {
		// This goes choice, then option, then product. It throws NullPointerException if the
		// choice has no parent, as with a fresh clone.
		return getParent().getParent().getInventory().getAlarmLimit();
	}
	/**
	 * @return the alarm text of the inventory of the product this choice belongs to
	 */
	public String getAlarmText() {
		return getParent().getParent().getInventory().getAlarmText();
	}
	
	/**
	 * Sets the amount that is in stock for this option
	 * 
	 * @param amount amount that is in stock
	 */
	public void setOptionAmount( Integer amount ) {
		this.amount = amount;
	}
	
	/**
	 * Returns the instock amount of this option
	 *
	 * @return      amount that is in stock
	 */
	public Integer getOptionAmount() {
		return this.amount;
	}

	/**
	 * @param id The id to set.
	 */
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * @return Returns the id.
	 */
	public Long getId() {
		return id;
	}
	
	/**
	 * @param parent The parent to set.
	 */
	public void setParent(ProductOption parent) {
		this.parent = parent;
	}
	/**
	 * @return Returns the parent.
	 */
	public ProductOption getParent() {
		return parent;
	}
	
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @param priceChange The priceChange to set.
	 */
	public void setPriceChange(PriceRule priceChange) {
		// Null is replaced with an empty rule so that applyPriceChange and getSelectionString can
		// call priceChange without a null check.
		if (priceChange == null) {priceChange = new PriceRule();}
		this.priceChange = priceChange;
	}
	/**
	 * @return Returns the priceChange.
	 */
	public PriceRule getPriceChange() {
		return priceChange;
	}
	/**
	 * @return Returns the priceChange as text with the currency symbol.
	 */
	public String getPriceChange(CurrencyFormat currency) {
		return priceChange.getPriceRuleWithCurrencySymbol (1,currency);
	}
	/**
	 * Applies the price rule of this choice to argument p.
	 * 
	 * @param p base price
	 * @return modified price
	 */
	public double applyPriceChange (double p) {
		return priceChange.applyRule (p);
	}
	
	/**
	 * @param itemCodeChange The itemCodeChange to set.
	 */
	public void setItemCodeChange(String itemCodeChange) {
		this.itemCodeChange = itemCodeChange;
	}
	/**
	 * @return Returns the itemCodeChange.
	 */
	public String getItemCodeChange() {
		return itemCodeChange;
	}
	
	/**
	 * Gets a textual representation of this choice and its pricerule, if any, for product display.
	 * 
	 * @return text representation of this choice. if priceChange is empty, no price rule is displayed. eg. "red"
	 */
	public String getSelectionString (CurrencyFormat currency) {
		String ret = value;
		// An empty formatted rule means no price change, so "red" stays "red". Otherwise the rule
		// is appended in parentheses after the value.
		if (! "".equals(getPriceChange (currency)) ) {
			ret = ret + " ( " + getPriceChange (currency) + " ) ";
		}
		return ret;
	}
	
	/**
	 * Gets a textual representation of this choice and its pricerule, if any.
	 * 
	 * @return text representation of this choice. if priceChange is empty, no price rule is displayed. eg. "red"
	 */
	public String getSelectionString () {
		String ret = value;
		if (!"".equals(getPriceChange().toString())) {
			ret = ret + " (";
			if (!"".equals(getPriceChange().toString())) {
				ret = ret + " " + getPriceChange() + " ";
			} 
			ret = ret + " )";
		}
		return ret;
	}

	/**
	 * Returns whether to show this option based on the option amount and product settings.
	 * 
	 * @return true if this option should be shown
	 */
	public boolean isVisible () {
		// A null amount means stock is not tracked for this choice. It is always visible, and the
		// parent is never dereferenced in that case.
		if (amount == null) { return true; }
		Product product = parent.getParent();
		// check for explicitly set hide policy 
		if (product.getSettings().isUseOptionBasedVisibility()) {
			// Only policies 0, 5 and 6 are handled here. Any other value falls through to the
			// visible default.
			switch (product.getSettings().getStockHidePolicy()) {
				case ProductSettings.POLICY_NEVER:
					return true;
				case ProductSettings.POLICY_ON_ALARMLIMIT:
					// Visible only while stock is strictly above the alarm limit. With a limit of
					// 3, an amount of 3 is hidden and 4 is shown.
					return (amount.intValue() > product.getInventory().getAlarmLimit()) ? true : false;
				case ProductSettings.POLICY_ON_SOLD_OUT:
					// Visible only with at least one item in stock. Zero or negative amounts are
					// hidden.
					return (amount.intValue() > 0) ? true : false;
				default:
					break;
			} 
		}
		// default: always visible
		return true;
	}
	
	public String toString () {
		return "ProductOptionChoice: " + this.getValue() + "," + this.getPriceChange() + "," + this.getItemCodeChange() + "," + ((this.getOptionAmount() != null) ? this.getOptionAmount().toString() : "");
	}
	
	// lifecycle interface

	public boolean onDelete(Session s) { return false; }

	public void onLoad(Session s, Serializable id) {
		// This session is the one delete() uses later.
		this.session = s;
	}

	public boolean onSave(Session s) { return false; }

	public boolean onUpdate(Session s) { return false; }

	// other stuff
	
	public void delete () {
		// The choice is detached in memory before the database delete. If the delete fails, it
		// stays removed from the parent's list. A choice that was never loaded has a null session,
		// and the resulting NullPointerException is rethrown as IllegalStateException.
		this.getParent().getChoices().remove(this);
		this.setParent(null);
		try {
			this.session.delete(this);
		} catch (Exception e) {
			IllegalStateException ies = new IllegalStateException("something happened when removing the list element from the database, see cause.");
			ies.initCause(e);
			throw ies;
		}
	}


}
