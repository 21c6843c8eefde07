/*
 * Builds, when the class loads, a fixed catalogue of named groups of Page classes, each assembled
 * by chaining addType calls and then stored with addGroup. The constructor and both adders are
 * private, so the static block is the only place groups or their member classes are defined.
 * Callers read the catalogue through getGroups and a group's classes through getTypes, both as
 * read-only views. Groups and classes keep the order in which they were added.
 */
package jalnotia.workspace.visual.domain;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jalnotia.workspace.visual.domain.page.BottomPage;
import jalnotia.workspace.visual.domain.page.CartPage;
import jalnotia.workspace.visual.domain.page.ConfirmPage;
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

/**
 * A group of Pages.
 */
public class PageGroup {
	
	/**
	 * Filled only from the static block below; a LinkedList keeps the groups in declaration order,
	 * e.g. "general" first and "profile" last.
	 */
	private static final List<PageGroup> groups = new LinkedList<PageGroup>();
		
	static {
		// Each addType returns the same group, so the whole chain runs before addGroup stores the
		// finished group.
		addGroup(new PageGroup("general")
		.addType(LeftPage.class)
		.addType(TopPage.class)
		.addType(BottomPage.class)
		.addType(FrontPage.class));
		addGroup(new PageGroup("product")
		.addType(ProductListPage.class)
		.addType(ProductPage.class)
		.addType(SearchResultsPage.class));
		addGroup(new PageGroup("order")
		.addType(CartPage.class)
		.addType(OrderPage.class)
		.addType(OrderConfirmPage.class)
		.addType(ConfirmPage.class));
		addGroup(new PageGroup("quickOrder")
		.addType(QuickOrderPage.class)
		.addType(QuickOrderConfirmPage.class));
		addGroup(new PageGroup("registration")
		.addType(RegistrationPage.class)
		.addType(RegistrationConfirmPage.class)
		.addType(RegistrationApprovalPage.class)
		.addType(PasswordRecoveryPage.class)
		.addType(PasswordSentPage.class));
		addGroup(new PageGroup("profile")
		.addType(OrderListPage.class)
		.addType(OrderDetailPage.class)
		.addType(SaveableCartPage.class)
		.addType(WishlistPage.class));
	}
	
	private static void addGroup(PageGroup group) {
		groups.add(group);
	}
	
	private String name;	
	private final List<Class<? extends Page>> types;

	private PageGroup(String name) {		
		// The list is created before setName and before any chained addType call, which relies on
		// it already existing.
		types = new LinkedList<Class<? extends Page>>();
		setName(name);
	}
	
	private PageGroup addType(Class<? extends Page> type) {
		types.add(type);
		return this;
	}
		
	public static List<PageGroup> getGroups() {
		// Read-only view of the shared list: callers can iterate but any add or remove throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(groups);
	}

	public String getName() {
		return name;
	}

	public List<Class<? extends Page>> getTypes() {
		// Same read-only wrapping for a group's classes, so their order and contents stay as the
		// static block set them.
		return Collections.unmodifiableList(types);
	}

	private void setName(String name) {
		this.name = name;
	}	
}
