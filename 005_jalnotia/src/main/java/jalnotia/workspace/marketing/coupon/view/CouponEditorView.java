/*
 * Renders the detail page for one coupon into a template, HTML-escaping text fields and formatting
 * dates as dd.MM.yyyy. getCoupon picks the coupon from the couponId request parameter, otherwise
 * from the id stored in the session, otherwise the first coupon of the current filter. It then
 * stores the chosen id in the session, or removes it, so a later request without the parameter
 * shows the same coupon. fillTemplate writes the "notice" block when no coupon is found, otherwise
 * fills and writes the "coupon" block. Optional values that are null leave their template
 * variables unset.
 */
package jalnotia.workspace.marketing.coupon.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import jalnotia.data.Page;
import jalnotia.products.domain.Product;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.coupon.controller.ConfigureCouponFilterAction;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.marketing.coupon.domain.OneTimeCoupon;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponEditorView extends TemplateView {
    
    /**
     * Session key that keeps the displayed coupon's id between requests.
     */
    private static final String ARG_COUPON = "jalnotia.workspace.marketing.view.CouponEditor.couponId";
    private static final String PARAM_COUPON = "couponId";
    
    /**
     * Used only as a prototype to clone, never for formatting directly.
     */
    private static final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
    
    protected void fillTemplate(HttpServletRequest request, Template template) {
        
        LabelValueSource labels = LabelValueSource.create(request);
        // SimpleDateFormat holds mutable state and is not thread-safe, so each call formats with
        // its own clone rather than the shared static instance.
        DateFormat df = (DateFormat) CouponEditorView.df.clone();
        Coupon coupon = this.getCoupon(request);
        
        // A null coupon means the parameter, the session and the filtered listing all yielded
        // nothing, for example when the filter matches no coupons.
        if(coupon == null) {
            Template noCouponBlock = template.getBlock("notice");
            labels.fillTemplate(noCouponBlock);
            noCouponBlock.write();
            return;
        }
        
        Template couponBlock = template.getBlock("coupon");
        labels.fillTemplate(couponBlock);
        couponBlock.setVariable("system.charset", WorkspaceDefaults.getCharsetWWW());
        couponBlock.setVariable("coupon.group.title", Utils.htmlentities(coupon.getGroup().getTitle()));
        couponBlock.setVariable("coupon.id", coupon.getId().toString());
        couponBlock.setVariable("coupon.name", Utils.htmlentities(coupon.getName()));
        couponBlock.setVariable("coupon.code", Utils.htmlentities(coupon.getCode()));
        couponBlock.setVariable("coupon.item.code", Utils.htmlentities(coupon.getItemCode()));
        
        // Only type id 0 gets the single-use label. Any other id, including ReusableCoupon's 1, is
        // labelled multi.
        if(coupon.getTypeId().equals(OneTimeCoupon.TYPE_ID)) {
            couponBlock.setVariable("coupon.type", labels.getValue("label.coupon_type_single"));
        } else {
            couponBlock.setVariable("coupon.type", labels.getValue("label.coupon_type_multi"));
        }
        // The generated date is formatted without a null check, unlike the valid-until and used
        // dates below.
        couponBlock.setVariable("coupon.date.generated", df.format(coupon.getGenerated()));
        
        if(coupon.getValidUntil() != null) {
            couponBlock.setVariable("coupon.date.valid.until", df.format(coupon.getValidUntil()));
        }
        
        if(coupon.getUsed() != null) {
            couponBlock.setVariable("coupon.date.used", df.format(coupon.getUsed()));
        }
        
        // The checkbox variable is set to "checked" only for given coupons; otherwise it stays
        // unset.
        if(coupon.isGiven()) {
            couponBlock.setVariable("couponGiven", "checked");
        }
        
        if(coupon.getGivenTo() != null)  {
            couponBlock.setVariable("coupon.given.to", Utils.htmlentities(coupon.getGivenTo()));
        }
        
        couponBlock.setVariable("coupon.price.rule", Utils.htmlentities(coupon.getPriceRule().getRule()));
        
        // The bounds are numbers written with toString and are not escaped. Each is set only when
        // present, so a one-sided range fills one variable.
        if(coupon.getPriceRange() != null) {
            if(coupon.getPriceRange().getMin() != null) {
                couponBlock.setVariable("coupon.priceRange.min", coupon.getPriceRange().getMin().toString());
            }
            if(coupon.getPriceRange().getMax() != null) {
                couponBlock.setVariable("coupon.priceRange.max", coupon.getPriceRange().getMax().toString());
            }
        }
        
        if(coupon.getSumAfterActivate() != null) {
            couponBlock.setVariable("coupon.sum.after.activate", coupon.getSumAfterActivate().toString());
        }
        
        // Looks up each product code once through ProductManager and appends one line per code.
        // Codes A (named Apple) and B (unknown) give "A - Apple\nB\n", in the set's iteration
        // order.
        ProductManager productManager = ManagerFactoryLocator.getManagerFactory(request).getProductManager();
        StringBuilder products = new StringBuilder();
        for(String itemCode : coupon.getProductCodes()) {
            products.append(Utils.htmlentities(itemCode));
            Product product = productManager.getProduct(itemCode);
            if(product != null) {
                products.append(" - ");
                products.append(Utils.htmlentities(product.getName()));
            }
            products.append("\n");
        }
        couponBlock.setVariable("coupon.product.list", products.toString());
        
        couponBlock.write();
    }
    
    /**
     * Returns the first coupon found in this order: request parameter, session id, then the
     * filtered listing. A parameter whose id the manager cannot find falls through to the session
     * id.
     */
    private Coupon getCoupon(HttpServletRequest request) {
        
        CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
        Coupon coupon = null;
        
        if(request.getParameter(PARAM_COUPON) != null &&
                !request.getParameter(PARAM_COUPON).equals("")) {
            // A non-numeric couponId makes Long.parseLong throw NumberFormatException, which is
            // not caught here.
            coupon = manager.getCoupon(Long.valueOf(Long.parseLong(request.getParameter(PARAM_COUPON))));
        }
        
        if(coupon == null && request.getSession().getAttribute(ARG_COUPON) != null) {
            coupon = manager.getCoupon((Long) request.getSession().getAttribute(ARG_COUPON));
        }
        
        if(coupon == null) {
            // The last fallback takes the first coupon of the filtered listing, which keeps the
            // page populated when nothing was chosen.
            Page<Coupon> coupons = manager.getCoupons(ConfigureCouponFilterAction.getFilter(request), 1, 0);
            if(coupons.iterator().hasNext()) {
                coupon = coupons.iterator().next();
            }
        }
        
        // Remembering the id makes the choice stick across requests. Removing it when no coupon is
        // found keeps a stale id from being retried.
        if(coupon != null) {
            request.getSession().setAttribute(ARG_COUPON, coupon.getId());
        } else {
            request.getSession().removeAttribute(ARG_COUPON);
        }
        
        return coupon;
    }
}
