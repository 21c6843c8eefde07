package jalnotia.data.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Prepares the statements of the JDBC DAOs on one <code>Connection</code>, so they share its
 * transaction.
 */
public class StatementFactory {

    private Connection connection;

    public StatementFactory(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * An insert statement is prepared to return the keys it generates.
     */
    public PreparedStatement createStatement(String sql) throws SQLException {
        if (sql.trim().toLowerCase().startsWith("insert")) {
            return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        }
        return connection.prepareStatement(sql);
    }

}
