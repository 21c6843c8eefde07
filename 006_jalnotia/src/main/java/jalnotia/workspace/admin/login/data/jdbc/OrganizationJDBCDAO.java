/*
 * Reads every row of the Organizations table and builds an Organization for each, with a version
 * read from the database the row names. For each row, the Login column picks a LoginDAOFactory
 * from the shared locator, and the current version is loaded there, first from the Version table
 * and, if that raises DataAccessException, from the older Versions table. Only the all-rows select
 * is supplied; the other statement hooks throw UnsupportedOperationException, as their messages
 * for save, delete and load by id state.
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
import jalnotia.workspace.admin.login.data.OrganizationDAO;
import jalnotia.workspace.admin.login.model.Organization;
import jalnotia.workspace.system.domain.Product;
import jalnotia.workspace.system.domain.Version;

/**
 * Data Access Object Implementation the Organization domain class.
 * 
 */
public class OrganizationJDBCDAO extends JDBCDAO<Organization> implements OrganizationDAO {
	private static final Logger logger = Logger.getLogger(OrganizationJDBCDAO.class);
	private static final String select = "select * from Organizations";
	private LoginDAOFactoryLocator locator;

	OrganizationJDBCDAO(StatementFactory transaction, LoginDAOFactoryLocator locator) {
		super(transaction);
		setLocator(locator);
	}

	@Override
	protected List<Organization> createObjects(ResultSet rs) {
		List<Organization> result = new LinkedList<Organization>();

		try {
			while (rs.next()) {
				String database = rs.getString("Login");
				Version version;
				try {
					// The locator caches one factory per database name, so rows that name the same
					// database share one factory.
					version = getLocator().getFactory(database).createVersionDAO().loadCurrent();
				} catch (DataAccessException retry) {
					version = getLocator().getFactory(database).createCompatVersionDAO().loadCurrent();
				}
				// The Organization gets a null id; only the Login value and the loaded version are
				// kept from the row.
				result.add(new Organization(null, database, version));
			}
		} catch (SQLException e) {
			String msg = "Failed to get data from JDBC ResultSet";
			logger.error(msg, e);
			throw new DataAccessException(msg, e);
		}

		return result;
	}

	@Override
	protected String getDeleteStatementString() {
		throw new UnsupportedOperationException("The OrganizationDAO does not implement delete(Organization)");
	}

	@Override
	protected PreparedStatement getInsertStatement(Organization organization) {
		throw new UnsupportedOperationException("The OrganizationDAO does not implement save(Organization)");
	}

	private LoginDAOFactoryLocator getLocator() {
		return locator;
	}

	@Override
	protected PreparedStatement getSelectStatement(Long id) {
		throw new UnsupportedOperationException("The OrganizationDAO does not implement load(Long)");
	}

	@Override
	protected PreparedStatement getSelectStatement() {
		return getStatement(select, new LinkedList<Object>());
	}

	@Override
	protected PreparedStatement getUpdateStatement(Organization organization) {
		throw new UnsupportedOperationException("The OrganizationDAO does not implement save(Organization)");
	}

	public Organization loadSingleton() {
		// The shared check comes first, so in a shared workspace no query is run at all.
		if (Product.getProduct().isShared()) {
			String msg = "Workspace is shared, the Organization is not singleton";
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		List<Organization> objects = load();
		// Zero rows and two or more rows both fail here; only a table with exactly one row returns
		// an Organization.
		if (objects.size() != 1) {
			String msg = "There is not exactly one Organization in the database";
			logger.error(msg);
			throw new DataIntegrityException(msg);
		}
		return objects.iterator().next();
	}

	private void setLocator(LoginDAOFactoryLocator locator) {
		this.locator = locator;
	}
}
