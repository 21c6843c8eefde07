/*
 * Holds a block's inputs in a map keyed by field name, which subclasses fill in their
 * constructors.
 */
package jalnotia.workspace.order.domain.prinetti;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateData {
    /**
     * A linked map keeps insertion order, so each subclass's put order is the iteration order.
     */
    protected Map<String, PropertyInput> prinettiData = new LinkedHashMap<String, PropertyInput>();

    public void setPrinettiData(Map<String, PropertyInput> prinettiData) {
        this.prinettiData = new LinkedHashMap<String, PropertyInput>();
        // Stores the caller's map itself, so later changes through either reference are shared.
        this.prinettiData = prinettiData;
    }

    public Map<String, PropertyInput> getPrinettiData() {
        return prinettiData;
    }

}
