package jalnotia.data.hibernate;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

import jalnotia.data.DAOFactory;

/**
 * <code>DAOFactory</code> whose DAOs share one Hibernate <code>Session</code> and one
 * transaction. The Session is opened on first use, on the Connection that createConnection()
 * gives, or on the SessionFactory's own connections when that is null.
 */
public abstract class HibernateDAOFactory implements DAOFactory {

    private static final Logger logger = Logger.getLogger(HibernateDAOFactory.class);

    private SessionFactory sessionFactory;

    private Session session;

    private Transaction transaction;

    private Connection connection;

    public HibernateDAOFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * @return the Connection for the Session, or null to let the SessionFactory connect.
     */
    protected abstract Connection createConnection();

    protected Session getSession() {
        if (session == null) {
            connection = createConnection();
            session = connection != null ? sessionFactory.openSession(connection) : sessionFactory.openSession();
            transaction = session.beginTransaction();
        }
        return session;
    }

    public void commit() {
        if (transaction != null) {
            transaction.commit();
        }
    }

    public void rollback() {
        if (transaction != null) {
            transaction.rollback();
        }
    }

    /**
     * Closes the Session and the Connection it was opened on.
     */
    public void close() {
        if (session != null) {
            session.close();
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("Connection failed to close", e);
            }
        }
        session = null;
        transaction = null;
        connection = null;
    }

    /**
     * @return the Connection the Session works on, null when the SessionFactory connects.
     */
    public Connection getManagedConnection() {
        getSession();
        return connection;
    }

    /**
     * The managed Connection stays open until close().
     */
    public void returnManagedConnection(Connection connection) {
    }

}
