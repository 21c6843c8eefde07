package jalnotia.sse;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import jalnotia.util.ConnectionSource;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;

/**
 * This class provides some convenient wrapper methods...	<br>
 */
public class SQL {
	/**
	 * Uses REPLACE statements if the database supports them, INSERT INTO otherwise.
	 */
	public SQL(ConnectionSource connSrc) throws UnsupportedDatabaseException {
		this.connSrc = connSrc;
		dbHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
		if (dbHandle.supportsReplaceMode()) {
			replaceMode();
		} else {
			insertMode();
		}
	}
		
	/**
	 * Makes insertInto use INSERT INTO statements.
	 */
	public void insertMode() {
		insert = "INSERT INTO ";
	}
	
	/**
	 * Makes insertInto use REPLACE statements.
	 */
	public void replaceMode() {
		insert = "REPLACE ";
	}

	private ConnectionSource connSrc;
	private DatabaseHandle dbHandle;

	private static Logger logger = Logger.getLogger(SQL.class);
	
	//statement prefix used by insertInto: "INSERT INTO " or "REPLACE "
	private String insert;


	/*PUBLIC CONSTS*/
	/**
	 * Class to encapsulate the needed SQL NULL value in SQL insert and update statements.
	 */
	public static class NullValue {
		/**
		 * should not be instantiated any more than once - should be a singleton 
		 */
		private NullValue() {}
	}
	
	/**
	 * SQL NULL value, should be used in SQL insert and update statements instead of plain null, 
	 * to prevent ambiguity.
	 */
	public static final NullValue NULL = new NullValue();
	/** Represents logical AND operator */
	public static final String AND = " AND ";
	/** Represents logical OR operator */
	public static final String OR = " OR ";
	/** Represents logical NOT operator */
	public static final String NOT = " NOT ";
	

	private static char[] illegalChars;

	/*PUBLIC CONSTS*/
	/** Ordering direction: ascending */
	public static final int ASCENDING = 0;
	/** Ordering direction: descending */
	public static final int DESCENDING = 1;

	/** Ordering directions for {@link #ASCENDING}, {@link #DESCENDING} <br>
	 * for example
	 * <code>ORDER_DIRS[SQL.ASCENDING]</code>
	 * returns <code>" ASC"</code>
	 */
	public static final String[] ORDER_DIRS = {
		" ASC", " DESC"
	};


	public void setIllegalChars(char[] chars) {
		illegalChars = chars;
	}


	/**
	 * Never call with data which might contain quality marks
	 */
	public void insertInto(String table, Hashtable data) throws SQLException {
		insertInto(table, data, null);
	}


	/**
	 * Never call with data which might contain quality marks
	 */	
	private void insertInto(String table, Hashtable data, Connection connection) throws SQLException {

		if (illegalChars != null) {
			checkString(table);
			checkHashtable(data);
		}

		Object[] columns = data.keySet().toArray();
		String str = insert + table + " (" + (String) columns[0];
		int i;
		for (i = 1; i < columns.length; i++)
			str = str + ", " + (String) columns[i];
		Object value = data.get(columns[0]);
		str = str + ") VALUES (";
		str = str + ((value != null && !(value instanceof NullValue)) ? ("'" + toDbFormat(value.toString()) + "'") : "NULL");
		for (i = 1; i < columns.length; i++) {
			value = data.get(columns[i]);
			str = str + ((value != null && !(value instanceof NullValue)) ? (", '" + toDbFormat(value.toString()) + "'") : ", NULL");
		}
		str = str + ")";

		boolean connectionGiven = (connection != null);
		Statement stmt = null;
		try {		
			if (!connectionGiven) {
				connection = connSrc.getConnection();
			}
			stmt = connection.createStatement();
			stmt.executeUpdate(str);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (!connectionGiven && connection != null) {
				connSrc.freeConnection(connection);
			}
		}
	}


	/**
	 * Inserts a row whose column values are given in table column order.
	 * The values are quoted by this method; a null value inserts DEFAULT
	 * into its column.
	 */
	public void insertInto(String table, String[] values) throws SQLException {
		insertInto(table, values, null);
	}
	
	
	private void insertInto(String table, String[] values, Connection conn) throws SQLException {
		
		if (illegalChars != null) {
			checkString(table);
			checkStringArray(values);
		}

		String str = insert + table + " VALUES (" + (values[0] == null ? "DEFAULT" : "'" + toDbFormat(values[0]) + "'");
		for (int i = 1; i < values.length; i++)
			str = str + (values[i] == null ? ", DEFAULT" : ", '" + toDbFormat(values[i]) + "'");
		str = str + ")";

		boolean connectionGiven = (conn != null);
		Statement stmt = null;
		try {
			if (!connectionGiven) {
				conn = connSrc.getConnection();
			}
			stmt = conn.createStatement();
			stmt.executeUpdate(str);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (!connectionGiven && conn != null) {
				connSrc.freeConnection(conn);
			}
		}
	}


	/**
	 * Executes an SQL command and returns nothing. Commands containing
	 * illegal characters are silently skipped.
	 */
	public void execute(String str) throws SQLException {

		try {
			checkString(str);
		} catch (IllegalArgumentException e) {
			return;
		}
		
		Connection c = connSrc.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = c.prepareStatement(str);
			stmt.execute();
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}
	}


	String joinStrings(String[] strings) {
		
		if (strings == null || strings.length == 0)
			return "";
		if (strings.length == 1)
			return strings[0];
		StringBuffer sb = new StringBuffer(strings[0]);
		for (int i = 1; i < strings.length; i++) {
			sb.append(", ");
			sb.append(strings[i]);
		}
		return sb.toString();
	}


	/**
	 * Runs an SQL query. Returns null if the query returned no rows
	 * or if <code>table</code> was null.
	 *
	 * Never call with data which might contain quality marks
	 */
	public Hashtable select(String table, String[] columns, String where, String orderBy)
		throws SQLException {

		Connection c = connSrc.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			Hashtable result = resultSetToHashtable(select(table, joinStrings(columns), where, orderBy, null, stmt), columns);
			return result;
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}

	}

	/**
	 * Know what you're doing...<br>
	 * Runs an SQL query.<br>
	 * If <code>table</code>is <code>null</code> this method does NOT run a query and returns <code>null</code>!!!<br>
	 *
	 */
	public ResultSet select(String table, String columns, String where, String orderBy, Statement stmt)
			throws SQLException {
		if (logger.isDebugEnabled()) {
			logger.debug("select " + columns +
				" from " + table +  " where " + where + " order by " + orderBy);
		}
		return select(table, columns, where, orderBy, null, stmt);
	}
	

	/**
	 * Know what you're doing...<br>
	 * Runs an SQL query.<br>
	 * If <code>table</code>is <code>null</code> this method does
	 * NOT run a query and returns <code>null</code>.<br>
	 *
	 */
	public ResultSet select(String table, String[] columns, String where, String orderBy, Statement stmt) 
			throws SQLException {
		
		return select(table, joinStrings(columns), where, orderBy, null, stmt);		
	}

	
	/**
	 * Know what you're doing...<br>
	 * Runs an SQL query. Returns <code>null</code>
	 * if <code>table</code> was <code>null</code>.<br>
	 * If <code>table</code> is <code>null</code>
	 * this method does NOT run a query!!!
	 *
	 * Never call with data which might contain quality marks
	 *
	 * @exception IllegalArgumentException if the sql query elements
	 *	contain any of the illegal characters.
	 */
	ResultSet select(String table, String columns, String where, String orderBy, String tail, Statement stmt)
			throws SQLException {

		if (table == null) {
			return null;
		}

		if (illegalChars != null) {
			checkString(columns);
			checkString(table);
			checkString(where);
			checkString(orderBy);
			checkString(tail);
		}

		ResultSet res;
		String query = "SELECT ";

		if (columns == null)
			query = query + "*";
		else
			query = query + columns;
		query = query + " FROM " + table;

		if (where != null && !where.equals(""))
			query = query + " WHERE " + where;
		if (orderBy != null && !orderBy.equals(""))
			query = query + " ORDER BY " + orderBy;
		if (tail != null)
			query = query + " " + tail;

		res = stmt.executeQuery(query);

		return res;
	}

	
	/**
	 * Make sure that each string in <code>columns</code> would match at most one
	 * <code>ResultSet</code> column name. Caution: check will be case-insensitive!
	 */	
	public Hashtable resultSetToHashtable(ResultSet res, String[] columns) throws SQLException {
		if (res == null) {
			return null;
		}
		if (!res.next())
			return null;
		ResultSetMetaData meta = res.getMetaData();
		int colCnt = meta.getColumnCount();
		Hashtable ret = new Hashtable(colCnt);
		Vector[] col = new Vector[colCnt];
		//the database may report column names in another case than queried, so use a map
		Map<String, String> columnMap = getColumnMap(columns);
		for (int i = 0; i < colCnt; i++) {
			col[i] = new Vector();
			String hashtableKey = columnMap.get(meta.getColumnName(i + 1).toLowerCase());
			ret.put(hashtableKey, col[i]);
		}
		do {
			for (int i = 0; i < colCnt; i++)
				col[i].addElement(getMaterializedObject(res, i + 1));    			
		} while (res.next());
		res.close();
		return ret;
	}
	
	
	/**
	 * In order to support case-insensitive column names, here's a map that helps case
	 * insensitive matching of <code>ResultSetMetaData</code> and 'normal' strings.
	 * @param columns Given column names as they are to be addressed with the hashtable resulting from the query.
	 * @return Map in form of [lowercased column], [original column].
	 */
	private Map<String, String> getColumnMap(String[] columns) {
		Map<String, String> columnMap = new HashMap<String, String>();
		for (int i = 0; i < columns.length; i++) {
			columnMap.put(columns[i].toLowerCase(), columns[i]);
		}
		return columnMap;
	}


	/**
	 * @param column The name of the column to get, or null for the first column.
	 * @exception SQLException  This is thrown when no column with the given
	 * name can be found.
	 */
	public Vector columnOfResultSet(String column, ResultSet res)
		throws SQLException {

		if (!res.next())
			return null;
		int index = column == null ? 1 : res.findColumn(column);
		Vector rets = new Vector();
		do
			rets.addElement(getMaterializedObject(res, index));
		while (res.next());
		res.close();
		return rets;
	}


	/**
	 * Returns null if <code>res</code> has no rows.
	 * Else the Hashtable returned holds the first row of
	 * <code>res</code>.
	 * Make sure that each string in <code>columns</code> would match at most one
	 * <code>ResultSet</code> column name. Caution: check will be case-insensitive!
	 */
	public Hashtable rowOfResultSet(ResultSet res, String[] columns)
		throws SQLException {

		if (res.next()) {
			ResultSetMetaData meta = res.getMetaData();
			//the database may report column names in another case than queried, so use a map
			Map<String, String> columnMap = getColumnMap(columns);
			int colCnt = meta.getColumnCount();
			Hashtable ret = new Hashtable(colCnt);
			for (int i = 1; i <= colCnt; i++) {
				Object o = getMaterializedObject(res, i);
				// Hashtable can't hold null values, so SQL NULL columns are left out
				if (o != null) {				
					ret.put(columnMap.get(meta.getColumnName(i).toLowerCase()), o);
				}
			}
			res.close();
			return ret;
		} else
			return null;
	}


	/**
	 * @param row The index of the row to be returned. The indices start from
	 * 1.  Use negative indices to return negative indexed rows, -1 being the
	 * last index.
	 * @param column The column to be searched from
	 * @return null If <code>row</code> is 0 or greater than the number of
	 * rows in <code>res</code>
	 */
	public Object valueFromResultSet(
		int row, String column, ResultSet res)
		throws SQLException {

		Vector columnValues = columnOfResultSet(column, res);
		if (columnValues == null) {
			return null;
		}

		if (row < 0)
			row = columnValues.size() + row;
		else
			--row;
		if (row < 0)
			return null;
		else if (row >= columnValues.size())
			return null;
		else if (columnValues.size() > 0)
			return columnValues.get(row);
		else
			return null;
	}



	/**
	 * Updates a database table.
	 */
	public int updateTable(String table, Hashtable data, String where)
		throws SQLException {

		if (data == null || data.size() == 0)
			return 0;

		int ret = 0;
		
		try{
			if (illegalChars != null) {
				checkString(table);
				checkHashtable(data);
				checkString(where);
			}
	
			Enumeration columns = data.keys();
			String column = (String) columns.nextElement();
			Object value = data.get(column);		
			String str = "UPDATE " + table + " SET " + column + " = ?";
			List<String> valueList = new LinkedList<String>();
			valueList.add((value != null && !(value instanceof NullValue)) ? value.toString() : null);				
			while (columns.hasMoreElements()) {
				column = (String) columns.nextElement();
				value = data.get(column);
				str = str + ", " + column + " = ?";
				valueList.add((value != null && !(value instanceof NullValue)) ? value.toString() : null);
			}
			if (where != null && !where.equals(""))
				str = str + " WHERE " + where;
	
			Connection c = null;
			PreparedStatement stmt = null;
			try {
				c = connSrc.getConnection();
				logger.debug(str);
				stmt = c.prepareStatement(str);
				int i = 1;
				for (String columnValue : valueList) {
					logger.debug("column #" + i + " value '" + columnValue + "'");
					stmt.setObject(i, columnValue);
					i++;
				}
				ret = stmt.executeUpdate();
			} finally {
				if (stmt != null) {
					try { stmt.close(); } catch (SQLException ignored) {}
				}
				connSrc.freeConnection(c);
			}
		}catch (Exception e) {
			logger.error("Error in connection ",e);
			throw e;
		}
		return ret;
	}


	public void log(String log, String type, String message) {

		DateFormat gmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.US);
		String timestamp = gmt.format(new Date());
		String msg = "[" + timestamp + "] [" + type + "] " +  message + "\n";
		try {
			FileOutputStream os = new FileOutputStream(log, true);
			PrintStream ps = new PrintStream(os);
			ps.print(msg);
			ps.close();
			os.close();
		} catch (FileNotFoundException e) {
			logger.error("An error has occurred while writing to error log", e);
		} catch (IOException e) {
			logger.error("An I/O error has occurred", e);
		}
	}



	/**
	 * Updates a database table. Returns the number of updated rows.
	 */
	public int updateTable(String table, String column, String value, String where)
		throws SQLException {

		if (illegalChars != null) {
			checkString(table);
			checkString(column);
			checkString(value);
			checkString(where);
		}

		String dbValue = (value == null ? "NULL" : ("'" + toDbFormat(value) + "'"));
		Connection c = connSrc.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			String str = "UPDATE " + table + " SET " + column + "=" + dbValue;
			if (where != null && where.length() > 0)
				str = str + " WHERE " + where;
			return stmt.executeUpdate(str);
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}
	}


	/**
	 * Deletes rows of a database table. Returns the number of deleted rows.
	 */
	public int deleteRows(String table, String where) 
		throws SQLException {

		if (illegalChars != null) {
			checkString(table);
			checkString(where);
		}

		Connection c = null;
		Statement stmt = null;
		try {
			String deleteString = "DELETE FROM " + table;
			if (where != null)
				deleteString = deleteString + " WHERE " + where;
			c = connSrc.getConnection();
			stmt = c.createStatement();
			return stmt.executeUpdate(deleteString);
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (Exception ignored) {}
			}
			if (c != null) {
				connSrc.freeConnection(c);
			}
		}
	}



	/**
	 * Returns null if there
	 * are no rows in <code>table</code> with <code>where</code>
	 *
	 * Never call with data which might contain quality marks
	 */
	public Hashtable selectRow(String table, String[] columns, String where)
		throws SQLException {

		Connection c = connSrc.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			Hashtable row = rowOfResultSet(select(table, columns, where, null, stmt), columns);
			return row;
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}
	}


	/**
	 * Returns null if there
	 * are no rows in <code>table</code> with <code>where</code>
	 *
	 * Never call with data which might contain quality marks
	 */
	public Vector selectColumn(
		String table, String column, String where, boolean ordered)
		throws SQLException {
		
		Connection c = connSrc.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			Vector col = columnOfResultSet(column, select(table, column, where, 
				ordered ? column : null, stmt));
			return col;
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}
	}
	
	
	public Vector selectColumn(
		String table, String column, String where, String orderBy)
		throws SQLException {
		
		Connection c = connSrc.getConnection();
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			Vector col = columnOfResultSet(column, select(table, column, where, 
				orderBy, stmt));
			return col;
		} finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException ignored) {}
			}
			connSrc.freeConnection(c);
		}
	}


	/**
	 * Returns null if there
	 * are no rows in <code>table</code> with <code>where</code>
	 *
	 * Never call with data which might contain quality marks
	 */
	public Object selectValue(
		String table, String column, String where)
		throws SQLException {
		if (illegalChars != null) {
			checkString(table);
			checkString(column);
			checkString(where);
		}

		String queryString = "select " + column + " from " + table;
		if (where != null && where.length() > 0)
			queryString = queryString + " where " + where;
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Object value = null;
		try {
			con = connSrc.getConnection();
			if (con == null) {
				throw new SQLException("I got null from ConnectionSource!");
			}
			stmt = con.createStatement();
			rs = stmt.executeQuery(queryString);
			rs.getMetaData();
			
			if (rs.next()) {
				value = getMaterializedObject(rs, 1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				connSrc.freeConnection(con);
			}
		}
		return value;
	}


	// These can be used to check that "unpure" data doesn't brake
	// the SQL.

	/**
	 * @exception IllegalArgumentException if the string contains any of
	 *	the illegal characters.
	 */
	public static void checkString(String s)
		throws IllegalArgumentException {

		if (s != null) {
			if (illegalChars != null) {
				for (int i = 0; i < illegalChars.length; i++) {
					if (s.indexOf(illegalChars[i]) != -1) {
						throw new IllegalArgumentException(s);
					}
				}
			}
		}

	}


	/**
	 * Make sure string contents are suited to use in SQL queries. Returned format
	 * would send string s 'as-is' to SQL. The formatting is done by the
	 * database handle of the configured database.
	 *               
	 * @param s the string to format for SQL queries
	 * @return String in DB friendly format - to send into SQL as-is
	 */
	public static String toDbFormat(String s) {
		try {
			DatabaseHandle dbHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
			return dbHandle.toDbFormat(s);
		} catch (UnsupportedDatabaseException e) {
			logger.error("couldn't create a database handle, unknown protocol?", e);
			throw new RuntimeException("couldn't create a database handle, unknown protocol?", e);
		}
	}
	
	/**
	 * @param column the column on the left side of the equality
	 * @param value the value on the right side of the equality
	 * @return e.g. " something='47 Rue de Richelieu' "
	 */
	public static String whereEquals(String column, String value) {
		return " " + column + "=" + "'" + toDbFormat(value) + "'" + " ";
	}
	
	/**
	 * 
	 * @param column the column on the left side of the equality
	 * @param value the value on the right side of the equality
	 * @return e.g. " something= BINARY '47 Rue de Richelieu' "
	 */
	public static String whereEqualsRespectCase(String column, String value) {
		return " " + column + "= BINARY '" + toDbFormat(value) + "' ";
	}
	

	/**
	 * @return e.g. " something='47' "
	 */
	public static String whereEquals(String column, int value) {
		return " " + column + "=" + "'" + value + "'" + " ";
	}


	/**
	*
	 * @return e.g. " something='4787' "
	 */
	public static String whereEquals(String column, long value) {
		return " " + column + "=" + "'" + value + "'" + " ";

	}
	
	/**
	 * Generates SQL like:
	 * <br> something IN ('47', '49', '77')
	 * from '47,49,77'
	 * @param values A comma separated string of values.
	 * @return if <code>values</code> contains at least one actual element: 
	 * IN expression, 
	 * e.g. "
	 * <br> something IN ('47', '49') " 
	 * if <code>values</code> doesn't contain any elements returns an empty String 
	 */
	public static String whereIn(String column, String values) {
		StringTokenizer st = new StringTokenizer(values, ",");
		StringBuffer strB = new StringBuffer();
		if (st.hasMoreTokens()) {
			strB.append(' ').append(column).append(" IN ('").append(toDbFormat(st.nextToken().trim())).append('\'');
			while (st.hasMoreTokens()) {
				strB.append(", '").append(SQL.toDbFormat(st.nextToken().trim())).append('\'');	
			}
			strB.append(") ");
			return strB.toString();
		} else { //string tokenizer was empty
			return "";
		}
	}
	

	/**
	 * Generates SQL like:
	 * <br> something IN ('47', '49', '77')
	 * calling toString() method of every element in the values array.
	 * @return if <code>values</code> contains at least one actual element: 
	 * IN expression, 
	 * e.g. "
	 * <br> something IN ('47', '49') " 
	 * if <code>values</code> doesn't contain any elements returns an empty String 
	 */
	public static String whereIn(String column, Object[] values) {
		StringBuffer strB = new StringBuffer();
		if (values != null && values.length > 0) {
			strB.append(' ').append(column).append(" IN (").append('\'').append(toDbFormat(values[0].toString())).append('\'');
			for (int i = 1; i < values.length; i++) {
				strB.append(", '").append(toDbFormat(values[i].toString())).append('\'');
			}
			strB.append(") ");
			return strB.toString();
		} else {
			return "";
		}
	}
	
	
	/**
	 * Generates SQL like:
	 * <br> something IN ('47', '49', '77')
	 * from {47, 49, 77}
	 * @return if <code>values</code> contains at least one actual element: 
	 * IN expression, 
	 * e.g. "
	 * <br> something IN ('47', '49') " 
	 * if <code>values</code> doesn't contain any elements returns an empty String 
	 */
	public static String whereIn(String column, int[] values) {
		StringBuffer strB = new StringBuffer();
		if (values != null && values.length > 0) {
			strB.append(' ').append(column).append(" IN ('").append(SQL.toDbFormat(String.valueOf(values[0]))).append('\'');
			for (int i = 1; i < values.length; i++) {
				strB.append(", '").append(toDbFormat(String.valueOf(values[i]))).append('\'');
			}
			strB.append(") ");
			return strB.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Matching of patterns is achieved by the SQL expression <code>LIKE</code>, with both sides lowercased
	 * so that matching is case insensitive. To get case sensitive matching use <code>whereLikeRespectCase</code>.
	 * @param column Column in database table that is to be matched.
	 * @param pattern The pattern to match against.
	 * @return SQL expression that can be used in SELECT clause, e.g.
	 * <code>SELECT something FROM somewhere WHERE whereLike('something', 'h%')</code>, would produce result like
	 * <code>SELECT something FROM somewhere WHERE LOWER(something) LIKE LOWER('h%')</code>.
	 * @see #whereNotLike(String, String)
	 * @see #whereLikeRespectCase(String, String)
	 */
	public static String whereLike(String column, String pattern) {
		return " LOWER(" + column + ") LIKE LOWER('" + toDbFormat(pattern) + "') ";
	}
	
	
	public static String whereNotLike(String column, String pattern) {
		return " " + column + " NOT LIKE '" + toDbFormat(pattern) + "' ";
	}
	
	
	/**
	 * Matching of patterns is achieved by the SQL expression <code>LIKE</code>.
	 * This method forces matching to be case sensitive. Note that not all storage formats support case sensitive 
	 * string comparison.
	 * @param column Column in database table that is to be matched.
	 * @param pattern The pattern to match against.
	 * @return SQL expression that can be used in SELECT clause, e.g.
	 * <code>SELECT something FROM somewhere WHERE whereLikeRespectCase('something', 'h%')</code>, would produce result like
	 * <code>SELECT something FROM somewhere WHERE something LIKE BINARY 'h%'</code>.
	 * @see #whereNotLike(String, String)
	 * @see #whereLike(String, String)
	 */
	public static String whereLikeRespectCase(String column, String pattern) {
		return " " + column + " LIKE BINARY '" + toDbFormat(pattern) + "' ";
	}

	
	public static String whereGreater(String column, Date than) {
		try {
			DatabaseHandle dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
			return " " + column + " > " + dbh.formatDate(than) + " ";
		} catch (UnsupportedDatabaseException e) {
			logger.error("couldn't create a database handle, unknown protocol?", e);
			throw new RuntimeException("couldn't create a database handle, unknown protocol?", e);
		}
	}
	
	public static String whereLess(String column, Date than) {
		try {
			DatabaseHandle dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
			return " " + column + " < " + dbh.formatDate(than) + " ";
		} catch (UnsupportedDatabaseException e) {
			logger.error("couldn't create a database handle, unknown protocol?", e);
			throw new RuntimeException("couldn't create a database handle, unknown protocol?", e);
		}
	}

	
	/**
	 * @exception IllegalArgumentException if any of the strings contains
	 *	one of the illegal characters.
	 */
	public static void checkStringArray(String[] array)
		throws IllegalArgumentException {

		if (array != null)
			for (int i = 0; i < array.length; i++)
				checkString(array[i]);
	}


	/**
	 * @exception IllegalArgumentException if any of the keys or values
	 *	contains one of the illegal characters.
	 */
	public static void checkHashtable(Hashtable h)
		throws IllegalArgumentException {

		Enumeration e = h.keys();
		while (e.hasMoreElements())
			checkString((String) e.nextElement());
		e = h.elements();
		while (e.hasMoreElements())
			checkString((String) e.nextElement());
	}

 
	public Connection getConnection() {
		return connSrc.getConnection();
	}

	public void freeConnection(Connection c) {
		connSrc.freeConnection(c);		
	}


	/**
	 * Returns the value of the given column; CLOB columns are read
	 * as strings, everything else with <b>res.getObject(column)</b>.
	 */
	public static Object getMaterializedObject(ResultSet res, int column) throws SQLException {
		String columnType = res.getMetaData().getColumnTypeName(column);
	
		if(columnType.equals("CLOB"))
			return res.getString(column);
		else
			return res.getObject(column);
	}
	
	public static Object getMaterializedObject(ResultSet res, String column) throws SQLException {
		return getMaterializedObject(res, res.findColumn(column));
	}
	
}
