/*
 * Lists the products of one product group for the "view" action: the group comes from the stored
 * "groupID" parameter, an unknown or invisible group is reported as a notification, and for a
 * visible group the info text may be added to the list header before the visit is reported to
 * statistics and a paged list is returned.
 */
package jalnotia.sse.client.productlist;

import org.apache.ecs.ElementContainer;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.util.Notification;
import jalnotia.sse.util.NotificationException;
import jalnotia.workspace.statistics.controller.StatisticsController;

/**
 * GroupProductCollector
 */
public class GroupProductCollector extends AbstractProductCollector {

    public GroupProductCollector() {
        super("view");
    }

    /**
     * Returns the products of the group given in the stored "groupID"
     * parameter and reports the group visit to statistics.
     */
    @Override
    public ProductResult getProductResult(ClientInfo info,
            ProductSession pSession, ElementContainer listHeader)
            throws NotificationException, Exception {
        String groupP = info.getStoredParameter("groupID");
        ProductGroup group = ClientVisibilities.getGroup(pSession, groupP);
        // Existence is checked before visibility, so an unknown group yields
        // "product_or_group_not_found" rather than "permission_denied".
        if (group == null) {
            Notification notFound = new Notification("product_or_group_not_found", info.getThemeObject());
            throw new NotificationException(notFound);
        }
        if (!ClientVisibilities.isGroupVisible(pSession, info, group)) {
            Notification denied = new Notification("permission_denied", info.getThemeObject());
            throw new NotificationException(denied);
        }

        if (group.isInfoTextVisible()) {
            listHeader.addElement(group.getInfoText());
        }
        // The visit is reported only after both checks pass, so unknown or refused groups are not
        // counted.
        new StatisticsController()
                .reportGroupVisit(group, info);
        return pSession.pagedGroupList(group, true);
    }

}
