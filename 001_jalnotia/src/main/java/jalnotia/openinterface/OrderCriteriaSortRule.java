/*
 * Holds a property name and a direction flag as plain bean fields with no checks. The no-argument
 * constructor leaves property null and asc false, and the setters accept any value, null included.
 */
package jalnotia.openinterface;

/**
 * Sorts exported orders by one order property, ascending or descending.
 */
public class OrderCriteriaSortRule {

    private String property;
    private boolean asc;

    public OrderCriteriaSortRule() {
    }

    public OrderCriteriaSortRule(String property, boolean asc) {
        this.property = property;
        this.asc = asc;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public boolean isAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }
}
