/*
 * Cursor-style walk over GroupModel items: check hasMoreGroups before each nextGroup, then call
 * close.
 */
package jalnotia.sse.product;

/** An interface for enumerating PageGroups.
 */
public interface GroupEnumeration 
{
	public boolean hasMoreGroups() throws Exception;
	public GroupModel nextGroup() throws Exception;
	public int size() throws Exception;
	public void close() throws Exception;
}
