/*
 * Login error with code 1; LoginManager throws it when loading organization, version or credential
 * data from a database fails.
 */
package jalnotia.workspace.admin.login.model;

public class DatabaseConnectionException extends LoginException {
	
	public static final int CODE = 1;
	
	public static final String MESSAGE = "Cannot connect to database. Please contact the administrator.";
	
	public DatabaseConnectionException() {
		super(CODE);
	}
	
	public int getErrorCode() {
		return CODE;
	}
	
	public String getErrorMessage() {
		return MESSAGE;
	}
	
}
