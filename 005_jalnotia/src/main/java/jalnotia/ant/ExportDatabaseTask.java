/*
 * Writes the data of an existing database to a dump file. The inherited JDBC settings build a
 * DatabaseHandle, and execute checks that the database exists, then passes its name and the dump
 * file name to exportData. A DatabaseException becomes a BuildException, and an unsupported
 * protocol ends the JVM inside getDatabaseHandle.
 */
package jalnotia.ant;

import org.apache.tools.ant.BuildException;

import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DatabaseHandle;

public class ExportDatabaseTask extends AbstractDatabaseTask {
    
  private String dataDump;
  
  /**
   * Takes eleven positional arguments: the ten shared database settings, in the same order as the
   * other database tasks, then the dump file name.
   */
  public static void main(String[] args) {
    ExportDatabaseTask task = new ExportDatabaseTask();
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
    task.setDataDump(args[10]);
    task.execute();
  }

  /**
   * @throws BuildException
   * @see org.apache.tools.ant.Task#execute()
   */
  public void execute() throws BuildException {
    DatabaseHandle db = super.getDatabaseHandle();
    
    try {
      // A missing database fails the task with a BuildException before exportData is called.
      if (!db.exists(super.getDatabase())) {
        System.err.println("Database doesn't exists: "+super.getDatabase());
        throw new BuildException("Database doesn't exists: "+super.getDatabase());
      }
      
      System.out.println("Exporting from database: "+super.getDatabase());
      System.out.println("Creating data dump file: "+getDataDump());
      
      // The dump file name is passed to the handle exactly as given; this class does not check or
      // resolve it.
      db.exportData(super.getDatabase(), getDataDump());
      
    } catch (DatabaseException de) {
      throw new BuildException(de);
    }
    
    System.out.println("Data exported successfully");
  }

  /**
   * @return the data dump file name
   */
  public String getDataDump() {
    return dataDump;
  }

  /**
   * @param dataDump the data dump file name
   */
  public void setDataDump(String dataDump) {
    this.dataDump = dataDump;
  }
  
}
