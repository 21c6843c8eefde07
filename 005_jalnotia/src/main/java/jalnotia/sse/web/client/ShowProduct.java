/*
 * Resolves a direct-link item code to a product variation and, when it is visible, stores which
 * product-tree groups should be open in the client's stored parameters. It then redirects to the
 * product page by item code.
 */
package jalnotia.sse.web.client;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ResourcedClient;
import jalnotia.sse.client.TreeListPrinter;
import jalnotia.workspace.Persister;

public class ShowProduct extends ResourcedClient implements ElementData {
	private static Logger logger = Logger.getLogger(ShowProduct.class);

	@Override
	public void showPage(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {
		ClientInfo info = new ClientInfo(persister, session, req, res);
		String alreadyOpenedString = info
				.getStoredParameter("OpenGroups");
		Set groupsAlreadyOpen = TreeListPrinter
				.parseGroups(alreadyOpenedString);
		// The code is decoded here and re-encoded when the redirect URL is built, so the item code
		// survives the round trip intact.
		String code = URLDecoder.decode(getDirectLinkProductCode(req), "UTF-8");
		Iterator iter;
		ProductSession pSession = info.getPersister().getProductSession();
		ProductVariation productVariation = pSession.findWithItemCode(code);
		logger.debug("DirectLink code: '" + code + "', found:"
				+ productVariation);
		// Open groups are recorded only for a variation that exists and is visible to this client;
		// the redirect below happens in every case.
		if (productVariation != null
				&& ClientVisibilities.isProductVisible(pSession, info,
						productVariation)) {
			Product product = productVariation.getProduct();
			boolean oneGroup = info.getThemeObject().isShowOneGroupAtTime();
			StringBuffer openGroups = new StringBuffer();
			Set parents = ClientVisibilities.getProductVisibleParents(pSession,
					info, product);
			// Each visible parent's chain up to the root is added, leaving out ids in the
			// previously opened set. That set is not updated inside the loop, so an ancestor
			// shared by two parents is appended once per chain; the stored string is appended
			// last.
			if (!oneGroup) {
				ProductGroup parent;
				iter = parents.iterator();
				while (iter.hasNext()) {
					parent = (ProductGroup) iter.next();
					while (parent != null) {
						if (!groupsAlreadyOpen.contains(parent.getId())) {
							openGroups.append(parent.getId());
							if (parent != null) {
								openGroups.append(",");
							}
						}
						parent = parent.getParent();
					}
				}
				openGroups.append(alreadyOpenedString);
			} else {
				iter = parents.iterator();
				ProductGroup parent;
				// In one-group mode only the first parent returned by the set's iterator is
				// opened, and a product with no visible parents stores an empty string.
				if (iter.hasNext()) {
					parent = (ProductGroup) iter.next();
					openGroups.append(parent.getId());
				}
			}
			// The result is written back as a stored parameter rather than put in the URL, so the
			// product page reads it from the client's state.
			info.setStoredParameter("OpenGroups", openGroups.toString());
		}
		String url = info.getBaseURL() + "pageID" + "=" + 9 + "&"
				+ "itemcode" + "=" + URLEncoder.encode(code, "UTF-8");
		logger.debug(url);
		res.sendRedirect(url);
	}

	@Override
	public void doAction(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {
		showPage(req, res, session, persister);
	}
}
