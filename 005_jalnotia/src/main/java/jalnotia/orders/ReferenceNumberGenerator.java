/*
 * Declares what a reference number generator provides: a RefNumber computed for an order, plus a
 * GUI context, locale labels and a template for its GUI.
 */
package jalnotia.orders;

import java.util.Locale;

import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.util.LabelResource;
import jalnotia.util.RefNumber;

/**
 * Generates reference numbers for orders.
 */
public interface ReferenceNumberGenerator
{
	public RefNumber getReferenceNumber(Order order) throws Exception;
    public GUIContext getGUIContext();
    public LabelResource getGUILabelResource(Locale locale);
    public String getGUITemplate();

}
