/*
 * Forwards each ELogi operation to the DAO it takes once from the workspace DAO factory at
 * construction. It adds no checks of its own, so null handling and flushing come from the DAO and
 * its session.
 */
package jalnotia.integrations.elogi.domain;

import java.util.List;

import jalnotia.integrations.elogi.data.ELogiDAO;
import jalnotia.workspace.data.WorkspaceDAOFactory;

public class ELogiManager {
	
    private ELogiDAO eLogiDAO;

    public ELogiManager(WorkspaceDAOFactory factory) {
        setELogiDAO(factory.getELogiDAO());
    }

    public void delete(ELogi eLogi) {
        getELogiDAO().delete(eLogi);
    }
    
    public List<ELogi> getAll() {
    	return getELogiDAO().load();
    }

    public ELogi getByOrderId(Long orderId) {
    	return getELogiDAO().loadByOrderId(orderId);
    }
    
    public void save(ELogi eLogi) {
        // Through the Hibernate DAO, a save also flushes the session at once.
        getELogiDAO().save(eLogi);
    }
    
    public List<ELogi> getNotProcessed() {
    	return getELogiDAO().loadNotProcessedOrders();
    }

    private void setELogiDAO(ELogiDAO eLogiDAO) {
        this.eLogiDAO = eLogiDAO;
    }

    private ELogiDAO getELogiDAO() {
        return eLogiDAO;
    }

}
