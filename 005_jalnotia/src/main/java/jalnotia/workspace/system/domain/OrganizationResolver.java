package jalnotia.workspace.system.domain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Resolves the organization (Workspace database id) based on the user's HTTP request.
 */
public class OrganizationResolver {

	/**
	 * Lower case only, starting with a letter or digit, with dot-separated parts and no empty part
	 * or trailing dot. "shop.example.com" matches, while "Shop.com", "a..b" and keys with a
	 * context path such as "/store" do not.
	 */
	private static final Pattern validationPattern = Pattern.compile("[a-z0-9][a-z0-9_-]*(\\.[a-z0-9_-]+)*");

	private static final Logger logger = Logger.getLogger(OrganizationResolver.class);

	/**
	 * File containing the name-database mapping as property keys (domain names)
	 * and values (database key names).
	 */
	private File orgFile;

	/**
	 * A lock file used for synchronizing changes to the organization file
	 * among multiple JVMs.
	 */
	private File lockFile;

	/**
	 * The time of the last refresh of the organizations file, used to
	 * avoid obsolete caching.
	 */
	private long lastUpdated;

	/**
	 * The recorded properties of organization names and databases.
	 */
	private volatile Properties orgs;

	/**
	 * The only instance of this class.
	 */
	private static OrganizationResolver instance = null;
	

	public static OrganizationResolver getInstance() {
		if (instance == null) {
			synchronized (OrganizationResolver.class) {
				if (instance == null) {
					instance = new OrganizationResolver();
				}
			}
		}
		
		return instance;
	}

	/**
	 * Creates a new resolver and initializes it with the environment variable
	 * WORKSPACE_HOME.
	 */
	private OrganizationResolver() {
		// Without WORKSPACE_HOME, orgFile stays null: isInUse is false, resolveOrganization
		// returns null and setDomainNames throws IllegalStateException.
		if (System.getenv("WORKSPACE_HOME") != null) {
			File workspaceHome = new File(System.getenv("WORKSPACE_HOME"));
			System.out.println("Workspace serverVersion: " + workspaceHome.getAbsolutePath());

			initOrganizations(workspaceHome);
		} else {
			System.out.println("No WORKSPACE_HOME detected");
		}
	}
	
	/**
	 * Initializes the resolver to contain the information about the
	 * organizations and databases effective within the system.
	 * @param workspaceHome the Workspace home directory where organizations properties file
	 * are located
	 */
	private void initOrganizations(File workspaceHome) {
		if (workspaceHome != null) {
			logger.info("Server hosting version spotted");

			orgFile = new File(workspaceHome, "organizations.properties");
			// Check the organization file exists and is readable
			if (!orgFile.exists() || !orgFile.canRead()) {
				logger
						.error("Organizations file not found, webshop's won't work. specified file location: "
								+ orgFile);
			}
			
			lockFile = new File(workspaceHome, ".lock");

			orgs = new Properties();
			// -1 is older than any file timestamp, so the first check always reloads.
			lastUpdated = -1;
			refreshOrgs();
		}
	}

	public boolean isInUse() {
		return orgFile != null;
	}

	/**
	 * Return the database name associated with the request's host name.
	 * 
	 * @param req the http request
	 * @return the database identifier of the data source
	 */
	public String resolveOrganization(HttpServletRequest req) {
		if (orgFile == null) {
			logger.error("Organizations undefined (check your environment).");
			return null;
		}
		// lastUpdated is the time of the last successful load, so the file is reread only when it
		// has been modified since then.
		if (orgFile.lastModified() > lastUpdated) {
			refreshOrgs();
		}
		// With context path "/store" on host "shop.example.com" the key is
		// "shop.example.com/store". The root context uses the host alone.
		String orgKey = req.getServerName();
		if (req.getContextPath() != null && req.getContextPath().length() > 0) {
			// Context path also used to resolve organization
			orgKey = orgKey + req.getContextPath();
		}
		String theDatabase = orgs.getProperty(orgKey);
		if (theDatabase != null) {
			// Surrounding spaces in the mapped value are trimmed. An unmapped key yields null.
			theDatabase = theDatabase.trim();
		}
		return theDatabase;
	}

	/**
	 * Changes the domain names mapping for this Organization.
	 * Only supported when multiple organization mappings are
	 * used via the organizations.properties file.
	 * @param domainNames the new set of domain names
	 * @param organization the organization database key
	 * @throws MalformedDomainNameException if one of the new domain names was malformed
	 * @throws DomainNameReservedException if one of the new domain names is a reserved name
	 * by another organization
	 */
	public synchronized void setDomainNames(Set<String> domainNames, String organization)
		throws MalformedDomainNameException, DomainNameReservedException {
		
		if (!isInUse())
			throw new IllegalStateException(
				"Organization resolver is not in use in this Workspace installation.");
		
		try {
			// The file lock serializes writers across JVMs and synchronized serializes threads
			// here. Both are needed because a second lock from the same JVM would throw
			// OverlappingFileLockException.
			RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
			FileChannel channel = raf.getChannel();
			FileLock lock = channel.lock();
			
			try {
				// Reloading under the lock picks up changes from other JVMs before they would be
				// overwritten.
				if (orgFile.lastModified() > lastUpdated) {
					refreshOrgs();
				}
				boolean orgsChanged = false;
				// Add new domain names
				Set<String> oldDomains = getDomainNames(organization);
				Set<String> addedDomains = new HashSet<String>();
				for (String newDomain : domainNames) {
					// Clean name
					newDomain = newDomain.trim();
					if (!isDomainNameValid(newDomain))
						throw new MalformedDomainNameException(newDomain);
					if (oldDomains.contains(newDomain)) {
						// Reserved by this org, already in properties, no need for change
						oldDomains.remove(newDomain);
						continue;
					}
					
					// The map and the file are changed only after every name passes, so a rejected
					// name leaves both unchanged.
					if (orgs.getProperty(newDomain) == null) {
						// New domain name isn't yet used, add it once every name has passed
						addedDomains.add(newDomain);
						// Marked changed
						orgsChanged = true;
					} else {
						throw new DomainNameReservedException(newDomain);
					}
				}
				for (String addedDomain : addedDomains) {
					orgs.setProperty(addedDomain, organization);
				}
				// Remove all old unused domain names from properties
				for (String unusedDomainName : oldDomains) {
					logger.debug("Removing " + unusedDomainName + " from properties");
					orgs.remove(unusedDomainName);
					orgsChanged = true;
				}
				if (orgsChanged) {
					logger.debug("Saving properties");
					// Changed, write the properties back to the file
					FileOutputStream out = new FileOutputStream(orgFile);
					try {
						orgs.store(out, "Last update by organization '" + organization + "'");
						out.flush();
					} finally {
						try {
							out.close();
						} catch (Exception e) {
							logger.error(e);
						}
					}
				}
			} finally {
				// Release and close
				lock.release();
				raf.close();
			}
		} catch (IOException ioe) {
			throw new RuntimeException("Error accessing organization.properties",
									   ioe);
		}
	}
	
	/**
	 * Tests if a domain name is valid.
	 * @param domainName the domain name to test
	 * @return true if the domain name conforms to specification, false otherwise
	 */
	private boolean isDomainNameValid(String domainName) {
		Matcher m = validationPattern.matcher(domainName);
		return m.matches();
	}

	/**
	 * Refreshes the internal representation of the organization properties
	 * file, if the file can be accessed.
	 */
	private synchronized void refreshOrgs() {
		// The file is loaded into a new map that then replaces the old one, so a lookup meanwhile
		// sees the old map and a failed read keeps it. lastUpdated is then unchanged, so the next
		// check retries.
		InputStream in = null;
		try {
			in = new FileInputStream(orgFile);
			Properties loaded = new Properties();
			loaded.load(in);
			orgs = loaded;
			lastUpdated = System.currentTimeMillis();
			logger.info("Refreshed organizations file");
		} catch (Exception e) {
			logger.error("Organizations couldn't be updated.", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Retrieves all the domain names that are reserved for the given organization
	 * @param organization key identifying the organization database
	 * @return a set with all the domain names reserved for the organization
	 */
	public Set<String> getDomainNames(String organization) {
		// Requires isInUse(); with no organizations file, orgFile is null and this throws
		// NullPointerException.
		if (orgFile.lastModified() > lastUpdated) {
			refreshOrgs();
		}
		Set<String> names = new HashSet<String>();
		for (Map.Entry entry : orgs.entrySet()) {
			if (entry.getValue().equals(organization)) {
				names.add((String) entry.getKey());
			}
		}
		return names;
	}
	
}
