/*
 * Login error with code 2, which LoginException.getException(2) turns back into this exception;
 * its message reports a refused client IP.
 */
package jalnotia.workspace.admin.login.model;

public class ConnectionNotAllowedException extends LoginException {
	
	public static final int CODE = 2;
	
	public static final String MESSAGE = "Connection not allowed from this IP!";
	
	public ConnectionNotAllowedException() {
		super(CODE);
	}
	
	public int getErrorCode() {
		return CODE;
	}
	
	public String getErrorMessage() {
		return MESSAGE;
	}
	
}
