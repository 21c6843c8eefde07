package jalnotia.workspace.operator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.database.JDBCParameters;
import jalnotia.workspace.admintools.database.JDBCParametersContainer;

/**
 * Class which provides access to operator-specific settings.
 */
public class OperatorDefaults {
	private static Logger logger = Logger.getLogger(OperatorDefaults.class);
	/** resource bundle for server, loaded in the static initializer below */
	protected static ResourceBundle resource;

	private static String jdbc_protocol;
	private static String jdbc_host;
	private static String jdbc_port;
	private static String jdbc_user;
	private static String jdbc_password;
	private static String jdbc_drivers;
	private static String admin_root;
	private static String operator_user;
	private static String operator_password;
	private static String oracle_sid;
	private static String html_root;
	private static String charset_www;
	private static String admin_log;
	private static String secureURL;

	static {
		// Load the Resource Bundle containing the properties
		if (System.getenv("WORKSPACE_HOME") != null) {
			// WORKSPACE_HOME takes priority: the file is read from its conf directory. Otherwise
			// the bundle is looked up on the classpath.
			String file = System.getenv("WORKSPACE_HOME") + "/conf/operator.properties";
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				resource = new PropertyResourceBundle(is);
			} catch (Exception e) {
				// Load failure is only reported here. resource stays null, so the reads below
				// throw and the class cannot initialise.
				System.err.println("Cannot find " + file);
				e.printStackTrace(System.err);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ignore) {}
				}
			}
		} else {
			try {
				resource = ResourceBundle.getBundle("jalnotia.conf.operator");
			} catch (Exception e) {
				System.err.println("Cannot find jalnotia.conf.operator.properties");
				e.printStackTrace(System.err);
			}
		}
		// Every key read here is required: a missing key throws MissingResourceException and class
		// initialisation fails. Values are trimmed once and cached.
		jdbc_protocol = resource.getString("jdbc.protocol").trim();
		jdbc_host = resource.getString("jdbc.host").trim();
		jdbc_port = resource.getString("jdbc.port").trim();
		jdbc_user = resource.getString("jdbc.user").trim();
		jdbc_password = resource.getString("jdbc.password").trim();
		jdbc_drivers = resource.getString("jdbc.drivers").trim();
		admin_root = resource.getString("admin.root").trim();
		operator_user = resource.getString("oracle.operator.user").trim();
		operator_password = resource.getString("oracle.operator.password").trim();
		oracle_sid = resource.getString("oracle.sid").trim();
		html_root = resource.getString("html.root").trim();
		charset_www = resource.getString("charset.www").trim();
		admin_log = resource.getString("admin.log").trim();
		// Optional settings.
		// Load into the secureURL field.
		secureURL = null;
		try {
			// A missing key and a blank value both leave secureURL null.
			secureURL = resource.getString("ssl.enabled.login.url").trim();
			if (secureURL.equals("")) {
				secureURL = null;
			}
		} catch (MissingResourceException ignored) {
			// The secure login URL is optional
		}
	}
	/** Get optional setting from the property file.
	    In the case that the setting is not defined,
	    attempt to return null instead of throwing an
	    exception. */
	private static String getOptionalString(String key) {
		// The value is returned untrimmed. Only a missing key gives null.
		try {
			return resource.getString(key);
		} catch (MissingResourceException mre) {
			logger.info("Optional setting " + key + " is not set.");
			return null;
		}
	}
	/** Given a partial file location setting,
	 * return a complete file location string.
	 */
	private static String resolveFilePath(String setting) {
		// Use WORKSPACE_HOME if set
		if (System.getenv("WORKSPACE_HOME") != null) {
			// If the string starts with a letter and a colon
			// or a / then it is not considered a relative path
			if (setting.charAt(1) == ':' || setting.charAt(0) == File.separatorChar)
				return setting;
			else
				// Prepend with WORKSPACE_HOME
				return System.getenv("WORKSPACE_HOME") + File.separator + setting;
		} else {
			// Use catalina.home
			return MessageFormat.format(setting, new Object[] {System.getProperty("catalina.home")} );
		}
	}
	///////////////////////////////////////////////////////////////////////////

	/** Returns whether logging is enabled */
	public static boolean isLoggingEnabled() {
		// Read from the bundle on every call, not cached. The result is true only for "true" in
		// any case; any other value gives false, and a missing key throws.
		return new Boolean(resource.getString("log").trim()).booleanValue();
	}

	/** Returns the log file */
	public static String getLogFile() {
		// With WORKSPACE_HOME set, a relative value goes under it, e.g. logs/admin.log becomes
		// $WORKSPACE_HOME/logs/admin.log; a drive-letter or separator-led path is kept. Without it
		// the value is a MessageFormat pattern, so {0}/logs/admin.log gets catalina.home for {0}.
		return resolveFilePath(admin_log);
	}

	/**
	 * Returns the JDBC protocol.
	 */
	public static String getJDBCProtocol() {
		return jdbc_protocol;
	}
	/**
	 * Returns the host to connect to for JDBC.
	 */
	public static String getJDBCHost() {
		return jdbc_host;
	}
	/**
	 * Returns the port to connect to for JDBC.
	 */
	public static String getJDBCPort() {
		return jdbc_port;
	}
	/**
	 * Returns the user to login to the database with
	 */
	public static String getJDBCUser() {
		return jdbc_user;
	}
	/**
	 * Returns the password to the database
	 */
	public static String getJDBCPassword() {
		return jdbc_password;
	}
	/**
	 * Returns the JDBC drivers setting
	 */
	public static String getJDBCDrivers() {
		return jdbc_drivers;
	}
	/**
	 * Returns the operator database user
	 */
	public static String getOperatorUser() {
		return operator_user;
	}
	/**
	 * Returns the operator database password
	 */
	public static String getOperatorPassword() {
		return operator_password;
	}
	/**
	 * Returns the oracle SID
	 */
	public static String getOracleSid() {
		return oracle_sid;
	}
	/**
	 * Returns the root for the whole admin server.
	 */
	public static String getAdminRoot() {
		return admin_root;
	}
	/**
	 * Returns the root for all the html pages
	 */
	public static String getHtmlRoot() {
		return html_root;
	}
	/**
	 * Returns the document character set to use
	 * for all pages provided by the admin website.
	 */
	public static String getCharsetWWW() {
		return charset_www;
	}
	/**
	 * Returns the secure, https-prepended login URL.
	 * Remains a null value if nothing is loaded.
	 */
	public static String getSecureURL() {
		return secureURL;
	}

	/**
	 * Returns the optional JDBC URL pattern override.
	 *
	 * @return Override URL pattern, or null if the key is
	 * missing or set to an empty string.
	 */
	public static String getJDBCURLPatternOverride() {
		String pattern = getOptionalString("jdbc.url.pattern.override");
		// The blank check uses the trimmed value, but the pattern is returned untrimmed.
		if ((pattern != null) && (!pattern.trim().equals(""))) {
			return pattern;
		} else {
			return null;
		}
	}

	/**
	 * Returns a JDBCParameters object which is used to connect to
	 * the database, built from the settings above.
	 */
	public static JDBCParameters getJDBCParameters() {
		// A new container is built on each call. The override field is null when no override is
		// set.
		JDBCParametersContainer jc = new JDBCParametersContainer();
		jc.setDriver(getJDBCDrivers());
		jc.setHost(getJDBCHost());
		jc.setOperatorPassword(getOperatorPassword());
		jc.setOperatorUser(getOperatorUser());
		jc.setPassword(getJDBCPassword());
		jc.setPort(getJDBCPort());
		jc.setProtocol(getJDBCProtocol());
		jc.setSid(getOracleSid());
		jc.setUser(getJDBCUser());
		jc.setUrlPatternOverride(getJDBCURLPatternOverride());
		return jc;
	}
}
