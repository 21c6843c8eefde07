package jalnotia.workspace.marketing.groupletter.data;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.Blacklist;

/**
 * Access to the one blacklist per data store. Loading goes through loadBlacklist.
 */
public interface BlacklistDAO extends DAO<Blacklist> {
    /**
         * There is only one instance of <code>Blacklist</code> per data store.
         * Callers should use the return value to modify the contents of the
         * singleton blocked emails list.
         * 
         * @return the blocked emails list
         */
    Blacklist loadBlacklist();
}
