package jalnotia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An ordered set of values, e.g. the ids of the rows a search found.
 */
public class DataSet {

    private List data;

    public DataSet() {
        data = new ArrayList();
    }

    public DataSet(Object[] values) {
        data = new ArrayList(Arrays.asList(values));
    }

    public int size() {
        return data.size();
    }

    public Object get(int index) {
        return data.get(index);
    }

    public Iterator iterator() {
        return data.iterator();
    }

    /** Returns at most count values starting from index start. */
    public DataSet subset(int start, int count) {
        int end = Math.min(data.size(), start + count);
        return new DataSet(data.subList(Math.min(start, end), end).toArray());
    }

    public List toList() {
        return new ArrayList(data);
    }

    /** The values of this set followed by the values of the other set that this one lacks. */
    public DataSet union(DataSet other) {
        LinkedHashSet all = new LinkedHashSet(data);
        all.addAll(other.data);
        return new DataSet(all.toArray());
    }

    /** The values of this set that are also in the other set, in this set's order. */
    public DataSet intersection(DataSet other) {
        List common = new ArrayList(data);
        common.retainAll(new LinkedHashSet(other.data));
        return new DataSet(common.toArray());
    }

    /** The values separated by commas, e.g. "1,2,3", as SQL.whereIn takes them. */
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i > 0)
                s.append(',');
            s.append(data.get(i));
        }
        return s.toString();
    }
}
