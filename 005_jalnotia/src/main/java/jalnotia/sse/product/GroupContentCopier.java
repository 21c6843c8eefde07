package jalnotia.sse.product;

/** An interface for copying PageGroup content. Does transfer and deletion of
 *  PageGroup's internal content.
*/
public interface GroupContentCopier
{
	/** 
	* Copies the internal content of a group to another.
	*/
	public void copyContent(String groupId, String targetParentId) throws Exception;

	/** 
	* Deletes the internal content of a group.
	*/
	public void deleteContent(String groupId) throws Exception;

	/** 
	* Moves the internal content of a group to another.
	*/
	public void transferContent(String groupId, String targetParentId) throws Exception;
}
