package jalnotia.util;

import java.sql.Connection;

import jalnotia.sse.SQL;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;

/**
 * A connection source for one named database, with an SQL helper working on its connections.
 */
public abstract class DatabaseConnector implements ConnectionSource {

    public SQL sql;

    public DatabaseConnector() {
        try {
            sql = new SQL(this);
        } catch (UnsupportedDatabaseException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public abstract String getDatabaseName();

    public abstract Connection getConnection();

    public abstract void freeConnection(Connection connection);
}
