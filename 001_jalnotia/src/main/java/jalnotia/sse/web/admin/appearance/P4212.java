/*
 * Supplies the second tab of tab set 421, which edits the status filter and paging settings of the
 * same order history list template. Element lookup, saving, the tab set id and the link parameters
 * are inherited from P421; only the field list and the tab id are replaced. The status selector
 * offers a no-selection entry followed by each order status of the handling type.
 * getOrderHandlingStatuses reads those statuses from the persister's order session each time the
 * context is built.
 */
package jalnotia.sse.web.admin.appearance;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.IntegerFormatter;
import jalnotia.gui.html.fieldbased.formatter.LongFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.DBModel;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class P4212 extends P421 {

	public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		GUIContext context = new GUIContext();
		// Fields are bound by property name against the runtime class of the loaded template, as
		// in P421, and each block reuses one string as id, label and property.
		PropertySetter propertySetter = new IntrospectionPropertySetter(object.getClass());

		{
			List os = new LinkedList();
			// The leading option has a null value, so the status property can be left unset; its
			// text is the label string given here.
			DefaultSelectOption empty = new DefaultSelectOption(null, "orderStatusSelectorNoSelect");
			os.add(empty);
			// Handling statuses follow the empty entry; if none are found, the selector offers
			// only the no-selection entry.
			os.addAll(getOrderHandlingStatuses(model));
			LongFormatter osf = new LongFormatter();
			// Option values are long status ids; with null treated as empty, the first option's
			// null value and an empty submission correspond to each other.
			osf.setNullEqualsEmpty(true);
			
			String statusId = "orderStatusSelector";
			String statusLabel = "orderStatusSelector";
			String statusProperty = "orderStatusSelector";
			ModelModifier statusModifier = new PropertyBasedModelModifier(statusProperty, propertySetter);
			SelectEditor statusEditor = new SelectEditor();
			statusEditor.addOptions(os);
			statusEditor.setFormatter(osf);
			FieldInfo statusFieldInfo = new FieldInfo(statusId, statusLabel, statusModifier, statusEditor);
			context.addFieldInfo(statusFieldInfo);
		}
		{
			String name = "orderPageLinkText";
			String label = "orderPageLinkText";
			String property = "orderPageLinkText";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			FieldInfo fieldInfo = new FieldInfo(name, label, modifier, editor);
			context.addFieldInfo(fieldInfo);
		}
		{
			String name = "nameLink";
			String label = "nameLink";
			String property = "nameLink";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			BooleanEditor editor = new BooleanEditor();
			FieldInfo fieldInfo = new FieldInfo(name, label, modifier, editor);
			context.addFieldInfo(fieldInfo);
		}
		{
			String name = "usePaging";
			String label = "usePaging";
			String property = "usePaging";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			BooleanEditor editor = new BooleanEditor();
			FieldInfo fieldInfo = new FieldInfo(name, label, modifier, editor);
			context.addFieldInfo(fieldInfo);
		}
		{
			String ordersPerPageId = "ordersPerPage";
			String ordersPerPageLabel = "ordersPerPage";
		String ordersPerPageProperty = "ordersPerPage";
			ModelModifier ordersPerPageModifier = new PropertyBasedModelModifier(ordersPerPageProperty, propertySetter);
			TextEditor ordersPerPageEditor = new TextEditor();
			// ordersPerPage is an integer entered in a three-character box and converted by the
			// integer formatter, like groupSize on the first tab.
			IntegerFormatter formatter = new IntegerFormatter();
			ordersPerPageEditor.setSize(3);
			ordersPerPageEditor.setFormatter(formatter);
			FieldInfo ordersPerPageFieldInfo = new FieldInfo(ordersPerPageId, ordersPerPageLabel, ordersPerPageModifier, ordersPerPageEditor);
			context.addFieldInfo(ordersPerPageFieldInfo);
		}
		{
			String name = "prevPageLinkText";
			String label = "prevPageLinkText";
		String property = "prevPageLinkText";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			FieldInfo fieldInfo = new FieldInfo(name, label, modifier, editor);
			context.addFieldInfo(fieldInfo);
		}
		{
			String name = "nextPageLinkText";
			String label = "nextPageLinkText";
		String property = "nextPageLinkText";
			ModelModifier modifier = new PropertyBasedModelModifier(property, propertySetter);
			TextEditor editor = new TextEditor();
			FieldInfo fieldInfo = new FieldInfo(name, label, modifier, editor);
			context.addFieldInfo(fieldInfo);
		}
		return context;
	}

	private List getOrderHandlingStatuses(DBModel model) {
		List os = Collections.EMPTY_LIST;
		List options = new LinkedList();
		// Statuses are queried on every call, so a handling status added later appears the next
		// time the form context is built.
		OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
		os = oSession.findOrderStatusesByType(OrderStatus.TYPE_HANDLING);
		Iterator it = os.iterator();
		while (it.hasNext()) {
			OrderStatus status = (OrderStatus)it.next();
			// Each option's value is the status id and its text is the status name, which matches
			// the long formatter set on the selector.
			options.add(new DefaultSelectOption(status.getId(), status.getName(), false));
		}
		return options;
	}
	
	public int getTabId() {
		// Only the tab id changes; the tab set id 421 and the elementID link parameter come from
		// P421, so both tabs link to the same element.
		return 2;
	}

}
