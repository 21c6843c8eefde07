/*
 * Fills the discount step of the coupon wizard from the wizard form: price range, price rule,
 * minimum sum after activation, validity date and product codes. It then writes the two coupon
 * type radio options and, when the form has validation errors, an error block. Values absent from
 * the form leave their template variables unset.
 */
package jalnotia.workspace.marketing.coupon.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.coupon.controller.CouponWizardForm;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;

public class CouponWizardDiscountPropertiesView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		CouponWizardForm form = (CouponWizardForm) getController().getForm(request, "couponWizardForm");
 
		if(form.getPriceRange() != null){
			if (form.getPriceRange().getMin() != null) {
				template.setVariable("priceRange.min", form.getPriceRange().getMin().toString());
			}
			if (form.getPriceRange().getMax() != null) {
				template.setVariable("priceRange.max", form.getPriceRange().getMax().toString());
			}
		}
		if(form.getPriceRule() != null && form.getPriceRule().getRule() != null)
			template.setVariable("priceRule", Utils.htmlentities(form.getPriceRule().getRule()));
		
		if(form.getSumAfterActivate() != null)
			template.setVariable("minAfter", form.getSumAfterActivate().toString());
		if (form.getValidUntil() != null) {
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			template.setVariable("validUntil", df.format(form.getValidUntil()));
		}
		
		if (form.getProductCodes() != null) {
			StringBuilder products = new StringBuilder();
			// Each product code is escaped and followed by a newline, so codes A and B give
			// "A\nB\n" in the products variable.
			for (String product : form.getProductCodes()) {
				products.append(Utils.htmlentities(product));
				products.append("\n");
			}
			template.setVariable("products", products.toString());
		}
		
		// The two type options are written from consecutive fresh blocks; factory is reassigned
		// between them so each option gets its own type id.
		CouponFactory factory = CouponFactory.ONE_TIME_COUPON_FACTORY;
		Template codeType = template.getBlock("codeTypeBlock");
		codeType.setVariable("typeId", factory.getTypeId().toString());
		// The one-time option is also checked when the form has no factory yet, which makes it the
		// default choice.
		if (form.getCouponFactory() == factory || form.getCouponFactory() == null) {
			codeType.setVariable("checked", "checked");
		}
		codeType.setVariable("typeName", LabelValueSource.create(request).getValue("label.coupon_one_time_usage"));
		codeType.write();
		factory = CouponFactory.REUSABLE_COUPON_FACTORY;
		codeType = template.getBlock("codeTypeBlock");
		codeType.setVariable("typeId", factory.getTypeId().toString());
		// The reusable option is checked only when the form already holds that factory.
		if (form.getCouponFactory() == factory) {
			codeType.setVariable("checked", "checked");
		}
		codeType.setVariable("typeName", LabelValueSource.create(request).getValue("label.coupon_apply_always"));
		codeType.write();

		template.setVariable("system.form.charset", WorkspaceDefaults.getCharsetWWW());
		
		LabelValueSource labels = LabelValueSource.create(request);
		FormErrors formErrors = getController().getErrors(request, "couponWizardForm");
		// The error block gets the label values and is written only when getErrors reports errors
		// for the wizard form.
		if (! formErrors.isEmpty()) {
			Template errorBlock = template.getBlock("errorBlock");
			labels.fillTemplate(errorBlock);
			errorBlock.write();
		}
	}

}
