/*
 * Checked exception signalling a domain name another organization already holds.
 */
package jalnotia.workspace.system.domain;

public class DomainNameReservedException extends Exception {

	public DomainNameReservedException(String message) {
		super(message);
	}

}
