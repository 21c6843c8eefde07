package jalnotia.util;

import java.sql.Connection;

/**
 * Lends database connections. Every connection got must be given back with freeConnection.
 */
public interface ConnectionSource {

    public Connection getConnection();

    public void freeConnection(Connection connection);
}
