/*
 * Resolves a direct-link group code to the first visible product group, then redirects to the
 * group view page with the group id and the groups the tree should show open in the query string.
 */
package jalnotia.sse.web.client;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ResourcedClient;
import jalnotia.sse.client.TreeListPrinter;
import jalnotia.workspace.Persister;

public class ShowGroup extends ResourcedClient implements ElementData {
	@Override
	public void showPage(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {
		ClientInfo info = new ClientInfo(persister, session, req, res);
		String alreadyOpenedString = info.getStoredParameter("OpenGroups");
		Set groupsAlreadyOpen = TreeListPrinter.parseGroups(alreadyOpenedString);
		// The code from the direct link is URL-decoded as UTF-8 before the lookup, so encoded
		// characters in the link match stored group codes.
		String code = URLDecoder.decode(getDirectLinkCode(req), "UTF-8");
		String id = null;
		StringBuffer openGroups = new StringBuffer();
		ProductSession pSession = info.getPersister().getProductSession();
		Iterator iter;
		List groupList = pSession.findGroupsByCode(code);
		iter = groupList.iterator();
		// The loop stops at the first group visible to this client; groups that are not visible
		// are skipped.
		while (iter.hasNext() && id == null) {
			ProductGroup group = (ProductGroup) iter.next();
			if (ClientVisibilities.isGroupVisible(pSession, info, group)) {
				id = group.getId().toString();
				boolean oneGroup = info.getThemeObject().isShowOneGroupAtTime();
				// When several groups may be open, the chain from the group up through its parents
				// is added, leaving out ids already in the set, with a comma after each. Then the
				// previously stored string is appended. For example, group 7 whose parent 3 is in
				// the set and has no parent, with stored "3", yields "7,3".
				if (!oneGroup) {
					ProductGroup parent = group;
					while (parent != null) {
						if (!groupsAlreadyOpen.contains(parent.getId())) {
							openGroups.append(parent.getId());
							if (parent != null) {
								openGroups.append(",");
							}
						}
						parent = parent.getParent();
					}
					openGroups.append(alreadyOpenedString);
				} else {
					// In one-group mode only the matched group is listed, and earlier open groups
					// are dropped.
					openGroups.append(id);
				}
			}
		}
		// With no visible match the redirect still happens, carrying an empty groupID and an empty
		// OpenGroups.
		if (id == null) id = "";
		res.sendRedirect(info.getBaseURL() + "pageID" + "=" + 3 + "&"
				+ "action" + "=" + "view" + "&"
				+ "groupID" + "=" + id + "&"
				+ "OpenGroups" + "=" + openGroups.toString());
	}

	@Override
	public void doAction(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {
		showPage(req, res, session, persister);
	}
}
