/*
 * Answers the template variable message.message by looking up the Message's key as a label and
 * filling its placeholders with the message's replacement values.
 */
package jalnotia.workspace.view.util;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import jalnotia.mvc.domain.Message;
import jalnotia.util.Utils;

/**
 * This class gets the message's information and returns the field-values to the
 * template.
 */
public class MessageValueSource extends TemplateFiller {

	private static final String PREFIX = "message.";

	private Message message;
	
	private LabelValueSource labels;

	public MessageValueSource (Message message, LabelValueSource labels)
	{
		this.setMessage (message);
		this.setLabels (labels);
	}

	private LabelValueSource getLabels ()
	{
		return labels;
	}

	/**
	 * @return the message
	 */
	private Message getMessage ()
	{
		return message;
	}


	public String getValue (String variable)
	{
		if (!variable.startsWith (PREFIX)) {
			return null;
		}
		
		if (variable.equals("message.message")) {
			// The key is passed whole to LabelValueSource, so it resolves only if it starts with
			// "label.".
			String ret = this.getLabels().getValue(this.getMessage().getKey());
			List<String> list = new LinkedList<String>();
			for (String s : this.getMessage().getReplacementValues()) {
				// Replacement values are escaped before they are substituted, while the label text
				// goes in unescaped.
				list.add(Utils.htmlentities(s));
			}
			// MessageFormat runs only when the label is found and there is at least one value;
			// otherwise the label is returned verbatim, quotes and braces included. For example,
			// "Saved {0}" with "x" gives "Saved x".
			if (ret != null && !list.isEmpty()) {
				ret = new MessageFormat(ret).format(list.toArray());
			}
			return ret;
		} else {
			return null;
		}
	}

	private void setLabels (LabelValueSource labels)
	{
		this.labels = labels;
	}

	/**
	 * @param message
	 *          the message to set
	 */
	private void setMessage (Message message)
	{
		this.message = message;
	}
}
