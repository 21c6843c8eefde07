package jalnotia.util;

import java.util.Comparator;

/**
 * Orders the other way round from the given comparator.
 */
public class ReverseComparator<T> implements Comparator<T> {

    private Comparator<T> comparator;

    public ReverseComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public int compare(T o1, T o2) {
        return comparator.compare(o2, o1);
    }
}
