package jalnotia.workspace.admintools.database;

/**
 * Holder for JDBC parameters.
 */
public interface JDBCParameters {
	/**
	 * Optional: could be null
	 * 
	 * @return String of JDBC driver class name.
	 */
	String getDriver();

	/**
	 * Compared exactly with "postgresql" and by prefix with "oracle" when choosing
	 * dialect-specific behaviour.
	 */
	String getProtocol();

	String getHost();

	String getPort();

	String getUser();

	/**
	 * @return String of password.
	 */
	String getPassword();

	/** database user with admin rights **/
	String getOperatorUser();

	/** database user password with admin rights **/
	String getOperatorPassword();

	/**
	 * Oracle SID.
	 */
	String getSid();

	/**
	 * Used to override the default Connection URL pattern.
	 * 
	 * Optional: could be null
	 * 
	 * see: getConnectionURLPattern()
	 */
	String getUrlPatternOverride();
}
