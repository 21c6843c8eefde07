package jalnotia.sse.client.pageplugin;

import jalnotia.sse.client.ClientInfo;

/**
 * A common interface for page plugins.
 */
public interface PagePlugin {
    /**
     * Tells, whether this page plugin acts for the given page.
     * @param page page ID
     * @return true, if this page plugin acts for the given page
     */
    public boolean actsForPage(String page);

    /**
     * checks if this plugin wishes to perform an action for the page.
     *
     * @param info includes Client info
     */
    public void act(ClientInfo info);
}
