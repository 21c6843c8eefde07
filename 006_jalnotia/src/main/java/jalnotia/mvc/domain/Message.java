package jalnotia.mvc.domain;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A <code>Message</code> encapsulates information used by the system to
 * display prompts to the end user.  Resource bundles can resolve messages
 * in the system and replace them with pertinent information based on content
 * hints bound at runtime.
 *
 *
 *
 */
public class Message {

	private String key;

	private List<String> replacementValues;

	public Message(String key) {
		setKey(key);
		// A message starts with no replacement values.
		setReplacementValues(new LinkedList<String>());
	}

	public Message(String key, String value) {
		this(key);
		addReplacement(value);
	}

	public void addReplacement(String value) {
		// Values keep their insertion order, and null is stored as given.
		replacementValues.add(value);
	}

	public String getKey() {
		return key;
	}

	public List<String> getReplacementValues() {
		// This is a read-only view: values added later through addReplacement still show through
		// it.
		return Collections.unmodifiableList(replacementValues);
	}

	private void setKey(String key) {
		this.key = key;
	}

	private void setReplacementValues(List<String> replacementValues) {
		this.replacementValues = replacementValues;
	}

}
