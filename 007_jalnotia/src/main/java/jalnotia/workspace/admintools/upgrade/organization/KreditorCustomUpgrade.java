/*
 * Liquibase custom change that inserts a new payment row into Payment and then one
 * PaymentParameters row pointing at it. execute runs the two steps in that order because the
 * second looks the new row up by its paymentId to read its id; any exception from either step is
 * wrapped in a RuntimeException.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import liquibase.FileOpener;
import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.InvalidChangeDefinitionException;
import liquibase.exception.SetupException;
import liquibase.exception.UnsupportedChangeException;

/**
 * This is designed to add Kreditor payment to Payment database table
 * for existing organizations. Also its add PaymentParameters for it, 
 * so it will initialized correctly. 
 *
 */
public class KreditorCustomUpgrade implements CustomTaskChange {
	
	public void execute(Database db) throws CustomChangeException, UnsupportedChangeException {
		try {
			upgradePayment( db.getConnection(), db.getDatabaseProductName());
			upgradePaymentParameters( db.getConnection());
		} catch( Exception e ) {
			throw new RuntimeException( "Unexpecter error was thrown ", e );
		}
	}
	
	private void upgradePayment( DatabaseConnection con, String DatabaseProductName ) throws Exception {
		Statement stmt = con.createStatement();
		PreparedStatement insert = null;
		ResultSet rs = null;
		
		String booleanValue;
		
		// Boolean columns are written as literals: "0" when the product name starts with the
		// checked prefix, "false" otherwise; the same literal fills Active, Internal and External.
		if( DatabaseProductName != null && DatabaseProductName.startsWith("Oracle")){
			booleanValue = "0";
		} else {
			booleanValue = "false";
		}
		
		try {
			//get first vatCategoryId
			rs = stmt.executeQuery("select id FROM VatCategory");
			// Only the first row returned is used; the query has no ORDER BY, so which category
			// that is depends on the database.
			rs.next();
			
			insert = con
			.prepareStatement("INSERT INTO Payment"
								+"(paymentId,Name,Description,ClassName,"
								+"Cost,Active,Position,PaymentCode,Internal,External,vatCategoryId)"
							+" VALUES "
								+"(?, ?, ?, ?, 0, "
								+booleanValue
								+", -1, '', " 
								+ booleanValue
								+", "
								+ booleanValue
								+", ?)");
			// Parameters 1 to 5 bind paymentId, Name, Description, ClassName and vatCategoryId;
			// Cost 0, Position -1 and an empty PaymentCode are inlined.
			insert.setString(1, "kreditor");
			insert.setString(2, "Kreditor");
			insert.setString(3, "Kreditor Payment");
			insert.setString(4, "KreditorPayment");
			insert.setLong(5, rs.getLong("id") );
			insert.execute();	
		} finally {
			// Cleanup closes the result set, then the statement it came from, then the insert.
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			if (insert != null) insert.close();
		}		
	}

	private void upgradePaymentParameters(DatabaseConnection con) throws Exception {
		Statement stmt = con.createStatement();
		PreparedStatement insert = null;
		ResultSet rs = null;
		
		try {		
			//get kreditor payment id
			rs = stmt.executeQuery("select id from Payment where paymentId='kreditor'");
			rs.next();
					
			// The payment id read back is concatenated into the SQL, while the parameter name and
			// value are bound.
			insert = con.prepareStatement("INSERT INTO PaymentParameters(paymentId,Name,Value) "
										 +"VALUES " 
										+"("+rs.getString("id")+ ", ?, ?)");
			insert.setString(1, "kreditor_proxy_url");
			insert.setString(2, "KreditorProxy/KreditorProxy");
			insert.execute();
		} finally {
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
			if (insert != null) insert.close();
		}
	}

	/**
	 * There is no confirmation message, and setFileOpener, setUp and validate do nothing.
	 */
	public String getConfirmationMessage() {
		return null;
	}

	public void setFileOpener(FileOpener fileOpener) {
	}

	public void setUp() throws SetupException {
		
	}

	public void validate(Database database) throws InvalidChangeDefinitionException {
	}
	
}
