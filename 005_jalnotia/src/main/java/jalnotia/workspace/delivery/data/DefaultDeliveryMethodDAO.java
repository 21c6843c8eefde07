package jalnotia.workspace.delivery.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.sse.delivery.DefaultDeliveryMethod;

/**
 * Interface implemented in order to load DefaultDeliveryMethod dependancies.
 */
public interface DefaultDeliveryMethodDAO extends DAO<DefaultDeliveryMethod> {

  /**
   * @param name
   *          the name of the DefaultDeliveryMethod to load
   * @return the default delivery method with specified name or null if not found
   */
  public DefaultDeliveryMethod load(String name);
  
  /**
   * @return sorted list of all the external delivery methods
   */
  public List<DefaultDeliveryMethod> loadExternalDeliveryMethods();
  
  /**
   * @return sorted list of all the internal delivery methods
   */
  public List<DefaultDeliveryMethod> loadInternalDeliveryMethods();
}
