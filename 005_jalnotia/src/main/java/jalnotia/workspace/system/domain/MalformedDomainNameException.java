/*
 * Checked exception for a domain name failing the validation pattern.
 */
package jalnotia.workspace.system.domain;

public class MalformedDomainNameException extends Exception {

	public MalformedDomainNameException(String message) {
		super(message);
	}

}
