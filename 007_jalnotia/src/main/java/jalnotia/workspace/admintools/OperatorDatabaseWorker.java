/*
 * Specializes the versioned database worker for the operator database, supplying its connection
 * and a fixed upgrade list that the static initializer sorts and checks once at class load. A
 * worker either wraps a caller's connection or opens one to the operator database, and close in
 * the base class releases it. initDatabase builds a fresh schema from two dump resources and then
 * stamps the newest version, so a following upgradeToLatest finds nothing to apply. The
 * organization methods write the build number and edition from BuildConstants into the
 * Organizations table on the same connection.
 */
package jalnotia.workspace.admintools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jalnotia.util.SQLDumpFileReader;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;
import jalnotia.workspace.admintools.upgrade.DumpUpgrade;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * Operator database utility class.
 */
public class OperatorDatabaseWorker extends AbstractDatabaseWorker{
  public static String DATA_DUMP = "/jalnotia/workspace/admintools/create/operator_PostgreSQL.data_dump";
  
  public static String CREATE_DUMP = "/jalnotia/workspace/admintools/create/operator_MySQL.create_dump";
  public static final String OPERATOR_DATABASE = "WorkspaceOperator";

  /**
   * Must be declared before the static block, because static initializers run in text order and
   * that block sorts this array.
   */
  private static DatabaseUpgrade[] OPERATOR_UPGRADES = new DatabaseUpgrade[]{
      DumpUpgrade.getOperatorInstance(1000L),
      DumpUpgrade.getOperatorInstance(1001L)
      };
  
  private Connection con;
  
  public OperatorDatabaseWorker(Connection con) {
    this.con = con;
  }
  
  public OperatorDatabaseWorker() throws Exception {
    this.con = DatabaseAccess.getConnection(OPERATOR_DATABASE);
  }
  
  static {
    sortAndCheckUpgradesDontHaveDuplicates(OPERATOR_UPGRADES);
  }

  /**
   * Reads the last element, which the sort at class load makes the highest target, 1001 here.
   */
  public long getLatestDatabaseVersion() {
    return OPERATOR_UPGRADES[OPERATOR_UPGRADES.length - 1].upgradesToVersion();
  }

  /**
   * @see jalnotia.workspace.admintools.AbstractDatabaseWorker#getDatabaseName()
   */
  public String getDatabaseName() {
    return OPERATOR_DATABASE;
  }

  /**
   * Initialises the operator database with tables and basic data.
   * 
   * @throws Exception If there's a problem with executing the dump
   */
  public void initDatabase() throws Exception, IOException, SQLException {
    // create the database layout
    SQLDumpFileReader.executeDump(CREATE_DUMP, "UTF-8", con);
    
    // insert the basic data
    SQLDumpFileReader.executeDump(DATA_DUMP, "UTF-8", con);
    
    setLatestDatabaseVersion();
  }
  
  public void setLatestDatabaseVersion() {
      setCurrentVersion(con, getLatestDatabaseVersion());
  }
  
  /**
   * Updates organization Product and Build Number by using the current build constants.
   */
  public void updateOrganizationVersion(String organizationName) throws Exception{
    PreparedStatement pstmt1 = null;
    try{
      pstmt1 = con.prepareStatement("Update Organizations set Build=?, Product=? where Login=?");
      // Long.parseLong needs an all-digit build number; a non-numeric one throws
      // NumberFormatException before any update runs.
      pstmt1.setLong(1, Long.parseLong(BuildConstants.getProductBuildNumber()));
      pstmt1.setString(2, BuildConstants.getProductEdition());
      pstmt1.setString(3, organizationName);
      pstmt1.executeUpdate();
    }finally{
      if(pstmt1!=null){
        pstmt1.close();
      }
    }
  }
  
  public void addOrganization(String organizationName) throws Exception{
      // On postgresql the name is lowercased, and that lowercased value is stored as both Login
      // and Name.
      if (OperatorDefaults.getJDBCProtocol().equals("postgresql")) {
          organizationName = organizationName.toLowerCase();
      }
      PreparedStatement pstmt = null;
      try{
          pstmt = con.prepareStatement("INSERT INTO Organizations (Login, Name, Build, Product) VALUES (?,?,?,?)");
          pstmt.setString(1,organizationName);
          pstmt.setString(2,organizationName);
          pstmt.setLong(3,Long.parseLong(BuildConstants.getProductBuildNumber()));
          pstmt.setString(4,BuildConstants.getProductEdition());
          pstmt.executeUpdate();
      }finally{
          if(pstmt!=null){
              pstmt.close();
          }
      }
  }

  @Override
  protected Connection getConnection() {
    return con;
  }

  @Override
  protected DatabaseUpgrade[] getUpgrades() {
    return OPERATOR_UPGRADES;
  }
}
