/*
 * Marks the session's mailing list as being on the item-code step. It writes a numbered heading
 * and any code already entered for each of six product blocks, then the groupLetterForm errors and
 * the wizard caption. When no mailing list can be fetched, the template gets only a redirect flag
 * and nothing else is filled.
 */
package jalnotia.workspace.marketing.groupletter.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.groupletter.controller.GroupLetterForm;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

/**
 * Generates the wizard view where product item codes are entered.
 *
 */
public class AddProductItemcodeView extends GenericWizardView {
	
	/**
	 * Fixes the variable names used, product_block1 to product_block6 and product_itemcode1 to
	 * product_itemcode6.
	 */
	private static final int productBlocksNum = 6;
	
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		MailingList mailingList = null;
		
		try {
			mailingList = GenericWizardView.getMailingList(request);
		} catch (IllegalStateException e) {
			// Returning here skips every later step, including setCurrentView.
			template.setVariable("isPageNeedsToBeRedirected","true");
			return;
		}
		mailingList.setCurrentView(WizardViews.ADD_PRODUCT_ITEMCODES_VIEW);
		GroupLetterForm form = (GroupLetterForm) getController().getForm(request, "groupLetterForm");
		LabelValueSource labels = LabelValueSource.create(request);
		
		for (int i=0; i<AddProductItemcodeView.productBlocksNum; i++) {
			// Puts the 1-based block number into {0} of the label, so i=0 renders block 1, before
			// the text is escaped.
			template.setVariable("product_block" + (i+1), Utils.htmlentities(labels.getValue("label.customer_groupmail_product_block").replace("{0}", String.valueOf(i+1))));
			// Once the form holds any codes, get(i) runs for all six indexes, so a non-empty list
			// must have at least six entries.
			if (form.getProductItemCodes() != null && form.getProductItemCodes().size() != 0) {
				template.setVariable("product_itemcode" + (i+1), Utils.htmlentities(form.getProductItemCodes().get(i)));
			}
        }
		
		FormErrors testErrors = getController().getErrors(request, "groupLetterForm");
		// Each error fills and writes one more copy of the errors block.
		for (Message error : testErrors.getErrors()) {
			Template errorBlock = template.getBlock("errors");
			new MessageValueSource(error, labels).fillTemplate(errorBlock);
			errorBlock.write();
		}
		
		renderCaption(request, template.getBlock("caption"));
	}

}
