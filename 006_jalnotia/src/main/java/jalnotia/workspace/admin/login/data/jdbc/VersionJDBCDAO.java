/*
 * Maps rows of the Version table to Version objects and supplies the SQL and bound values for the
 * inherited JDBCDAO. The all-rows select is ordered by id descending, and loadCurrent takes the
 * first element of load(), so the current version is the row with the highest id. Build, version
 * text and product edition are written in that order, and the product column is read back through
 * Product.getProduct.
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
 */
public class VersionJDBCDAO extends JDBCDAO<Version> implements VersionDAO {
	private static final String delete = "delete from Version where id = ?";
	private static final String insert = "insert into Version (build, version, product) values (?, ?, ?)";
	private static final Logger logger = Logger.getLogger(VersionJDBCDAO.class);
	/**
	 * This clause is appended only to the all-rows select, since a lookup by id needs no order.
	 * Example: rows with ids 3, 7 and 5 come back as 7, 5, 3, so loadCurrent returns the row with
	 * id 7.
	 */
	private static final String orderClause = " order by id desc";
	private static final String select = "select * from Version";
	private static final String selectById = "select * from Version where id = ?";
	private static final String update = "update Version set build = ?, version = ?, product = ? where id = ?";

	VersionJDBCDAO(StatementFactory transaction) {
		super(transaction);
	}

	@Override
	protected List<Version> createObjects(ResultSet rs) {
		List<Version> result = new LinkedList<Version>();

		try {
			while (rs.next()) {
				result.add(new Version(new Long(rs.getLong("id")),
				        rs.getString("version"),
				        new Long(rs.getLong("build")),
				        Product.getProduct(rs.getString("product"))));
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
		return delete;
	}

	@Override
	protected PreparedStatement getInsertStatement(Version version) {
		List<Object> values = new LinkedList<Object>();
		values.add(version.getBuild());
		values.add(version.getVersion());
		// The product is stored as its edition string, filling the third placeholder, product.
		values.add(version.getProduct().getEdition());

		return getStatement(insert, values);
	}

	@Override
	protected PreparedStatement getSelectStatement() {
		return getStatement(select + orderClause, new LinkedList<Object>());
	}

	@Override
	protected PreparedStatement getSelectStatement(Long id) {
		List<Object> values = new LinkedList<Object>();
		values.add(id);

		return getStatement(selectById, values);
	}

	@Override
	protected PreparedStatement getUpdateStatement(Version version) {
		List<Object> values = new LinkedList<Object>();
		values.add(version.getBuild());
		values.add(version.getVersion());
		values.add(version.getProduct().getEdition());
		// The id comes last to fill the where clause after the three set columns.
		values.add(version.getId());

		return getStatement(update, values);
	}

	public Version loadCurrent() {
		List<Version> loaded = load();
		// An empty table raises a data integrity error rather than returning null, so callers get
		// either a Version or an exception.
		if (loaded.isEmpty()) {
			String msg = "Could not load current Version, there are no Versions in the database";
			logger.error(msg);
			throw new DataIntegrityException(msg);
		}
		return loaded.iterator().next();
	}
}
