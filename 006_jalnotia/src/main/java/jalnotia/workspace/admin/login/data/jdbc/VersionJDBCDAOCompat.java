/*
 * Reads versions from the older Versions table; OrganizationJDBCDAO falls back to it when the
 * Version DAO raises DataAccessException. Its single select orders by Time, newest first, then by
 * Build, highest first, and loadCurrent takes the first element of load(), so the current version
 * is the most recent row. Only reading is supported: every write and by-id hook logs an error and
 * throws RuntimeException.
 */
package jalnotia.workspace.admin.login.data.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.DataIntegrityException;
import jalnotia.data.jdbc.JDBCDAO;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.workspace.admin.login.data.VersionDAO;
import jalnotia.workspace.system.domain.Product;
import jalnotia.workspace.system.domain.Version;

/**
 * Data Access Object Implementation of the Workspace version service.
 * 
 * This is a backwards compatible DAO that is able to load from the
 * Versions-table instead of the normal Version-table.
 * 
 */
public class VersionJDBCDAOCompat extends JDBCDAO<Version> implements VersionDAO {
	private static final Logger logger = Logger.getLogger(VersionJDBCDAOCompat.class);
	/**
	 * Build breaks ties in Time: two rows with the same Time and builds 12 and 15 come back as 15
	 * then 12, so build 15 is current.
	 */
	private static final String select = "select * from Versions order by Time desc, Build desc";

	public VersionJDBCDAOCompat(StatementFactory transaction) {
		super(transaction);
	}

	@Override
	protected List<Version> createObjects(ResultSet resultSet) {
		List<Version> result = new LinkedList<Version>();

		try {
			while (resultSet.next()) {
				// Unlike VersionJDBCDAO, the Version is built without an id, from the capitalised
				// Version, Build and Product columns.
				result.add(new Version(
				        resultSet.getString("Version"),
				        new Long(resultSet.getLong("Build")),
				        Product.getProduct(resultSet.getString("Product"))));
			}
		} catch (SQLException e) {
			String msg = "Failed to get data from ResultSet";
			logger.error(msg, e);
			throw new DataAccessException(msg, e);
		}

		return result;
	}

	@Override
	protected String getDeleteStatementString() {
		String msg = "VersionJDBCDAOCompat does not implement getDeleteStatementString()";
		logger.error(msg);
		throw new RuntimeException(msg);
	}

	@Override
	protected PreparedStatement getInsertStatement(Version obj) {
		String msg = "VersionJDBCDAOCompat does not implement getInsertStatement(Version)";
		logger.error(msg);
		throw new RuntimeException(msg);
	}

	@Override
	protected PreparedStatement getSelectStatement() {
		return getStatement(select, new LinkedList<Object>());
	}

	@Override
	protected PreparedStatement getSelectStatement(Long id) {
		String msg = "VersionJDBCDAOCompat does not implement getSelectStatement(Long)";
		logger.error(msg);
		throw new RuntimeException(msg);
	}

	@Override
	protected PreparedStatement getUpdateStatement(Version obj) {
		String msg = "VersionJDBCDAOCompat does not implement getUpdateStatement(Version)";
		logger.error(msg);
		throw new RuntimeException(msg);
	}

	public Version loadCurrent() {
		List<Version> loaded = load();
		// An empty Versions table raises DataIntegrityException, the same result the newer Version
		// DAO gives.
		if (loaded.isEmpty()) {
			String msg = "Could not load current Version, there are no Versions in the database";
			logger.error(msg);
			throw new DataIntegrityException(msg);
		}
		return loaded.iterator().next();
	}
}
