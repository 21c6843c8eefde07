package jalnotia.data;

/**
 * Criteria for loading a subset of stored Objects, and the property they are ordered by. The
 * order starts as ascending "id".
 *
 * @param <T> the type of the Objects filtered.
 */
public abstract class Filter<T> {

    private String orderProperty = "id";

    private boolean orderAscending = true;

    public String getOrderProperty() {
        return orderProperty;
    }

    /**
     * Setting the property the Objects are already ordered by reverses the direction. Another
     * property starts in its default direction, when ordering by it is possible.
     */
    public void setOrderProperty(String property) {
        if (property.equals(orderProperty)) {
            orderAscending = !orderAscending;
        } else {
            orderProperty = property;
            if (isOrderingPossible(property)) {
                orderAscending = isDefaultOrderingAscending(property);
            }
        }
    }

    public boolean isOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    /**
     * @return whether the Objects can be ordered by the property.
     */
    public abstract boolean isOrderingPossible(String property);

    /**
     * @return the direction the property orders in until it is reversed.
     */
    protected abstract boolean isDefaultOrderingAscending(String property);

}
