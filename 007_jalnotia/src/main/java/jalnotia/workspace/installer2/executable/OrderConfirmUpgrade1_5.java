/*
 * For each element of type 11 in the Elements table, copies the text and style at index 0 into
 * index 3, then writes all loaded elements back. loadConfirmElementTexts reads ID, Text and Style,
 * and splits the two strings on their separators into arrays held by ConfirmElement objects.
 * upgrade assigns into the arrays returned by getTexts and getStyles. saveConfirmElementTexts then
 * joins what the same getters return and updates each row by ID.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jalnotia.util.Utils;

public class OrderConfirmUpgrade1_5 {

	private static final String ELEMENT_TABLE = "Elements";
	private static final String COLUMN_ELEMENT_ID = "ID";
	private static final String COLUMN_ELEMENT_TYPE = "TypeID";
	private static final String COLUMN_ELEMENT_TEXT = "Text";
	private static final String COLUMN_ELEMENT_STYLE = "Style";
	/**
	 * Only rows with this TypeID are loaded and rewritten.
	 */
	private static final int ORDER_CONFIRM_ELEMENT_TYPE = 11;
	/**
	 * The same delimiters are used to split on load and to join on save, so stored strings keep
	 * their format.
	 */
	private static final String TEXT_SEPARATOR = "__§§½½¤¤__";
	private static final String STYLE_SEPARATOR = "½½½½";
	private static final int ACCEPTED_INDEX = 0;
	private static final int PENDING_INDEX = 3;

	private Connection conn;
	
	public OrderConfirmUpgrade1_5(Connection conn) {
		this.conn = conn;
	}

	public void upgrade() throws SQLException {
		List confirmElements = loadConfirmElementTexts();

		Iterator it = confirmElements.iterator();
		while (it.hasNext()) {
			ConfirmElement confirmElement = (ConfirmElement) it.next();
			
			String[] texts = confirmElement.getTexts();
			String[] styles = confirmElement.getStyles();
			
			// The copy happens only when index 3 exists. With 4 or more texts, texts[3] becomes
			// texts[0]. With 3 or fewer, a message is printed and the array is left as it is.
			if (PENDING_INDEX < texts.length) {
				texts[PENDING_INDEX] = texts[ACCEPTED_INDEX];
			} else {
				System.out.println("Element #" + confirmElement.getElementId() + " has invalid number of texts!");
			}

			if (PENDING_INDEX < styles.length) {
				styles[PENDING_INDEX] = styles[ACCEPTED_INDEX];
			} else {
				System.out.println("Element #" + confirmElement.getElementId() + " has invalid number of styles!");
			}
		}		
		
		// Every loaded element is saved, including those reported as invalid, which are written
		// back unchanged.
		saveConfirmElementTexts(confirmElements);
	}
	
	private List loadConfirmElementTexts() throws SQLException {
		List list = new LinkedList();
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			
			rs = stmt.executeQuery("select " + COLUMN_ELEMENT_ID + "," +
					COLUMN_ELEMENT_TEXT + "," + COLUMN_ELEMENT_STYLE +
					" from " + ELEMENT_TABLE + " where " + COLUMN_ELEMENT_TYPE +
					"=" + ORDER_CONFIRM_ELEMENT_TYPE);
			while (rs.next()) {
				long elementId = rs.getLong(COLUMN_ELEMENT_ID);
				String textStr = rs.getString(COLUMN_ELEMENT_TEXT);
				String styleStr = rs.getString(COLUMN_ELEMENT_STYLE);
				
				// A NULL column becomes an empty array, which fails the length check in upgrade.
				String[] texts = (textStr != null ? Utils.split(textStr, TEXT_SEPARATOR) : new String[0]);
				String[] styles = (styleStr != null ? Utils.split(styleStr, STYLE_SEPARATOR) : new String[0]);
				
				list.add(new ConfirmElement(elementId, texts, styles));
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		
		return list;
	}

	private void saveConfirmElementTexts(List list) throws SQLException {
		// One prepared update is reused for every element, with all three parameters reset before
		// each execute.
		PreparedStatement stmt = conn.prepareStatement("update " + ELEMENT_TABLE + " set " +
				COLUMN_ELEMENT_TEXT + "=?, " +
				COLUMN_ELEMENT_STYLE + "=? where " +
				COLUMN_ELEMENT_ID + "=?");
		
		try {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ConfirmElement element = (ConfirmElement) it.next();
			
			stmt.setString(1, Utils.join(element.getTexts(), TEXT_SEPARATOR));
			stmt.setString(2, Utils.join(element.getStyles(), STYLE_SEPARATOR));
			stmt.setLong(3, element.getElementId());
			
			stmt.execute();
		}
		} finally {
			stmt.close();
		}
	}
}
