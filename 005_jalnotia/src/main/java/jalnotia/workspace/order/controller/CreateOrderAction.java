/*
 * Creates an order from the admin form on behalf of the logged-in admin user. It records who
 * created the order in the order history, reports the order to statistics and stores the new order
 * id in the session.
 */
package jalnotia.workspace.order.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CreateOrderAction extends Action<OrderForm> {

    private static final Logger logger = Logger.getLogger(CreateOrderAction.class);

    @Override
    public ActionResult perform(OrderForm form, HttpServletRequest request) {
        ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
        CurrencyFormat currencyFormat = factory.getSystemManager().getCurrencyFormat();
        OrderSession orderManager = factory.getPersister().getOrderSession();
        try {
            UserManager userManager = factory.getUserManager();
            // The admin user id comes from the session attribute sse.admin.user. The user must
            // exist, since its name and id are read to build the history entry, as in "Name (id)".
            User user = userManager.loadByUserId((String) request.getSession().getAttribute(
                            "sse.admin.user"));
            Order order = orderManager.createOrder(null, form, currencyFormat);
            order.addHistoryItem(null, user.getName() + " (" + user.getUserId() + ")",
                            "Order created from Admin");
            StatisticsManager sm = ManagerFactoryLocator.getManagerFactory()
                            .getStatisticsManager();
            sm.reportOrder(order);
            request.getSession().setAttribute("sse.admin.orderId", order.getId());
            // The new id replaces any previous order selection: the id is stored and the old index
            // is removed.
            request.getSession().removeAttribute("sse.admin.orderIndex");
        } catch (Exception e) {
            String msg = "OrderSession failed to create an Order";
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        return ActionResult.SUCCESS;
    }
}
