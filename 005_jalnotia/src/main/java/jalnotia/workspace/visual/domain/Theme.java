package jalnotia.workspace.visual.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.customer.domain.CustomerGroup;

/**
 * Represents a theme of the shop.
 * The theme provides the layout of the shop, the pages it contains and
 * modules with content in them such as product lists and the shopping cart.
 *
 */
public class Theme extends AbstractIdentifiable {

	private static final Logger logger = Logger.getLogger(Theme.class);
	private Set<CustomerGroup> groups;
	private String name;
	private Set<Page> pages;
	private Integer priceGroup;
	private Map<String, ThemeSetting> settings;
	
	/**
	 * Leaves groups, pages and settings null. Only the public constructor initialises them.
	 */
	protected Theme() {
		super();
	}
	
	/**
	 * 
	 * @param name Name of the theme
	 */
	public Theme(String name) {
		this();
		setGroups(new HashSet<CustomerGroup>());
		setName(name);
		setPages(new HashSet<Page>());
		setSettings(new HashMap<String, ThemeSetting>());
		// Goes through the price group check, so CustomerGroup.isLegalPriceGroup must accept null
		// or every new Theme throws.
		setPriceGroup(null);
	}
	
	/**
	 * Assign a customer group to the theme
	 * 
	 * @param group Customer group to add
	 * 
	 * @throws IllegalArgumentException if the group is already belongs to a Theme. Thrown after error level log message.
	 * 
	 * @see Theme#removeGroup(CustomerGroup)
	 */
	public void addGroup(CustomerGroup group) {
		
		// A group belongs to at most one theme. The check runs before any change, so a rejected
		// group leaves both sides untouched. A null group throws NullPointerException.
		if (group.getTheme() != null) {
			String msg = "The CustomerGroup already belongs to a Theme: " + group;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		// Both sides of the link are set here, and removeGroup clears both.
		groups.add(group);
		group.setTheme(this);
	}
		
	/**
	 * Add page to the theme.
	 * Checks if no other page of the same type exists.
	 * 
	 * @param page Page to add.
	 * @throws IllegalArgumentException if the page provided is already a part of some theme. Thrown after error level log message
	 * @throws IllegalStateException if the theme already has a page of the same type. Thrown after error level log message.
	 */
	public void addPage(Page page) {
		
		if (page.getTheme() != null) {
			String msg = "Tried to add an Page to the Theme which is already added to a Theme: " + page;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		// Ownership is checked first, then uniqueness. A duplicate type is rejected only for page
		// types that do not allow multiples.
		if (!page.isMultipleAllowed() && (existsPage(page.getTypeId()))) {
			String msg = "Theme already has a Page with the same PageType: " + page;
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		
		page.setTheme(this);
		pages.add(page);
	}
	
	/**
	 * Creates page and adds it to the theme.
	 * 
	 * @param factory Creates a specific page
	 * @return The page
	 */
	public Page createPage(PageFactory factory) {
		// The factory returns a new page with no theme, so in addPage only the uniqueness check
		// can fail.
		Page page = factory.createPage();		
		addPage(page);
		return page;
	}
			
	/**
	 * Compares two themes based on their names.
	 * Returns true if and only if the argument is Theme with same name.
	 * 
	 * @see Object#equals(Object)
	 * 
	 * @param obj Other object to compare with. 
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if ((obj == null) || !(obj instanceof Theme)) {
			return false;
		}
				
		Theme other = (Theme) obj;
		// Identity is by name alone, so two themes with the same name are equal and collide in
		// sets. Renaming a theme while it is in a hash-based collection leaves it under its old
		// hash.
		return other.getName().equals(getName());
	}

	/**
	 * Finds Page witch given type
	 * 
	 * @param typeId TypeId of the searched Page
	 * @return true if found, else false
	 */
	private boolean existsPage(Long typeId) {			
		for (Page page : getPages()) {
			// A page whose type id is null makes this throw NullPointerException.
			if (page.getTypeId().equals(typeId)) {
				return true;
			}
		}
		return false;
	}
	
	public Set<CustomerGroup> getGroups() {
		return groups;
	}

	/**
	 * @return Name of the theme
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get existing or creates new Page with a given PageType.
	 * Avoids exceptions which will occur, if there is allready a Page of the same type on the theme.
	 * 
	 * @see createPage
	 * 
	 * @param factory Factory which creates given Pages
	 * @return Page of wanted page type
	 */
	public Page getOrCreatePage(PageFactory factory) {
		// Each factory call here instantiates a page. For types that allow multiples, a new page
		// is always created and added.
		if (!factory.isMultipleAllowed() && existsPage(factory.getPageTypeId())) {
			return getPageByType(factory.getPageTypeId());
		}
		else {
			return createPage(factory);
		}
	}
	
	/**
	 * Returns the {@link Page} with a given id.
	 * Returns <b>null</b> if no page with the given id exists in this theme.
	 * 
	 * @param id id of the searched Page
	 * @return Page with given id
	 */
	public Page getPage(Long id) {
		for (Page page : getPages()) {
			// Pages without an id are skipped, so a null id always yields null.
			if ((page.getId() != null) && (page.getId().equals(id))) {
				return page;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the {@link Page} with a given elementId.
	 * Returns <b>null</b> if no page with the given elementId exists in this theme.
	 * 
	 * @param elementId id of an element on the searched Page
	 * @return Page with given elementId
	 */
	public Page getPageByElementId(Long elementId) {
		for (Page page : getPages()) {
			if (page.hasElement(elementId)) {
				return page;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the Page with given pageTypeId
	 * 
	 * @param pageTypeId PageTypeId of searched Page
	 * @return The Page
	 */
	public Page getPageByType(Long pageTypeId) {
		
		// The id must be registered in PageFactory, otherwise getFactory returns null and this
		// throws NullPointerException. Types allowing multiples are refused because a single
		// result would be ambiguous.
		if (PageFactory.getFactory(pageTypeId).isMultipleAllowed()) {
			String msg = "Multiple Pages with the given pageTypeId are possible: " + pageTypeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
				
		for (Page page : getPages()) {
			if (page.getTypeId().equals(pageTypeId)) {
				return page;
			}
		}
		
		return null;
	}
	
	public Set<Page> getPages() {
		// Live set, not a copy. Change it only through addPage and removePage so the page's theme
		// and the uniqueness rule stay consistent.
		return pages;
	}
	
	/**
	 * Returns the Pages with given pageTypeId
	 * 
	 * @see getPages(PageFactory factory)
	 * 
	 * @param pageTypeId Search for Pages which have this pageTypeId
	 * @return List of Pages
	 */
	public List<Page> getPages(Long pageTypeId) {
		// Order follows the set's iteration and is therefore undefined. The result is empty when
		// no page matches.
		List<Page> result = new LinkedList<Page>();
		for (Page page : getPages()) {
			if (page.getTypeId().equals(pageTypeId)) {
				result.add(page);
			}
		}	
		return result;
	}
	
	/**
	 * Returns the Pages with given pageTypeId of the given PageFactory
	 * 
	 * @see getPages(Long pageTypeId)
	 * 
	 * @param factory PageFactory which yields to Pages to return
	 * @return List of Pages
	 */
	public List<Page> getPages(PageFactory factory) {		
		return getPages(factory.getPageTypeId());
	}
		
	/**
	 * @return Price group
	 */
	public Integer getPriceGroup() {
		return priceGroup;
	}
		
	/**
	 * @return ThemeSetting with the given name, created if it does not exist yet
	 */
	public ThemeSetting getSetting(String name) {
		// Reading has a side effect: a missing name is created with an empty value and stored.
		// Boolean reads of an unset setting therefore return false.
		if (name == null) {
			String msg = "The name of the ThemeSetting cannot be null";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		ThemeSetting setting = getSettings().get(name);
		if (setting == null) {			
			logger.debug("Could not find setting with name " + name + ", creating it.");
			setting = new ThemeSetting();
			settings.put(name,setting); // add it to the map
		}
		return setting;
	}
	
	/**
	 * @return Settings
	 */
	private Map<String, ThemeSetting> getSettings() {
		return settings;
	}
	
	/**
	 * Returns hashCode of the name.
	 * 
	 * @see Object#equals(Object)
	 * @see Theme#equals(Object)
	 */
	public int hashCode() {
		return getName().hashCode();
	}
	
	public boolean isActive() {
		return getSetting(ThemeSetting.ACTIVE).getBooleanValue();
	}
	
	/**
	 * @return true if we go to basket right after adding product
	 */
	public boolean isGoToBasket() {
		return getSetting(ThemeSetting.GOTOBASKET).getBooleanValue();
	}

	/**
	 * @return true if we go to wishlist right after adding product
	 */
	public boolean isGoToWishlist() {					
		return getSetting(ThemeSetting.GOTOWISHLIST).getBooleanValue();
	}
	
	public boolean isPasswordProtected() {
		return getSetting(ThemeSetting.PASSWORDPROTECTED).getBooleanValue();
	}

	public boolean isShowOneGroupAtTime() {
		return getSetting(ThemeSetting.SHOWONEGROUPATTIME).getBooleanValue();
	}

	/**
	 * Removes CustomerGroup from the theme.
	 * 
	 * @param group CustomerGroup to remove
	 * @throws IllegalArgumentException if CustomerGroup does not belong to the theme. Thrown after error level log message
	 */
	public void removeGroup(CustomerGroup group) {
		// Membership relies on CustomerGroup equality, while ownership is checked by identity
		// nowhere.
		if (!groups.contains(group)) {
			String msg = "The CustomerGroup to be removed does not belong to me: " + group.getName();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		groups.remove(group);
		group.setTheme(null);
	}
	
	/**
	 * Removes page from the theme.
	 * 
	 * @param page Page to remove
	 * @throws IllegalArgumentException if Page does not belong to the theme. Thrown after error level log message.
	 */
	public void removePage(Page page) {
				
		// Identity check, so an equal but distinct page instance is rejected.
		if (page.getTheme() != this) {
			String msg = "The Page to be removed does not belong to me: " + page;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		// Compares by identity instead of calling pages.remove, so removal does not depend on how
		// Page defines equality or hashing.
		for (Iterator i =  pages.iterator(); i.hasNext();) {
			Page curr = (Page) i.next();
			if (page == curr) {
				i.remove();
				page.setTheme(null);
			}
		}
	}	
	
	public void setActive(boolean active) {
		getSetting(ThemeSetting.ACTIVE).setBooleanValue(active);
	}
	
	public void setGoToBasket(boolean gotoBasket) {
		getSetting(ThemeSetting.GOTOBASKET).setBooleanValue(gotoBasket);
	}	
	
	public void setGoToWishlist(boolean gotoWishlist) {					
		getSetting(ThemeSetting.GOTOWISHLIST).setBooleanValue(gotoWishlist);
	}
	
	private void setGroups(Set<CustomerGroup> groups) {
		this.groups = groups;
	}	

	public void setName(String name) {
		// Rejected because equals and hashCode dereference the name.
		if (name == null) {
			String msg = "The name of the Theme cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}

		this.name = name;
	}
		
	private void setPages(Set<Page> pages) {
		this.pages = pages;
	}

	public void setPasswordProtected(boolean passwordProtected) {
		getSetting(ThemeSetting.PASSWORDPROTECTED).setBooleanValue(passwordProtected);
	}
	
	public void setPriceGroup(Integer priceGroup) {
		if (!CustomerGroup.isLegalPriceGroup(priceGroup)) {
			String msg = "Illegal value for the priceGroup: " + priceGroup;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		this.priceGroup = priceGroup;
	}
	
	private void setSettings(Map<String, ThemeSetting> settings) {
		this.settings = settings;
	}

	public void setShowOneGroupAtTime(boolean showOneGroupAtTime) {
		getSetting(ThemeSetting.SHOWONEGROUPATTIME).setBooleanValue(showOneGroupAtTime);
	}
			
	/**
	 * Sets value of the requested setting.
	 * 
	 * @param key Key of the setting
	 * @param value Value of the setting
	 */
	public void setValue(String key, String value) {		
		// An unknown key is created on first write, so any string becomes a stored setting.
		getSetting(key).setValue(value);
	}
	
	public void setValue(String key, boolean value) {		
		getSetting(key).setBooleanValue(value);
	}
	
	public String getValue(String key) {		
		return getSetting(key).getValue();		
	}
	
	public boolean getBooleanValue(String key) {		
		return getSetting(key).getBooleanValue();
	}
}
