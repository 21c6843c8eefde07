package jalnotia.workspace.admin.login.model;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.MD5;

/**
 * Represents an user's credentials.
 */
public class Credentials extends AbstractIdentifiable {
	
	/**
	 * HTTP parameter key for {@link #getUsername()}
	 */
	public static final String PARAM_USER = "User";
	
	/**
	 * HTTP parameter key for {@link #getPassword()}
	 */
	public static final String PARAM_PASSWORD = "Password";
	
	/**
	 * The password or the MD5 hash, depending on the value of 
	 * {@link #passwordIsHashed}.
	 */
	private String password;
	
	/**
	 * If the given password is already an MD5 hash, then this is true.
	 * Otherwise this is false and the password must be given plain text.
	 */
	private boolean passwordIsHashed;
	
	/**
	 * The user name.
	 */
	private String username;

	/**
	 * Creates a new credentials object with the given user name and the
	 * given password.
	 * If the given password is already an MD5 hash, then the third argument
	 * must be true. Otherwise the password must be plain text and the third
	 * argument must be false.
	 * @param user the user name
	 * @param pass the password or its MD5 hash
	 * @param hashed used along with the password
	 */
	public Credentials(String user, String pass, boolean hashed) {
		setUsername(user);
		setPassword(pass);
		setPasswordIsHashed(hashed);
	}
	
	/**
	 * Creates a new credentials object with the given attributes.
	 * The password must be given as an MD5 hash.
	 * @param id the user's ID
	 * @param user the user's name
	 * @param pass the user's MD5 hashed password
	 */
	public Credentials(Long id, String user, String pass) {
		super(id);
		setUsername(user);
		setPassword(pass);
		setPasswordIsHashed(true);
	}

	/**
	 * Returns the MD5 hash of the user's password.
	 * @return the MD5's 32-hexit hex-string
	 */
	public String getMD5Hash() {
		if(isPasswordHashed()) {
			return getPassword();
		} else {
			return MD5.getAsString(getPassword()+getUsername());
		}
	}

	/**
	 * Returns the plain text password or an MD5 hash of the password, 
	 * depending on the value of isPasswordHashed().
	 * @return password or its MD5 hash
	 */
	private String getPassword() {
		return this.password;
	}

	public String getUsername() {
		return this.username;
	}
	
	public boolean isPasswordHashed() {
		return this.passwordIsHashed;
	}

	/**
	 * @param pass password or its MD5 hash
	 */
	private void setPassword(String pass) {
		this.password = pass;
	}

	private void setPasswordIsHashed(boolean hashed) {
		this.passwordIsHashed = hashed;
	}
	
	/**
	 * @param user user name for the login username
	 */
	private void setUsername(String user) {
		this.username = user;
	}
	
}
