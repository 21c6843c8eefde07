/*
 * Decides whether an IPv4 address may use the admin side or the client side by checking it against
 * the rule rows of IPRule or ClientIPRule. Rows are read in RuleID order. The first row whose
 * network (rule address ANDed with its mask) equals the caller's address ANDed with the same mask
 * decides: an Allow value of "0" denies, and any other value allows. When no row matches, access
 * is granted. The connection is always handed back.
 */
package jalnotia.workspace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.util.DatabaseConnector;
import jalnotia.util.Utils;

public class IPRule {

	public static final String ADMIN_TABLE = "IPRule";
	public static final String CLIENT_TABLE = "ClientIPRule";
	public static final String IP_ADDRESS = "IPAddress";
	public static final String SUBNET_MASK = "SubnetMask";
	public static final String ALLOW = "Allow";
	public static final String RULE_ID = "RuleID";
	
	public static boolean isAdminAllowed(String ipAddress, DatabaseConnector dbConnector) throws SQLException {
		return isAllowed(ADMIN_TABLE, ipAddress, dbConnector);
	}
	
	public static boolean isClientAllowed(String ipAddress, DatabaseConnector dbConnector) throws SQLException {
		return isAllowed(CLIENT_TABLE, ipAddress, dbConnector);
	}
	
	private static boolean isAllowed(String table, String ipAddress, DatabaseConnector dbConnector) throws SQLException {	
		Connection c = null;
		Statement stmt = null;
		try {
			c = dbConnector.getConnection();
			stmt = c.createStatement();
			ResultSet rs = dbConnector.sql.select(
										table,
										"*",
										null,
										RULE_ID,
										stmt);
			// Because the body runs once before rs.next(), an empty table reaches the final return
			// and allows access.
			do {			
				try {
					if (IPv4Address.andAddress(rs.getString(SUBNET_MASK), ipAddress).equals(
							IPv4Address.andAddress(rs.getString(SUBNET_MASK), rs.getString(IP_ADDRESS)))) {
						return !rs.getString(ALLOW).equals("0");
					}
				} catch (SQLException e) {
					// ignore: the first pass reads before the first row
				} catch (Exception e) {
					// an address or a rule that is no dotted IPv4 address cannot be checked: a deny rule refuses it
					if (rs.getString(ALLOW).equals("0"))
						return false;
				}
			} while (rs.next());
			// Reached when no rule matched and none of the failing rows was a deny rule.
			return true;
		} finally {
			// The nested finally frees the connection even when closing the statement throws.
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				dbConnector.freeConnection(c);
			}
		}
	}
	
	
// ------------------  helper class IPv4Address   ----------------------------------------------------------------
	
	static class IPv4Address {
		
		/**
		 * Both strings need at least four dot-separated numeric parts; fewer parts or a non-number
		 * throws, which isAllowed catches. Parts after the fourth are ignored.
		 */
		static String andAddress(String addr1, String addr2)
		{
			String[] firstAddress =   Utils.split(addr1, ".");
			String[] secondAddress =  Utils.split(addr2, ".");
			
			StringBuffer resultAddress = new StringBuffer();
			for (int i=0;i<4;i++)
			{
				if (i!=0)
					resultAddress.append(".");
				// Octets are combined as ints: a mask octet of 255 with 37 gives 37, and a mask
				// octet of 0 with 37 gives 0.
				resultAddress.append(Integer.parseInt(firstAddress[i]) & Integer.parseInt(secondAddress[i]));
			}
			return resultAddress.toString();
		}
	}
}
