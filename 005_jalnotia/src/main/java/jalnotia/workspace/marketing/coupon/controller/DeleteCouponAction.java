/*
 * Deletes one coupon, chosen by the id in the coupon parameter, by removing it from the group that
 * holds it. If that leaves the group with no coupons, the whole group is deleted through the
 * CouponManager. A missing id, or an id with no group, returns FAILURE.
 */
package jalnotia.workspace.marketing.coupon.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteCouponAction extends Action {

    
    /* Parameters */
    private static final String PARAM_COUPON = "coupon";
    
    public DeleteCouponAction() {}

    public ActionResult perform(Form form, HttpServletRequest request) {

        // Delete single coupon

        if( request.getParameter(PARAM_COUPON) != null && !request.getParameter(PARAM_COUPON).equals("") ) {
       
            // This parse is outside any try block, so a non-numeric id raises
            // NumberFormatException instead of returning FAILURE.
            Long couponId = Long.parseLong(request.getParameter(PARAM_COUPON));
            
            CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
            
            // The group is looked up first because coupons are removed through their group.
            CouponGroup group = manager.getGroupByCouponId(couponId);
            if ( group == null ) {
                return ActionResult.FAILURE;
            }
            Coupon coupon = group.getCoupon(couponId);
            group.removeCoupon(coupon);
            
            // A group emptied by this removal is deleted as well, so deleting a group's last
            // coupon removes the group too.
            if ( !group.hasCoupons() ) {
                manager.delete(group);
            }
            return ActionResult.SUCCESS;
        } else {
            return ActionResult.FAILURE;
        }
    }
}
