package jalnotia.products.domain;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;

/**
 * Group tree iterates categories of a sse shop in tree-structure.
 *
 */
class GroupTreeImpl implements GroupTree {
    ProductGroup root;
    Set openGroupIds;
    boolean onlyVisible;
    
    ProductGroup current;
    ListIterator levelIter;
    /**
     * Iterators of the enclosing levels. Bit i of lastInLevel tells whether the group opened at
     * depth i was the last in its level.
     */
    Stack levels;
    BitSet lastInLevel;

	/**
	 * Ids already returned. Meeting one again means the group tree has a cycle.
	 */
	Set iterated;
    
    /**
     * Create a new GroupTree for the child tree of a particular root group.
     * root group is not included in iterated items. To also select root group
     * for iteration, open the groups before it.
     * @param openGroupIds list of Group ids to open. for example: 
     * openGroupIds for group "A/B/C" should be [A, A.B, A.B.C]
     * @param onlyVisible whether to iterate only visible groups
     */
    public GroupTreeImpl(ProductGroup root, Set openGroupIds,boolean onlyVisible) {
        this.root = root;
        this.openGroupIds = openGroupIds;
        this.onlyVisible = onlyVisible;
        
        initLevelIter(root);
        current = null;
        
        levels = new Stack();
        lastInLevel = new BitSet();
        
        iterated = new HashSet();
    }
    
    private void initLevelIter(ProductGroup group) {
        List childs = group.getChildGroups();
        if (childs == null) {
            levelIter = null;
        } else {
            if (onlyVisible) {
                List visibleChilds = new LinkedList();
                Iterator iter = childs.iterator();
                while (iter.hasNext()) {
                    ProductGroup cGroup = (ProductGroup)iter.next();
                    if (cGroup != null && cGroup.isVisible()) {
                        visibleChilds.add(cGroup);
                    }
                }
                // A level with no visible children becomes null, so iteration ends there.
                if (visibleChilds.size() == 0) {
                    levelIter = null;
                } else {
                    levelIter = visibleChilds.listIterator();
                }
            } else {
                levelIter = childs.listIterator();
            }
        }
    }
    
    public boolean hasNext() {
        if (levelIter == null) {
            return false;
        }
        
        if (levelIter.hasNext()) {
            return true;
        }
        
        // An open current group with children will be descended into next.
        if (currentHasChilds() && isCurrentOpen()) {
            return true;
        }
        
        if (levels.size() == 0 && ! levelIter.hasNext()) {
            return false;
        }
        
        // More groups remain if any enclosing level still has entries after the group opened in
        // it.
        for (int index = levels.size()-1; index >=0; --index) {
            if (! lastInLevel.get(index)) return true;
        }
        
        return false;
    }

    private void increaseLevel() {
        // push current level to stack
        // mark lastInLevel
        if (isCurrentLastInLevel()) {
            // This is recorded before the push, so the bit describes current's place in the level
            // being left.
            lastInLevel.set(levels.size());
        } else {
            lastInLevel.clear(levels.size());
        }
        
        levels.push(levelIter);
        initLevelIter(current);
    }
    
    private void decreaseLevel() {
        // pop new current level from stack
        levelIter = (ListIterator) levels.pop();
    }
    
    /**
     * @return next ItemGroup item
     */
    public ProductGroup next() {
        
        if (current != null ) {
            if (currentHasChilds() && isCurrentOpen()) {
                increaseLevel();
            } else {
                // Climbs out of finished levels until one has entries left or the top is reached.
                while (isCurrentLastInLevel() && ! levels.isEmpty()) {
                    decreaseLevel();
                }
            }
        }
        
        if (levelIter != null && levelIter.hasNext()) {
            current = (ProductGroup) levelIter.next();
            // A null child ends iteration just as exhaustion does.
            if (current==null) {
                return null;
            }
			if (iterated.contains(current.getId()))
				throw new IllegalStateException(
						"Tree has cyclic groups! fix the database");
			iterated.add(current.getId());
			return current;
        }
        
        return null;
    }
    
    /**
     * Used when outlining the tree in GUI.  For each branch to be drawn,
     * draw a line if line==true, else an empty space.
     */
    public boolean[] getCurrentIndent() {
        int size = levels.size();
        boolean[] pipes = new boolean[size];
        for (int i=0; i<size; ++i) {
            // A line is drawn at each depth whose opened group has later siblings.
            pipes[i] = ! lastInLevel.get(i);
        }
        
        return pipes;
    }

    /**
     * returns true if current group is not followed by any other entries in the level  
     * @return true if iterator have reached the end of current level
     */
    public boolean isCurrentLastInLevel() {
        if (levelIter == null || levelIter.hasNext() == false) {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return if current group can be opened
     */
    public boolean currentHasChilds() {
        if (current == null && levelIter != null) {
            return true;
        }
        
        List childs = current.getChildGroups();
        if (childs == null || childs.size() == 0) {
            return false;
        }
        
        if (onlyVisible == false) {
            return true;
        }
        
        Iterator iter = childs.iterator();
        while (iter.hasNext()) {
            ProductGroup g = (ProductGroup)iter.next();
            if (g.isVisible()) {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean currentHasProducts() {
        if (current == null) {
            return false;
        }
        
        return current.getProductAmount() > 0;
    }

    /**
     * @return true if current group is not collapsed
     */
    public boolean isCurrentOpen() {
        if (current == null) {
            return false;
        }
        
        // A null set means every group counts as open.
        if (openGroupIds == null) {
            return true;
        }
        
        // Entries may be either group ids or the group objects themselves.
        return openGroupIds.contains(current.getId()) || openGroupIds.contains(current);
    }
    
    
}
