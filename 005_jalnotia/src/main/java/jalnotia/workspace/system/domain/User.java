package jalnotia.workspace.system.domain;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.MD5;
import jalnotia.util.TextUtils;
import jalnotia.workspace.admintools.BuildConstants;

/**
 * An application user.
 *
 */
public class User extends AbstractIdentifiable {
	
	private static final Pattern USERID_VALIDATION_PATTERN = Pattern.compile("\\w{4,40}");
	private static final Logger logger = Logger.getLogger(User.class);
	
	private String userId;
	private String passwordDigest;
	
	private String name;
	private String eMail = "";
	private String gsm = "";
	private Set<AccessZone> rights;
	
	/* ---------------- Constructors ----------------*/

	protected User() {
		name = "";
	}

	/**
	 * Constructor.
	 * @param userId A userId for the user. It must be a valid userId.
	 * @param password A login password. If null or empty string, the new user will have an empty password.
	 */
	public User(String userId, String password) {
		this();
		setUserIdAndPassword(userId, password);
		setRights(new HashSet<AccessZone>());
	}
	
	/* ---------------- Public interface ---------------- */
	
	/**
	 * Removes all rights from this user.
	 */
	public void clearRights() {
		getRights().clear();
	}
	
	/**
	 * Computes a digest string from the given password
	 * and userId string.
	 * 
	 * @param userId A not-null userId string.
	 * @param password A password string. If null or empty, empty string is returned.
	 * @return A digest string.
	 */
	private String computeDigest(String userId, String password) {
		if(password == null || password.equals("")) {
			return "";
		}
		return MD5.getAsString(password+userId);
	}
	
	/**
	 * Returns the email address of this user.
	 * @return The email address of this user.
	 */
	public String getEmail() {
		return eMail;
	}

	/**
	 * Returns the gsm number of this user
	 * @return GSM number of this user
	 */
	public String getGsm() {
		return gsm;
	}
	
	/**
	 * Returns the name of the user.
	 *
	 * @return The name of the user.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the password digest of this user.
	 * @return String containing the password digest of this user.
	 */
	public String getPasswordDigest() {
		return passwordDigest;
	}
	
	/**
	 * Returns the string representations of the rights of this user.
	 * @return The string representations of the rights of this user.
	 */
	public Set<String> getRightNames() {
		Set<String> rightNames = new HashSet<String>();
		for(AccessZone zone: getRights()) {
			rightNames.add(zone.name().toLowerCase());
		}
		return rightNames;
	}

	private Set<AccessZone> getRights() {
		return rights;
	}

	/**
	 * Returns the userId for this user.
	 * @return The userId for this user.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Gives a right for this user.
	 * @param zone The zone this user gets access to.
	 * @see AccessZone
	 */
	public void grantRight(AccessZone zone) {
		rights.add(zone);
	}

	/**
	 * Grants rights for this user.
	 * @param rights The rights granted to this user.
	 */
	public void grantRights(Set<AccessZone> rights) {
		getRights().addAll(rights);
	}

	/**
	 * Tells whether the user may access the given zone.
	 * 
	 * @param zone A zone for which the access right is verified.
	 * @return True if the user has access right to the given zone,
	 * false otherwise.
	 */
	public boolean hasAccess(AccessZone zone) {
		return rights.contains(zone);
	}

	/**
	 * Test to see if this user has a special right to login to a wosbee database as
	 * a real admin user and it is actually requested.
	 * 
	 * @param db Name of the database or null if not requested
	 * @return True if the special right to login to a wosbee database has been requested
	 * with a parameter, false otherwise.
	 */
	public boolean isWosbeeAdminUser(String db) {
		if(BuildConstants.getProductEdition().equals("wosbee") && db != null && getUserId().equals(db)) { 
			return true;
		}
		return false;
	}
	
	/**
	 * Revokes a right for this user.
	 * @param zone The zone this user looses access to.
	 * @see AccessZone
	 */
	public void revokeRight(AccessZone zone) {
		rights.remove(zone);
	}
	
	/**
	 * sets the email address of this user.
	 * @param mail The email to set or null to set it unknown.
	 */
	public void setEmail(String mail) {
		this.eMail = mail;
	}

	/**
	 * Sets the gsm number of this user.
	 * @param gsm The gsm number to set or null to set it unknown.
	 */
	public void setGsm(String gsm) {
		this.gsm = gsm;
	}
	
	/**
	 * Changes the name of the user.
	 *
	 * @param name The desired new name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Sets the password of this user. The old password is discarded.
	 * null or empty password string is interpreted as an empty password.
	 * @param password The new password for this username or null to represent an empty password.
	 */
	public void setPassword(String password) {
		setPasswordDigest(computeDigest(getUserId(), TextUtils.getNullAsEmpty(password)));
	}
	
	/**
	 * Sets the digest of current password for this user.
	 * @param digest A digest of this user's password. Empty string stands for an empty password.
	 */
	private void setPasswordDigest(String digest) {
		this.passwordDigest = digest;
	}
	
	/**
	 * Sets the rights of this user. Calling with a null parameter can leave the user rightless.
	 * @param rights The rights given to this user.
	 */
	private void setRights(Set<AccessZone> rights) {
		this.rights = rights;
	}
	
	/**
	 * Sets the userId of this user.
	 * @param userId The desired new non-null userId for the user.
	 */
	private void setUserId(String userId) {
		if(userId == null) {
			String msg = "User's login name cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		this.userId = userId;
	}
	
	/**
	 * Changes the userId and password of this user. This is implemented by modifying
	 * the username immediately and then setting the password.
	 * 
	 * @param userId A new valid userId. Can't be null.
	 * @param password New password. Null or empty string interpreted as an empty password.
	 * @see #isValidUsername(String) which tests whether userId is valid.
	 */
	public void setUserIdAndPassword(String userId, String password) {
		if(!userId.equals("") && !isValidUsername(userId)) {
			String msg = "Given userId is invalid: "+userId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		setUserId(userId);
		setPassword(password);
	}

	/**
	 * Verifies that the given password and userId string is the proper
	 * login password for this user.
	 * @param password The string given by real world user as his login password.
	 * @return True if the given password is valid for this user.
	 */
	public boolean verifyPassword(String password) {
		return getPasswordDigest().equals(computeDigest(getUserId(), password));
	}
	
	/**
	 * Tests whether the given userId string is a valid one.
	 * @param username The userId string to test.
	 * @return True if the userId string is a valid one, false otherwise.
	 */
	public static boolean isValidUsername(String username) {
		Matcher m = USERID_VALIDATION_PATTERN.matcher(username);
		if(m.matches()) {
			return true;
		}
		return false;
	}
	
}
