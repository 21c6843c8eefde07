package jalnotia.data.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import jalnotia.data.DAOFactory;

/**
 * <code>DAOFactory</code> whose JDBC DAOs share one <code>Connection</code>, opened when the
 * first DAO is created.
 */
public abstract class JDBCDAOFactory implements DAOFactory {

    private static final Logger logger = Logger.getLogger(JDBCDAOFactory.class);

    private Connection connection;

    private StatementFactory statementFactory;

    protected abstract Connection createConnection();

    protected StatementFactory getStatementFactory() {
        if (statementFactory == null) {
            connection = createConnection();
            statementFactory = new StatementFactory(connection);
        }
        return statementFactory;
    }

    /**
     * Closes the Connection; the next DAO opens a new one.
     */
    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("Connection failed to close", e);
            }
        }
        connection = null;
        statementFactory = null;
    }

}
