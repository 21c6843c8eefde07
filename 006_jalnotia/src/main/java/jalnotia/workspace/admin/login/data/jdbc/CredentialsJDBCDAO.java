/*
 * Maps rows of the Users table to Credentials objects and supplies the SQL and bound values that
 * the inherited JDBCDAO needs for loading, saving and deleting. Each statement hook pairs a fixed
 * SQL string with a list of values in placeholder order, and the inherited getStatement turns that
 * pair into a PreparedStatement on the StatementFactory passed to the constructor. Lookup by login
 * name goes through load(String), which builds its own select and hands it to the inherited
 * createObject.
 */
package jalnotia.workspace.admin.login.data.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.jdbc.JDBCDAO;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.workspace.admin.login.data.CredentialsDAO;
import jalnotia.workspace.admin.login.model.Credentials;

/**
 * Data Access Object for login info using JDBC.
 * 
 */
public class CredentialsJDBCDAO extends JDBCDAO<Credentials> implements
        CredentialsDAO {
	private static final String delete = "delete from Users where ID = ?";
	private static final String insert = "insert into Users (UserID, Password) values (?, ?)";
	private static final Logger logger = Logger.getLogger(CredentialsJDBCDAO.class);
	private static final String select = "select * from Users";
	private static final String selectById = "select * from Users where ID = ?";
	private static final String selectByUserId = "select * from Users where UserID = ?";
	private static final String update = "update Users set UserID = ?, Password = ? where ID = ?";

	CredentialsJDBCDAO(StatementFactory transaction) {
		super(transaction);
	}

	@Override
	protected List<Credentials> createObjects(ResultSet resultSet) {
		List<Credentials> result = new LinkedList<Credentials>();

		try {
			// Each row becomes one Credentials, so an empty result gives an empty list; a SQL NULL
			// in ID is read by getLong as 0.
			while (resultSet.next()) {
				result.add(new Credentials(
				        new Long(resultSet.getLong("ID")),
				        resultSet.getString("UserID"),
				        resultSet.getString("Password")));
			}
		} catch (SQLException e) {
			// A JDBC failure while reading is logged and rethrown as the unchecked
			// DataAccessException, so callers of this DAO get that type instead of SQLException.
			String msg = "Failed to get data from ResultSet";
			logger.error(msg, e);
			throw new DataAccessException(msg, e);
		}

		return result;
	}

	@Override
	protected String getDeleteStatementString() {
		return delete;
	}

	@Override
	protected PreparedStatement getInsertStatement(Credentials credentials) {
		List<Object> values = new LinkedList<Object>();
		// Values follow the placeholder order of insert, with the login name first and then the
		// MD5 hash; no ID is bound for an insert.
		values.add(credentials.getUsername());
		values.add(credentials.getMD5Hash());

		return getStatement(insert, values);
	}

	@Override
	protected PreparedStatement getSelectStatement() {
		return getStatement(select, new LinkedList<Object>());
	}

	@Override
	protected PreparedStatement getSelectStatement(Long id) {
		List<Object> values = new LinkedList<Object>();
		values.add(id);

		return getStatement(selectById, values);
	}

	/**
	 * This is an overload, not an override: it selects by the UserID column rather than the
	 * numeric ID, and load(String) uses it.
	 */
	protected PreparedStatement getSelectStatement(String userID) {
		List<Object> values = new LinkedList<Object>();
		values.add(userID);

		return getStatement(selectByUserId, values);
	}

	@Override
	protected PreparedStatement getUpdateStatement(Credentials credentials) {
		List<Object> values = new LinkedList<Object>();
		values.add(credentials.getUsername());
		values.add(credentials.getMD5Hash());
		// The ID goes last because it fills the where clause after the UserID and Password
		// placeholders.
		values.add(credentials.getId());

		return getStatement(update, values);
	}

	
	public Credentials load(String userID) {
		return createObject(getSelectStatement(userID));
	}
}
