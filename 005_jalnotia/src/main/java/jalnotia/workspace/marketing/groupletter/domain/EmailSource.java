/*
 * Named set of recipients read from a file, together with a count of records that could not be
 * parsed as addresses.
 */
package jalnotia.workspace.marketing.groupletter.domain;

public class EmailSource extends AbstractInternetAddressCollection<FileEmailRecipient> {

	private int errors;

	protected EmailSource() {
	}

	public EmailSource(final String name) {
		this.setName(name);

	}

	public int getErrors() {
		return this.errors;
	}

	public void setErrors(final int errors) {
		this.errors = errors;
	}

}
