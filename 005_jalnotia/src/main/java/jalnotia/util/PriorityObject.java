package jalnotia.util;

/**
 * A value with a priority, e.g. a search hit with its score.
 */
public class PriorityObject<T> {

    private T value;
    private double priority;

    public PriorityObject(T value, double priority) {
        this.value = value;
        this.priority = priority;
    }

    public T getValue() {
        return value;
    }

    public double getPriority() {
        return priority;
    }
}
