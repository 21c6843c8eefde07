/*
 * Runs a free-text search for the "search" action. The searched properties come from the product
 * settings and the keyword from the stored "searchPattern" parameter. The search root and the
 * duplicate-removal flag both come from the stored "groupToSearch" parameter, formatted as
 * root##flag. getProductResult builds a contains query limited to the visible roots and signals an
 * empty result with a notification, while isRemoveDuplicates reads the second part of the same
 * parameter.
 */
package jalnotia.sse.client.productlist;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.ecs.ElementContainer;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductProperty;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.products.domain.productresult.ModifiableQuery;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.util.Notification;
import jalnotia.sse.util.NotificationException;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * SearchProductCollector
 */
public class SearchProductCollector extends AbstractProductCollector implements
		WorriedAboutDuplicates {

	private static final Logger logger = Logger
			.getLogger(SearchProductCollector.class);

	private static final String SEARCH_PARAMETER = "searchPattern";

	public SearchProductCollector() {
		super("search");
	}

	/**
	 * Searches the properties configured in the product settings for the
	 * stored search pattern under the visible search roots.
	 */
	@Override
	public ProductResult getProductResult(ClientInfo info,
			ProductSession pSession, ElementContainer listHeader)
			throws NotificationException, Exception {

		logger.debug(">> ProductResult getProductResult(ClientInfo info=["
				+ info + "], ProductSession pSession=[" + pSession
				+ "], ElementContainer listHeader=[" + listHeader + "])");

		ProductSettings productSettings = pSession.loadSettings();
		List<String> searchProperties = new LinkedList<String>();
		for (String p : productSettings.getSearchedProperties()) {
			String addP = p;
			if (addP.equals(ProductProperty.CREATED.getPropertyName())) {
				// Products are not searched by their creation date
				continue;
			}
			// The VAT category setting is searched under the name "vat", so the query receives
			// that name instead of the setting's property name.
			if (addP.equals(ProductProperty.VAT_CATEGORY.getPropertyName()))
				addP = "vat";
			searchProperties.add(addP);
		}

		String[] properties = searchProperties.toArray(new String[searchProperties.size()]);
		logger.debug("?? properties=[" + Arrays.toString(properties) + "]");

		// The whole stored pattern is passed as a single keyword; it is not split on spaces here.
		String[] keywords = new String[] { info.getStoredParameter(SEARCH_PARAMETER) };
		logger.debug("?? keywords=[" + Arrays.toString(keywords) + "]");

		ModifiableQuery result = new ModifiableQuery(ManagerFactoryLocator
				.getManagerFactory().getProductManager());
		result.requireContains(properties, keywords);

		String searchSettings = TextUtils.getNullAsEmpty(info
				.getStoredParameter("groupToSearch"));
		// Only the part before "##" is the suggested root; for example "/shop/books##true" gives
		// "/shop/books".
		String suggestedSearchRoot = Utils.split(searchSettings, "##")[0];

		// getRoots throws a "permission_denied" notification when no root is visible, so the size
		// check below only runs once roots are set.
		List<ProductGroup> searchRoots = getRoots(info, pSession,
				suggestedSearchRoot);
		result.setSearchRoots(searchRoots);

		if (result.size() == 0) {
			Notification notFound = new Notification(
					"notification_no_products_found", info.getThemeObject());
			throw new NotificationException(notFound);
		}

		return result;
	}

	public boolean isRemoveDuplicates(ClientInfo info) {
		logger.debug(">> isRemoveDuplicates(ClientInfo info=[" + info + "])");
		String searchSettings = TextUtils.getNullAsEmpty(info.getStoredParameter("groupToSearch"));

	    String[] searchSettingsArray = Utils.split(searchSettings, "##");
	    // format: searchRoot##removeDuplicates
		if (searchSettingsArray.length > 1) {
			// For example "/shop##true" gives true, while "/shop##TRUE", "/shop##yes" or a value
			// without "##" give false, because the match is exact and case-sensitive.
			return (searchSettingsArray[1].equals("true"));
		}
        return false;
	 
	}

}
