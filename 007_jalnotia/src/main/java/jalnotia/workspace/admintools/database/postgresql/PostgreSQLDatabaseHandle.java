package jalnotia.workspace.admintools.database.postgresql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import liquibase.database.Database;
import liquibase.database.PostgresDatabase;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DefaultDatabaseHandle;
import jalnotia.workspace.admintools.database.JDBCParameters;

public class PostgreSQLDatabaseHandle extends DefaultDatabaseHandle {

   private static final Logger logger = Logger.getLogger(PostgreSQLDatabaseHandle.class);


    /**
     * Used when the JDBC parameters carry no port; 5432 is PostgreSQL's standard port.
     */
    private static final String DEFAULT_PORT = "5432";
   private static final String CREATE_DUMP = "/jalnotia/workspace/admintools/create/postgresql_schema.sql";
   private static final String CONSTRAINT_DUMP = "/jalnotia/workspace/admintools/create/postgresql_schema_constrainsts.sql";
   private static final String OPERATOR_DUMP = "/jalnotia/workspace/admintools/create/operator_PostgreSQL.create_dump";
   private static final String HIBERNATE_PROPERTIES = "/hibernate_PostgreSQL.properties";

    public PostgreSQLDatabaseHandle(JDBCParameters parameters) {
        super(parameters);
    }

    protected String getDefaultDriver() {
        return "org.postgresql.Driver";
    }


    public String getConnectionURLPattern() {
        StringBuffer result = new StringBuffer();
        result.append( "jdbc:" );
        result.append( parameters.getProtocol() );
        result.append( "://" );
        result.append( parameters.getHost() );
        result.append( ":" );
        if ( parameters.getPort() == null ) {
            result.append( DEFAULT_PORT );
        } else {
            result.append( parameters.getPort() );
        }
        result.append( "/" );
        // The old JDBC code binds ids with setString; the server then infers the column's type.
        result.append( "{0}?stringtype=unspecified" );
        return result.toString();
    }


    public String getCreateDump() {
        return CREATE_DUMP;
    }

    public String getOperatorDump() {
        return OPERATOR_DUMP;
    }

    public String getConstraintDump() {
        return CONSTRAINT_DUMP;
    }

    public String getHibernatePropertiesFile() {
        return HIBERNATE_PROPERTIES;
    }

    public String getCurrentDateTimeFunction() {
        return "NOW()";
    }

    /**
     * The name is lower-cased before connecting. Only a failure whose message starts with "FATAL:
     * database" and contains "does not exist" counts as missing. Any other failure is reported as
     * existing.
     */
    public boolean exists(String database) {

        Connection con = null;
        try {
            con = getConnection(database.toLowerCase());
        } catch (Exception e) {
            String message = e.getMessage();
            // Relies on the server's error text, so a differently worded message is treated as an
            // existing database.
            if (message.startsWith("FATAL: database") && message.indexOf("does not exist") > 0) {
                return false;
            }
            // if some other error, happen, assume DB exists
            return true;
        } finally {
            try {
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                // fail-all the way here, but this should always work.
                logger.error(msg, e);
            }
        }
        return true;
    }

    /**
     * Connects to template1 because the new database cannot be the current one, and template1 is
     * present in every PostgreSQL cluster.
     */
    public void createDatabase(String dbName) throws DatabaseException {

        String template1 = "template1";
        Connection con = null;
        Statement stmt = null;
        try {
            con = getConnection(template1);
            stmt = con.createStatement();
            // The name goes through quoteIdentifier, so "MyShop" creates "myshop", the same name
            // getConnection will later use.
            stmt.executeUpdate("CREATE DATABASE " + quoteIdentifier(dbName) + " ENCODING='utf8'");
        } catch (Exception e) {
            String msg = "Creating database '" + dbName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            // fail-all the way
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                // fail-all the way here, but this should always work.
                logger.error(msg, e);
            }
        }
    }

    /**
     * Runs from template1, since PostgreSQL cannot drop the database a session is connected to.
     */
    public void dropDatabase(String dbName) throws DatabaseException {

        String template1 = "template1";
        Connection con = null;
        Statement stmt = null;
        try {
            con = getConnection(template1);
            stmt = con.createStatement();
            stmt.executeUpdate("DROP DATABASE " + quoteIdentifier(dbName));

            // Runs only after the DROP succeeded. If this fails, the database is already gone but
            // DatabaseException is still thrown.
            removeOrganization(dbName);
        } catch (Exception e) {
            String msg = "Dropping database '" + dbName.toLowerCase() + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            // fail-all the way
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                // fail-all the way here, but this should always work.
                logger.error(msg, e);
            }
        }
    }


    /**
     * Embedded double quotes are doubled, so my"db becomes "my""db".
     */
    private String quoteIdentifier(String name) {
        // Lower-cased as PostgreSQL folds unquoted names, then quoted as an identifier
        return "\"" + name.toLowerCase().replace("\"", "\"\"") + "\"";
    }

     /**
      * Deletes by the lower-cased name, matching how databases are named here. Matching zero rows
      * is not an error.
      */
     private void removeOrganization(String dbName)  throws DatabaseException {

        // If database removed, there must also be entry to organizations
        // table in operator database for this. Note that DB
        // must still exist.
        Connection con=null;
        PreparedStatement stmt=null;
        try {
            con = getOperatorConnection();
            stmt = con.prepareStatement("DELETE FROM organizations WHERE login = ?");
            stmt.setString(1, dbName.toLowerCase());
            stmt.executeUpdate();
        } catch (Exception e) {
            String msg = "Removing organization '" + dbName.toLowerCase() +"' failed";
            System.err.println( msg + ". Exception message: '" + e.getMessage() + "'" );
            logger.error(msg);
            // fail-all the way
            throw new DatabaseException(msg,e);
        } finally {
            try {
                if ( stmt!=null) stmt.close();
                if ( con !=null && !con.isClosed() ) con.close();
            } catch ( SQLException e ) {
                String msg="Unable to close database connection";
                System.err.println( msg + ". Exception message: '" + e.getMessage() + "'" );
                // fail-all the way here, but this should always work.
                logger.error(msg,e);
            }
        }
    }

    /**
     * Inserts build 1001 into the operator database. A unique violation is read as "already at this
     * version" and only logged; any other SQLException is thrown as an IllegalStateException.
     */
    public void updateDatabaseVersion(String dbName) {


        Long build = 1001l;
        PreparedStatement insertStmt=null;
        Connection con = null;
        String insertQuery="INSERT INTO databaseversion (version) VALUES (?)";
        try {
          con = getOperatorConnection();
          insertStmt = con.prepareStatement( insertQuery );
          insertStmt.setLong( 1, build );
          insertStmt.executeUpdate();
        } catch (SQLException sqle) {
          if ( !"23505".equals( sqle.getSQLState() ) ) {
            String msg = "Updating Operator database version failed";
            System.err.println( msg + ". Exception message: '" + sqle.getMessage() + "'" );
            logger.error(msg, sqle);
            throw new IllegalStateException(msg, sqle);
          }
          String msg = "Existing Operator database already the latest version";
          System.out.println( "INFO: " + msg );
          logger.info(msg);
        } finally {
          try {
            if ( insertStmt!=null) insertStmt.close();
            if ( con !=null && !con.isClosed() ) con.close();
          } catch ( SQLException e ) {
            String msg="Unable to close database connection";
            System.err.println( msg + ". Exception message: '" + e.getMessage() + "'" );
            // fail-all the way here, but this should always work.
            logger.error(msg,e);
          }
        }
    }

   /**
    * Method for converting the string into DBs format.
    *
    * @param s input string
    * @return converted string
    */
    public String toDbFormat( String s ) {
        if ( s==null ) {
            return null;
        }
        // Fast path: a string with nothing to escape is returned as is.
        if ( s.indexOf( '\'' ) == -1 )
        {
            return s;
        }
        // Each quote is doubled, so O'Neil becomes O''Neil (PostgreSQL's standard conforming
        // strings take a backslash as it is).
        StringBuffer sb = new StringBuffer( s.length() );
        for ( int i = 0; i<s.length(); i++ ) {
            char c = s.charAt( i );
            if ( c == '\'' ) {
                sb.append( '\'' );
            }
            sb.append( c );
        }
        return sb.toString();
    }

    public boolean supportsReplaceMode() {
        // In PostgreSQL REPLACE INTO does not work, therefore needs to be handled differently
        return false;
    }

    /**
     * Builds a quoted SQL literal in the default time zone. A new formatter is made per call
     * because SimpleDateFormat is not thread-safe.
     */
    public String formatDate( Date than ) {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        return "'"+toDbFormat(formatter.format( than ))+"'";
    }

    /**
     * Example: table "Order" gives SELECT currval('order_id_seq'). currval only works after
     * nextval on that sequence in the same session.
     */
    public String getSequenceQuery(String table) {
        // Postgres uses something like this to get last inserted from a
        // sequence named "tablename_id_seq
        return "SELECT currval('" + table.toLowerCase() + "_id_seq')";
    }

    public boolean supportsGetGeneratedKeys() {
        return false;
    }


   /**
    * Sets OrderNumberSequence to correct number.
    * <p>
    * @param nextOrderNumber the number the sequence restarts with
    */
   public void setOrderNumberSequenceTo ( String databaseName, Long nextOrderNumber ) throws DatabaseException {

       // The table is cleaned first, then the sequence restarts so that its next nextval returns
       // nextOrderNumber. A null number makes the SQL invalid and ends in DatabaseException.
       Connection con=null;

       try {
           con = getConnection( databaseName );
           Statement stmt = con.createStatement();
           // Clean the table...
           cleanOrderNumberSequenceTable(stmt);

           // ...and then set correct sequence number.
           stmt.executeUpdate("ALTER SEQUENCE OrderNumberSequence_id_seq RESTART WITH " + nextOrderNumber);
       } catch (Exception e) {
           String msg = "setting sequence to database '" + databaseName + "' failed";
           System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
           // fail-all the way
           logger.error(msg);
           throw new DatabaseException(msg, e);
       } finally {
           try {
               if (con != null && !con.isClosed()) {
                   con.close();
               }
           } catch (SQLException e) {
               String msg = "Unable to close database connection";
               System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
               // fail-all the way here, but this should always work.
               logger.error(msg, e);
           }
       }
   }


    @Override
    protected Connection getOperatorConnection() throws SQLException {

        // Lower-cased so it reaches the folded name "workspaceoperator".
        return getConnection( "WorkspaceOperator".toLowerCase());
    }


    @Override
    public Connection getConnection( String database ) throws SQLException {
        // Every connection lower-cases the database name, so mixed-case names from callers reach
        // the databases created by createDatabase.
        return super.getConnection( database.toLowerCase() );
    }


    @Override
    protected Database getLiquibaseDatabase() {

        return new PostgresDatabase();
    }
}
