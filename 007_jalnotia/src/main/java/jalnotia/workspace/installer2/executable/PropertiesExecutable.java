/*
 * Writes the runtime configuration files into a jalnotia/conf folder under the classes directory
 * the installer's answer gives. executeMe gathers the database, file and network questions from
 * earlier installer steps. It reads and then deletes existing property files whose names contain
 * no current build number, then fills bundled templates for the workspace and operator files,
 * using each key's answer or, failing that, the old value. It also copies three bundled property
 * files unchanged through copyResourceToFile. A FileNotFoundException becomes a file_not_writable
 * error and a false result; other exceptions propagate.
 */
package jalnotia.workspace.installer2.executable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jalnotia.workspace.installer2.Executable;
import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.database.DatabaseStep;
import jalnotia.workspace.installer2.file.FileStep;
import jalnotia.workspace.installer2.net.NetStep;

/**
 * Creates deployment time properties files.
 */
public class PropertiesExecutable extends Executable {

	/**
	 * The installer is kept here as well as passed to the superclass, because executeMe reads
	 * steps and answers from it.
	 */
	public PropertiesExecutable(Installer installer) {
		super(installer);
		this.installer = installer;
	}

	/**
	 * Classpath folder holding the templates loaded with getResourceAsStream.
	 */
	private static final String INSTALLER_FILES = "/jalnotia/workspace/installer2/files/deploy/";
	private static final String OLD_WORKSPACE_PROPERTIES_FILE = "workspace.properties";
	private static final String OLD_SSE_PROPERTIES_FILE = "sse.properties";
	/**
	 * The current workspace file also begins with workspace_smallbusiness_, so the filter below
	 * lists it too. The cleanup loop keeps it only if its name contains a current build number.
	 */
	private static final String WORKSPACE_PROPERTIES_FILE = "workspace_smallbusiness_20090212165945.properties";
	private static final String OPERATOR_PROPERTIES_FILE = "operator.properties";
	private static final String PROCOUNTOR_PROPERTIES_FILE = "procountor_client.properties";
	private static final String HIBERNATE_MYSQL_PROPERTIES_FILE = "hibernate_MySQL.properties";
	private static final String HIBERNATE_POSTGRESQL_PROPERTIES_FILE = "hibernate_PostgreSQL.properties";

    public static final String JDBC_DRIVERS = "jdbc.drivers";
    public static final String JDBC_PROTOCOL = "jdbc.protocol";
    public static final String JDBC_HOST = "jdbc.host";
    public static final String JDBC_PORT = "jdbc.port";
    public static final String JDBC_USER = "jdbc.user";
    public static final String JDBC_PASSWORD = "jdbc.password";
    public static final String TEMP_DIR = "tmp";
    public static final String FILE_DIR = "filemanager.root.dir";
    public static final String PLUGIN_DIR = "plugin.dir";
    public static final String ADMIN_LOG = "admin.log";
    public static final String SMTP_HOST = "smtp.host.url";
    /**
     * Keys that saveProperties sets in the workspace file. PLUGIN_DIR has no answer put into
     * wsAnswers, so its value comes only from an old file or from the template.
     */
    public static final String[] WORKSPACE_PROPERTIES = {
        JDBC_DRIVERS,
        JDBC_PROTOCOL,
        JDBC_HOST,
        JDBC_PORT,
        JDBC_USER,
        JDBC_PASSWORD,
        TEMP_DIR,
        FILE_DIR,
        PLUGIN_DIR,
        ADMIN_LOG,
        SMTP_HOST,
    };
    /**
     * The subset used for the operator file: the database keys and the admin log.
     */
    public static final String[] OPERATOR_PROPERTIES = {
        JDBC_DRIVERS,
        JDBC_PROTOCOL,
        JDBC_HOST,
        JDBC_PORT,
        JDBC_USER,
        JDBC_PASSWORD,
        ADMIN_LOG,
    };

	private Installer installer;

	/**
	 * Executes the step.
	 * @return Whether the operation was successful.
	 */
	@Override
	public boolean executeMe() throws Exception {
		// These maps hold Question objects, not answer text; saveProperties reads each answer
		// later.
		Map wsAnswers = new HashMap();
		Map operAnswers = new HashMap();

		// The question indexes come from constants in the step classes, so they must match the
		// order in which those steps list their questions.
		Step databaseStep = installer.getSteps()[Installer.DATABASE_STEP];
        wsAnswers.put(JDBC_DRIVERS, databaseStep.getQuestions()[DatabaseStep.DRIVER_QUESTION]);
        wsAnswers.put(JDBC_PROTOCOL, databaseStep.getQuestions()[DatabaseStep.PROTOCOL_QUESTION]);
        wsAnswers.put(JDBC_HOST, databaseStep.getQuestions()[DatabaseStep.HOST_QUESTION]);
        wsAnswers.put(JDBC_PORT, databaseStep.getQuestions()[DatabaseStep.PORT_QUESTION]);
        wsAnswers.put(JDBC_USER, databaseStep.getQuestions()[DatabaseStep.USER_QUESTION]);
        wsAnswers.put(JDBC_PASSWORD, databaseStep.getQuestions()[DatabaseStep.PASSWORD_QUESTION]);

		Step fileStep = installer.getSteps()[Installer.FILE_STEP];
        wsAnswers.put(TEMP_DIR, fileStep.getQuestions()[FileStep.TEMPDIR_QUESTION]);
        wsAnswers.put(FILE_DIR, fileStep.getQuestions()[FileStep.FILEDIR_QUESTION]);
        wsAnswers.put(ADMIN_LOG, fileStep.getQuestions()[FileStep.ADMINLOG_QUESTION]);

		Step netStep = installer.getSteps()[Installer.NET_STEP];
        wsAnswers.put(SMTP_HOST, netStep.getQuestions()[NetStep.SMTPHOST_QUESTION]);

        operAnswers.put(JDBC_DRIVERS, databaseStep.getQuestions()[DatabaseStep.DRIVER_QUESTION]);
        operAnswers.put(JDBC_PROTOCOL, databaseStep.getQuestions()[DatabaseStep.PROTOCOL_QUESTION]);
        operAnswers.put(JDBC_HOST, databaseStep.getQuestions()[DatabaseStep.HOST_QUESTION]);
        operAnswers.put(JDBC_PORT, databaseStep.getQuestions()[DatabaseStep.PORT_QUESTION]);
        operAnswers.put(JDBC_USER, databaseStep.getQuestions()[DatabaseStep.USER_QUESTION]);
        operAnswers.put(JDBC_PASSWORD, databaseStep.getQuestions()[DatabaseStep.PASSWORD_QUESTION]);

        operAnswers.put(ADMIN_LOG, fileStep.getQuestions()[FileStep.ADMINLOG_QUESTION]);

		try {
			// The answer at index 0 names the folder under which jalnotia/conf is created. mkdirs
			// leaves an existing folder as it is.
			File configDir = new File(installer.getAnswer("tomcat_classes_dir", 0), "jalnotia" + File.separator + "conf");
			configDir.mkdirs();

			// Build numbers used to decide which existing files belong to the current install.
			String[] builds = DatabaseExecutable.getCurrentBuilds(installer); // new build numbers

			// Only the fixed old names and names matching the filter's prefixes with a .properties
			// suffix are considered; any other file in the folder is left alone.
			File[] propertyFiles = configDir.listFiles(new WorkspacePropertiesFilenameFilter());
			Properties oldWSProps = new Properties();
			Properties oldOperatorProps = new Properties();
			// A file whose name contains no current build number has its values loaded and is then
			// deleted. Example: with builds {"123"}, workspace_smallbusiness_100.properties is
			// read and removed, while workspace_smallbusiness_123.properties is kept and not read.
			for (int i = 0; i < propertyFiles.length; i++) {
	            boolean remove = true;
	            // delete files whose name contains none of the current build numbers
	            for (int j = 0; j < builds.length; j++) {
		            if (propertyFiles[i].getName().indexOf(builds[j]) >= 0) {
					 	remove = false;
		            }
	            }
	            if (remove) {
					InputStream in = null;
					try {
						// first read the old properties
						in = new FileInputStream(propertyFiles[i]);
						// When files share a key, the one loaded later wins, following the order
						// listFiles returns. Files starting with help are deleted without being
						// read.
						if (propertyFiles[i].getName().startsWith("workspace")) {
							oldWSProps.load(in);
						} else if (propertyFiles[i].getName().startsWith("sse")) {
							oldWSProps.load(in); // sse properties are merged into the workspace ones
						} else if (propertyFiles[i].getName().startsWith("operator")) {
							oldOperatorProps.load(in);
						}
					} finally {
						if (in != null) {
						    in.close();
						}
					}
					// deleteDir is applied here to plain files as well.
					deleteDir(propertyFiles[i]);
				}
			}

			Properties wsProps = new Properties();
			InputStream wsTemplate = getClass().getResourceAsStream(INSTALLER_FILES + WORKSPACE_PROPERTIES_FILE);
			try {
				wsProps.load(wsTemplate);
			} finally {
				wsTemplate.close();
			}
			// update new file with old values and questions's answers
			saveProperties(wsProps, oldWSProps, wsAnswers, WORKSPACE_PROPERTIES);

			// The new file is written after the cleanup loop, so the loop cannot remove it, even
			// when its name matches no build.
			File workspacePropFile = new File(configDir, WORKSPACE_PROPERTIES_FILE);
			FileOutputStream workspacePropStream = new FileOutputStream(workspacePropFile);
			wsProps.store(workspacePropStream, "Workspace (admin) property file");
			workspacePropStream.close();

			Properties operatorProps = new Properties();
			InputStream operatorTemplate = getClass().getResourceAsStream(INSTALLER_FILES + OPERATOR_PROPERTIES_FILE);
			try {
				operatorProps.load(operatorTemplate);
			} finally {
				operatorTemplate.close();
			}
			// update new file with old values and questions's answers
			saveProperties(operatorProps, oldOperatorProps, operAnswers, OPERATOR_PROPERTIES);

			File operatorPropFile = new File(configDir, OPERATOR_PROPERTIES_FILE);
			FileOutputStream operatorPropStream = new FileOutputStream(operatorPropFile);
			operatorProps.store(operatorPropStream, "Workspace (operator) property file");
			operatorPropStream.close();

			// These three files are copied as they are, with no old values or answers merged in.
			File procountorProperties = new File(configDir, PROCOUNTOR_PROPERTIES_FILE);
            copyResourceToFile(INSTALLER_FILES + PROCOUNTOR_PROPERTIES_FILE, procountorProperties);

			File hibernateMySQLProperties = new File(configDir, HIBERNATE_MYSQL_PROPERTIES_FILE);
			copyResourceToFile(INSTALLER_FILES + HIBERNATE_MYSQL_PROPERTIES_FILE, hibernateMySQLProperties);

			File hibernatePostgreSQLProperties = new File(configDir, HIBERNATE_POSTGRESQL_PROPERTIES_FILE);
			copyResourceToFile(INSTALLER_FILES + HIBERNATE_POSTGRESQL_PROPERTIES_FILE, hibernatePostgreSQLProperties);

			// removing old builds' properties files
			File oldWsProperties = new File(configDir, OLD_WORKSPACE_PROPERTIES_FILE);
			// These checks remove the two fixed-name files if the loop above kept them.
			if (oldWsProperties.exists()) {
				oldWsProperties.delete();
			}
			File oldSseProperties = new File(configDir, OLD_SSE_PROPERTIES_FILE);
			if (oldSseProperties.exists()) {
				oldSseProperties.delete();
			}

			return true;

		} catch (FileNotFoundException fnfe) {
			setError(new InstallerError("file_not_writable", InstallerError.ERROR, installer));
			return false;
		}
	}

	// copy valid searched properties from old properties and answers to new properties
	private void saveProperties(Properties props, Properties oldProps, Map values, String[] keys) {
		// For each key the priority is: the question's answer if it is non-null, otherwise the old
		// file's value, otherwise the template value stays. Example: an answered host "db" beats
		// an old "localhost"; an unanswered key takes the old value; a key found in neither keeps
		// the template default.
		for (int i = 0; i < keys.length; i++) {
			String value = null;
			Question q = (Question)values.get(keys[i]);
			if (q != null) {
				value = q.getAnswer();
			}
			if (value == null) {
				value = oldProps.getProperty(keys[i]);
			}
			if (value != null) {
			    props.setProperty(keys[i], value);
			}
		}

	}

	/**
	 * Chooses the files the cleanup loop in executeMe looks at.
	 */
	private class WorkspacePropertiesFilenameFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			// Fixed-name files accepted here are kept by the loop only if a build number appears
			// in their name.
			if (name.equals(OLD_WORKSPACE_PROPERTIES_FILE) || name.equals(OLD_SSE_PROPERTIES_FILE) || name.equals(OPERATOR_PROPERTIES_FILE)) {
				return true;
			}
			if ((name.startsWith("workspace_smallbusiness_") || name.startsWith("sse_smallbusiness_") || name.startsWith("help_smallbusiness_")) && name.endsWith(".properties")) {
				return true;
			} else {
				return false;
			}
		}

	}

}
