package jalnotia.sse.util;

import java.util.AbstractList;
import java.util.Hashtable;
import java.util.Vector;

/** Collection of matched elements betweens two other collections in order.
* */
public class Diff extends AbstractList {
	/**
	 * Each entry is {index in a, index in b}, ascending in both.
	 */
	private int[][] lcs;
	public Diff(Object[] a, Object[] b) { lcs = buildMatchList(a, b); }
	/**
	 * Compares character by character through Character equality and hash codes.
	 */
	public Diff(String a, String b) {
		Character[] a2 = new Character[a.length()];
		for (int i=0; i<a.length(); i++) a2[i] = new Character(a.charAt(i));
		Character[] b2 = new Character[b.length()];
		for (int i=0; i<b.length(); i++) b2[i] = new Character(b.charAt(i));
		lcs = buildMatchList(a2, b2);
	}
	public int size() { return lcs.length; }
	public Object get(int i) { return lcs[i]; }

	/**
	* Node of a match chain used by the longest common subsequence search.
	*
	* A "match" is an index pair {i, j} such that a[i] = b[j]. A chain of matches
	* has increasing indices in both A and B; each node points to the previous
	* match of its chain through parent.
	*/
	private class MatchListNode {
		public int row, col;
		public MatchListNode parent;
		public MatchListNode(int row, int col, MatchListNode parent) { this.row=row; this.col=col; this.parent=parent; }
	}
	private int[][] buildMatchList(Object[] a, Object[] b) {
		// 1) Lookup column indices for each row
		Hashtable lookup = new Hashtable();
		// Maps each element to its positions in b in ascending order; elements need consistent
		// equals and hashCode.
		for (int i=0; i<b.length; i++) {
			Vector matches = (Vector)lookup.get(b[i]);
			if (matches == null) matches = new Vector();
			matches.add(new Integer(i));
			lookup.put(b[i], matches);
		}

		// 2) Collect all possible matches

		// entry k is the last node of the best chain of k matches found so far
		Vector bestSoFar = new Vector();
		// Sentinel chain of length 0 at (-1, -1), so any column can start a chain; hence the size
		// - 1 below.
		bestSoFar.addElement(new MatchListNode(-1, -1, null));

		for (int i=0; i<a.length; i++) {
			Vector matches = (Vector)lookup.get(a[i]);
			if (matches != null) {
				mergeMatches(bestSoFar, matches, i);
			}
		}

		// 3) Traverse best solution
		int[][] lcs = new int[bestSoFar.size()-1][];
		if (lcs.length > 0) {
			MatchListNode match = (MatchListNode)bestSoFar.lastElement();
			// Follows parents back from the end of the longest chain, filling the result from its
			// last slot.
			for (int level=lcs.length-1, i; level >= 0; ) {
				if (match == null) throw new NullPointerException("null match node at level " + level);
				lcs[ i = level-- ] = new int[] { match.row, match.col };
				match = match.parent;
			}
		}

		return lcs;
	}

	/**
	* 2.1) Extends the chains in nodes with the matches of the given row, from the
	* longest chain down: each chain gets the smallest column still greater than its
	* last column, and the new node replaces the end of the next longer chain.
	*/
	private void mergeMatches(Vector nodes, Vector cols, int row) {
		// Walking from the longest chain down means the parent read at node_i-1 is not yet
		// replaced in this row, so a chain never takes two matches from one row.
		for (int node_i=nodes.size(), col_i=cols.size()-1; node_i > 0 && col_i >= 0; node_i--) {
			MatchListNode parent = (MatchListNode)nodes.elementAt(node_i-1);

			// Moves to the smallest column still greater than the parent's column.
			for (; col_i > 0 && parent.col < ((Integer)cols.elementAt(col_i-1)).intValue(); col_i--);

			int col = ((Integer)cols.elementAt(col_i)).intValue();
			if (col > parent.col) {
				MatchListNode child = new MatchListNode(row, col, parent);
				// Entry node_i ends a chain of node_i matches; appending makes a chain one longer
				// than any before.
				if (node_i < nodes.size()) nodes.setElementAt(child, node_i);
				else nodes.addElement(child);
				col_i--;
			}
		}
	}
}
