/*
 * Checks a coupon code entered as an answer against the coupon manager and the client's baskets.
 * It returns at most one message, and an empty list means the code can be applied.
 */
package jalnotia.workspace.question.domain.validator;

import java.util.LinkedList;
import java.util.List;

import jalnotia.mvc.domain.Message;
import jalnotia.orders.BasketSummary;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponCodeValidator extends Validator {

    private static final String TYPE_ID = "CouponCodeValidator";

    @Override
    public String getTypeId() {
        return TYPE_ID;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public List<Message> validate(String value, ClientInfo request) {
        List<Message> errors = new LinkedList<Message>();

        CouponManager manager = ManagerFactoryLocator.getManagerFactory().getCouponManager();
        Coupon coupon = manager.getCoupon(value);

        // The checks run in order and stop at the first failure: unknown code, coupon not valid,
        // basket total outside the coupon's range, then no discount for the baskets.
        if (coupon == null) {
            errors.add(new Message("notification_non_existing_coupon"));
        } else if (coupon.isValid() == false) {
            errors.add(new Message("notification_coupon_not_valid"));
        } else if (coupon.isApplicable(new BasketSummary(request.getBaskets()).getTotal()) == false) {
            errors.add(new Message("notification_coupon_order_sum_not_in_range"));
        } else if (coupon.getDiscount(new BasketSummary(request.getBaskets())) == null) {
            errors.add(new Message("notification_coupon_gives_no_discount"));
        }

        return errors;
    }

}
