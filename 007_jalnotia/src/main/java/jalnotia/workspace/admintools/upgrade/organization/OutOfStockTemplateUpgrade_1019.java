/*
 * Inserts one merchant-facing out-of-stock message template into MessageTemplate under the next
 * free ID. execute reads the highest existing ID, adds one and binds it as the only parameter of a
 * fixed insert. The other two methods report a description and the target version.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 *
 * Adds the out-of-stock message template for the merchant.
 *
 * Database version 1019.
 *
 */
public class OutOfStockTemplateUpgrade_1019 extends DatabaseUpgrade {
	/**
	 * Version the database reaches after this upgrade; upgradesToVersion returns it.
	 */
	public final static Long VERSION = 1019l;

	/**
	 * Positional insert that fixes every column but the first, so the value list must match the
	 * table's column count and order; both bodies carry the $product_name$ and $product_itemcode$
	 * placeholders.
	 */
	private final static String INSERT_STRING =
		"INSERT INTO `MessageTemplate` VALUES (?,'Product is out of stock (for merchant)','merchant@example.com','','','','$product_name$ is out of stock','Attention!! Product is out of stock\r\n" +
		"Product information:\r\n" +
		"\r\n" +
		"------------------------------------------------\r\n" +
		"\r\n" +
		"Product name: $product_name$\r\n" +
		"" +
		"Product code: $product_itemcode$\r\n" +
		"\r\n" +
		"Customer support\r\n" +
		"Webshop Inc.<"+
		"!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
		"<html><head><title> </title></head><body><h2>Attention!! Product is out of stock</h2><h2>Product information:</h2><hr /><dl><dd>Product name: " +
		"$product_name$" +
		"</dd><dd>Product code: " +
		"$product_itemcode$" +
		"</dd></dl><br /><p>Customer support<br />Webshop Inc.</p></body></html>',0,'',0,'');";

	public void execute(Connection con) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement insert = null;
		try {
			stmt = con.createStatement();

		    // MAX over an empty table still returns one row, holding NULL, which getLong reads as
		    // 0, so the first template gets ID 1; with a highest ID of 41 the new row gets 42.
		    rs = stmt.executeQuery("SELECT MAX(ID) AS maxId  FROM MessageTemplate");
		        rs.next();
		        Long nextId = rs.getLong("maxId") + 1l;

			insert = con.prepareStatement(INSERT_STRING);
			insert.setLong(1, nextId);
			insert.execute();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (insert != null) {
				insert.close();
			}
		}
	}

	public String upgradeInstructions(Connection con) throws Exception {
		String instructions = "this upgrade will install OutOfStock template";

		return instructions;
	}
	
    public long upgradesToVersion() {
        return VERSION;
    }

}
