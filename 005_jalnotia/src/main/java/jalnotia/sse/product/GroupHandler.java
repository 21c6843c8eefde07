package jalnotia.sse.product;

/** An interface for managing PageGroups.
 *
*/
public interface GroupHandler
{
	/** A string constant for moving a PageGroup up (decreasing its index).*/
	public static final String DIRECTION_UP  = "up";
	/** A string constant for moving a PageGroup down (increasing its index).*/
	public static final String DIRECTION_DOWN= "down";
	/** The primary key of the default root PageGroup. Default root PageGroups 
	is a virtual directory which probably is not shown to the user at all. Only the
	PageGroups under this directory are shown. */
	public static final String ROOT          = "1";
	/** The primary key of the PageGroup which holds construction board's groups.
	* For example pages can be added under this to construction board.
	*/
	public static final String CONSTRUCTIONBOARD= "2";
	/** The primary key of the PageGroup which holds product list's groups.
	* For example products can be added under this to product list.
	*/
	public static final String PRODUCTLIST   = "3";
	/** The primary key of the PageGroup which holds group's groups that are
	* automatically transferred into the WAP PageGroup.
	*/
    public static final String WAP           = "4";

	/**
	 * Separates group names in a path such as "path/to/group".
	 */
	public static final String PATH_SEPARATOR= "/";

	/**
	 * moveGroup returns this when the new parent lies inside the group being moved, such as a
	 * group moved under its own child.
	 */
	public static final int MESSAGE_CYCLIC_TRANSFER = 1;
	/**
	 * moveGroup returns this after a move that was made. It shares the value 0 with no other
	 * message constant.
	 */
	public static final int MESSAGE_OPERATION_SUCCESSFUL = 0;

	/**
	* How many PageGroups can be under the default root PageGroup.
	* 0 means unlimited number.
	**/
	public int getMaximumRootGroup();


//*********************************************************************************
//***************                      SECURITY                     ***************
//*********************************************************************************

	/**
	* Returns whether a PageGroup lies directly under the specified root PageGroup.
	* */
	public boolean isRootGroup(GroupModel group);

//*********************************************************************************
//***************                   ENUMERATION                     ***************
//*********************************************************************************

	/** Enumerates the "direct" children of the default root 
	(under which all PageGroups are).*/
	public GroupEnumeration getRootGroups() throws Exception;

	/** Returns the rootPath from a PageGroup, i.e. all groups from leaf
	to the given root PageGroup. For example PageGroup 3 is the leaf and the root PageGroup is 1.
	Then the array { 3,2 } is returned, (the given PageGroup 1 is not included).
	*/
	public GroupModel[] getGroupPath(GroupModel group) throws Exception;

	/**
	* Returns the parent group of the given group.
	**/
	public GroupModel getGroupParent(GroupModel group);


	/**
	 * The copier works on the content held inside groups, as opposed to the group records
	 * themselves. All three of its methods take group primary keys.
	 */
	public void setContentCopier(GroupContentCopier copier);
	/**
	 * Returns the copier last set.
	 */
	public GroupContentCopier getContentCopier();
	
//*********************************************************************************
//***************                    RETRIVING                      ***************
//*********************************************************************************

	/** get a PageGroup by its primary key. */
	public GroupModel getGroupByPrimaryKey(String id) throws Exception;

//*********************************************************************************
//***************                    OPENING                        ***************
//*********************************************************************************

	/** Opens the default root directories. Must be called before using
	other methods.
	@exception Exception if no default root directories can be found.
	*/
	public void initGroupStructure() throws Exception;
	/** Same as similar method with no parameters. Use this initialization is you
	don't want to use default root group as the tree root.*/
	public void initGroupStructure(String rootId) throws Exception;

	/** Sets the subset of directories that are visible in the tree.
	*/
	public void setOpenDirectories(String[] openDirectoryIds) throws Exception;

	/** An additional directory to open. A directory must be open if any of its ancesstors
	is open for parent-child relations of opened directories are required for the tree.
	@param primaryKey The primary key of the directory to open.
	*/
	public void openDirectory(String primaryKey) throws Exception;

	/**
	* Returns the set of open directories. Used for storing my state.
	**/
	public String[] getOpenDirectories() throws Exception;

	
//*********************************************************************************
//***************                   NAVIGATION                      ***************
//*********************************************************************************

	/**
	* Returns a primary key from a PageGroup path.
	* @param path The path to be changed into primary key.  i.e "path/to/group" f ex.
	* */
	public String getID(String path) throws Exception;
	/**
	 * Returns a primary key from a PageGroup path.
	 * @param startDirectoryId The use of relative paths is possible by giving
	    a base PageGroup.
	 **/
	public String getID(String path, String startDirectoryId) throws Exception;

	/**
	* Returns a PageGroup's path under its parent both in primary keys
	* and real names.
	* f ex. path is [name1, name2, ... ID1, ID2, ...]
	* */
	public String getPath(String id) throws Exception;
	/**
	* Returns a PageGroup's path under its parent both in primary keys
	* and real names.
	* f ex. path is [name1, name2, ... ID1, ID2, ...]
	**/
	public String getPath(String id, String priorityTo) throws Exception;

	/** Returns the children of a PageGroup.*/
	public GroupTree getTree(GroupModel root) throws Exception;

	/**
	* Returns the id's of all subgroups or only the direct sub
	* groups of a group.
	**/
	public String[] getSubGroups(String groupId, boolean subgroupsTree) throws Exception;

//*********************************************************************************
//***************                      ADDING                       ***************
//*********************************************************************************

	/**
	* Adds a new group to group model.
	**/
	public String addGroup(String parentID, String groupName) throws Exception;

//*********************************************************************************
//***************                     UPDATING                      ***************
//*********************************************************************************

	/** Updates a PageGroup's data.
	*/
	public void updateGroup(GroupModel group) throws Exception;

//*********************************************************************************
//***************                     DELETING                      ***************
//*********************************************************************************

	/**
	* Deletes a group and all its subgroups and
	* everything that belongs to the group.
	**/
	public String deleteGroup(String groupID) throws Exception;

//*********************************************************************************
//***************                     COPYING                       ***************
//*********************************************************************************

	/** Copies a PageGroup to a new PageGroup. Copies all children recursively 
	* to the target, also the content is copied to new directories.
	*/
	public void copyGroup(String sourcePrimaryKey, 
	                      String targetParentPrimaryKey) throws Exception;

//*********************************************************************************
//***************                    MOVING                        ***************
//*********************************************************************************

	/**
	 * Transfers a PageGroup as a child under a new PageGroup.
	 * Checks for cyclic transfer (=transfer of a PageGroup as a child of its child)
	 * and returns a MESSAGE_CYCLIC_TRANSFER if this kind of transfer is made.
	 * Otherwise returns MESSAGE_OPERATION_SUCCESSFUL
	 * @return a value indicating whether the operation was successful
	 */
	public int moveGroup(String targetPrimaryKey, 
						 String newParentPrimaryKey) throws Exception;

	/** Changes a PageGroup's position under its parent. Possible input values
	 *  are DIRECTION_UP and DIRECTION_DOWN.
	 */
	public void moveGroupPosition(String id, 
	                              String direction) throws Exception;

}
