/*
 * Collects receiver addresses found sendable or rejected during sending. Each is kept once in a
 * hash set, so the arrays come back without duplicates and in no fixed order, and null or empty
 * rejects are dropped.
 */
package jalnotia.message;

import java.util.HashSet;

public class AddressValidationResult {

	private HashSet<String> valid;
	private HashSet<String> invalid;

	public AddressValidationResult() {
		valid = new HashSet<String>();
		invalid = new HashSet<String>();
	}

	public void addValid(String email) {
		valid.add(email);
	}

	public void addInvalid(String email) {
		if (email != null && email.length() > 0) {
			invalid.add(email);
		}
	}

	public boolean hasValidReceivers() {
		return (!valid.isEmpty());
	}

	public String[] getInvalids() {
		return invalid.toArray(new String[invalid.size()]);
	}

	public String[] getValids() {
		return valid.toArray(new String[valid.size()]);
	}
	
	
}
