package jalnotia.mvc.data;

import jalnotia.data.DAO;
import jalnotia.mvc.domain.Module;

/**
 * Defines a data-access contract for the <code>Module</code> class.
 * 
 * 
 * 
 */
public interface ModuleDAO extends DAO<Module> {

}
