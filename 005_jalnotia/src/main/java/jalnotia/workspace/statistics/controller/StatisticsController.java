/*
 * Passes visit statistics to the statistics manager: a referer visit at most once per session and
 * organization, and any product group visit.
 */
package jalnotia.workspace.statistics.controller;

import jalnotia.products.domain.ProductGroup;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class StatisticsController {
    
    /**
     * Session attribute prefix; appending the organization counts each organization once per
     * session.
     */
    private static final String SSE_CLIENT_VISIT_REPORTED_SESSION_KEY = "sse.client.visitReported.";
    /**
     * The manager is fetched once, when the controller is created.
     */
    private StatisticsManager sm =  ManagerFactoryLocator.getManagerFactory().getStatisticsManager();

    public void reportVisit(ClientInfo info) {
        
        final String visitReportedSessionKey = SSE_CLIENT_VISIT_REPORTED_SESSION_KEY
                + info.getOrganization();
        
        // The session is marked only after the manager call, so a report that throws is tried
        // again on the next call.
        if (info.getSession().getAttribute(visitReportedSessionKey) == null) {
            
            String referer = info.getHttpServletRequest().getHeader("Referer");
            if (referer == null) {
                referer = "";
            }
            
            // A 300-character referer keeps its first 255 characters.
            if (referer.length() > 255) {
                // TODO make sure this works for non-latin chars
                referer = referer.substring(0, 255);
            }
            
            sm.reportVisit(referer);
            info.getSession().setAttribute(visitReportedSessionKey, "Y");
        }
    }
    
    public void reportGroupVisit(ProductGroup group, ClientInfo info) {
            // A null group reports nothing.
            if (group != null) {
                // groupPath is cut at 120 chars
                String groupPath = group.getPath().length() > 120 ? group.getPath().substring(0, 120) : group.getPath();
                sm.reportGroupVisit(groupPath);
            }
    }
    
}
