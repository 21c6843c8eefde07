/*
 * For every theme, adds a type 19 page and a type 22 page, each with one starter element, but only
 * when the theme has no page of that type yet. Running it again adds nothing. The type 19 element
 * reuses part of the Pictures value of the theme's type 27 element, read through getOldSettings.
 * Each helper opens its own statements on the shared connection.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.util.Utils;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class PasswordRecoveryPageUpgrade_19024 extends DatabaseUpgrade {

	public static final Long VERSION = 19024l;

	public void execute( Connection con ) throws Exception {
		Statement statement = null;
		ResultSet results = null;
		try {
			statement = con.createStatement();
			// This result set stays open while the helpers run their own queries and inserts on
			// the same connection.
			results = statement.executeQuery( "select * from Theme" );
			while( results.next() ) {
				addPasswordRecoveryPage( results.getInt( "id" ), con );
				addPasswordSentPage( results.getInt( "id" ), con );
			}
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( results != null ) {
				results.close();
			}
		}
	}

	/**
	 * Looks for a type 19 page in the theme. Only when none exists does it insert one and attach
	 * the element to the generated page ID. If the driver returns no key, the page is kept without
	 * an element.
	 */
	private void addPasswordRecoveryPage(Integer themeId, Connection con) throws Exception {
		Statement statement = null;
		ResultSet results = null;
		try {
			statement = con.createStatement();
			results = statement.executeQuery( "select * from Page where themeId = " + themeId + " and typeId = 19" );
			if( !results.next() ) {
				Statement insertStatement = null;
				ResultSet generatedKeys = null;
				try {
					insertStatement = con.createStatement();
					// Name is left NULL; the generated key is requested so that the element can
					// point at the new page.
					insertStatement.executeUpdate( "insert into Page(themeId, typeId, name) values(" + themeId + ", " + "19, " + "NULL)", Statement.RETURN_GENERATED_KEYS );

					generatedKeys = insertStatement.getGeneratedKeys();
					Long newPageId = null;
					if ( generatedKeys.next() ) {
						newPageId = generatedKeys.getLong( 1 );
					}
					if ( newPageId != null ) {
						addNewPasswordRecoveryElement( newPageId, con, themeId );
					}
				} finally {
					if( insertStatement != null ) {
						insertStatement.close();
					}
				}
			}
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( results != null ) {
				results.close();
			}
		}
	}

	/**
	 * Same steps as addPasswordRecoveryPage for page type 22, except that its element needs no
	 * theme lookup.
	 */
	private void addPasswordSentPage(Integer themeId, Connection con) throws Exception {
		Statement statement = null;
		ResultSet results = null;
		try {
			statement = con.createStatement();
			results = statement.executeQuery( "select * from Page where themeId = " + themeId + " and typeId = 22" );
			if( !results.next() ) {
				Statement insertStatement = null;
				ResultSet generatedKeys = null;
				try {
					insertStatement = con.createStatement();
					insertStatement.executeUpdate( "insert into Page(themeId, typeId, name) values(" + themeId + ", " + "22, " + "NULL)", Statement.RETURN_GENERATED_KEYS );

					generatedKeys = insertStatement.getGeneratedKeys();
					Long newPageId = null;
					if ( generatedKeys.next() ) {
						newPageId = generatedKeys.getLong( 1 );
					}
					if ( newPageId != null ) {
						addNewPasswordSentElement( newPageId, con );
					}
				} finally {
					if( insertStatement != null ) {
						insertStatement.close();
					}
				}
			}
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( results != null ) {
				results.close();
			}
		}
	}

	/**
	 * Inserts a type 28 element at position 0 of the new page, with Name NULL and empty Html,
	 * Style and Structure.
	 */
	private void addNewPasswordRecoveryElement(Long pageId, Connection con, Integer themeId) throws Exception {
		Statement statement = null;
		ResultSet results = null;
		try {
			statement = con.createStatement();
			// Text holds three ¤¤-separated parts: the table layout with its placeholders, the
			// label "Username:", and 10. Pictures takes the string from getOldSettings, placed
			// with its quotes doubled inside the quoted SQL.
			statement.executeUpdate( "insert into Elements(Position, Html, Style, Structure, TypeID, Text, Pictures, pageId, Name, CheckboxAnswers) values(0, '', '', '', 28, '<table>\n" +
					"  <tr>\n" +
					"    <td>\n" +
					"      $username_label$\n" +
					"    </td>\n" +
					"    <td>\n" +
					"      $username_field$\n" +
					"    </td>\n" +
					"  </tr>\n" +
					"  <tr>\n" +
					"    <td colspan=\"2\">\n" +
					"      $password_recovery_button$\n" +
					"    </td>\n" +
					"  </tr>\n" +
					"</table>" + "\u00a4\u00a4" + "Username:" + "\u00a4\u00a4" + "10', " +
					"'" + getOldSettings( themeId, con ).replace( "'", "''" ) + "', " +
					"" + pageId + ", " + "NULL, '')" );
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( results != null ) {
				results.close();
			}
		}
	}

	/**
	 * Returns the third ¤¤-separated part of the Pictures value of a type 27 element in the theme.
	 * It returns src="" alt="" when no such element exists or the value has fewer than three
	 * parts. For a¤¤b¤¤c the result is c. If the theme has several such elements, only the first
	 * row read is used.
	 */
	private String getOldSettings(Integer themeId, Connection con) throws Exception {
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.createStatement();
			// The left joins behave like inner joins here, because the where clause tests
			// Elements.typeId, which is NULL on unmatched rows.
			resultSet = statement.executeQuery( "select Elements.Pictures as pictures from Theme left join Page on Theme.id = Page.themeId left join Elements on Page.id = Elements.pageId where Elements.typeId = 27 and Theme.id = " + themeId );
			if (!resultSet.next()) {
				return "src=\"\" alt=\"\"";
			}
			String setting = resultSet.getString( "pictures" );
			String[] settings = Utils.split( setting, "\u00a4\u00a4" );
			if (settings.length < 3) {
				return "src=\"\" alt=\"\"";
			}
			return settings[2];
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( resultSet != null ) {
				resultSet.close();
			}
		}
	}

	/**
	 * Inserts a type 30 element at position 0. Its Text holds the success and failure messages as
	 * two ¤¤-separated parts, and its Style repeats the same Arial font setting.
	 */
	private void addNewPasswordSentElement(Long pageId, Connection con) throws Exception {
		Statement statement = null;
		ResultSet results = null;
		try {
			statement = con.createStatement();
			statement.executeUpdate( "insert into Elements(Position, Html, Structure, CheckboxAnswers, Pictures, TypeID, Text, Style, pageId, Name) " +
					"values(0, '', '', '', '', 30, 'Password sent" + "\u00a4\u00a4" + "Could not sent password', " +
					"'size=\"0\" color=\"\" face=\"Arial, Helvetica, sans-serif\"" + "$" + "|" + "\u00a4\u00a4" + "½½½½size=\"0\" color=\"\" face=\"Arial, Helvetica, sans-serif\"" + "$" + "|" + "\u00a4\u00a4" + "', " +
					pageId + ", NULL)" );
		} finally {
			if( statement != null ) {
				statement.close();
			}
			if ( results != null ) {
				results.close();
			}
		}
	}

	/**
	 * Gives an empty string rather than null as the instructions.
	 */
	public String upgradeInstructions(Connection con) throws Exception {
		return "";
	}

	public long upgradesToVersion() {
		return VERSION;
	}


}
