/*
 * Maps rows of one table to generic DTO objects for a JDBC DAO, with each subclass naming the
 * table, primary key, foreign key and an ordered map from column name to default value. Reads go
 * through getStatement and createObjects, which copy the primary key into the id and each listed
 * column into an attribute. Writes are insert-only: save builds an insert from the column map plus
 * one key column, executes it, then passes the generated keys, taken from the driver or from a
 * sequence query, to updateGeneratedProperties. Child tables, the default since isTopLevel returns
 * false, are inserted, loaded and deleted through their foreign key.
 */
package jalnotia.sse.theme;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DAO;
import jalnotia.data.DataAccessException;
import jalnotia.data.jdbc.JDBCDAO;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.sse.SQL;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;

public abstract class DTODAO extends JDBCDAO<DTO> implements DAO<DTO> {

    private static final Logger logger = Logger.getLogger(DTODAO.class);

    public DTODAO(StatementFactory transaction) {
        super(transaction);
    }

    @Override
    protected List<DTO> createObjects(ResultSet resultSet) {

        List<DTO> result = new java.util.LinkedList<DTO>();

        try {

            // Each row yields a fresh DTO, so an empty result set gives an empty list.
            while (resultSet.next()) {

                DTO object = new DTO();

                // getPrimaryKey is called for every row, so a table whose getPrimaryKey throws
                // cannot use this method as it stands.
                object.setId(resultSet.getLong(getPrimaryKey()));

                for (String attribute : getColumns().keySet()) {
                    // Only names in getColumns are copied, so a foreign key column becomes an
                    // attribute only if it is listed there.
                    object.setAttribute(attribute, SQL.getMaterializedObject(resultSet, attribute));
                }

                result.add(object);
            }

            return result;

        } catch (SQLException e) {
            String msg = "Failed to get data from ResultSet";
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }

    }

    /**
     * Deletes DTO object by foreign key.
     */
    protected void deleteByForeignKey(Long foreignId) {

        // A top-level table has no parent column, so deleting by foreign key throws before any SQL
        // is built.
        if (isTopLevel()) {
            String msg = "The " + getTable() + " does not have a foreign key";
            logger.error(msg);
            throw new RuntimeException(msg);

        } else {

            List<Object> values = new java.util.LinkedList<Object>();
            values.add(foreignId);

            // One statement removes every row under the given parent id; subclasses that own
            // children delete those first.
            PreparedStatement statement =
                    getStatement("delete from " + getTable() + " where " + getForeignKey() + " = ?", values);

            try {
            	statement.execute();
            } catch (SQLException e) {
                String msg = "Statement failed to execute: " + statement;
                logger.error(msg, e);
                throw new DataAccessException(msg, e);
            }
        }
    }
    
    @Override
    protected String getDeleteStatementString() {
         return "delete from " + getTable() + " where " + getPrimaryKey() + " = ?";
    }

    protected abstract Map<String, Object> getColumns();

    protected abstract String getForeignKey();

    @Override
    protected PreparedStatement getInsertStatement(DTO obj) {

        // The SQL and the values come from two separate walks over getColumns, which line up only
        // because the column map keeps a fixed key order.
        String query = getInsertStatementSQL();
        List<Object> values = getObjectsForInsertStatement(obj);

        PreparedStatement statement = getStatement(query, values);

        return statement;
    }

    private String getInsertStatementSQL() {
        StringBuffer q = new StringBuffer();
        q.append("insert into " + getTable() + " (");

        // Column names go in map order, each followed by a comma, and the key column below closes
        // the list; for Settings this gives "insert into Settings (Name,Info,Value,Theme) values
        // (?,?,?,?)".
        for (String c : getColumns().keySet()) {
            q.append(c + ",");
        }

        // Top-level rows write their own id into the primary key column, while child rows write
        // the parent id into the foreign key column.
        if (isTopLevel()) {
            q.append(getPrimaryKey() + ")");

        } else {
            q.append(getForeignKey() + ")");

        }
        q.append(" values (");

        // One placeholder per column plus the final "?)" for the key column, so there are
        // getColumns().size() + 1 of them, matching the list from getObjectsForInsertStatement.
        for (int i = 0; i < getColumns().size(); i++) {
            q.append("?,");
        }
        q.append("?)");

        return q.toString();

    }

    private List<Object> getObjectsForInsertStatement(DTO obj) {
        List<Object> values = new java.util.LinkedList<Object>();
        for (String c : getColumns().keySet()) {
            Object o = obj.getAttribute(c);
            // An unset or null attribute falls back to the column's default, which may itself be
            // null; an unset Settings Info, for example, is inserted as "".
            if (o == null) {
                o = getColumns().get(c);
            }
            values.add(o);
        }

        if (isTopLevel()) {
            values.add(obj.getId());
        } else {
            // The foreign key value is read from the DTO's attributes, so a parent DAO has to set
            // it before it saves a child.
            values.add(obj.getAttribute(getForeignKey()));
        }
        return values;
    }

    protected abstract String getPrimaryKey();

    @Override
    protected PreparedStatement getSelectStatement() {
        return getStatement("select * from " + getTable(), new java.util.LinkedList<Object>());
    }

    @Override
    protected PreparedStatement getSelectStatement(Long id) {
        List<Object> values = new java.util.LinkedList<Object>();
        values.add(id);

        return getStatement("select * from " + getTable() + " where " + getPrimaryKey() + " = ?",
                values);
    }

    protected abstract String getTable();

    @Override
    protected PreparedStatement getUpdateStatement(DTO obj) {
        // Update always throws, so this DAO only inserts, loads and deletes.
        String msg = "Update is not supported";
        logger.error(msg);
        throw new RuntimeException(msg);
    }

    /**
     * Returning true makes inserts write the DTO id into the primary key column, makes
     * getGeneratedKey return null, and makes deleteByForeignKey throw.
     */
    protected boolean isTopLevel() {
        return false;
    }

    /**
     * Loads DTO objects by foreign key.
     */
    protected List<DTO> loadByForeignKey(Long foreignId) {

        List<Object> values = new java.util.LinkedList<Object>();
        values.add(foreignId);

        // The statement is passed unexecuted to the createObjects overload that takes a statement.
        return createObjects(
                getStatement("select * from " + getTable() + " where " + getForeignKey() + " = ?",
                        values));
    }

    /**
     * Inserts the object and then updates it with the generated key.
     */
    @Override
    public void save(DTO obj) {
        PreparedStatement statement = getInsertStatement(obj);
        try {
            statement.execute();
        } catch (SQLException e) {
            // The failure message rebuilds the SQL and the value list by calling the builders
            // again, not by reading them from the statement.
            String msg = "Statement failed to execute: SQL: '" + getInsertStatementSQL()
                    + "' values: '" + getObjectsForInsertStatement(obj).toString() + "'";
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }

        try {
            // A new handle is created from the workspace JDBC parameters on each save, only to
            // learn whether the driver returns generated keys.
            DatabaseHandle dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
            if(dbh.supportsGetGeneratedKeys()){
            	updateGeneratedProperties(obj, statement.getGeneratedKeys());
            } else {
            	// Without driver support the key comes from this table's sequence query, or is
            	// null where getGeneratedKey has none to give.
            	updateGeneratedProperties(obj, getGeneratedKey(obj, dbh));
            }

        } catch (Exception e) {
            String msg = "Statement failed to get the ResultSet with the generated keys: "
                    + statement;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
    }
    
    /**
     * Returns null for a top-level row, which inserts its own id, and for ProductListTemplates,
     * which has no generated key. Otherwise (a child row, even one loaded with an old id) it
     * returns the result of this table's sequence query.
     */
    private ResultSet getGeneratedKey(DTO obj, DatabaseHandle dbh){
    	if(isTopLevel()){
    		return null;
    	}
    	ResultSet rs = null;
    	// this table has no generated primary key
    	if(getTable().equals("ProductListTemplates")){
			return rs;
		}
		// The database handle supplies the sequence query for this table name, and it runs as a
		// separate select after the insert.
		String selectSequence = dbh.getSequenceQuery(getTable());
    	PreparedStatement statement = getStatement(selectSequence, new java.util.LinkedList<Object>());
        try {
            rs = statement.executeQuery();
        } catch (SQLException e) {
            String msg = "Statement failed to get the ResultSet with the key: " + selectSequence;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
        return rs;
    }

}
