/*
 * Holds a named set of address entries for an identifiable domain object. Membership and
 * duplicates follow the entry type's own equals and hashCode. Subclasses fill the set through
 * addEntry or addEntries and read it through getEntries, which returns the live set itself rather
 * than a copy.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jalnotia.domain.AbstractIdentifiable;

public abstract class AbstractInternetAddressCollection<T extends InternetAddressContainer>
        extends AbstractIdentifiable {

    public final static String EMAIL_SEPARATOR = ",";
    public final static String LINE_SEPARATOR = ";";
    public final static String LINE_BREAK_SEPARATOR = "\n";

    private String name;
    protected Set<T> entries = new HashSet<T>();
    
    /**
     * Get the number of entries.
     */
    public int size() {
        return this.entries.size();
    }

    public void addEntry(final T entry) {
        if (!this.entries.contains(entry)) {
            this.entries.add(entry);
        }
    }

    public void addEntries(final Collection<? extends T> toAdd) {
        this.entries.addAll(toAdd);
    }

    /**
     * Removes the first entry whose id matches by long value, not by boxed identity. A null id or
     * a missing match leaves the set unchanged.
     */
    public void removeEntry(final Long id) {
        if (id == null) {
            return;
        }
        for (final T entry : getEntries()) {
            if (entry.getId() != null && entry.getId().longValue() == id.longValue()) {
                this.removeEntry(entry);
                // Stopping right after the removal keeps the for-each loop from advancing over a
                // HashSet that was just modified, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    public void removeEntry(final T entry) {
        if (null != entry && this.entries.contains(entry)) {
            this.entries.remove(entry);
        }
    }

    protected void setEntries(final Set<T> entries) {
        this.entries = entries;
    }

    public Set<T> getEntries() {
        return this.entries;
    }
    
    protected void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
