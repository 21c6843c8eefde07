package jalnotia.data;

import java.sql.Connection;

/**
 * Creates the DAOs of one unit of work and owns the resources they share.
 */
public interface DAOFactory {

    /**
     * Releases the resources held by this factory and its DAOs.
     */
    void close();

    /**
     * Lends the JDBC Connection this factory works with; give it back with
     * returnManagedConnection instead of closing it.
     */
    Connection getManagedConnection();

    void returnManagedConnection(Connection connection);

}
