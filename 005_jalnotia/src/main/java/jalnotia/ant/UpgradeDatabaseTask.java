/*
 * Upgrades an existing database, run either from Ant or from the command line: main maps ten
 * positional arguments to the inherited JDBC settings, and execute gets a DatabaseHandle, checks
 * that the database exists and calls upgradeDatabase. A DatabaseException is rethrown as a
 * BuildException, and no success line is printed afterwards.
 */
package jalnotia.ant;

import org.apache.tools.ant.BuildException;

import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * Task for upgrading the database
 */
public class UpgradeDatabaseTask extends AbstractDatabaseTask {

  /**
   * The argument order is database, driver, host, port, user, password, protocol, operator user,
   * operator password, SID.
   */
  public static void main(String[] args) {
    UpgradeDatabaseTask task = new UpgradeDatabaseTask();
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
    task.execute();
  }
  
  public void execute() throws BuildException {
    DatabaseHandle db = super.getDatabaseHandle();
    
    try {
      // A missing database fails the task with a BuildException.
      if (!db.exists(super.getDatabase())) {
        System.err.println("Database doesn't exists: "+super.getDatabase());
        throw new BuildException("Database doesn't exists: "+super.getDatabase());
      }
      
      System.out.println("Upgrading database: "+super.getDatabase());
      db.upgradeDatabase(super.getDatabase());
      
    } catch (DatabaseException de) {
      throw new BuildException(de);
    }
  }
  
}
