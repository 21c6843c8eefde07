package jalnotia.sse.client.productlist;

import java.util.List;
import java.util.Properties;

import org.apache.ecs.ElementContainer;

import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.util.Notification;
import jalnotia.sse.util.NotificationException;

/**
 * extend this class if you want to collect products for view pages.
 * The class is designed to hide the differences of product collection
 * behind and to increase re-use.
 */
public abstract class AbstractProductCollector implements ProductCollector {

    private String action;

    /**
     * This action is the key DefaultProductCollectorContainer registers the collector under, so it
     * must differ between registered collectors.
     */
    public AbstractProductCollector(String action) {
        this.action = action;
    }

    public Object getAction() {
        return action;
    }

    /**
     * Returns a list of root groups visible to this session in
     * the current theme, based on the suggested search root. If no
     * root is visible, throws a NotificationException.
     *
     * @param info
     * @param pSession
     * @param suggestedSearchRoot
     * @return the visible search roots
     * @throws Exception
     * @throws NotificationException
     */
    public List getRoots(ClientInfo info, ProductSession pSession, String suggestedSearchRoot)
            throws Exception, NotificationException {
        List searchRoots = ClientVisibilities.getRoots(pSession, info, suggestedSearchRoot);
        // Null and empty both mean no visible root. The user gets a permission_denied notification
        // instead of an empty result.
        if ((searchRoots == null) || (searchRoots.size() == 0)) {
            Notification noAccess = new Notification("permission_denied", info.getThemeObject());
            throw new NotificationException(noAccess);
        }
        return searchRoots;
    }

    /**
     * The default ignores the properties. Subclasses override this if they need configuration.
     */
    public void setProperties(Properties props) {
    }

    public abstract ProductResult getProductResult(ClientInfo info, ProductSession pSession, ElementContainer listHeader)
            throws NotificationException, Exception;

}
