/*
 * Places every product that has no row in ProductGroupAssociation into a newly created recovery
 * group. createBackupGroup first finds a free root-group name, then creates that root and a child
 * group named recovery under it. recoverProductsWithoutGroup walks all product ids and looks up
 * each product's associations. createAssociations inserts a link to the recovery group only when
 * that lookup finds none. All statements go through the single connection passed to the
 * constructor, which the caller opens and closes.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class RecoverProductsWithoutParents {

	private Connection connection;

	/**
	 * Base name for the root recovery group; createBackupGroup appends -1, -2 and so on while the
	 * name is already taken.
	 */
	final String ROOT_GROUP = "Lost and Found";

	public RecoverProductsWithoutParents(Connection connection) {
		this.connection = connection;
	}

	public void recoverProductsWithoutGroup() throws SQLException {
		Statement queryStmt = null;
		PreparedStatement updateStmt = null;
		ResultSet productIds = null;
		ResultSet groupAssociations = null;
		int totalMoved = 0;
		Long groupId = null;
		try {
			groupId = createBackupGroup();
			queryStmt = connection.createStatement();
			productIds = queryStmt.executeQuery("SELECT id FROM Product");
			while (productIds.next()) {
				Long id = new Long(productIds.getLong("id"));
				// A new prepared statement is created for each product and closed at the end of
				// the iteration; if an exception interrupts the loop, the finally block closes
				// whichever statement is still open.
				updateStmt = connection.prepareStatement("SELECT id FROM " +
						"ProductGroupAssociation WHERE pid = ?");
				updateStmt.setLong(1, id);
				groupAssociations = updateStmt.executeQuery();
				// Counts only products that received a new association; products already linked to
				// any group are left unchanged.
				if (createAssociations(updateStmt, id, groupId, groupAssociations))
					totalMoved++;
				groupAssociations.close();
				updateStmt.close();

				// Runs once per product, so productAmount holds the running count; with 3 products
				// of which 2 had no group, it ends at 2.
				updateStmt = connection.prepareStatement("UPDATE " +
				"ProductGroup SET productAmount = ? WHERE id = ?");
				updateStmt.setInt(1, totalMoved);
				updateStmt.setLong(2, groupId);
				updateStmt.execute();
				updateStmt.close();
			}
			System.out.println("Total " + totalMoved + " products recovered.");
		} finally {
			if (groupAssociations != null)
				groupAssociations.close();
			if (productIds != null)
				productIds.close();
			if (queryStmt != null)
				queryStmt.close();
			if (updateStmt != null)
				updateStmt.close();
		}
	}

	/**
	 * Inserts a link at position 0 from the product to the recovery group only when the
	 * association query returned no rows, and reports whether it did. The stmt argument is
	 * reassigned to its own INSERT statement, which is closed here.
	 */
	private boolean createAssociations(PreparedStatement stmt, Long productId,
			Long groupId, ResultSet groupAssociations) throws SQLException {
		boolean insert = false;
		stmt = connection.prepareStatement("INSERT INTO " +
			"ProductGroupAssociation(pid, gid, position) values " +
			"(?, ?, 0)");
		if (!groupAssociations.first()) {
			stmt.setLong(1, productId);
			stmt.setLong(2, groupId);
			stmt.execute();
			insert = true;
		}
		stmt.close();
		return insert;
	}

	private Long createBackupGroup() throws SQLException {
		ResultSet rs = null;
		PreparedStatement queryStmt = null;
		Long id = null, rootId = null;
		String backupGroup = ROOT_GROUP;
		boolean groupNameFree = false;
		try {
			int count = 0;
			// Trace: on the first pass count is 1 and the check uses Lost and Found; if that name
			// is taken it becomes Lost and Found-1, which is checked with count 2, and so on until
			// a name has no matching row.
			while (!groupNameFree) {
				count++;
				// Closes the previous pass's result and statement before preparing the next query.
				if (rs != null)
					rs.close();
				if (queryStmt != null)
					queryStmt.close();
				queryStmt = connection.prepareStatement("SELECT name FROM " +
					"ProductGroup WHERE name = ?");
				queryStmt.setString(1, backupGroup);
				rs = queryStmt.executeQuery();
				if (!rs.first()) {
					groupNameFree = true;
				} else {
					backupGroup = ROOT_GROUP + "-" + count;
				}
			}
			// The root has no parent; the recovery group beneath it is the one products are
			// attached to, and its id is returned.
			rootId = createGroup(backupGroup, true, null);
			id = createGroup("recovery", false, rootId);
			return id;
		} finally {
			if (rs != null)
				rs.close();
			if (queryStmt != null)
				queryStmt.close();
		}
	}

	/**
	 * Inserts a visible group with empty info text and zero amount and position, then reads its id
	 * back by name, and also by parent for non-root groups. Returns null if the lookup finds no
	 * row; with several matching rows the first row's id is used.
	 */
	private Long createGroup(String groupName, boolean isRoot, Long parent)
		throws SQLException {
		Long id = null;
		PreparedStatement queryStmt = null;
		ResultSet rs = null;
		try {
			queryStmt = connection.prepareStatement("INSERT INTO ProductGroup" +
				"(name, visible, parent, infoText, infoTextVisible, productAmount, " +
					"position) values (?, 1, ?, '', 0, 0, 0)");
			queryStmt.setString(1, groupName);
			// A root group stores a SQL NULL parent; otherwise the parent id is bound as text.
			queryStmt.setString(2, (isRoot ? null : parent.toString()));
			queryStmt.execute();
			queryStmt.close();
			queryStmt = connection.prepareStatement("SELECT id FROM ProductGroup" +
				" WHERE name = ?" + (isRoot ? "" : " AND parent = ?"));
			queryStmt.setString(1, groupName);
			if (!isRoot)
				queryStmt.setLong(2, parent);
			rs = queryStmt.executeQuery();
			if (rs.first()) {
				id = new Long(rs.getLong("id"));
			}
		} finally {
			if (rs != null)
				rs.close();
			if (queryStmt != null)
				queryStmt.close();
		}
		return id;
	}

	/**
	 * Connects as root to the MySQL database on localhost named by the first argument and runs the
	 * recovery once.
	 */
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		if (args.length == 0) {
			throw new IllegalArgumentException("Give dbname as first parameter.");
		}

		Class.forName("com.mysql.jdbc.Driver");
		Properties info = new java.util.Properties();
		info.put("user", "root");
		String connectionStr = "jdbc:mysql://localhost/" + args[0] + "?charSet=UTF-8";
		Connection con = DriverManager.getConnection(connectionStr, info);
		RecoverProductsWithoutParents rmp = new RecoverProductsWithoutParents(con);
		rmp.recoverProductsWithoutGroup();
		con.close();
		System.out.println("Task finished!");
	}

}
