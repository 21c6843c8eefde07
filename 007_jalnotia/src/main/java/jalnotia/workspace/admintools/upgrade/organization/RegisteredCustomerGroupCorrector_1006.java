package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 *
 * The default customer group for registered customers used to be stored in the
 * Options table with name 'registered_customers_group'. This upgrade appends that
 * group to the Text column of the registration elements (TypeID 13) whose Text
 * has exactly three ¤¤-separated parts, and then removes the option from the
 * Options table. If the option can't be found, a note is printed and nothing is
 * changed; the customer group then has to be set manually.
 * 
 */
public class RegisteredCustomerGroupCorrector_1006 extends DatabaseUpgrade {
	final private long MY_VERSION = 1006;
	
	/**
	 * Any version other than 1006 is rejected, so the caller has to pass the matching number.
	 */
	public RegisteredCustomerGroupCorrector_1006(long version) {
		if(version != MY_VERSION) {
			throw new IllegalArgumentException("Given version " + version + 
					" doesn't match with implemented version " + MY_VERSION);
		}
	}

	public void execute(Connection con) throws Exception {
		Statement queryStmt = null;
		Statement queryStmt2 = null;
		Statement updateStmt = null;
		PreparedStatement updateText = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		String registeredCustGroup = null;
		try {
			queryStmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			queryStmt2 = con.createStatement();
			rs = queryStmt.executeQuery("select ID,Text from Elements where TypeID='13'");
			
			rs2 = queryStmt2.executeQuery("select Value FROM Options WHERE Name='registered_customers_group'");
			if(rs2.next()) {
				registeredCustGroup = rs2.getString("Value");
			}
			// When the option is missing or blank, no element is changed and the option row is
			// kept.
			if(registeredCustGroup != null && registeredCustGroup.trim().length() > 0) {
				updateStmt = con.createStatement();
				// The first next() only checks for at least one row. beforeFirst rewinds so the
				// loop starts again from that row.
				if(rs.next()) {
					rs.beforeFirst();
					updateText = con.prepareStatement("update Elements set Text=? where ID=?");
					while(rs.next()) {
						String s = getCorrectTextColumnValue(rs.getString("Text"), registeredCustGroup.trim());
						updateText.setString(1, s);
						updateText.setInt(2, rs.getInt("ID"));
						updateText.executeUpdate();
					}
				}
				// The option is deleted even when no registration elements exist, so a second run
				// ends in the note branch.
				updateStmt.executeUpdate("DELETE FROM Options WHERE Name='registered_customers_group'");
			}
			else {
				System.out.println("NOTE: The old setting for default customer group for registered customers could not be found. If this shop is using the registration WAE, " +
					"you must go and set the used customer group manually. Else newly registered customers won't be registered to any customer group.");
			}
		}
		catch(Exception e) {
			// Every failure is rethrown unchecked. Close errors in finally are ignored so they
			// cannot replace this exception.
			throw new RuntimeException("Exception occurred when making the upgrade.", e);
		}
		finally {
			try { if(rs != null) rs.close(); } catch(Exception ignored) {}
			try { if(rs2 != null) rs2.close(); } catch(Exception ignored) {}
			try { if(queryStmt != null) queryStmt.close(); } catch(Exception ignored) {}
			try { if(queryStmt2 != null) queryStmt2.close(); } catch(Exception ignored) {}
			try { if(updateStmt != null) updateStmt.close(); } catch(Exception ignored) {}
			try { if(updateText != null) updateText.close(); } catch(Exception ignored) {}
		}
	}
	
	/**
	 * Returns the Text column value with the default customer group appended.
	 * If the Text column doesn't have exactly three parts, the text is
	 * returned as it is.
	 * @param text
	 * @param custGroup
	 * @return the Text column value with the default customer group appended.
	 */
	private String getCorrectTextColumnValue(String text, String custGroup) {
		String[] ar = null;
		try {
			// For example, "a¤¤b¤¤c" with group G becomes "a¤¤b¤¤c¤¤G". Text already holding four
			// parts is left alone, so the group is never appended twice. String.split drops
			// trailing empty parts, so "a¤¤b¤¤" counts as two. A null text ends up as the parsing
			// error.
			ar = text.split("\u00a4\u00a4");
			if(ar == null) {
				throw new RuntimeException("The value of Text column in a registration WAE was null.");
			}
			if(ar.length != 3) {
				return text;
			}
			return text + "\u00a4\u00a4" + custGroup;
		}
		catch(Exception e) {
			throw new RuntimeException("Error in parsing the value of Text column.");
		}
	}

	public String upgradeInstructions(Connection con) throws Exception {
		return null;
	}

	public long upgradesToVersion() {
		return MY_VERSION;
	}

}
