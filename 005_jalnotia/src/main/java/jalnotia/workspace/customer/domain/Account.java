package jalnotia.workspace.customer.domain;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Account {

	public static final int cookieListMaxSize = 5;
	private final static Logger logger = Logger.getLogger(Account.class);

	/** Date of last login. */
	private Date lastVisit;

	/** Valid email-address of a user. */
	private String login;

	/** Password of this customer. */
	private String password;

	/** How many times this user has logged in. */
	private int timesVisited;

	private List<AccountCookie> cookies;
	

	/**
	 * Protected no-argument constructor.
	 */
	protected Account() {
	}
	
	/**
	 * Constructs an Account for a customer with the given login e-mail
	 * address and password.
	 * 
	 * @param login
	 *            the valid e-mail address of a Customer
	 * @param password
	 *            the password of a Customer
	 */
	public Account(final String login, final String password) {
		this();
		
		this.setLastVisit(null);
		this.setLogin(login);
		this.setPassword(password);
		this.setTimesVisited(0);
		this.setCookies(new LinkedList<AccountCookie>());
	}

	/**
	 * Getter for the date of the <tt>Customer</tt>'s last login.
	 * @return the date of last login
	 */
	public Date getLastVisit() {
		return this.lastVisit;
	}

	/**
	 * Getter for the valid e-mail address, which is used as username.
	 * @return the valid e-mail address of the <tt>Customer</tt>, which is also
	 *         used as username
	 */
	public String getLogin() {
		return this.login;
	}

	/**
	 * Getter for the <tt>Customer</tt>'s password.
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Getter for the number of times, this <tt>Customer</tt> visited his little
	 * shop.
	 * @return the number of times the <tt>Customer</tt> has logged into his
	 *         account
	 */
	public int getTimesVisited() {
		return this.timesVisited;
	}
	

	public List<AccountCookie> getCookies(){
		return this.cookies;
	}

	public void reportVisit() {
		this.setTimesVisited(this.getTimesVisited() + 1);
		this.setLastVisit(new Date());
	}

	/**
	 * Sets the <code>Date</code> of the login.
	 * 
	 * @param date
	 *            the <code>Date</code> of the login
	 */
	public void setLastVisit(final Date date) {
		this.lastVisit = date;
	}

	/**
	 * Sets the login of the <tt>Customer</tt>, with which he can access his
	 * account.
	 * @param login
	 *            the login of the <tt>Customer</tt>, with which he can access
	 *            his account
	 */
	public void setLogin(final String login) {
		this.login = login;
	}

	/**
	 * Sets the new password of the <tt>Customer</tt>.
	 * @param password
	 *            the new password of the <tt>Customer</tt>
	 */
	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * Sets the number of times the <tt>Customer</tt> has logged in.
	 * @param timesVisited
	 *            the number of times the <tt>Customer</tt> has logged in
	 */
	public void setTimesVisited(final int timesVisited) {
		this.timesVisited = timesVisited;
	}
	
	private void setCookies(final List<AccountCookie> cookies){
		this.cookies = cookies;
	}

	public void addCookie(final AccountCookie cookie) {
		if (cookie == null) {
			String msg = "The Cookie cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}

		List<AccountCookie> accountCookies = getCookies();

		for(AccountCookie accCookie: accountCookies) {
			if (accCookie.equals(cookie)) {
				String msg = "The added AccountCookie should be unique ";
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}
		}
		
		// remove the oldest element in the list if the cookie limit is reached
		if(accountCookies.size() == cookieListMaxSize)
			accountCookies.remove(0);
		cookies.add(cookie);

	}

	public AccountCookie getAccountCookie(final String cookie){
		for(AccountCookie accountCookie : this.getCookies()){
			if(accountCookie.getCookie().equals(cookie)){
				return accountCookie;
			}
		}
		
		return null;
	}

	public void removeCookie(final AccountCookie cookie) {
		if (cookie == null) {
			String msg = "The Cookie cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		if(getCookies() != null){
			for (AccountCookie accCookie : getCookies()) {
				if (accCookie.equals(cookie)) {
					cookies.remove(cookie);
					return;
				}
			}
		}
	}
}
