package jalnotia.ant;

import org.apache.tools.ant.Task;

import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.JDBCParametersContainer;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;

/**
 * Base class for database tasks
 */
public abstract class AbstractDatabaseTask extends Task {
    
  /**
   * Every connection setting except the database name lives in this container, so the factory
   * receives exactly the values Ant set through these setters.
   */
  private JDBCParametersContainer container = new JDBCParametersContainer();
  /**
   * The database name is kept apart from the container, so the factory never sees it; each task
   * passes it explicitly to the handle methods.
   */
  private String database;
  
  public abstract void execute();
  
  /**
   * Builds a handle from the connection settings. An unsupported protocol ends the JVM with status
   * 1 instead of throwing, so under Ant the build stops without a BuildException. The null initial
   * value is never returned from the failure path.
   */
  protected DatabaseHandle getDatabaseHandle() {
    DatabaseHandle db = null;
    try {
      db = DatabaseHandleFactory.create(container);
    } catch (UnsupportedDatabaseException e) {
      System.err.println("Database using protocol '"+getProtocol()+"' is not supported");
      System.exit(1);
    }
    return db;
  }
  
  /**
   * Returns the database.
   * @return database
   */
  public String getDatabase() { 
    return database;
  }
  
  /**
   * Returns the driver.
   * @return String
   */
  public String getDriver() { 
    return container.getDriver(); 
  }
  
  /**
   * Returns the host.
   * @return String
   */
  public String getHost() { 
    return container.getHost(); 
  }
  
  /**
   * Returns the operator password.
   * @return String
   */
  public String getOperatorPassword() { 
    return container.getOperatorPassword(); 
  }
  
  /**
   * Returns the operator user.
   * @return String
   */
  public String getOperatorUser() { 
    return container.getOperatorUser(); 
  }
  
  /**
   * Returns the password.
   * @return String
   */
  public String getPassword() { 
    return container.getPassword(); 
  }
  
  /**
   * Returns the port number.
   * @return String
   */
  public String getPort() { 
    return container.getPort(); 
  }
  
  /**
   * Returns the protocol.
   * @return String
   */
  public String getProtocol() { 
    return container.getProtocol(); 
  }
  
  /**
   * Returns the SID.
   * @return String
   */
  public String getSid() { 
    return container.getSid(); 
  }
  
  /**
   * Returns the user.
   * @return String
   */
  public String getUser() { 
    return container.getUser(); 
  }
  
  /**
   * Sets the database.
   * @param database The database to set
   */
  public void setDatabase(String database) { 
    this.database = database; 
  }
  
  /**
   * Sets the driver.
   * @param driver The driver to set
   */
  public void setDriver(String driver) { 
    container.setDriver(driver); 
  }
  
  /**
   * Sets the host.
   * @param host The host to set
   */
  public void setHost(String host) { 
    container.setHost(host); 
  }
  
  /**
   * Sets the operator password.
   * @param operatorPassword The operator password to set
   */
  public void setOperatorPassword(String operatorPassword) { 
    container.setOperatorPassword(operatorPassword); 
  }
  
  /**
   * Sets the operator user.
   * @param operatorUser The operator user to set
   */
  public void setOperatorUser(String operatorUser) { 
    container.setOperatorUser(operatorUser); 
  }
  
  /**
   * Sets the database user password.
   * @param password The password to set
   */
  public void setPassword(String password) { 
    container.setPassword(password); 
  }
  
  /**
   * Sets the port.
   * @param port The port to set
   */
  public void setPort(String port) { 
    container.setPort(port); 
  }
  
  /**
   * Sets the protocol.
   * @param protocol The protocol to set
   */
  public void setProtocol(String protocol) { 
    container.setProtocol(protocol); 
  }
  
  /**
   * Sets the SID.
   * @param sid The SID to set
   */
  public void setSid(String sid) { 
    container.setSid(sid); 
  }
  
  /**
   * Sets the database user.
   * @param user The user to set
   */
  public void setUser(String user) { 
    container.setUser(user); 
  }
  
}
