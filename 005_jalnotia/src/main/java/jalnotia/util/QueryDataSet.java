package jalnotia.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A DataSet for query results. Looks for values in column "ID" unless
 * another column is given.
 */
public class QueryDataSet extends DataSet {

	/**
	 * Constructor. Takes a ResultSet and creates a DataSet from the IDs.
	 * @param res. The ResultSet.
	 * @throws SQLException if failed to go through the ResultSet correctly.
	 */
	public QueryDataSet(ResultSet res) throws SQLException {
		// The ResultSet is read to its end and then closed; if reading throws, it stays open and
		// the caller must close it.
		super(resultSetToArray(res));
		res.close();
	}
	
	/**
	 * Constructor. Takes a ResultSet and creates a DataSet from the values of the given column.
	 * @param res. The ResultSet.
	 * @param column. The column name.
	 * @throws SQLException if failed to go through the ResultSet correctly.
	 */
	public QueryDataSet(ResultSet res, String column) throws SQLException {
		super(resultSetToArray(res, column));
		res.close();
	}

	/**
	 * Convert the ResultSet to an Object list. Only looks at the "ID" column.
	 * @param res. The ResultSet.
	 * @return. The resultant array of entries.
	 * @throws SQLException if the ResultSet isn't gone through correctly.
	 */
	@SuppressWarnings({"RawUseOfParameterizedType"})
	private static Object[] resultSetToArray(ResultSet res) throws SQLException {
		// Rows keep their ResultSet order and SQL nulls become null entries. An empty ResultSet
		// gives an empty array.
		final Vector data = new Vector();
		while (res.next())
			data.add(res.getObject("ID"));

		return data.toArray();
	}
	
	/**
	 * Convert the ResultSet to an Object list. Only looks at the given column.
	 * @param res. The ResultSet.
	 * @param column. The column name.
	 * @return. The resultant array of entries.
	 * @throws SQLException if the ResultSet isn't gone through correctly.
	 */
	@SuppressWarnings({"RawUseOfParameterizedType"})
	private static Object[] resultSetToArray(ResultSet res, String column) throws SQLException {
		final Vector data = new Vector();
		while (res.next())
			data.add(res.getObject(column));

		return data.toArray();
	}
}
