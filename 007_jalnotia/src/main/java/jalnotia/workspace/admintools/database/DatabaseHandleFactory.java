/*
 * Chooses a DatabaseHandle implementation from the start of the JDBC protocol string in the given
 * parameters. The prefix is checked against Oracle, then MySQL, then PostgreSQL. Each failure is
 * logged before it is thrown.
 */
package jalnotia.workspace.admintools.database;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.database.mysql.MySQLDatabaseHandle;
import jalnotia.workspace.admintools.database.oracle.OracleDatabaseHandle;
import jalnotia.workspace.admintools.database.postgresql.PostgreSQLDatabaseHandle;

public class DatabaseHandleFactory {

    private static final Logger logger = Logger.getLogger(DatabaseHandleFactory.class);

    public static DatabaseHandle create(JDBCParameters parameters) throws UnsupportedDatabaseException {

        // A missing protocol raises NullPointerException, which is unchecked, rather than the
        // declared UnsupportedDatabaseException.
        if(parameters.getProtocol() == null) {
            String msg = "JDBC protocol is null. Unable to detect database type";
            logger.error(msg);
            throw new NullPointerException(msg);
        }
        // The match is a case-sensitive prefix test, so "oracle:thin" selects Oracle while
        // "Oracle:thin" ends in the unsupported branch.
        if(parameters.getProtocol().startsWith("oracle")) {
            return new OracleDatabaseHandle(parameters);
        } else if(parameters.getProtocol().startsWith("mysql")) {
            return new MySQLDatabaseHandle(parameters);
        } else if(parameters.getProtocol().startsWith("postgresql")) {
            return new PostgreSQLDatabaseHandle(parameters);
        } else {
            String msg = "Unsupported database with protocol '" + parameters.getProtocol() + "'";
            logger.error(msg);
            throw new UnsupportedDatabaseException(msg);
        }
    }

}
