package jalnotia.sse.client.productlist;

import jalnotia.sse.client.ClientInfo;

/**
 * WorriedAboutDuplicates Indicates a product collector action interested in
 * removing duplicate product results on an HTML page.
 */
public interface WorriedAboutDuplicates {

    /**
     * isRemoveDuplicates Remove duplicate product findings from search result.
     * 
     * This method is expected to be used whenever same product might be visible
     * several times due to the fact that it is visible in many paths in product
     * group graph.
     * 
     * @param info
     *                   ClientInfo
     * 
     * @return boolean
     */
    boolean isRemoveDuplicates(ClientInfo info);
}
