package jalnotia.sse.client.preorderplugin;

import jalnotia.sse.client.ClientInfo;

/**
 * A common interface for pre-order plugin.
 */
public interface PreOrderPlugin {
    /**
     * Called with the given ClientInfo (info) before the order process is started.
     *
     * @param info includes Client info
     * @return returns true, if page should be redirected to orderok.
     */
    public boolean act(ClientInfo info);
}
