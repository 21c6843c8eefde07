package jalnotia.data.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.DAO;
import jalnotia.data.DataAccessException;
import jalnotia.data.DataNotFoundException;
import jalnotia.domain.Identifiable;

/**
 * <code>DAO</code> working with SQL statements that subclasses give. save inserts an Object
 * without an id, taking the generated id, and updates one with an id.
 *
 * @param <T> the type handled by this <code>DAO</code>.
 */
public abstract class JDBCDAO<T extends Identifiable> implements DAO<T> {

    private static final Logger logger = Logger.getLogger(JDBCDAO.class);

    private StatementFactory statementFactory;

    public JDBCDAO(StatementFactory statementFactory) {
        this.statementFactory = statementFactory;
    }

    protected Connection getConnection() {
        return statementFactory.getConnection();
    }

    /**
     * Prepares the SQL and binds the values to its parameters in order.
     */
    protected PreparedStatement getStatement(String sql, List<Object> values) {
        try {
            PreparedStatement statement = statementFactory.createStatement(sql);
            int index = 1;
            for (Object value : values) {
                statement.setObject(index++, value);
            }
            return statement;
        } catch (SQLException e) {
            String msg = "Failed to prepare the statement: " + sql;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
    }

    /**
     * Reads the Objects of every row.
     */
    protected abstract List<T> createObjects(ResultSet resultSet);

    /**
     * Runs the query and reads the Objects of its rows, then closes the statement.
     */
    protected List<T> createObjects(PreparedStatement statement) {
        try {
            try {
                return createObjects(statement.executeQuery());
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            String msg = "Statement failed to execute: " + statement;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
    }

    /**
     * @return the Object of the first row.
     * @throws DataNotFoundException if the query gives no rows.
     */
    protected T createObject(PreparedStatement statement) {
        List<T> objects = createObjects(statement);
        if (objects.isEmpty()) {
            throw new DataNotFoundException("No data found with the statement: " + statement);
        }
        return objects.get(0);
    }

    protected abstract PreparedStatement getSelectStatement();

    protected abstract PreparedStatement getSelectStatement(Long id);

    protected abstract PreparedStatement getInsertStatement(T obj);

    protected abstract PreparedStatement getUpdateStatement(T obj);

    /**
     * @return the SQL deleting one row, with the id as its only parameter.
     */
    protected abstract String getDeleteStatementString();

    public List<T> load() {
        return createObjects(getSelectStatement());
    }

    /**
     * @throws DataNotFoundException if there is no Object with the id.
     */
    public T load(Long id) {
        return createObject(getSelectStatement(id));
    }

    public void save(T obj) {
        boolean insert = obj.getId() == null;
        PreparedStatement statement = insert ? getInsertStatement(obj) : getUpdateStatement(obj);
        try {
            try {
                statement.execute();
                if (insert) {
                    updateGeneratedProperties(obj, statement.getGeneratedKeys());
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            String msg = "Statement failed to execute: " + statement;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
    }

    public void delete(T obj) {
        List<Object> values = new LinkedList<Object>();
        values.add(obj.getId());
        PreparedStatement statement = getStatement(getDeleteStatementString(), values);
        try {
            try {
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            String msg = "Statement failed to execute: " + statement;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
    }

    /**
     * Sets the id from the first column of the keys' first row. Null keys or no rows leave the
     * Object as it is.
     */
    protected void updateGeneratedProperties(T obj, ResultSet keys) throws SQLException {
        if (keys != null && keys.next()) {
            obj.setId(keys.getLong(1));
        }
    }

}
