/*
 * Names each step of the group-letter wizard and pairs a short view name with the label key for
 * its caption; the wizard views record the current step by passing one of these constants to the
 * mailing list.
 */
package jalnotia.workspace.marketing.groupletter.domain;

public enum WizardViews {
	CHOOSE_GROUP_VIEW("chooseGroup", "label.customer_groupmail_choose_group"),
	RESTRICT_EMAILS_VIEW("restrictEmails", "label.customer_groupmail_add_limitations"),
	ADD_PRODUCT_ITEMCODES_VIEW("addProductItemcodes", "label.customer_groupmail_add_product_itemcodes"),
	GENERATE_MESSAGE_VIEW("generateMessage", "label.customer_groupmail_generate_message"),
	PREVIEW_MESSAGE_VIEW("previewMessage", "label.customer_groupmail_preview"),
	CONFIRMATION_VIEW("confirmation", "label.customer_groupmail_confirmation");
	
	private String viewName;
	
	/**
	 * Holds a label key such as label.customer_groupmail_preview, not the displayed text.
	 */
	private String viewCaption;

	public String getViewCaption() {
		return viewCaption;
	}
	
	public String getViewName() {
		return viewName;
	}
	
	WizardViews(String name, String caption) {
		this.viewName = name;
		this.viewCaption = caption;
	}
}
