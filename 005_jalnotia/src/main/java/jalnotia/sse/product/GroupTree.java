package jalnotia.sse.product;

/** An interface for iterating trough a PageGroup tree.
 *
*/
public interface GroupTree
{
	/** Tells whether the current item and its parents are last in
		 * their respective branches. For example
		 * <pre>
		 * +-- Group 1
		 * |   +-- Group 1.1
		 * |   +-- Group 1.2
		 * |   \-- Group 1.3
		 * \-- Group 2
		 *     +-- Group 2.1
		 *     \-- Group 2.2
		 * </pre>
		 * The indent of "Group 1.3" would be: { false, false }
		 * The indent of "Group 2.1" would be: { false, true }
		 **/
	public boolean[] getCurrentIndent();

	/** Determines if the current item is last in its level.
		 * In Example 1, Group 1.3 would be last in level, but not when
		 * Group 1.1, Group 1.2 or Group 2.1 is current. So this method
		 * is more detailed than getCurrentIndent()[current indent level].
		 **/
	public boolean isCurrentLastInLevel();

	/** Does the current item have any children. There could be no
	 * current item. **/
	public boolean currentHasChilds();

	/** Determines if the current item is open, i.e. its children
   * should be shown in a tree. */
	public boolean isCurrentOpen();

	/** Returns the next PageGroup.*/
	public GroupModel next();

	/** Whether there are PageGroups left. */
	public boolean hasNext();
}
