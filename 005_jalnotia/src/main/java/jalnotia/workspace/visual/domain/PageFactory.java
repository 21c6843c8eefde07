package jalnotia.workspace.visual.domain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.workspace.visual.domain.page.BottomPage;
import jalnotia.workspace.visual.domain.page.CartPage;
import jalnotia.workspace.visual.domain.page.ConfirmPage;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.visual.domain.page.FrontPage;
import jalnotia.workspace.visual.domain.page.LeftPage;
import jalnotia.workspace.visual.domain.page.OrderConfirmPage;
import jalnotia.workspace.visual.domain.page.OrderDetailPage;
import jalnotia.workspace.visual.domain.page.OrderListPage;
import jalnotia.workspace.visual.domain.page.OrderPage;
import jalnotia.workspace.visual.domain.page.PasswordRecoveryPage;
import jalnotia.workspace.visual.domain.page.PasswordSentPage;
import jalnotia.workspace.visual.domain.page.ProductListPage;
import jalnotia.workspace.visual.domain.page.ProductPage;
import jalnotia.workspace.visual.domain.page.QuickOrderConfirmPage;
import jalnotia.workspace.visual.domain.page.QuickOrderPage;
import jalnotia.workspace.visual.domain.page.RegistrationApprovalPage;
import jalnotia.workspace.visual.domain.page.RegistrationConfirmPage;
import jalnotia.workspace.visual.domain.page.RegistrationPage;
import jalnotia.workspace.visual.domain.page.SaveableCartPage;
import jalnotia.workspace.visual.domain.page.SearchResultsPage;
import jalnotia.workspace.visual.domain.page.TopPage;
import jalnotia.workspace.visual.domain.page.WishlistPage;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;

/**
 * Represents a PageType which can be implemented as a class.
 * The PageType is represented by a class which extends {@link Page}.
 * There can only be one factory for a class.
 */
public class PageFactory<T extends Page> {

	private static final Logger logger = Logger.getLogger(PageFactory.class);
	
	// collection of factories, used by getFactory(Long pageTypeId)
	private static final Map<Long, PageFactory> factories = new HashMap<Long, PageFactory>();

	// new Page types can be added here
	static {
		// Each registration builds one throwaway page to read its type id, so a page constructor
		// that fails here makes this class fail to load.
		addType(new PageFactory<LeftPage>(LeftPage.class));
		addType(new PageFactory<TopPage>(TopPage.class));
		addType(new PageFactory<BottomPage>(BottomPage.class));		
		addType(new PageFactory<ProductListPage>(ProductListPage.class));
		addType(new PageFactory<CartPage>(CartPage.class));
		addType(new PageFactory<OrderPage>(OrderPage.class));
		addType(new PageFactory<ConfirmPage>(ConfirmPage.class));
		addType(new PageFactory<RegistrationPage>(RegistrationPage.class));
		addType(new PageFactory<OrderConfirmPage>(OrderConfirmPage.class));
		addType(new PageFactory<ProductPage>(ProductPage.class));
		addType(new PageFactory<FrontPage>(FrontPage.class));
		addType(new PageFactory<RegistrationConfirmPage>(RegistrationConfirmPage.class));
		addType(new PageFactory<RegistrationApprovalPage>(RegistrationApprovalPage.class));
		addType(new PageFactory<OrderListPage>(OrderListPage.class));
		addType(new PageFactory<OrderDetailPage>(OrderDetailPage.class));
		addType(new PageFactory<SaveableCartPage>(SaveableCartPage.class));
		addType(new PageFactory<QuickOrderPage>(QuickOrderPage.class));
		addType(new PageFactory<QuickOrderConfirmPage>(QuickOrderConfirmPage.class));
		addType(new PageFactory<FreePage>(FreePage.class));
		addType(new PageFactory<PasswordRecoveryPage>(PasswordRecoveryPage.class));
		addType(new PageFactory<SearchResultsPage>(SearchResultsPage.class));
		addType(new PageFactory<WishlistPage>(WishlistPage.class));
		addType(new PageFactory<PasswordSentPage>(PasswordSentPage.class));
		addType(new PageFactory<WysiwygFreePage>(WysiwygFreePage.class));
	}
	
	private Class<T> type;

	/**
	 * Takes a Page implementation, which will be instantiated with {@link createPage}.
	 *
	 * @param type Implementation of Page.
	 */
	private PageFactory(Class<T> type) {
		setType(type);
	}	

	/**
	 * The map key comes from a freshly created page. If two classes report the same type id, the
	 * later registration silently replaces the earlier one.
	 */
	private static void addType(PageFactory type) {
		factories.put(type.getPageTypeId(), type);
	}
	
	/**
	 * @return A new instance of the {@link Page} implementation associated with this factory
	 */
	public T createPage() {
		try {			
			// Needs an accessible no-argument constructor. Any failure, including one thrown by
			// the constructor, is logged and rethrown as an unchecked RuntimeException.
			return getType().newInstance();
		}
		catch (Exception e) {
			String msg = "The Class failed to initialize new Instance: " + getType();
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}
	
	/**
	 * Returns the factory with a given pageTypeId
	 * @param pageTypeId 
	 * @return The factory
	 */
	@SuppressWarnings("unchecked")
	public static PageFactory getFactory(Long pageTypeId) {
		// Returns null for an id that no registered page reports, and for null.
		return factories.get(pageTypeId);
	}
	
	/**
	 * Returns the factory with a given implementation of {@link Page}.
	 *  
	 * @param type Implementation of {@link Page}
	 * @return The factory
	 */
	@SuppressWarnings("unchecked")
	public static PageFactory getFactory(Class<? extends Page> type) {
		// Linear scan with exact class equality, so a subclass of a registered page class does not
		// match.
		Iterator it = getFactories().iterator();
		while (it.hasNext()) {
			PageFactory factory = (PageFactory) it.next();
			if (factory.getType().equals(type)) {
				return factory;
			}
		}
		
		// Unlike the id lookup, an unregistered class throws instead of returning null.
		String msg = "There is no PageFactory for the Class: " + type;
		logger.error(msg);
		throw new IllegalArgumentException(msg);
	}
	
	/**
	 * @return Unmodifiable collections of factories
	 */
	public static Collection<PageFactory> getFactories() {
		// Read-only view over the live registry values, not a copy.
		return Collections.unmodifiableCollection(factories.values());
	}

	/**
	 * @return PageTypeId of {@link Page} produced by this factory
	 */	
	public Long getPageTypeId() {
		// Creates a new page on every call, as do getPageTypeName and isMultipleAllowed. Callers
		// that need the value repeatedly should keep it.
		return createPage().getTypeId();
	}
	
	/**
	 * @return PageTypeName of {@link Page} produced by this factory
	 */		
	public String getPageTypeName() {
		return createPage().getTypeName();
	}
	
	private Class<T> getType() {
		return type;
	}
	
	/**
	 * @return true if multiple pages of {@link Page} produced by this factory are allowed
	 */	
	public boolean isMultipleAllowed() {
		return createPage().isMultipleAllowed();
	}
	
	private void setType(Class<T> type) {
		this.type = type;
	}
}
