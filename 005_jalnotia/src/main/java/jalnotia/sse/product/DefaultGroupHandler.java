package jalnotia.sse.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jalnotia.sse.SQL;

public class DefaultGroupHandler implements GroupHandler {

  Connection con;
  GroupContentCopier productCopier;
  /**
   * isRootGroup treats IDs 0 through 9 as roots, while getRootGroups lists only IDs 2 through 9.
   */
  private static final int MAXROOTGROUP = 9;

  /**
   * Created only by setOpenDirectories, so it must run before openDirectory, getOpenDirectories or
   * a tree walk.
   */
  HashSet openGroups;

  /**
   * Set by either initGroupStructure. The add, move and delete methods never reset it, so the
   * tables keep the state of the last build.
   */
  boolean inited;

  /**
   * paths maps ID to path and ids maps path to ID. groups maps ID to group. childs maps parent ID
   * to its children in Parent, Position, Name order.
   */
  Hashtable paths;
  Hashtable ids;

  Hashtable groups;
  Hashtable childs;

  /**
  * This constructor gets a connection to a database as a parameter.
  * With this connection it sets the attributes for itself
  * so that it is alive in its own.
  * @param con is a connection to a database, wherein the ProductGroup
  * structure is present.
  */
  protected DefaultGroupHandler(Connection con) {
    this.con = con;
    productCopier = new DefaultProductHandler(con);
    inited = false;
  }

  /**
  * This constructor gets a connection to a database
  * and an organization.
  * With this connection it sets the attributes for itself
  * so that it is alive in its own.
  * The organization is passed on to the default content copier.
  * @param con is a connection to the database, wherein
  * the ProductGroup architecture is present.
  * @param organization defines the organization used by
  * the content copier.
  */
  protected DefaultGroupHandler(Connection con, String organization) {
    this.con = con;
    productCopier = new DefaultProductHandler(con, organization);
    inited = false;
  }

  public GroupModel[] getGroupPath(GroupModel group) throws Exception {
    if(group == null) return new GroupModel[0];
    Vector groupVector = new Vector();
    groupVector.add(group);
    // Stops at a root, at a group without a parent, or at a parent not found. The result is root
    // first. Example: 15 under 12 under 3 gives [3, 12, 15].
    while( !isRootGroup(group) )
    {
      if(group.getParent() == null) {
        break;
      }
      group = getGroupByPrimaryKey(group.getParent());
      if(group == null) {
        break;
      }else {
        groupVector.add(group);
      }
    }
    GroupModel[] groupArray = new GroupModel[groupVector.size()];
    for(int i=0;i<groupVector.size();i++) {
      groupArray[i] =  (GroupModel)groupVector.get(groupVector.size()-i-1);
    }
    return groupArray;
  }

  public GroupModel getGroupParent(GroupModel group) {
    GroupModel parent = null;
    // Any failure, including a null group, gives null.
    try{
      parent = getGroupByPrimaryKey(group.getParent());
    }catch(Exception e) {}
    return parent;
  }

  public void setContentCopier(GroupContentCopier productCopier) {
    this.productCopier = productCopier;
  }

  public GroupContentCopier getContentCopier() {
    return productCopier;
  }

  public int getMaximumRootGroup() {
    return MAXROOTGROUP;
  }

  /**
  * This method will give all the root elements
  * present in the database.
  * Root elements are groups with ID between 2-9.
  * @return returns the root elements present in the
  * system.
  */
  public GroupEnumeration getRootGroups() throws Exception {
    // The result set stays open for the returned enumeration to read.
    Statement stmt = con.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT * FROM Groups WHERE ID>1 AND ID<=" + MAXROOTGROUP + " ORDER BY ID");
    return new DefaultGroupEnumeration(rs);
  }



  /**
  * This method will return a product group from the requested primaryKey.
  * If not found, this method will return null.
  * It may throw an exception if some data storage error will occur.
  */
  public GroupModel getGroupByPrimaryKey(String primaryKey) throws SQLException,Exception {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("SELECT * FROM Groups WHERE ID=?");
      stmt.setString(1, primaryKey);
      rs =  stmt.executeQuery();
      GroupEnumeration ge = new DefaultGroupEnumeration(rs);
      if(ge.hasMoreGroups()) {
        return ge.nextGroup();
      }
    } finally {
        if(rs != null) rs.close();
        if(stmt != null) stmt.close();
    }
    return null;
  }


  /**
   * Opens the group and all its ancestors below the root, so the group is shown in the tree.
   */
  private void browse(String id) throws Exception{
    if( !inited ) {
      initGroupStructure();
    }
    GroupModel group = (GroupModel) groups.get(id);
    while( group != null && !isRootGroup(group) ) {
      openGroups.add(group);
      group = (GroupModel)groups.get(group.getParent());
    }
  }

  public void setOpenDirectories(String[] ids) throws Exception {
    if( !inited ) initGroupStructure();
    openGroups = new HashSet();
    // A null array leaves no directory open. Unknown IDs are ignored.
    if(ids == null) {
      return;
    }
    for(int i=0;i<ids.length;i++) {
      GroupModel group = (GroupModel)groups.get(ids[i]);
      if(group != null){
       openGroups.add(group);
      }
    }

  }

  public String[] getOpenDirectories() throws Exception {
    if( !inited ) initGroupStructure();
    String dirs[] = new String[openGroups.size()];
    Iterator iter = openGroups.iterator();
    int i=0;
    while(iter.hasNext()) {
      GroupModel group = (GroupModel)iter.next();
      String id = group.getID();
      dirs[i] = id;
      i++;
    }
    return dirs;
  }

  public void openDirectory(String id) throws Exception{
    if( !inited ) initGroupStructure();
    browse(id);
  }

  public boolean isRootGroup(GroupModel group) {
    if(group == null) return false;
    String id = group.getID();
    int numericId = 0;
    try {
      numericId = Integer.parseInt(id);
    } catch(NumberFormatException e) {}
    // A non-numeric ID fails to parse and is left at 0, so it counts as a root. Example: "10" and
    // "-3" are not roots, "abc" is.
    return numericId >= 0 && numericId <= MAXROOTGROUP;
  }

  /**
  * Reads the whole group structure from the database and builds
  * the lookup tables for groups, their children and the
  * path to ID conversions. Paths are separated with "/".
  */
  public void initGroupStructure() throws Exception {
    groups = new Hashtable(100);
    childs = new Hashtable(100);
    paths = new Hashtable(100);
    ids = new Hashtable(100);
    Statement stmt = con.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT * FROM Groups ORDER BY Parent, Position, Name");
    GroupEnumeration ge = new DefaultGroupEnumeration(rs);
    List order = new LinkedList();
    while(ge.hasMoreGroups()) {
      GroupModel group = ge.nextGroup();
      groups.put(group.getID(),group);
      order.add(group);
      List children = (List)childs.get(group.getParent());
      if (children==null){
        children = new LinkedList();
        childs.put(group.getParent(), children);
      }
      children.add(group);
    }
    rs.close();
    stmt.close();
    // Paths are built after all rows are read, so a parent read after its child still prefixes it.
    Iterator iter = order.iterator();
    while(iter.hasNext()) {
      GroupModel group = (GroupModel) iter.next();
      // Group 1 gets no path of its own, so its children start at the separator and getPath("1")
      // returns null.
      if(!group.getID().equals("1")) {
        // ids maps each path to the last ID that produced it, so siblings with the same name share
        // one entry.
        ids.put( buildPath(group, "/", new HashSet()), group.getID() );
      }
    }
    inited = true;
  }

  /**
  * Reads the whole group structure from the database and builds
  * the lookup tables for groups, their children and the
  * path to ID conversions.
  * @param pathSeparator Defines the separator, which is used in getting
  * the path of a ProductGroup Model. For example this can be given
  * as "/" or "\". This value cannot be given as <code>null</code>.
  */
  public void initGroupStructure(String pathSeparator) throws Exception {
    groups = new Hashtable(100);
    childs = new Hashtable(100);
    paths = new Hashtable(100);
    ids = new Hashtable(100);
    Statement stmt = con.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT * FROM Groups ORDER BY Parent, Position, Name");
    GroupEnumeration ge = new DefaultGroupEnumeration(rs);
    List order = new LinkedList();
    while(ge.hasMoreGroups()) {
      GroupModel group = ge.nextGroup();
      groups.put(group.getID(), group);
      order.add(group);
      List children = (List)childs.get(group.getParent());
      if (children==null){
        children = new LinkedList();
        childs.put(group.getParent(), children);
      }
      children.add(group);
    }
    rs.close();
    stmt.close();
    Iterator iter = order.iterator();
    while(iter.hasNext()) {
      GroupModel group = (GroupModel) iter.next();
      if(!group.getID().equals("1")) {
        ids.put( buildPath(group, pathSeparator, new HashSet()), group.getID() );
      }
    }
    inited = true;
  }

  /**
   * Returns the path of a group, building its ancestors' paths first. Example: parent with path
   * "/Shoes" and a child named Boots give "/Shoes/Boots". The first path stored for an ID is kept.
   */
  private String buildPath(GroupModel group, String pathSeparator, HashSet visiting) {
    String path = (String) paths.get(group.getID());
    if(path != null) {
      return path;
    }
    path = "";
    GroupModel parent = (GroupModel) groups.get(group.getParent());
    // A group listed as its own parent, group 1, or a group met again in a parent cycle does not
    // prefix the path.
    if(parent != null && parent != group && !parent.getID().equals("1") && visiting.add(group)) {
      path += buildPath(parent, pathSeparator, visiting);
    }
    path += pathSeparator + group.getName();
    if(paths.get( group.getID() ) == null) {
      paths.put( group.getID(), path );
    }
    return (String) paths.get( group.getID() );
  }


  /**
   * Walks the groups below root in pre-order, descending only into groups that have children and
   * are in openGroups. The root itself is never returned. levels holds the iterators of the
   * ancestor levels, and bit i of lastInLevel tells whether the ancestor at depth i was last in
   * its level.
   */
  public class DefaultGroupTree implements GroupTree {

    GroupModel root;
    GroupModel current;
    ListIterator levelIter;
    Stack levels;
    BitSet lastInLevel;

    private DefaultGroupTree(GroupModel root) {
      this.root = root;
      List level = (List) childs.get(root.getID());
      if (level==null) {
        level = new LinkedList();
      }
      levelIter = level.listIterator();
      current = null;
      levels = new Stack();
      lastInLevel = new BitSet();
    }

    public boolean hasNext() {
      if (levelIter.hasNext()) {
        return true;
      } else if (currentHasChilds() && isCurrentOpen()) {
        return true;
      } else if (levels.size()==0 && !levelIter.hasNext()) {
        return false;
      }
      // When the current level is exhausted, a further group exists only if some ancestor level
      // was not at its last entry.
      for(int index = levels.size() - 1; index >= 0; index--) {
        if(!lastInLevel.get(index)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Must only be called when the current group has children, since childs has no list for a
     * leaf. The bit is recorded at the depth about to be pushed.
     */
    private void increaseLevel() {
      if (isCurrentLastInLevel()) {
        lastInLevel.set(levels.size());
      } else {
        lastInLevel.clear(levels.size());
      }
      levels.push(levelIter);
      List level = (List) childs.get(current.getID());
      levelIter = level.listIterator();
    }

    private void decreaseLevel() {
      levelIter = (ListIterator) levels.pop();
    }

    public GroupModel next() {
      if (current!=null) {
        if (currentHasChilds() && isCurrentOpen()) {
          increaseLevel();
        } else {
          // After a leaf or closed group, climb back to the nearest ancestor level that still has
          // siblings.
          while (isCurrentLastInLevel()&&!levels.isEmpty()) {
            decreaseLevel();
          }
        }
      }
      if (levelIter.hasNext()) {
        current = (GroupModel) levelIter.next();
        return current;
      }
      return null;
    }

    /**
     * One entry per depth. True means the ancestor at that depth has more siblings, so a vertical
     * line continues. Example: at depth 2, with the first ancestor last in its level, the result
     * is [false, true].
     */
    public boolean[] getCurrentIndent() {
      int size =levels.size();
      boolean[] pipes = new boolean[size];
      for(int i = 0; i < size; i++) {
        pipes[i] = !lastInLevel.get(i);
      }
      return pipes;
    }

    public boolean isCurrentLastInLevel() {
      return !levelIter.hasNext();
    }

    public boolean currentHasChilds() {
      if (current == null) {
        return false;
      }
      return childs.get(current.getID()) != null;
    }

    public boolean isCurrentOpen() {
      return openGroups.contains(current);
    }

  }

  /**
  * returns the tree structure of groups below <code>root</code>
  *
  */
  public GroupTree getTree(GroupModel root) throws Exception {
    if( !inited ) initGroupStructure();
    return new DefaultGroupTree(root);
  }

  /**
  * returns the ID of the given group followed by the IDs of all
  * its subgroups, recursively. If <code>onlyVisible</code> is set to
  * <code>true</code>, invisible groups and everything below them are
  * left out. Unknown IDs give an empty array.
  */
  public String[] getSubGroups(String id,boolean onlyVisible) throws Exception {
    if( !inited ) initGroupStructure();
    Stack subs = new Stack();
    getSubGroups(id,onlyVisible,subs);
    String[] array = new String[subs.size()];
    // Popping fills the array from the end, keeping the push order: the group first, then each
    // subtree in pre-order. Example: 3 with children 5 and 6, and 5 with child 8, gives [3, 5, 8,
    // 6].
    for (int i = array.length-1; i >= 0; i--) {
      array[i] = (String)subs.pop();
    }
    return array;
  }

  private void getSubGroups(String id, boolean onlyVisible, Stack subs) throws Exception {
    if (groups.get(id)==null) {
      return;
    }
    GroupModel group = (GroupModel) groups.get(id);
    if(onlyVisible && !group.isVisible()){
      return;
    }
    subs.push(group.getID());
    List level = (List) childs.get(group.getID());
    if (level==null) {
      return;
    }
    ListIterator iter = level.listIterator();
    while (iter.hasNext()) {
      GroupModel child = (GroupModel) iter.next();
      // a group listed as its own parent is skipped
      if (child==group) {
        continue;
      }
      getSubGroups(child.getID(), onlyVisible, subs);
    }
  }

  /**
  * This method returns the primary key of an ProductGroupModel by the
  * requested path. If null is given as parameter this method
  * will return null. This method will initialize convertion tables
  * for path to primary key converting.
  * It may cause some error in data storage if a database error
  * will occur. If the ProductGroup was not found this method
  * will return null.
  */
  public String getID(String path) throws Exception {
    if( !inited ) initGroupStructure();
    if(path == null) return null;
    return (String) ids.get( path );
  }

  /**
  * This method returns the primary key of an ProductGroupModel by the
  * requested path. If null is given as parameter this method
  * will return null. This method will initialize convertion tables
  * for path to primary key converting.
  * It may cause some error in data storage if a database error
  * will occur. If the ProductGroup was not found this method
  * will return null.
  * @param pathSeparator Defines the separator, which is used in getting
  * the path of a ProductGroup Model. For example this can be given
  * as "/" or "\". This value cannot be given as <code>null</code>.
  */
  public String getID(String path, String pathSeparator) throws Exception {
    // Rebuilds all tables on every call with the given separator, and these paths then serve
    // getID(path) and getPath(id) as well.
    initGroupStructure(pathSeparator);
    if(path == null) return null;
    return (String) ids.get( path );
  }

  /**
  * This method returns a path by the requested ID. If null is given
  * as parameter this method will return null. It may cause some
  * error in data storage if a database error will occur.
  * This method will initialize convertion tables for path
  * to primary key converting.
  * If the ID given as parameter does not exist in the database
  * this method will return null.
  */
  public String getPath(String id) throws Exception {
    if( !inited ) initGroupStructure();
    if(id == null) return null;
    if(groups.get(id) == null) return null;
    return (String) paths.get( id );
  }

  /**
  * This method returns a path by the requested ID. If null is given
  * as parameter this method will return null. It may cause some
  * error in data storage if a database error will occur.
  * This method will initialize convertion tables for path
  * to primary key converting.
  * If the ID given as parameter does not exist in the database
  * this method will return null.
  * @param pathSeparator Defines the separator, which is used in getting
  * the path of a ProductGroup Model. For example this can be given
  * as "/" or "\". This value cannot be given as <code>null</code>.
  */
  public String getPath(String id, String pathSeparator) throws Exception {
    initGroupStructure(pathSeparator);
    if(id == null) return null;
    if(groups.get(id) == null) return null;
    return (String) paths.get( id );
  }

  //***************************************************************************
  //****************************Add and modify methods***********************

  /**
  * This method creates a new group into the parent group. This
  * method will return the primary key of the inserted group.
  * It may throw some exceptions if some error will occur while
  * data storage operations.
  */
  public String addGroup(String groupName, String parent) throws Exception {
    if(groupName == null) {
      throw new NullPointerException("addGroup()-method's parameter 'groupName', was null.");
    }
    if(parent == null) {
      throw new NullPointerException("addGroup()-method's parameter 'parent', was null.");
    }
    PreparedStatement stmt = con.prepareStatement("select max(Position) from Groups where Parent=?");
    stmt.setString(1, parent);
    ResultSet rs = stmt.executeQuery();
    rs.next();
    // An empty parent yields NULL, read as 0, so the first group gets position 1.
    int position = rs.getInt(1)+1;
    rs.close();
    this.addChild(parent);
    stmt.close();
    PreparedStatement pstmt = con.prepareStatement(
      "INSERT INTO Groups "+
      "(Name, Parent, Childs, Data, Visible, Picture, Info, Position) "+
      "values(                      ? ,    ? ,     ? ,    ? ,   ? ,      ? ,      ? ,    ?            ) "
    );
    pstmt.setString(1, groupName);
    pstmt.setString(2, parent);
    pstmt.setString(3,"0");
    pstmt.setString(4, "");
    pstmt.setString(5,"1");
    pstmt.setString(6, "");
    pstmt.setString(7, "");
    pstmt.setInt(8, position);
    pstmt.executeUpdate();
    pstmt.close();

    // The new ID is taken as the largest ID among rows that match every inserted value.
    pstmt = con.prepareStatement(
      "select max(ID) as NEWGROUP from Groups where "+
      "(Name = ? AND Parent = ? AND Childs = ? AND Data = ? AND Visible = ? AND Picture = ? AND Info = ? AND Position = ?)"
    );
    pstmt.setString(1,groupName);
    pstmt.setString(2,parent);
    pstmt.setString(3,"0");
    pstmt.setString(4,"");
    pstmt.setString(5,"1");
    pstmt.setString(6,"");
    pstmt.setString(7,"");
    pstmt.setInt(8, position);
    rs = pstmt.executeQuery();
    rs.next();
    String newGroup = rs.getString("NEWGROUP");
    rs.close();
    pstmt.close();
    return newGroup;
  }

  /**
  * This method updates an existing group with new attributes.
  * <br> This updates only the following parameters:
  * <ul>
  * <li> Data or info</li>
  * <li> Name</li>
  * <li> VISIBLE</li>
  * <li> Info visibility</li>
  * <li> Picture URL</li>
  * </ul>
  * This method may throw some exceptions if some error will occur while
  * communicating with the data storage, or if not exactly one
  * group was updated.
  */
  public void updateGroup(GroupModel group) throws SQLException,Exception {
    if(group == null) {
      throw new NullPointerException("updateGroup(GroupModel group)- the given parameter was null.");
    }
    PreparedStatement stmt = con.prepareStatement(
        "UPDATE Groups "
        + "SET "
        + "Name = ? , "
        + "Data = ? , "
        + "Picture = ? , "
        + "Info = ? , "
        + "Visible = ? "
        + "WHERE ID = ?"
    );
    stmt.setString(1,group.getName());
    // Data receives the info text and the Info column receives the info-visibility flag.
    stmt.setString(2,group.getInfo());
    stmt.setString(3,group.getPictureURL());
    stmt.setString(4,GroupModel.booleanToString(group.isInfoVisible()));
    stmt.setString(5,GroupModel.booleanToString(group.isVisible()));
    stmt.setString(6,group.getID());
    int rows = stmt.executeUpdate();
    stmt.close();
    if( rows == 0 ){
      throw new Exception("ProductGroup was not found. (Updated rows was 0)");
    }
    if( rows > 1 ){
      throw new Exception("Updated multiple rows with a single ID.");
    }
  }

  /**
  * This method deletes an existing group defined by the parameter 'groupIdentifier'.
  * In addition it deletes all content in deleted group with all
  * sub groups.
  * This method will return the next group focused after the deletion:
  * the group in the previous position, or if there is none, the group
  * in the next position. If the parent group is emptied
  * this method will return the parent. An empty ID is returned as is.
  */
  public String deleteGroup(String groupIdentifier) throws Exception {
    if(groupIdentifier == null) {
      throw new NullPointerException("deleteGroup() method's parameter 'groupIdentifier' was null.");
    }
    return deleteGroup(groupIdentifier,0);
  }

  private String deleteGroup(String groupID,int level) throws Exception {
    String focus = null;
    String parent = null;
    int position = 0;
    if(groupID == null || groupID.equals("")) return groupID;

    PreparedStatement stmt = con.prepareStatement("select ID from Groups where Parent=?");
    stmt.setString(1, groupID);
    ResultSet rs = stmt.executeQuery();

    // Subgroups are deleted depth first, each with its content, before the group's own row is
    // removed.
    while( rs.next() ){
      deleteGroup( rs.getString("ID"),level+1 );
    }
    rs.close();
    stmt.close();
    // Only the group the caller asked to delete is unlinked from its parent and has its siblings
    // renumbered. Nested calls remove whole subtrees, whose parents are deleted anyway. The parent
    // and position are read here because the row is gone after the delete below.
    if(level == 0){
      stmt = con.prepareStatement("select Parent, Position from Groups where ID=?");
      stmt.setString(1, groupID);
      rs = stmt.executeQuery();
      rs.next();
      parent = rs.getString("Parent");
      position = rs.getInt("Position");
      rs.close();
      stmt.close();
      removeChild(parent);
    }
    // Content is removed before the group row, for each group in the subtree.
    productCopier.deleteContent(SQL.toDbFormat(groupID));
    stmt = con.prepareStatement("delete from Groups where ID=?");
    stmt.setString(1, groupID);
    stmt.executeUpdate();
    stmt.close();
    if(level == 0) {
      stmt = con.prepareStatement(
        "select ID,Position from Groups where Parent=? Order by Position, Name",
        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE
      );
      stmt.setString(1, parent);
      rs = stmt.executeQuery();
      while( rs.next() ){
        // Both neighbours are checked in Position order, so the group just before the deleted one
        // wins over the one just after. Example: siblings at 1, 2, 4 after deleting position 3
        // give focus to the row at 2, and the renumbering makes them 1, 2, 3.
        if(focus == null && rs.getInt("Position") == position-1){
          focus = rs.getString("ID");
        }
        if(focus == null && rs.getInt("Position") == position+1){
          focus = rs.getString("ID");
        }
        // getRow is 1-based, so sibling positions are rewritten to the consecutive run 1..n in
        // Position, Name order, closing the gap left by the deleted group.
        if(rs.getInt("Position") != rs.getRow()) {
          rs.updateInt("Position",rs.getRow());
          rs.updateRow();
        }
      }
      if(focus == null) focus = parent;
      rs.close();
      stmt.close();
    }
    return focus;
  }

  /**
  * This method will copy an existing group, its content and its
  * subgroups into an existing parent group.
  */
  public void copyGroup(String groupIdentifier, String parent) throws Exception {
    Vector inserted = new Vector();
    copyGroup(groupIdentifier,parent,inserted);
  }

  public void copyGroup(String groupIdentifier, String parent, Vector inserted) throws Exception {
    if(groupIdentifier == null) {
      throw new NullPointerException("copyGroup- method's parameter 'groupIdentifier' was null.");
    }
    if(parent == null) {
      throw new NullPointerException("copyGroup method's parameter 'parent' was null.");
    }
    if(parent.equals(groupIdentifier)) {
      throw new Exception("a group cannot be copied to itself!");
    }
    PreparedStatement stmtown = con.prepareStatement("select * from Groups where ID =?");
    stmtown.setString(1, groupIdentifier);
    ResultSet rsown = stmtown.executeQuery();
    rsown.next();
    String name = rsown.getString("Name");
    String data = rsown.getString("data");
    // Null data is stored as an empty string so the lookup below can match it with Data = ?, which
    // never matches SQL NULL.
    if(data == null) data = "";
    String visible = rsown.getString("Visible");
    String picture = rsown.getString("Picture");
    String info = rsown.getString("Info");
    // Null picture and info are stored as empty strings for the same reason.
    if(picture == null) picture = "";
    if(info == null) info = "";
    rsown.close();
    stmtown.close();

    stmtown = con.prepareStatement("select max(Position) as Pos from Groups where Parent =?");
    stmtown.setString(1, parent);
    rsown = stmtown.executeQuery();
    rsown.next();
    String position = ""+(rsown.getInt("Pos")+1);
    rsown.close();
    stmtown.close();

    PreparedStatement pstmt = con.prepareStatement(
      "INSERT INTO Groups "+
      "(Name, Parent, Childs, Data, Visible, Picture, Info, Position) "+
      "VALUES             ( ?  ,   ?   ,    ?  ,  ?  ,    ?   ,    ?   ,  ?  ,   ?     ) "
    );
    pstmt.setString(1,name);
    pstmt.setString(2,parent);
    pstmt.setInt(3,0);
    pstmt.setString(4,data);
    pstmt.setString(5,visible);
    pstmt.setString(6,picture);
    pstmt.setString(7,info);
    pstmt.setString(8,position);
    pstmt.executeUpdate();
    pstmt.close();
    this.addChild(parent);
    pstmt = con.prepareStatement(
      "select max(ID) as NEWGROUP from Groups where "+
      "(Name = ? AND Parent = ? AND Childs = ? AND Data = ? AND Visible = ? AND Picture = ? AND Info = ? AND Position = ?)"
    );
    pstmt.setString(1,name);
    pstmt.setString(2,parent);
    pstmt.setString(3,"0");
    pstmt.setString(4,data);
    pstmt.setString(5,visible);
    pstmt.setString(6,picture);
    pstmt.setString(7,info);
    pstmt.setString(8,position);
    rsown = pstmt.executeQuery();
    rsown.next();
    String newGroup = rsown.getString("NEWGROUP");
    rsown.close();
    pstmt.close();

    if(newGroup == null) {
      throw new Exception("The inserted group wasn't found!");
    }
    productCopier.copyContent(SQL.toDbFormat(groupIdentifier),newGroup);
    // The same vector is shared by every recursive call, so it collects all IDs created by one
    // top-level copy.
    inserted.add(newGroup);

    // groups created by this copy are excluded so they are not copied again
    StringBuffer sql = new StringBuffer();
    Enumeration e = inserted.elements();
    while( e.hasMoreElements() ){
      e.nextElement();
      sql.append(" AND ID!=?");
    }
    // One placeholder per group already created by this copy, bound from index 2 after the Parent
    // value. Without the exclusion, copying a group into its own subtree would find the new copy
    // among the children and copy it again.
    stmtown = con.prepareStatement("select ID from Groups where Parent=?" + sql.toString() + " ORDER BY Position, Name");
    stmtown.setString(1, groupIdentifier);
    for(int i = 0; i < inserted.size(); i++) {
      stmtown.setString(i + 2, (String) inserted.get(i));
    }
    rsown = stmtown.executeQuery();
    while( rsown.next() ){
      String subGroup = rsown.getString("ID");
      copyGroup(subGroup, newGroup, inserted);
    }
    rsown.close();
    stmtown.close();
  }

  /**
  * This method will move an existing group into the parent group.
  * All the subgroups follow the moved group.
  * This method will return 0 if the move was successful.
  * Return value is -1 if the move was not done because the parent
  * group was the same as the given primary key, or because
  * one or both parameters were missing.
  * Return value is 1 if the moving is not possible, because
  * user tries to move the group into its subgroup. In this case
  * the move fails and the groups are not changed.
  */
  public int moveGroup(String groupIdentifier, String parent) throws Exception {
    if(
      groupIdentifier == null
      ||
      parent == null
      ||
      groupIdentifier.equals(parent)
    ) {
      return -1;
    }
    ResultSet rs = null;
    PreparedStatement stmt = null;
    // The subtree check uses the in-memory tables from the last initGroupStructure, and then
    // follows the current Parent rows up from the new parent.
    String []subs = getSubGroups(groupIdentifier,false);
    for(int i=0;i<subs.length;i++){
      if( subs[i].equals(parent) ) {
        return 1;
      }
    }
    HashSet seen = new HashSet();
    String ancestor = parent;
    while(ancestor != null && seen.add(ancestor)) {
      if(ancestor.equals(groupIdentifier)) {
        return 1;
      }
      GroupModel ancestorGroup = getGroupByPrimaryKey(ancestor);
      ancestor = ancestorGroup == null ? null : ancestorGroup.getParent();
    }

    stmt = con.prepareStatement("select Parent from Groups where ID=?");
    stmt.setString(1, groupIdentifier);
    rs = stmt.executeQuery();
    rs.next();
    String oldParent = rs.getString("Parent");
    rs.close();
    stmt.close();
    removeChild(oldParent);

    // With no children, max(Position) is SQL NULL, which getInt reads as 0, so the first child
    // gets position 1.
    stmt = con.prepareStatement("select max(Position) from Groups where Parent=?");
    stmt.setString(1, parent);
    rs = stmt.executeQuery();
    rs.next();
    int position = rs.getInt(1);
    rs.close();
    stmt.close();
    stmt = con.prepareStatement("update Groups set Parent=?, Position=? where ID=?");
    stmt.setString(1, parent);
    stmt.setString(2, "" + (position+1));
    stmt.setString(3, groupIdentifier);
    stmt.executeUpdate();
    stmt.close();
    this.addChild(parent);

    // Both parents are renumbered to 1..n, which closes the gap left in the old parent.
    organizeGroup(parent);
    organizeGroup(oldParent);
    return 0;
  }


  /**
  * Will move the group position either up or down.
  * The proper direction can be One of the following:
  * <ul>
  * <li> "up" </li>
  * <li> "down" </li>
  * </ul>
  */
  public void moveGroupPosition(String groupIdentifier, String DIRECTION) throws Exception {
    if( !(DIRECTION.equals("up") || DIRECTION.equals("down")) ) {
      return;
    }
    boolean direction  = DIRECTION.equals("up");

    ResultSet rs = null;

    PreparedStatement stmt = con.prepareStatement("select * from Groups where ID=?");
    stmt.setString(1, groupIdentifier);
    rs = stmt.executeQuery();
    rs.next();
    int position = rs.getInt("Position");
    String parent = rs.getString("Parent");
    rs.close();
    stmt.close();
    // Swaps with the sibling at the neighbouring position. The neighbour is moved first, and this
    // group moves only if a neighbour existed. Example: moving up from 3 sets the row at 2 to 3,
    // then this group to 2. At position 1, "up" finds no row at 0 and changes nothing.
    int neighbour = direction ? position-1 : position+1;
    stmt = con.prepareStatement("update Groups set Position=? where Position=? and Parent=?");
    stmt.setInt(1, position);
    stmt.setInt(2, neighbour);
    stmt.setString(3, parent);
    int changedrows = stmt.executeUpdate();
    stmt.close();
    if(changedrows != 0) {
      stmt = con.prepareStatement(" update Groups set Position=? where ID=?");
      stmt.setInt(1, neighbour);
      stmt.setString(2, groupIdentifier);
      stmt.executeUpdate();
      stmt.close();
    }
  }


  /**
  * Method returns an array of IDs that are immidiate or at some lower level subgroups
  * of the group with identifier given as an argument. This method takes into account
  * the visibility of groups.
  * This method DOES NOT return subgroups of groups that are not visible.
  * @param parent group identifier of which subgroups this method should return
  *
  * @return an array of IDs of groups that are subgroups of the given group
  * and visible and do not have subgroups, and subgroups of visible
  * groups, recursively. If there are no such groups, this method returns
  * an array of size 0.
  */
  public String[] getSubGroups(String parent) throws Exception {
    String splitter = ",";
    String group = getGroups(parent,0, splitter);
    // StringTokenizer skips empty tokens, so an empty result gives an array of size 0. IDs must
    // not contain the splitter.
    StringTokenizer tok = new StringTokenizer(group,splitter);
    String []groups = new String[tok.countTokens()];
    for(int i = 0; i < groups.length && tok.hasMoreTokens() ; i++) {
      groups[i] = tok.nextToken();
    }
    return groups;
  }

  private String getGroups(String group, int level, String splitter) throws Exception {
    StringBuffer buffer = new StringBuffer();
    PreparedStatement stmtown = con.prepareStatement(
        "SELECT ID,Childs FROM Groups WHERE (Visible='1' AND Parent=?) ORDER BY Position, Name"
    );
    stmtown.setString(1, group);
    ResultSet rsown = stmtown.executeQuery();
    while( rsown.next() ){
      // Leafness comes from the Childs counter, not from actual child rows. ID 0 is always
      // descended into.
      if(rsown.getInt("Childs") == 0 && rsown.getInt("ID") != 0) {
        buffer.append(rsown.getString("ID")+splitter);
      }else {
        buffer.append(getGroups(rsown.getString("ID"),level+1,splitter));
      }
    }
    stmtown.close();
    rsown.close();
    // the top level drops the trailing splitter
    if(level == 0 && buffer.length() > 0) {
      return buffer.substring(0, buffer.length()-1);
    }else {
      return buffer.toString();
    }
  }

  /**
  * Corrects all the subgroups of parent group by order.
  */
  private void organizeGroup(String groupIdentifier) throws Exception {
    // The result set must be scrollable and updatable so positions can be rewritten to 1..n in
    // place.
    PreparedStatement stmt = con.prepareStatement(
      "select ID, Position from Groups where Parent=? Order by Position, Name",
      ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE
    );
    stmt.setString(1, groupIdentifier);
    ResultSet rs = stmt.executeQuery();
    while( rs.next() ){
      if(rs.getInt("Position") != rs.getRow()){
        rs.updateInt("Position",rs.getRow());
        rs.updateRow();
      }
    }
    rs.close();
    stmt.close();
  }

  /**
   * Keeps the Childs counter of the group in step with its child rows. An unknown ID updates
   * nothing and is not reported.
   */
  private void addChild(String groupIdentifier) throws Exception {
    PreparedStatement stmt = con.prepareStatement("update Groups set Childs=Childs+1 where ID=?");
    stmt.setString(1, groupIdentifier);
    if(stmt.executeUpdate() > 1) {
      throw new Exception("updated multiple rows with a single ID. database maybe corrupted.");
    }
    stmt.close();
  }

  private void removeChild(String groupIdentifier) throws Exception {
    PreparedStatement stmt = con.prepareStatement("update Groups set Childs=Childs-1 where ID=?");
    stmt.setString(1, groupIdentifier);
    if( stmt.executeUpdate() > 1 ) {
      throw new Exception("updated multiple rows with a single ID. database maybe corrupted.");
    }
    stmt.close();
  }

}
