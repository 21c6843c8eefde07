/*
 * Declares the filter, paging, sorting, cancellation and removal parameters of the admin order
 * list. Most are registered with a value, such as "all" for payment and delivery, "" for both
 * statuses, and 1 for sort direction.
 */
package jalnotia.sse.web.admin.order;

import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;

public class OrderListParameterInitializer implements ParameterInitializer {

	public void initParameters(ParameterManager pm) {
		pm.addParameter("order", 0);

		pm.addParameter("customer", 0);
		pm.addParameter("information", 0);
		pm.addParameter("payed_with", 0, "all");
		pm.addParameter("delivery_with", 0, "all");

		pm.addParameter("total_sum", 0);

		pm.addParameter("handling_status", 0, "");
		pm.addParameter("payment_status", 0, "");

		pm.addParameter("pageindex", 1);

		pm.addParameter("sortingkey", 1);
		pm.addParameter("sortingdir", 1, new Integer(1));

		pm.addParameter("listchanged", 3);

		
		pm.addParameter("toBeRemoved", 4, new Long(-1));
		// The time value is computed each time initParameters runs, so it holds the moment of that
		// call.
		pm.addParameter("time", 4, new Long(System.currentTimeMillis()));
		
		pm.addParameter("showCancelled", 0);
		pm.addParameter("viewCancelled", 4, new Long(0));
		
		pm.addParameter("toBeRestoerd", 4, new Long(-1));
	}
}
