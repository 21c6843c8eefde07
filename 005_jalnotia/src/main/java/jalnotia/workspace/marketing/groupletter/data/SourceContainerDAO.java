/*
 * Data-access interface for SourceContainer that adds loading of all containers belonging to one
 * user id.
 */
package jalnotia.workspace.marketing.groupletter.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;

public interface SourceContainerDAO extends DAO<SourceContainer> {

    public List<SourceContainer> loadByUserId(Long userId);
}
