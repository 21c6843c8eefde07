/*
 * Deletes every coupon matching the session's coupon filter, the same filter
 * ConfigureCouponFilterAction builds. It then deletes every group left without coupons, and it
 * always returns SUCCESS.
 */
package jalnotia.workspace.marketing.coupon.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteFilteredCouponsAction extends Action {
    
    public DeleteFilteredCouponsAction() {}

    public ActionResult perform(Form form, HttpServletRequest request) {

        // If the session has no filter yet, getFilter creates and stores an empty CouponFilter,
        // which is passed to delete as it is.
        CouponFilter filter = ConfigureCouponFilterAction.getFilter(request);
        
        CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
        
        manager.delete( filter );
        
        // Remove groups left without coupons
        List < CouponGroup > group = manager.getGroups();
        for ( CouponGroup gr : group) {
            if(!gr.hasCoupons()) {
                manager.delete(gr);
            }
        }
        
        return ActionResult.SUCCESS;
    }
}
