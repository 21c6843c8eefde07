/*
 * Converts between an OrderStatus and its id text for field-based editors. stringToValue parses
 * the text as a Long and loads the status through the current order session, while valueToString
 * gives the id back as text.
 */
package jalnotia.orders;

import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.sse.DBModel;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This class converts OrderStatus ID to OrderStatus object.
 * Also other way around.
 */

public class OrderStatusFormatter implements Formatter {

    DBModel model;

    public OrderStatusFormatter(DBModel model) {
        this.model = model;
    }

    /**
     * Null or non-numeric text gives null without a lookup. Text such as "42" loads the status
     * whose id is 42.
     */
    public Object stringToValue(String str, EditorResources er) throws FormatterException {
        Long id = null;
        try {
            if (str!=null)
                id = new Long(str);
        } catch (NumberFormatException nfe) { /* non-numeric ids give no status */ }
        if (id==null)
            return null;
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        return oSession.loadOrderStatus(id);
    }

    /**
     * Casting null is allowed, so a null value safely reaches the "" branch. A status with id 42
     * gives "42", and one with a null id gives "null".
     */
    public String valueToString(Object o, EditorResources er) throws FormatterException {
        OrderStatus os = (OrderStatus)o;
        if (o != null) {
            return "" + os.getId();
        } else {
            return "";
        }
    }
}
