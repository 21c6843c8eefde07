/*
 * Collects the outcome of an import: ids that were inserted, updated and removed, plus warning
 * messages. The no-argument constructor starts all four lists empty, and the add methods append to
 * them.
 */
package jalnotia.openinterface;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ImportResult implements Serializable {

    private List insertedIds;
    private List updatedIds;
    private List removedIds;
    private List warnings;

    public ImportResult() {
        this.insertedIds = new LinkedList();
        this.updatedIds = new LinkedList();
        this.removedIds = new LinkedList();
        this.warnings = new LinkedList();
    }

    /**
     * The given lists are stored as they are, and the add methods append to them directly; the
     * warnings list is not set here.
     */
    public ImportResult(List insertedIds, List updatedIds, List removedIds) {
        this.insertedIds = insertedIds;
        this.updatedIds = updatedIds;
        this.removedIds = removedIds;
    }

    public void setInsertedIds(List insertedIds) {
        this.insertedIds = insertedIds;
    }

    public void setRemovedIds(List removedIds) {
        this.removedIds = removedIds;
    }

    public void setUpdatedIds(List updatedIds) {
        this.updatedIds = updatedIds;
    }

    public List getInsertedIds() {
        return insertedIds;
    }

    public List getUpdatedIds() {
        return updatedIds;
    }

    public List getRemovedIds() {
        return removedIds;
    }

    public void addInsertedId(Object id) {
        insertedIds.add(id);
    }

    public void addUpdatedId(Object id) {
        updatedIds.add(id);
    }

    public void addRemovedId(Object id) {
        removedIds.add(id);
    }

    public void addWarning(String warning) {
        this.warnings.add(warning);
    }

    public List getWarnings() {
        return warnings;
    }

    public void setWarnings(List warnings) {
        this.warnings = warnings;
    }
}
