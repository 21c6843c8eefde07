/*
 * Organization upgrade to version 18003 that adds two due-date payment rows to the Payment table.
 * The first is derived from the existing 'solo' payment by copying its Parameters and changing one
 * setting; the second uses a fixed parameter string. Both inserts write Active '0' and Position
 * -1.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Possible custom DueDate payment upgrader.
 * 
 *
 */
public class DueDateUpgrade_18003 extends DatabaseUpgrade {
	
	private static long VERSION = 18003;

	public long upgradesToVersion() {
		return VERSION;
	}

	public String upgradeInstructions(Connection con) throws Exception {
		return "Installing Nordea's and OKO's DueDate payments";
	}

	public void execute(Connection con) throws Exception {
		installNordeaDueDate(con);
		installOKODueDate(con);
	}

	private void installNordeaDueDate(Connection con) throws Exception {
		// A scrollable result set is requested because rs.first() is not allowed on a forward-only
		// one.
		Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		PreparedStatement insert = null;
		ResultSet rs = null;

		try {
			// The default Oblock payment
			rs = stmt.executeQuery("select Parameters from Payment where ID='solo'");
			
			// With no 'solo' row nothing is inserted and the method returns without error.
			if (rs.first() == false) {
				// There is no oblock payment to duplicate
			} else {
				String soloParameters = rs.getString("Parameters");

				insert = con
						.prepareStatement("insert into Payment (ID,Name,ClassName,Parameters,Description,Cost,VAT,Active,Position,PaymentCode,Internal,External)values (?, ?, ?, ?, '', 0, 0, '0', -1, '', '1', '1')");
				insert.setString(1, "nordeaduedate");
				insert.setString(2, "Nordea Eräpäivämaksu");
				insert.setString(3, "NordeaDueDatePayment");
				// replaceAll treats its first argument as a regular expression; this pattern has
				// no special characters, so it matches literally, and Parameters without that
				// exact text are copied unchanged.
				insert.setString(4, soloParameters.replaceAll("SOLOPMT_DATE=EXPRESS", "SOLOPMT_DATE=14"));
				insert.execute();
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (insert != null)
				insert.close();
		}
	}

	private void installOKODueDate(Connection con) throws Exception {
		Statement stmt = con.createStatement();
		PreparedStatement insert = null;

		try {
			// install oko
			StringBuilder sb = new StringBuilder();
			// The parameters are joined as key=value pairs separated by '&'.
			sb.append("ERAPVM=14");
			sb.append("&TARKISTE=Esittelykauppiaansalainentunnus");
			sb.append("&VALUUTTALAJI=EUR");
			sb.append("&VERSIO=1");
			sb.append("&TARKISTE-VERSIO=1");
			sb.append("&MYYJA=Esittelymyyja");
			sb.append("&VALUUTTA_TYYPPI=1");

			// Same column list and fixed values as the other insert, so the two new rows differ
			// only in ID, Name, ClassName and Parameters.
			insert = con
					.prepareStatement("insert into Payment (ID,Name,ClassName,Parameters,Description,Cost,VAT,Active,Position,PaymentCode,Internal,External)values (?, ?, ?, ?, '', 0, 0, '0', -1, '', '1', '1')");
			insert.setString(1, "okoduedate");
			insert.setString(2, "OKO Eräpäivämaksu");
			insert.setString(3, "OKODueDatePayment");
			insert.setString(4, sb.toString());
			insert.execute();
		} finally {
			if (insert != null)
				insert.close();
			if (stmt != null)
				stmt.close();
		}
	}

}
