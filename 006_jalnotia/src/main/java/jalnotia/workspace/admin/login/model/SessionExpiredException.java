/*
 * Login error with code 3, the highest code LoginException.getException recognizes; other
 * unmatched codes there return null.
 */
package jalnotia.workspace.admin.login.model;

public class SessionExpiredException extends LoginException {
	
	public static final int CODE = 3;
	
	public static final String MESSAGE = "Session has been expired! Try login again.";
	
	public SessionExpiredException() {
		super(CODE);
	}
	
	public int getErrorCode() {
		return CODE;
	}
	
	public String getErrorMessage() {
		return MESSAGE;
	}
	
}
