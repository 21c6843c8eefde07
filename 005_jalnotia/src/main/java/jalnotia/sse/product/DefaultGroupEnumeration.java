/*
 * Hands out rows of a JDBC ResultSet as GroupModel objects one at a time. The constructor counts
 * all rows and rewinds with beforeFirst, so the ResultSet must be scrollable; hasMoreGroups then
 * compares the number of nextGroup calls made against that count.
 */
package jalnotia.sse.product;

import java.sql.ResultSet;

/**
* Default implementation of GroupEnumeration.
*/
public class DefaultGroupEnumeration implements GroupEnumeration
{
	private ResultSet rs;
	int size;
	int current;

	DefaultGroupEnumeration(ResultSet rs) throws Exception
	{
		this.rs = rs;
		size=0;
		while(this.rs.next()) size++;
		this.rs.beforeFirst();
		current = 0;
	}

	public boolean hasMoreGroups() throws Exception
	{
		return (current < size);
	}

	public void close() throws Exception
	{
		rs.close();
	}

	/** How many groups does this Enumeration hold.*/
	public int size() throws Exception
	{
		return size;
	}

	GroupModel currentGroup;

	/** Returns the next available instance of GroupModel.*/
	public GroupModel nextGroup() throws Exception
	{
		current++;
		rs.next();
		// Column Data fills the info text and column Info the info-visible flag; each flag is true
		// only for the string "1".
		currentGroup = new GroupModel(
			rs.getString("ID"),
			rs.getString("Name"),
			rs.getString("Data"),
			rs.getString("Picture"),
			GroupModel.stringToBoolean(rs.getString("Visible")),
			GroupModel.stringToBoolean(rs.getString("Info")),
			rs.getString("Parent")
			);
		return currentGroup;
	}
}
