/*
 * Collects the database connection settings and checks them against a live server. Six questions
 * gather driver, protocol, host, port, user and password. Once each passes its own check,
 * getMyErrors loads the driver, builds a JDBC URL, opens and closes a test connection, then
 * creates and drops a throwaway database to prove the account may write. The first failing stage
 * returns a single error and the later stages are skipped.
 */
package jalnotia.workspace.installer2.database;

import java.sql.Connection;
import java.sql.DriverManager;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.executable.DatabaseExecutable;

public class DatabaseStep extends Step {

    /**
     * Upper bound on attempts to draw a random database name that does not already exist.
     */
    private static final int MAX_TRIES = 10;
    private static final char[] CHARS = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    private static final String STEP_KEY = "database";

    /**
     * Positions in the questions array; they must match the order of the array initializer, since
     * getMyErrors and testConnection read answers by these indices.
     */
    public static final int DRIVER_QUESTION = 0;
    public static final int PROTOCOL_QUESTION = 1;
    public static final int HOST_QUESTION = 2;
    public static final int PORT_QUESTION = 3;
    public static final int USER_QUESTION = 4;
    public static final int PASSWORD_QUESTION = 5;    

    private Question[] questions = new Question[]{new JDBCDriverQuestion(this),
                                                new JDBCProtocolQuestion(this),
                                                new JDBCHostQuestion(this),
                                                new JDBCPortQuestion(this),
                                                new JDBCUserQuestion(this),
                                                new JDBCPasswordQuestion(this)};

    public DatabaseStep(Installer installer) {
        super(installer);
    }

    public Question[] getQuestions() {
        return questions;
    }

    public String getStepKey() {
        return STEP_KEY;
    }

    public InstallerError[] getMyErrors() {
        String driver = questions[DRIVER_QUESTION].getAnswer();
        String protocol = questions[PROTOCOL_QUESTION].getAnswer();
        String host = questions[HOST_QUESTION].getAnswer();
        String port = questions[PORT_QUESTION].getAnswer();
        String user = questions[USER_QUESTION].getAnswer();
        String password = questions[PASSWORD_QUESTION].getAnswer();

        String jdbcUrl = "jdbc:" + protocol + "://" + host;
        if (!port.equals(""))
            jdbcUrl += ":" + port;

        try{
            // Loading and instantiating the driver class comes first so DriverManager can find a
            // driver for the URL in the tests below; any failure here is reported as
            // class_not_found.
            Class.forName(driver).newInstance();
        }catch (Exception e) {
            return new InstallerError[]{new InstallerError("class_not_found", InstallerError.ERROR, getInstaller())};
        }

        if(!testConnection(jdbcUrl, user, password))
            return new InstallerError[]{new InstallerError("connection_test_failed", InstallerError.ERROR, getInstaller())};

        if(!testWrite(protocol, jdbcUrl, user, password))
            return new InstallerError[]{new InstallerError("writing_test_failed", InstallerError.ERROR, getInstaller())};

        return null;
    }

    private boolean testConnection(String jdbcUrl, String user, String password) {
        Connection conn = null;
        try{
            if (questions[PROTOCOL_QUESTION].getAnswer().equals("postgresql"))
                conn = DriverManager.getConnection(jdbcUrl + "/template1", user, password);
			else
                conn = DriverManager.getConnection(jdbcUrl + "/", user, password);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is closed whenever one was opened; a failure to close is printed but
            // does not change the result.
            if (conn != null) {
                try{
                    conn.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

     /**
      * Tests permissions to create and drop a database.
      * Returns true if successful.
      */
    private boolean testWrite(String jdbcProtocol, String jdbcUrl, String user, String password) {
        // Any exception from the existence check, creation or drop makes the write test fail.
        try{
            for (int i=0; i<MAX_TRIES; i++) {
                    //create some random db name so we make sure that it
                    //doesn't already exists (and then tries to drop the others db)
                String dbName = "";
                for (int j=0; j<10; j++) {
                    // Each pass builds a 10-letter lowercase name; Math.random() is below 1, so
                    // the index stays within 0 to 25.
                    dbName += new Character(CHARS[(int)(Math.random() * CHARS.length)]).toString();
                }

                if (!databaseExists(dbName, jdbcUrl, user, password)) {
                    //write and drop succed, we are done
                    if (!createDatabase(jdbcProtocol, dbName, jdbcUrl, user, password)) {
                        return false;
                    } else {
					    // The test passes once creation succeeds; the result of dropping the
					    // database does not affect the return value.
					    dropDatabase(jdbcProtocol, dbName, jdbcUrl, user, password);
                        return true;
					}
                }
            }
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    private boolean databaseExists(String dbName, String jdbcUrl, String user, String password) throws Exception {
        return DatabaseExecutable.databaseExists(dbName, jdbcUrl, user, password);
    }

    private boolean createDatabase(String jdbcProtocol, String dbName, String jdbcUrl, String user, String password) throws Exception {
        return DatabaseExecutable.createDatabase(jdbcProtocol, dbName, jdbcUrl, user, password);
    }

    private boolean dropDatabase(String jdbcProtocol, String dbName, String jdbcUrl, String user, String password) throws Exception {
        return DatabaseExecutable.dropDatabase(jdbcProtocol, dbName, jdbcUrl, user, password);
    }
}
