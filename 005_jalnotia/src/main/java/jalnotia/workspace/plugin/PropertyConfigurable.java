package jalnotia.workspace.plugin;

import java.util.Properties;

/**
 *  Services implementing this interface are given
 *  the plugin properties after instantiation.
 */
public interface PropertyConfigurable {

  /**
   * Sets the list of properties to a service
   * @param properties
   */
  public void setProperties(Properties properties);

}
