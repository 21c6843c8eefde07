/*
 * Creates and initializes an organization database, run either as an Ant task or from the command
 * line: the inherited JDBC settings and a client URL are used to build a DatabaseHandle, which is
 * then asked whether the database exists and whether its organization tables are present. Only an
 * existing, already initialized database is left alone; every other case goes on to
 * createAndInitOrganizationDatabase with the client URL.
 */
package jalnotia.ant;

import org.apache.tools.ant.BuildException;

import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * Task for creating the database
 */
public class CreateDatabaseTask extends AbstractDatabaseTask {

  private String clientURL;  // URL of the organization's client
  
  /**
   * Takes eleven positional arguments: database, driver, host, port, user, password, protocol,
   * operator user, operator password, SID and client URL. A shorter array fails with
   * ArrayIndexOutOfBoundsException at the first missing index.
   */
  public static void main(String[] args) {
    CreateDatabaseTask task = new CreateDatabaseTask();
    task.setDatabase(args[0]);
    task.setDriver(args[1]);
    task.setHost(args[2]);
    task.setPort(args[3]);
    task.setUser(args[4]);
    task.setPassword(args[5]);
    task.setProtocol(args[6]);
    task.setOperatorUser(args[7]);
    task.setOperatorPassword(args[8]);
    task.setSid(args[9]);
    task.setClientURL(args[10]);
    task.execute();
  }
  
  /**
   * @throws BuildException
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException {
    DatabaseHandle db = super.getDatabaseHandle();
    
    try {
      boolean exists = db.exists(super.getDatabase());
      
      if (exists) {
        System.out.println("Database '"+getDatabase()+"' exists");
      }
      
      // Because of the short-circuit, organizationInitialized is only called for an existing
      // database, and an existing but uninitialized one takes the create branch. Quitting here
      // throws nothing, so the build still succeeds.
      if (exists && db.organizationInitialized(super.getDatabase())) {
        System.out.println("Database '"+getDatabase()+"' already has tables created, workspace should be installed into an empty database. Quitting.");
      } else {
        System.out.println("Creating database: "+super.getDatabase());
        db.createAndInitOrganizationDatabase(super.getDatabase(), getClientURL());
        System.out.println("Database created successfully");
      } 
    } catch (DatabaseException de) {
      throw new BuildException(de);
    }
  }
  
  /**
   * Returns the client's URL.
   * @return String
   */
  public String getClientURL() {
    return clientURL;
  }

  /**
   * Sets the client's URL.
   * @param clientURL The clientURL to set
   */
  public void setClientURL(String clientURL) {
    this.clientURL = clientURL;
  }

}
