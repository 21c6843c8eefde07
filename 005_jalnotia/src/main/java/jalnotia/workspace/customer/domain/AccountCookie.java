/*
 * Wraps a non-null cookie string whose equality and hash depend only on that string, so the
 * duplicate check in Account.addCookie compares cookies by value.
 */
package jalnotia.workspace.customer.domain;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

public class AccountCookie extends AbstractIdentifiable {

	private final static Logger logger = Logger.getLogger(AccountCookie.class);
	
	private String cookie;

	/**
	 * Protected no-argument constructor.
	 */
	protected AccountCookie() {
	}

	/**
	 * Constructs an AccountCookie with the given cookie value.
	 * 
	 * @param cookieValue
	 *            the cookie value, not allowed to be <code>null</code>
	 */
	public AccountCookie(final String cookieValue) {
		this();
		// The null check in setCookie means instances built here never reach equals or hashCode
		// with a null value.
		this.setCookie(cookieValue);
	}

	public String getCookie(){
		return this.cookie;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || !(obj instanceof AccountCookie)) {
			return false;
		}
		AccountCookie other = (AccountCookie) obj;
		// Ignores any identifier from AbstractIdentifiable, so two instances with the same text
		// are equal.
		return other.getCookie().equals(this.getCookie());
	}

	@Override
	public int hashCode() {
		return this.cookie.hashCode();
	}
	
	private void setCookie(final String cookie) {
		if (cookie == null) {
			String msg = "The AccountCookie value cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.cookie = cookie;
	}
}
