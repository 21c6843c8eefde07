package jalnotia.workspace.admin.login.model;

/**
 * Base class of the login errors; {@link #getException(int)} creates the
 * exception matching an error code.
 */
public abstract class LoginException extends RuntimeException {
	
	/**
	 * Creates a new LoginException, with a default exception message.
	 * @param code the exception code
	 */
	public LoginException(int code) {
		super("Error code: "+code);
	}
	
	/**
	 * Returns the error code of the exception.
	 * @return the id of returned error
	 */
	public abstract int getErrorCode();
	
	/**
	 * Returns an exception based on the given error code, or null if there is
	 * no corresponding error.
	 * @param code error code
	 * @return corresponding exception or null
	 */
	public static LoginException getException(int code) {
		switch(code) {
			case AuthenticationException.CODE:
				return new AuthenticationException();
			case DatabaseConnectionException.CODE:
				return new DatabaseConnectionException();
			case ConnectionNotAllowedException.CODE:
				return new ConnectionNotAllowedException();
			case SessionExpiredException.CODE:
				return new SessionExpiredException();
			default:
				return null;
		}
	}
	
	/**
	 * Works like {@link #getException(int)}, but accepts a String and converts
	 * it into an int before calling method {@link #getException(int)}.
	 * The purpose of this method is to be used along with a String from the HTTP
	 * header.
	 * @param code error code
	 * @return corresponding exception or null
	 */
	public static LoginException getException(String code) {
		int int_code = -1;
		try {
			int_code = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			// an unparsable code maps to no exception
		}
		return LoginException.getException(int_code);
	}
	
	/**
	 * Returns the error message, which is behind this error code.
	 * @return the error message attached to this error code
	 */
	public abstract String getErrorMessage();
	
}
