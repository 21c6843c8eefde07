/*
 * Fills the general properties step of the coupon wizard from the wizard form. It shows a selector
 * of existing coupon groups, the coupon name, item code, count, code length and code character
 * set. An error block is added when the form has validation errors. The group named in the form is
 * looked up through the coupon manager to decide which selector option is selected.
 */
package jalnotia.workspace.marketing.coupon.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.marketing.coupon.controller.CouponWizardForm;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponWizardGeneralPropertiesView extends TemplateView {

	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {

		CouponWizardForm form = (CouponWizardForm) getController().getForm(request, "couponWizardForm");

		CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();

		// Filling the selector only with groups
		String groupName = form.getGroupName();
		// When no stored group has the form's name, a new group is built from that name so its
		// title can still be shown.
		CouponGroup group = manager.getGroup(groupName);
		if (group == null) {
			group = new CouponGroup(groupName);
		}
		for (CouponGroup aGroup : manager.getGroups()) {
			Template groupBlock = template.getBlock("selectGroup");

			groupBlock.setVariable("id", aGroup.getId().toString());
			groupBlock.setVariable("title", Utils.htmlentities(aGroup.getTitle()));
			// Groups are matched by id; if the looked-up or built group has a null id, no option
			// is selected.
			if ((group.getId() != null && aGroup.getId().equals(group.getId()))) {
				groupBlock.setVariable("selected", "selected");
			}
			groupBlock.write();
			}

		// The typed group title is shown only when the form holds no group id.
		if (form.getGroupId() == null) {
			template.setVariable("couponGroup", Utils.htmlentities(group.getTitle()));
		}

		if (form.getCouponName() != null) {
			template.setVariable("name", Utils.htmlentities(form.getCouponName()));
		}
		if (form.getItemCode() != null) {
			template.setVariable("productExternalNumber", Utils.htmlentities(form.getItemCode()));
		}
		if (form.getAmount() != 0) {
			template.setVariable("count", Integer.toString(form.getAmount()));
		}
		// Only lengths 8, 12, 16 and 24 mark an option selected; any other value, including 0,
		// leaves none selected.
		switch (form.getCodeLength()) {
		case 8: {
			template.setVariable("codeLength8", "selected");
			break;
		}
		case 12: {
			template.setVariable("codeLength12", "selected");
			break;
		}
		case 16: {
			template.setVariable("codeLength16", "selected");
			break;
		}
		case 24: {
			template.setVariable("codeLength24", "selected");
			break;
		}
		}
		// Without a character set in the form, a fixed default set is shown instead, escaped the
		// same way.
		if (form.getCodeCharacterSet() != null) {
			template.setVariable("codePattern", Utils.htmlentities(form.getCodeCharacterSet()));
		} else {
			template.setVariable("codePattern", Utils.htmlentities("123456789ABCDEFGHJKLMNPQRSTUV"));
		}

		template.setVariable("system.form.charset", WorkspaceDefaults.getCharsetWWW());
		
		LabelValueSource labels = LabelValueSource.create(request);
		FormErrors formErrors = getController().getErrors(request, "couponWizardForm");
		// The error block is filled with labels and written only when the form has errors.
		if (! formErrors.isEmpty()) {
			Template errorBlock = template.getBlock("errorBlock");
			labels.fillTemplate(errorBlock);
			errorBlock.write();
		}
	}

}
