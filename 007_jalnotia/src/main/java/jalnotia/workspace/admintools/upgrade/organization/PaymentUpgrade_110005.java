/*
 * execute must run its three steps in this order. It first reads which payments already have
 * PaymentParameters rows, then copies the parsed Parameters text of every other payment, and only
 * then drops the source column and changes the keys. Calling finishUpgrade earlier would remove
 * the Parameters column before it is read.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jalnotia.util.Utils;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 *
 * Moves the payment parameters from the Parameters column of Payment into
 * the PaymentParameters table, then drops the old columns and keys
 * PaymentParameters by (paymentId, Name).
 * 
 */
public class PaymentUpgrade_110005 extends DatabaseUpgrade {
	public final static Long VERSION = 110005l;

	public PaymentUpgrade_110005() {
	}

	public void execute(Connection con) throws Exception {
		Set<Long> existingParameters = getExistingPaymentWithParameters(con);
		updateRestToPaymentParameters(con, existingParameters);
		finishUpgrade(con);
	}
	
	/**
	 * Statements run one at a time in array order; if one throws, the later ones are not run.
	 */
	private void finishUpgrade(Connection con) throws Exception {
		String[] sql = new String[] {
				"ALTER TABLE Payment DROP COLUMN Parameters;",
				"ALTER TABLE PaymentParameters DROP PRIMARY KEY;",
				"ALTER TABLE PaymentParameters DROP COLUMN oldId;",
				"ALTER TABLE PaymentParameters ADD PRIMARY KEY (paymentId, Name);" };
		Statement create = null;
		try {
			create = con.createStatement();
			for (String sqlString : sql) {
				create.execute(sqlString);
			}
		} finally {
			if (create != null) {
				create.close();
			}
		}
	}

	/**
	 * Reads every payment's id, paymentId and Parameters and sends the parsed pairs of each
	 * payment not in the skip set to addNewParameters.
	 */
	private void updateRestToPaymentParameters(Connection con, Set<Long> existingParameters) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT id, paymentId, Parameters FROM Payment");
			while (rs.next()) {
				String oldId = rs.getString("paymentId");
				String parameters = rs.getString("Parameters");
				Long id = rs.getLong("id");
				// Payments that already have rows are skipped whole, so none of their old
				// Parameters text is copied and no duplicate names are added.
				if (existingParameters.contains(id)) {
					continue;
				}
				addNewParameters(con, id, oldId, createMap(parameters));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Reuses one prepared statement to insert one row per map entry. A null map, from a NULL
	 * Parameters value, inserts nothing. A null value is stored as an empty string.
	 */
	private void addNewParameters(Connection con, Long id, String oldId,
			Map<String, String> params) throws Exception {
		PreparedStatement statement = null;
		try {
			statement = con.prepareStatement("INSERT INTO PaymentParameters (oldId, Name, Value, paymentId)"
					+ " VALUES (?,?,?,?)");
			if (params == null) {
				return;
			}
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String param = params.get(key);
				if (param == null) {
					param = "";
				}
				// oldId is a String, so valueOf passes it through unchanged, and a NULL paymentId
				// becomes the text "null".
				statement.setString(1, String.valueOf(oldId));
				statement.setString(2, key);
				statement.setString(3, param);
				statement.setLong(4, id);
				statement.execute();
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * getLong reads a NULL paymentId as 0, so such rows put 0 in the set.
	 */
	private Set<Long> getExistingPaymentWithParameters(Connection con) throws Exception {
		Set<Long> existingParameters = new HashSet<Long>();

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT DISTINCT paymentId FROM PaymentParameters");
			while (rs.next()) {
				Long paymentId = rs.getLong("paymentId");
				existingParameters.add(paymentId);
			}

			return existingParameters;

		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Splits the text on & into entries and each entry on =. Only entries that give exactly two
	 * parts are kept, and a repeated name keeps its last value. Null input returns null, not an
	 * empty map.
	 */
	private Map<String, String> createMap(String parameters) {
		Map<String, String> params = new HashMap<String, String>();
		if (parameters == null) {
			return null;
		}
		String[] parameterArray = Utils.split(parameters, "&");
		for (int i = 0; i < parameterArray.length; i++) {
			String[] nameAndValue = Utils.split(parameterArray[i], "=");
			if (nameAndValue.length == 2) {
				params.put(nameAndValue[0], nameAndValue[1]);
			}
		}
		return params;
	}
	
	public String upgradeInstructions(Connection con) throws Exception {
		// Only the description shown for this upgrade; it does not affect what execute does.
		return "This upgrade will upgrade database for Hibernate";
	}

	public long upgradesToVersion() {
		return VERSION;
	}


	
}
