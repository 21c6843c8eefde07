package jalnotia.workspace.admintools;

import java.sql.Connection;
import java.sql.SQLException;

import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * Database access class, uses workspace operator connection information
 * specified in operator.properties file. 
 * 
 */
public class DatabaseAccess {
  
  /**
   * Creates a new instance of database connection. Should be within
   * the try - finally block.
   * 
   * <pre>
   * Connection con = null;
   * try {
   *  con = DatabaseAccess.getConnection("example");
   * } finally {
   *  DatabaseAccess.close(con);
   * }
   * </pre>

   * @param database name of the database to connect to
   * 
   * @return connection
   * @throws Exception
   */
  public static Connection getConnection(String database) throws Exception {
    // Checked before connecting, because connection settings come from
    // WORKSPACE_HOME/conf/operator.properties.
    if(System.getenv("WORKSPACE_HOME")==null) {
      throw new IllegalStateException("WORKSPACE_HOME environment variable undefined, check your server configuration.");
    }
    try{
      return tryGetConnection(database);
    }catch(SQLException e){
      // Only SQLException gets this hint; other exceptions propagate without it.
      System.out.println("Problems getting a database connection. Check your database connection settings in WORKSPACE_HOME/conf/operator.properties");
      throw e;
    }
  }

  protected static Connection tryGetConnection(String database)
          throws InstantiationException, IllegalAccessException,
          ClassNotFoundException, SQLException {
      DatabaseHandle db = null;
              try {
                  db = getDatabaseHandle();
              } catch (Exception e) {
                  throw new SQLException("Could not create database handle", e);
              }

              return db.getConnection(database);
  }
   
  /**
   * Accepts null and ignores errors on close, so it can be called unconditionally from a finally
   * block.
   */
  public static void close(Connection con) {
    if (con == null) {
      return;
    }
    
    try {
      con.close();
    } catch (SQLException e) {
      
    }
  }
  
  /**
   * Returns true if the database exists and its organization is initialised.
   * 
   * @param database database name
   * @return true if the database exists and is initialised, false otherwise
   * @throws Exception
   */
  public static boolean databaseExists(String database) throws Exception {
      DatabaseHandle db = null;
      try {
          db = getDatabaseHandle();
      } catch (Exception e) {
          throw e;
      }

      // organizationInitialized is only queried when the database exists.
      return db.exists(database) && db.organizationInitialized(database);
  }
  
  /**
   * Returns a database handle configured with the operator JDBC parameters.
   * 
   * @throws Exception
   */
  public static DatabaseHandle getDatabaseHandle() throws Exception {
    // Builds a new handle on every call from the operator JDBC parameters.
    return DatabaseHandleFactory.create(OperatorDefaults.getJDBCParameters());
}
}
