/*
 * Fills the confirmation step of the coupon wizard with the values held in the wizard form, which
 * the controller returns under "couponWizardForm". Each variable is set only when the form has a
 * value for it. The coupon type label is chosen by comparing the form's factory with the two
 * factory constants. Each product code is looked up through the product manager so its name can be
 * shown beside the code.
 */
package jalnotia.workspace.marketing.coupon.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import jalnotia.products.domain.Product;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.coupon.controller.CouponWizardForm;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponWizardConfirmCreationView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		CouponWizardForm form = (CouponWizardForm) getController().getForm(request, "couponWizardForm");
		
		if (form.getGroupName() != null) {
			template.setVariable("couponGroupTitle", Utils.htmlentities(form.getGroupName()));
		}
		if (form.getCouponName() != null) {
			template.setVariable("name", Utils.htmlentities(form.getCouponName()));
		}
		if (form.getItemCode() != null) {
			template.setVariable("productExternalNumber", Utils.htmlentities(form.getItemCode()));
		}
		// An amount or code length of 0 counts as not entered, so the count and codeLength
		// variables stay unset.
		if (form.getAmount() != 0) {
			template.setVariable("count", Integer.toString(form.getAmount()));
		}
		if (form.getCodeLength() != 0) {
			template.setVariable("codeLength", Integer.toString(form.getCodeLength()));
		}
		if (form.getCodeCharacterSet() != null) {
			template.setVariable("codePattern", Utils.htmlentities(form.getCodeCharacterSet()));
		}
		if (form.getPriceRange() != null) {
			if (form.getPriceRange().getMin() != null) {
				template.setVariable("priceRange.min", form.getPriceRange().getMin().toString());
			}
			if (form.getPriceRange().getMax() != null) {
				template.setVariable("priceRange.max", form.getPriceRange().getMax().toString());
			}
		}
		// Both the price rule and its rule text must be non-null before the text is escaped and
		// shown.
		if (form.getPriceRule() != null && form.getPriceRule().getRule() != null) {
			template.setVariable("priceRule", Utils.htmlentities(form.getPriceRule().getRule()));
		}
		// A factory matching neither constant, including null, leaves the type variable unset.
		if (form.getCouponFactory() == CouponFactory.ONE_TIME_COUPON_FACTORY) {
			template.setVariable("type", LabelValueSource.create(request).getValue("label.coupon_one_time_usage"));
		} else if (form.getCouponFactory() == CouponFactory.REUSABLE_COUPON_FACTORY) {
			template.setVariable("type", LabelValueSource.create(request).getValue("label.coupon_apply_always"));
		}
		if (form.getSumAfterActivate() != null) {
			// Double.toString prints the sum in Java's double notation, e.g. a sum of 5 shows as
			// "5.0".
			template.setVariable("minAfter", Double.toString(form.getSumAfterActivate().doubleValue()));
		}
		if (form.getValidUntil() != null) {
			// A new formatter is built per call, so no SimpleDateFormat state is shared between
			// requests.
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			template.setVariable("validUntil", df.format(form.getValidUntil()));
		}
		if (form.getProductCodes() != null) {
			ProductManager productManager = ManagerFactoryLocator.getManagerFactory(request).getProductManager();
			for (String itemCode : form.getProductCodes()) {
				Template productBlock = template.getBlock("productBlock");
				productBlock.setVariable("productItemCode", Utils.htmlentities(itemCode));
				// A code with no matching product still gets a row, showing the code without a
				// product name.
				Product product = productManager.getProduct(itemCode);
				if (product != null) {
					productBlock.setVariable("productName", Utils.htmlentities(product.getName()));
				}
				productBlock.write();
			}
		}

		template.setVariable("system.form.charset", WorkspaceDefaults.getCharsetWWW());
		// Constant for StatusIndicator
		template.setVariable("statusIndicatorJS", "statusIndicator_setStatus");
	}

}
