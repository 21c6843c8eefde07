package jalnotia.util;

/**
 * A range between min and max, both ends included. A null end leaves that side open.
 * The setters and the no-argument constructor are there for Hibernate components.
 */
public class Range<T extends Comparable<T>> {

    private T min;
    private T max;

    public Range() {
    }

    public Range(T min, T max) {
        this.min = min;
        this.max = max;
    }

    public T getMin() {
        return min;
    }

    public void setMin(T min) {
        this.min = min;
    }

    public T getMax() {
        return max;
    }

    public void setMax(T max) {
        this.max = max;
    }

    /** True if the value is not below min and not above max. */
    public boolean isInRange(T value) {
        return (min == null || min.compareTo(value) <= 0)
            && (max == null || max.compareTo(value) >= 0);
    }
}
