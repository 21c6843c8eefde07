/*
 * Supplies the one template variable actionResult.message from an ActionResult. It is either
 * message-specific text built through MessageValueSource or a generic success or failure label
 * when the result carries no message.
 */
package jalnotia.workspace.view.util;

import jalnotia.mvc.domain.ActionResult;

/**
 * This class gets the message's information and returns the field-values to the
 * template.
 */
public class ActionResultValueSource extends TemplateFiller {

	private static final String PREFIX = "actionResult.";

	private LabelValueSource labels = null;

	private ActionResult result = null;

	public ActionResultValueSource (ActionResult result, LabelValueSource labels)
	{
		this.setLabels (labels);
		this.setResult (result);
	}

	private LabelValueSource getLabels ()
	{
		return labels;
	}

	private ActionResult getResult ()
	{
		return result;
	}


	public String getValue (String variable)
	{
		if (this.getResult() == null) {
			return null;
		}

		// Returns null for variables outside this prefix and for any actionResult key other than
		// message.
		if (!variable.startsWith (PREFIX)) {
			return null;
		}
		
		if (variable.equals("actionResult.message")) {
			if (this.getResult().getMessage() == null) {
				// Without a message, isError picks label.mvc_action_failure or
				// label.mvc_action_success.
				if (this.getResult().isError()) {
					return this.getLabels().getValue("label.mvc_action_failure");
				} else {
					return this.getLabels().getValue("label.mvc_action_success");
				}
			} else {
				return new MessageValueSource (this.getResult().getMessage(), this.getLabels()).getValue("message.message");
			}
		} else {
			return null;
		}
	}

	private void setLabels (LabelValueSource labels)
	{
		this.labels = labels;
	}

	private void setResult (ActionResult result)
	{
		this.result = result;
	}

}
