/*
 * Login error with code 0; LoginManager also throws it when the database name is missing or its
 * version DAO cannot be created.
 */
package jalnotia.workspace.admin.login.model;

public class AuthenticationException extends LoginException {
	
	public static final int CODE = 0;
	
	public static final String MESSAGE = "Invalid user name or password.";
	
	public AuthenticationException() {
		super(CODE);
	}
	
	public int getErrorCode() {
		return CODE;
	}
	
	public String getErrorMessage() {
		return MESSAGE;
	}
	
}
