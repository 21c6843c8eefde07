/*
 * Installs or upgrades the installer's operator and organization databases, using the answers
 * given in the database, organization, file and net steps. executeMe builds a JDBC URL from those
 * answers and checks which databases and tables exist. It then either creates fresh databases from
 * classpath SQL scripts or takes an existing layout through a chain of version steps. Each step
 * runs scripts through dumpDatabase and CreateFileReader or Java upgrade classes, then records its
 * version with setVersion, translating versions to builds through VERSION_TO_BUILD_MAP. The JDBC
 * settings stored by executeMe must be in place before any instance helper opens a connection.
 * Choosing postgresql rewrites static fields here and in OperatorDatabaseWorker and
 * OrganizationDatabaseWorker, and that state is shared with getCurrentBuilds and later instances.
 */
package jalnotia.workspace.installer2.executable;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import jalnotia.workspace.admintools.OperatorDatabaseWorker;
import jalnotia.workspace.admintools.OrganizationDatabaseWorker;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrader;
import jalnotia.workspace.admintools.upgrade.organization.SmallBusinessUpgrade;
import jalnotia.workspace.installer2.Executable;
import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.database.DatabaseStep;
import jalnotia.workspace.installer2.file.FileStep;
import jalnotia.workspace.installer2.net.NetStep;
import jalnotia.workspace.installer2.organization.OrganizationStep;

/**
 * Executable whose executeMe does the database work. The connection settings and the two current
 * database names are instance state that every helper without explicit settings reads, so
 * executeMe must set them first.
 */
public class DatabaseExecutable extends Executable {

    /**
     * Message identifiers. INSTALLING_DATABASE is returned by getWelcomeMessage, and the other
     * three are passed to installer.notice as each phase starts.
     */
    private static final String INSTALLING_DATABASE
        = "installing_database";
    private static final String INSTALLING_WS_DB
        = "installing_ws_db";
    private static final String INSTALLING_ORG_DB
        = "installing_org_db";
    private static final String UPDATING_DBS
        = "updating_dbs";

    /**
     * Classpath paths of SQL scripts. Upgrade steps append a dash and the target version, so the
     * organization upgrade script for 1.21 is read from the path ending
     * organization.upgrade_dump-1.21.
     */
    private static String WORKSPACE_CREATE_DUMP =
	"/jalnotia/workspace/installer2/files/workspace.create_dump";

    private static String WORKSPACE_ADDITIONAL_DUMP =
	"/jalnotia/workspace/installer2/files/workspace.additional_dump";

    private static String WORKSPACE_UPGRADE_DUMP =
	"/jalnotia/workspace/installer2/files/workspace.upgrade_dump";

    private static String ORGANIZATION_CREATE_DUMP =
	"/jalnotia/workspace/installer2/files/organization.create_dump";

    private static String ORGANIZATION_UPGRADE_DUMP =
	"/jalnotia/workspace/installer2/files/organization.upgrade_dump";

    /**
     * Not final: executeMe replaces it with a lower-case name for postgresql. Because it is
     * static, the change is also seen by getCurrentBuilds and by any later instance in the same
     * JVM.
     */
    public static String WORKSPACE_OPERATOR_DATABASE =
	"WorkspaceOperator";

    /**
     * Operator database name of the oldest (generation 1) layout. If it exists, executeMe treats
     * the install as a generation 1 upgrade, and the 1.2 step drops it.
     */
    public final static String WORKSPACE_DATABASE =
	"WorkSpace";

    /**
     * Fixed organization database name of the generation 1 layout. The 1.2 step copies its rows
     * into a database named after the organization and then drops it by this name.
     */
    public final static String ORGANIZATION_DATABASE =
        "WorkSpaceOrganization";

    /**
     * Product tag tested before the small-business transformation. Because it contains the
     * searched text, that transformation runs on every path that reaches the end of executeMe.
     */
    private final static String PRODUCT = "smallbusiness";

    /**
     * Operator database currently targeted. executeMe switches it between the generation 1 name
     * and WORKSPACE_OPERATOR_DATABASE; addOrganization, setVersion and getVersion read it.
     */
    private String workspaceOperatorDatabase = WORKSPACE_OPERATOR_DATABASE;
    /**
     * Organization database currently targeted. It is null until executeMe decides the layout, so
     * any helper reading it must run after that decision.
     */
    private String organizationDatabase = null;
    /**
     * Connection settings stored by executeMe. Every instance getConnection call builds its URL
     * from them, so they are null until the database step has been read.
     */
    private String jdbcUser;
    private String jdbcPassword;
    private String jdbcUrl;
    private String jdbcProtocol;

    private String getJdbcUser() {
	return jdbcUser;
    }

    private void setJdbcUser(String jdbcUser) {
	this.jdbcUser = jdbcUser;
    }

    private String getJdbcPassword() {
	return jdbcPassword;
    }

    private void setJdbcPassword(String jdbcPassword) {
	this.jdbcPassword = jdbcPassword;
    }

    private String getJdbcUrl() {
	return jdbcUrl;
    }

    private void setJdbcUrl(String jdbcUrl) {
	this.jdbcUrl = jdbcUrl;
    }

    private String getJdbcProtocol() {
	return jdbcProtocol;
    }

    private void setJdbcProtocol(String jdbcProtocol) {
	this.jdbcProtocol = jdbcProtocol;
    }

    private String getOperatorDatabase() {
        return workspaceOperatorDatabase;
    }

    private void setOperatorDatabase(String workspaceOperatorDatabase) {
        this.workspaceOperatorDatabase = workspaceOperatorDatabase;
    }

    private String getOrganizationDatabase() {
        return organizationDatabase;
    }

    private void setOrganizationDatabase(String organizationDatabase) {
        this.organizationDatabase = organizationDatabase;
    }

    /********************************************/
    // setup pre-1.8 version to build map:

    private final static String DUMP_CHARSET = "UTF-8";
    private final static String DATABASE_CHARSET = "UTF-8";
    /**
     * Query string placed after the database name on every connection URL. The charset is appended
     * directly after characterEncoding=.
     */
    private final static String JDBC_OPTIONS =
	"useUnicode=true&characterEncoding=";

    // update here each time you add a new upgrade:
    private static final float DATABASE_VERSION = 1.8F;

    /**
     * Maps each released version (Float) to its build number (Long). convertVersion(float) reads
     * it by exact key and convertVersion(long) walks it in ascending version order, so every
     * version assigned in an upgrade step must be a key here.
     */
    private static final Hashtable VERSION_TO_BUILD_MAP = new Hashtable();

    /**
     * Kept for direct use: executeMe reads step answers through it, sends notices with it, and
     * hands it to OrderUpgrade1_1 and to every InstallerError.
     */
    private Installer installer;

    static {
	// The builds rise strictly with the versions: small numbers up to 1.1, far larger ones from
	// 1.2 on. convertVersion(long) relies on this ordering to stop at the first larger build.
	VERSION_TO_BUILD_MAP.put(new Float(0.90F), new Long(90));
	VERSION_TO_BUILD_MAP.put(new Float(0.91F), new Long(91));
	VERSION_TO_BUILD_MAP.put(new Float(1.0F), new Long(100));
	VERSION_TO_BUILD_MAP.put(new Float(1.01F), new Long(101));
	VERSION_TO_BUILD_MAP.put(new Float(1.02F), new Long(102));
	VERSION_TO_BUILD_MAP.put(new Float(1.03F), new Long(103));
	VERSION_TO_BUILD_MAP.put(new Float(1.1F), new Long(110));
	VERSION_TO_BUILD_MAP.put(new Float(1.2F), new Long(20040428140000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.21F), new Long(20040617140000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.22F), new Long(20040630170000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.23F), new Long(20040819170000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.24F), new Long(20040917170000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.3F), new Long(20041015120000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.32F), new Long(20041201120000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.4F), new Long(20050308173000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.41F), new Long(20050427110000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.42F), new Long(20050803150000L));
	VERSION_TO_BUILD_MAP.put(new Float(1.5F), new Long(20050902164500L));
	VERSION_TO_BUILD_MAP.put(new Float(1.51F), new Long(20051014144200L));
        VERSION_TO_BUILD_MAP.put(new Float(1.6F), new Long(20060317165100L));
        VERSION_TO_BUILD_MAP.put(new Float(1.61F), new Long(20060510120000L));
        VERSION_TO_BUILD_MAP.put(new Float(1.7F), new Long(20060629130000L));
        VERSION_TO_BUILD_MAP.put(new Float(1.71F), new Long(20061016164000L));
        // Newest entry, keyed by DATABASE_VERSION. setVersion writes a fixed build for this
        // version instead of this value, while convertVersion(long) uses this value when mapping
        // stored builds back to versions.
        VERSION_TO_BUILD_MAP.put(new Float(DATABASE_VERSION), new Long(20061109140000L));
    }

    /**
     * Only stores the installer; no connection settings or step answers are read until executeMe.
     */
    public DatabaseExecutable(Installer installer) {
        super(installer);
        this.installer = installer;
    }

    /**
     * Identifier the installer shows when this executable starts.
     */
    public String getWelcomeMessage() {
	return INSTALLING_DATABASE;
    }

    /**
     * Runs the whole database phase and returns true when it completes. It returns false only when
     * a create or script step of the fresh-install branch fails; upgrade-path failures surface as
     * exceptions or as errors recorded with setError. Every path that gets past the branches ends
     * by stamping DATABASE_VERSION with generation 3 and storing the client URL.
     */
    public boolean executeMe() throws Exception {

        // connection:
        Step s = installer.getSteps()[Installer.DATABASE_STEP];

	// Answers are taken by fixed question indexes of the database step. The URL built from them
	// has no database part; getConnection adds one on each call.
	String jdbcDriver = s.getQuestions()[DatabaseStep.DRIVER_QUESTION].getAnswer();
	String jdbcProtocol = s.getQuestions()[DatabaseStep.PROTOCOL_QUESTION].getAnswer();
	String jdbcHost = s.getQuestions()[DatabaseStep.HOST_QUESTION].getAnswer();
	String jdbcPort = s.getQuestions()[DatabaseStep.PORT_QUESTION].getAnswer();
	String jdbcUser = s.getQuestions()[DatabaseStep.USER_QUESTION].getAnswer();
	String jdbcPassword = s.getQuestions()[DatabaseStep.PASSWORD_QUESTION].getAnswer();

	String jdbcUrl = "jdbc:" + jdbcProtocol + "://" + jdbcHost;
	if (jdbcPort != null && !jdbcPort.equals(""))
	    jdbcUrl = jdbcUrl + ":" + jdbcPort;

	// These must be stored before the first databaseExists call below, because every instance
	// connection reads them.
	setJdbcUser(jdbcUser);
	setJdbcPassword(jdbcPassword);
	setJdbcUrl(jdbcUrl);
	setJdbcProtocol(jdbcProtocol);

        // Loads and instantiates the driver class so DriverManager can find it. An unknown class
        // name makes executeMe throw before any database is touched.
        Class.forName(jdbcDriver).newInstance();

	// in postgresql, database name must be in lowercase:
	if (getJdbcProtocol().equals("postgresql")) {
	    // Changes the shared static default as well as the instance field. The later
	    // setOperatorDatabase calls in this method and getCurrentBuilds therefore use the
	    // lower-case name too.
	    WORKSPACE_OPERATOR_DATABASE = "workspaceoperator";
	    setOperatorDatabase(WORKSPACE_OPERATOR_DATABASE);

	    // modify create source file names, we use matching ones:
	    OperatorDatabaseWorker.CREATE_DUMP =
		"/jalnotia/workspace/admintools/create/"+
		"operator_PostgreSQL.create_dump";
	    // These static script paths are read later by the fresh-install branch, so they must be
	    // replaced before that branch runs. The replacement lasts for the rest of the JVM.
	    OperatorDatabaseWorker.DATA_DUMP =
		"/jalnotia/workspace/admintools/create/"+
		"operator_PostgreSQL.data_dump";
	    OrganizationDatabaseWorker.CREATE_DUMP =
		"/jalnotia/workspace/admintools/create/"+
		"postgresql_schema.sql";
	    OrganizationDatabaseWorker.DATA_DUMP =
		"/jalnotia/workspace/admintools/create/"+
		"organization_PostgreSQL.data_dump";
	}

        // get organization name:
        Step organizationStep = installer.getSteps()[Installer.ORGANIZATION_STEP];
        // The organization name becomes the organization database name for generation 2 and 3
        // layouts and for new installs. addOrganization also writes it as the Login.
        String organization = organizationStep.getQuestions()[OrganizationStep.ORGANIZATION_QUESTION].getAnswer();

        // default to creating the database:
        boolean dbShouldBeInstalled = true;
	// default to a new database:
	int databaseGeneration = 3;

        // Layout detection. Without the generation 1 database, an existing database named after
        // the organization is an upgrade: generation 3 if it has a Version table, generation 2
        // otherwise. If no such database exists, a fresh install follows. With the generation 1
        // database present, the old fixed names are used and the upgrade starts from generation 1.
        if (!databaseExists(WORKSPACE_DATABASE)) {
            setOperatorDatabase(WORKSPACE_OPERATOR_DATABASE);
            setOrganizationDatabase(organization);

            if (databaseExists(getOrganizationDatabase())) {
                // at least some version exists:

                // we don't have to install a new database:
                dbShouldBeInstalled = false;

		// but we might have to check the version:
		if (!tableExists(getOrganizationDatabase(), "Version"))
		    databaseGeneration = 2;
            }
        }
        else {
            // workspace already exists:
            setOperatorDatabase(WORKSPACE_DATABASE);
            setOrganizationDatabase(ORGANIZATION_DATABASE);

	    // oldest version system:
	    databaseGeneration = 1;

            // no need to install a new database:
            dbShouldBeInstalled = false;
        }

        // get current version:
	float version = 0;
        // getVersion returns -1 when either targeted database is missing and 0 when no version row
        // is found. Otherwise it returns the highest known version whose build is not newer than
        // the stored one.
        if (!dbShouldBeInstalled)
            version = getVersion(databaseGeneration);

	// Each step below runs only when version is below its target and then raises version to that
	// target, so an old database passes through every later step in order; a database at 1.03
	// starts at the 1.1 step. If a database exists but getVersion gave -1, neither this branch nor
	// the install branch runs, and only the common tail executes.
	if (!dbShouldBeInstalled && version >= 0) {
	    // existing database, do the update:

            installer.notice(UPDATING_DBS);

            // upgrades:

            // update to 0.91
            if (version < 0.91F) {
                // The 0.91 step rebuilds the organization database. Its rows are read through an
                // ISO-8859-1 connection, the database is dropped and re-created, the 0.91 create
                // script defines the tables, and the rows are re-inserted by column position.
                version = 0.91F;

                // dump current contents of database:
                String[] dump =
		    getDumpFromDatabase(getOrganizationDatabase(),
					null, "ISO-8859-1");

                // drop and create database again:
                dropDatabase(getOrganizationDatabase());
                createDatabase(getOrganizationDatabase());

                // create tables:
                dumpDatabase(getOrganizationDatabase(),
			     ORGANIZATION_CREATE_DUMP + "-" + version);

                // insert dump:
                insertDumpToDatabase(getOrganizationDatabase(), dump);

		// save version:
		setVersion(version, databaseGeneration);
            }

	    // update 0.91 => 1.0
	    if (version < 1.0F) {
		// Products table gets PictureFileName column:
		version = 1.0F;

                // there is only one database to update:
                Connection conn = null;
                Statement stmt = null;
                try {
                    conn = getConnection(getOrganizationDatabase());
                    stmt = conn.createStatement();
                    // Adds the PictureFileName column, then inserts one common_product_picture-url
                    // setting for each theme value from 1 to 6; the loop stops before 7.
                    stmt.executeUpdate("alter table Products "+
                                       "add PictureFileName varchar(100) not "
                                       +"null default ''");
					// add empty common product image URLs to common_product_picture-url
					for (int theme = 1; theme < 7; theme++)
	                    stmt.executeUpdate("insert into Settings "+
                          "(Name, Info, Value, Theme) values ('common_product_picture-url', 'Common product picture URL', '', " + theme + ")");
                } finally {
                    // The statement is closed before its connection. Both are closed even when a
                    // statement fails, and the exception then leaves executeMe without saving 1.0.
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                }

		// save version:
		setVersion(version, databaseGeneration);
	    }

            // update 1.0 => 1.01
            if (version < 1.01F) {
                // operator database is re-created with new tables:
                version = 1.01F;

                // dump current contents of database:
                String[] dump = getDumpFromDatabase(getOperatorDatabase(), null);

                // drop and create database again:
                dropDatabase(getOperatorDatabase());
                // Rebuilds the operator database. Its rows were captured through the default UTF-8
                // connection before the drop; the 1.01 create script defines the tables, the saved
                // rows go back by column position, and the additional script then adds the new
                // tables.
                createDatabase(getOperatorDatabase());

                // create tables:
                dumpDatabase(getOperatorDatabase(), WORKSPACE_CREATE_DUMP
                        + "-" + version);

                // insert dump:
                insertDumpToDatabase(getOperatorDatabase(), dump);

                // create new tables:
                dumpDatabase(getOperatorDatabase(), WORKSPACE_ADDITIONAL_DUMP
                        + "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

	    // update 1.01 => 1.02
	    if (version < 1.02F) {
		// The organization script runs first, then the Java product upgrade on its own connection,
		// then the operator additional script. The finally block closes the connection even when
		// the upgrade throws.
		version = 1.02F;

                // dump tables:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

		// lets' alter and update definitions:
		Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    ProductUpgrade1_0_2 upgrade =
			new ProductUpgrade1_0_2(conn);
		    upgrade.upgrade();
		} finally {
		    if (conn != null) {
			conn.close();
		    }
		}

                // dump tables:
                dumpDatabase(getOperatorDatabase(), WORKSPACE_ADDITIONAL_DUMP +
                        "-" + version);

		// save version:
		setVersion(version, databaseGeneration);
	    }

	    // update 1.02 => 1.03
	    if (version < 1.03F) {
		// The 1.03 step needs only its organization script.
		version = 1.03F;

                // dump tables:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

		// save version:
		setVersion(version, databaseGeneration);
	    }

	    // update 1.03 => 1.1
	    if (version < 1.1F) {

		// Both scripts run before the Java upgrades. Those share one organization connection and
		// run in this order: orders, passwords, link elements, messages, then
		// LuottokuntaUpgrade1_1. An exception stops the rest and skips setVersion.
		version = 1.1F;

                // dump tables:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);
                dumpDatabase(getOperatorDatabase(), WORKSPACE_ADDITIONAL_DUMP +
                        "-" + version);

		// alter and update definitions:
		Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());

                    OrderUpgrade1_1 upgrade =
                        new OrderUpgrade1_1(conn, installer);
                    upgrade.upgrade();

                    PasswordUpgrade1_1 pwdupgrade =
                        new PasswordUpgrade1_1(conn);
                    pwdupgrade.upgrade();

                    LinkElementUpgrade1_1 linkupgrade =
                        new LinkElementUpgrade1_1(conn);
                    linkupgrade.upgrade();

                    MessageUpgrade1_1 messageupgrade =
                        new MessageUpgrade1_1(conn);
                    messageupgrade.upgrade();

                    LuottokuntaUpgrade1_1 luottokuntaupgrade =
                        new LuottokuntaUpgrade1_1(conn);
                    luottokuntaupgrade.upgrade();

		} finally {
		    if (conn != null)
			conn.close();
		}

		// save version:
		setVersion(version, databaseGeneration);
	    }

	    // update 1.1 => 1.2
	    if (version < 1.2F) {
		// Moves a generation 1 layout to generation 2. A new operator database is created under
		// WORKSPACE_OPERATOR_DATABASE, the organization is registered there, the old WorkSpace
		// database is dropped, and the organization database is renamed to the organization name
		// by copying. Until databaseGeneration becomes 2 at the end of this step, setVersion still
		// writes the generation 1 version column.
		version = 1.2F;

                // dump organization database:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

		// give default name for operator database:
		setOperatorDatabase(WORKSPACE_OPERATOR_DATABASE);

                // 1.2 operator database:
                createDatabase(getOperatorDatabase());
                // also create necessary operator tables:
                dumpDatabase(getOperatorDatabase(), WORKSPACE_CREATE_DUMP +
                        "-" + version);

		// create organization into Organization table:
		addOrganization(organization);

		// remove old Workspace database:
                dropDatabase(WORKSPACE_DATABASE);

                // getConnection is called outside the try: if it throws there is nothing to close,
                // and once it succeeds the finally closes it.
                Connection conn = getConnection(getOrganizationDatabase());
                try {
                OrderUpgrade1_1 orderUpgrade =
                    new OrderUpgrade1_1(conn, installer);

                // added, if not removed in 1.1 update!:
                orderUpgrade.removeOldTablesIfExist();

                // just in case:
                orderUpgrade.removeOldTablesIfExist();

		// create Orders, ITransactLogs and OrderProducts if
		// they didn't exist:
		ITransactUpgrade1_2 itransactUpgrade =
		    new ITransactUpgrade1_2(conn);
		itransactUpgrade.upgrade();
                } finally {
                    conn.close();
                }

		// organization database gets the organization's name:
		if (!organization.equals(getOrganizationDatabase())) {
		    // rename, take a dump:
		    String[] organizationDump =
                        getDumpFromDatabase(getOrganizationDatabase(), null);

		    // create new database:
		    setOrganizationDatabase(organization);
		    // Rows are read from the old database before the new one becomes the current
		    // organization database; the old one is then dropped by its fixed name.
		    createDatabase(getOrganizationDatabase());
		    dumpDatabase(getOrganizationDatabase(), ORGANIZATION_CREATE_DUMP +
                            "-" + version);
		    insertDumpToDatabase(getOrganizationDatabase(),
                                         organizationDump);

		    // drop the old named database:
		    dropDatabase(ORGANIZATION_DATABASE);

		    // we also need renaming for the data files:
		    Step fileStep = installer.getSteps()[Installer.FILE_STEP];
		    // The organization's data directory inside the configured file directory is renamed
		    // the same way as the database.
		    File fileDir = new File(fileStep.getQuestions()[FileStep.FILEDIR_QUESTION].getAnswer(),
                                           ORGANIZATION_DATABASE);
		    boolean renamed = false;
		    // new File never yields null, so the test rests on isDirectory. A missing directory
		    // and a failed rename both record a warning rather than an error, and the upgrade
		    // continues.
		    if (fileDir != null && fileDir.isDirectory()) {
			renamed = fileDir.renameTo(
			    new File(fileStep.getQuestions()[FileStep.FILEDIR_QUESTION].getAnswer(),
                                     organization));
                    }
		    if (!renamed) {
			setError(new InstallerError("directory_not_writable",
						    InstallerError.WARNING, installer));
                    }
		}
                // From here on, setVersion writes build rows to the Versions tables instead of the
                // generation 1 version column.
                databaseGeneration = 2;
		setVersion(version, databaseGeneration);
	    }

            // update 1.2 => 1.2.1
            if (version < 1.21F) {
                // Version 1.21 (build 20040617140000).
                version = 1.21F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.2.1 => 1.2.2
            if (version < 1.22F) {
                // Version 1.22 (build 20040630170000).
                version = 1.22F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.2.2 => 1.2.3
            if (version < 1.23F) {
                // Version 1.23 (build 20040819170000)
                version = 1.23F;

                // save version:
                setVersion(version, databaseGeneration);

		// In this step the version is saved before SampoUpgrade1_2_3 runs. If that upgrade throws,
		// 1.23 is already recorded and a rerun skips this step.
		Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    SampoUpgrade1_2_3 sampoUpgrade =
			new SampoUpgrade1_2_3(conn);
		    sampoUpgrade.upgrade();
		} finally {
		    if (conn != null)
			conn.close();
		}
            }

            // update 1.2.3 => 1.2.4
            if (version < 1.24F) {
                // Version 1.24 (build 20040917170000)
                version = 1.24F;

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.2.4 => 1.3
            if (version < 1.3F) {

                version = 1.3F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);

                // As in the 1.23 step, 1.3 is recorded before RegistrationUpgrade1_3 runs, so a
                // failure there is not retried on the next run.
                Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    RegistrationUpgrade1_3 regUpgrade =
			new RegistrationUpgrade1_3(conn);
		    regUpgrade.upgrade();
		} finally {
		    if (conn != null)
			conn.close();
		}
            }

            // update 1.3 => 1.3.2
            if (version < 1.32F) {
                // Version 1.32 (build 20041201120000).
                version = 1.32F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.3.2 => 1.4
            if (version < 1.4F) {
                // Version 1.4 (build 20050308173000).
                version = 1.4F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);

                // Both Java upgrades share this connection. The product option choice upgrade runs
                // only if the luottokunta upgrade returns normally.
                Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    LuottokuntaUpgrade1_4 luottokuntaUpgrade =
			new LuottokuntaUpgrade1_4(conn);
		    luottokuntaUpgrade.upgrade();
				ProductOptionChoiceUpgrade1_4 productOptionChoiceUpgrade =
				new ProductOptionChoiceUpgrade1_4(conn);
				productOptionChoiceUpgrade.upgrade();
		} finally {
		    if (conn != null) {
			conn.close();
		    }
		}
            }

            // update 1.4 => 1.4.1
            if (version < 1.41F) {
                // Version 1.41 (build 20050427110000).
	        version = 1.41F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.4.1 => 1.4.2
            if (version < 1.42F) {
                // Version 1.42 (20050803150000)

	        version = 1.42F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

		// save version:
		setVersion(version, databaseGeneration);

                // LinkProductUpgrade1_4 runs after 1.42 has already been saved.
                Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    LinkProductUpgrade1_4 pUpgrade =
			new LinkProductUpgrade1_4(conn);
		    pUpgrade.upgrade();
		} finally {
		    if (conn != null) {
			conn.close();
		    }
		}

            }

            // update 1.4.2 => 1.5
            if (version < 1.5F) {
                // Version 1.5 (build 20050902164500).
                version = 1.5F;

                // The 1.5 step has no script. The order confirmation upgrade runs first, and the
                // version is saved only if it succeeds.
                Connection conn = null;
		try {
		    conn = getConnection(getOrganizationDatabase());
		    OrderConfirmUpgrade1_5 ocUpgrade =
			new OrderConfirmUpgrade1_5(conn);
		    ocUpgrade.upgrade();
		} finally {
		    if (conn != null)
			conn.close();
		}

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.5 => 1.5.1
            if (version < 1.51F) {
                // Version 1.51 (build 20051014144200).
                version = 1.51F;

                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.5.1 => 1.6
    	    if (version < 1.6F) {
                // The payment parameter upgrade runs with the argument luottokunta before the 1.6
                // organization script.
                version = 1.6F;
                
                // add parameters for payment confirmation and error handling
                
                	Connection conn = null;
     		try {
     		    conn = getConnection(getOrganizationDatabase());
     		    PaymentParametersUpgrade upgrade =
     			new PaymentParametersUpgrade(conn);
     		    upgrade.upgrade("luottokunta");
     		} finally {
     		    if (conn != null) {
     			conn.close();
     		    }
     		}

                
                // run organization upgrade dump:
                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.6 => 1.6.1
    	    if (version < 1.61F) {
                version = 1.61F;

                dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP +
                        "-" + version);

                // A Versions table in the operator database marks an operator layout older than
                // 1.61, which gets the 1.61 operator script. tableExists matches names without
                // regard to case.
                if (tableExists(getOperatorDatabase(), "Versions")) {
                    // this database is older than 1.61, dump it:
                    dumpDatabase(getOperatorDatabase(),
		                 WORKSPACE_UPGRADE_DUMP + "-" + version);
                }

                Connection conn = getConnection(getOrganizationDatabase());
                try {

                    FreePageUpgrade1_6_1 pageUpgrade  = new FreePageUpgrade1_6_1(conn);
                    pageUpgrade.upgrade();

                } finally {
                    conn.close();
                }

		// new database generation:
		databaseGeneration = 3;
                // save version:
                setVersion(version, databaseGeneration);
            }

            // update 1.6.1 => 1.7
	    if (version < 1.7F) {
                // 1.7 changes nothing here and only records the version.
                version = 1.7F;

                // save version:
                setVersion(version, databaseGeneration);
	    }

            // update 1.7 => 1.7.1
        	if (version < 1.71F) {
            		version = 1.71F;
            		// 1.71 runs only its organization script.
            		dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP + "-" + version);
            		setVersion(version, databaseGeneration);
        	}	

            // update 1.7.1 => 1.8
	    if (version < 1.8F) {
            		// 1.8 runs its organization script, and the operator script only when the
            		// DatabaseVersion table is missing. No setVersion call is needed here because
            		// the common tail records DATABASE_VERSION.
            		version = 1.8F;
            		dumpDatabase(getOrganizationDatabase(), ORGANIZATION_UPGRADE_DUMP + "-" + version);

                    	if (!tableExists(getOperatorDatabase(), "DatabaseVersion")) {
                            // this database is older than 1.8F
                            dumpDatabase(getOperatorDatabase(),
                                        WORKSPACE_UPGRADE_DUMP + "-" + version);
                    	}
	    }
		
                // This block sits after the 1.8 step's closing brace, so it runs on every upgrade
                // path. Close failures are swallowed, so an exception from runUpgrades is the one
                // that propagates.
                Connection c1 = null;
                Connection c2 = null;
                try {
                    c1 = getConnection(getOperatorDatabase());
                    c2 = getConnection(getOrganizationDatabase());
                    DatabaseUpgrader.runUpgrades(c1, c2);
                } finally {
                    if (c1 != null) {
                        try { c1.close(); } catch (Exception x) {}
                    }
                    if (c2 != null) {
                        try { c2.close(); } catch (Exception x) {}
                    }
                }
	    } else if (dbShouldBeInstalled) {
		

            // Fresh install. An existing operator database is kept and brought up to date;
            // otherwise a new one is created from the worker scripts.
            installer.notice(INSTALLING_WS_DB);

            boolean operatorExists = databaseExists(getOperatorDatabase());

            if (operatorExists) {

                // Older operator databases are patched with the same upgrade scripts the upgrade
                // path uses, with the version suffixes written out literally. The DatabaseVersion
                // check runs only for mysql.
                if (tableExists(getOperatorDatabase(), "Versions")) {
                    // this database is older than 1.61, dump it:
                    if (!dumpDatabase(getOperatorDatabase(),
		                      WORKSPACE_UPGRADE_DUMP + "-1.61")) {
                        return false;
                    }
                }
                if (getJdbcProtocol().equals("mysql") && !tableExists(getOperatorDatabase(), "DatabaseVersion")) {
                    // this database is older than 1.8F
                    if (!dumpDatabase(getOperatorDatabase(),
		                      WORKSPACE_UPGRADE_DUMP + "-1.8")) {
                        return false;
                    }
                }
            } else {

		// create new databases:
		if (!createDatabase(getOperatorDatabase())) {
		    return false;
		}

		// Create script, then data script. Either failure ends executeMe with false and leaves a
		// partly built operator database.
		if (
		    !dumpDatabase(getOperatorDatabase(),
				  OperatorDatabaseWorker.CREATE_DUMP)) {
		    return false;
		}

		if (
		    !dumpDatabase(getOperatorDatabase(),
				  OperatorDatabaseWorker.DATA_DUMP)) {
		    return false;
		}
	    }

            installer.notice(INSTALLING_ORG_DB);

            // drop existing database if such exists:
	    if (databaseExists(getOrganizationDatabase())) {
		dropDatabase(getOrganizationDatabase());
	    }

	    // create Organizations database:
	    if (!createDatabase(getOrganizationDatabase())) {
		return false;
	    }

            // dump tables:
            if (
		!dumpDatabase(getOrganizationDatabase(), OrganizationDatabaseWorker.CREATE_DUMP)) {
                    return false;
                }

            // add some stuff there:
            if (!dumpDatabase(getOrganizationDatabase(),
			     OrganizationDatabaseWorker.DATA_DUMP)) {
                return false;
            }


            // Registers the organization in the operator Organizations table, using the
            // organization database name as Name.
            addOrganization(organization);

            Connection operatorConn = null;
            Connection organizationConn = null;
            try {
                operatorConn = getConnection(getOperatorDatabase());
                OperatorDatabaseWorker workerOperator =
                    new OperatorDatabaseWorker(operatorConn);
                // A reused operator database is upgraded by its worker, while a new one is only
                // stamped with the latest version. The organization database was just created, so
                // it is only stamped.
                if(operatorExists) {
                    workerOperator.upgradeToLatest();
                } else {
                    workerOperator.setLatestDatabaseVersion();
                }
                organizationConn = getConnection(getOrganizationDatabase());
                OrganizationDatabaseWorker workerOrganization =
                    new OrganizationDatabaseWorker(organizationConn);
                workerOrganization.setLatestDatabaseVersion();
            } finally {
                // Close failures are ignored so they cannot replace an exception thrown in the
                // try.
                if (operatorConn != null) try { operatorConn.close(); } catch (Exception ign) { }
                if (organizationConn != null) try { organizationConn.close(); } catch (Exception ign) { }
            }
        }

        /** Small-business transformation **/
        if(PRODUCT.indexOf("smallbusiness") != -1) {
            // Runs on both paths once the organization database name is final, and before the
            // version stamp below.
            executeSmallBusinessTransformation();
        }

	// save database version:
	setVersion(DATABASE_VERSION, 3);

        // The client URL comes from the net step and is stored in the organization's Options
        // table.
        s = installer.getSteps()[Installer.NET_STEP];
        Question url = s.getQuestions()[NetStep.CLIENTURL_QUESTION];
	Question virtual = s.getQuestions()[NetStep.VIRTUALHOST_QUESTION];
        boolean isVirtual = virtual.getAnswer().equals("yes");
        String domain = url.getAnswer();
        // One trailing slash is dropped so that exactly one slash separates the parts. For the
        // answer x/ and organization org1 the stored URL is x/workspace.client_org1/ without a
        // virtual host, and x/ with one.
        if (domain.endsWith("/")) {
            domain = domain.substring(0,domain.length() - 1);
        }
	if (isVirtual) {
	    setClientUrl(domain + "/");
        } else {
            setClientUrl(domain + "/workspace.client_" + organization + "/");
        }

        return true;
    }

    /**
     * Applies SmallBusinessUpgrade to the current organization database on its own connection,
     * which is closed even if the upgrade throws.
     */
    void executeSmallBusinessTransformation() throws SQLException, Exception {
    	Connection conn = null;
        try {
            conn = getConnection(getOrganizationDatabase());
            SmallBusinessUpgrade pUpgrade = new SmallBusinessUpgrade(conn);
            pUpgrade.upgrade();
        } finally {
            if (conn != null)
                conn.close();
        }
    }

    /**
     * Checks existence with the settings stored by executeMe.
     */
    public boolean databaseExists(String databaseName)
        throws Exception
    {
	return databaseExists(databaseName,
			      getJdbcUrl(), getJdbcUser(), getJdbcPassword());
    }

    /**
     * Infers existence from the error text of a connection attempt. It returns false only when the
     * message contains Unknown database, or contains both database and does not exist. A
     * successful connection, or any other SQLException such as a rejected password, counts as
     * existing.
     */
    public static boolean databaseExists(String databaseName,
					 String jdbcUrl,
					 String jdbcUser,
					 String jdbcPassword)
        throws Exception
    {
        Connection conn = null;
        String error = "";
        try {
            conn = getConnection(databaseName, jdbcUrl, jdbcUser, jdbcPassword);
        } catch (SQLException sqle) {
            // e.g. Unknown database 'dbname'
            error = sqle.getMessage();
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        // A successful connection leaves error empty, and an empty string matches neither test, so
        // the result is true.
        return error.indexOf("Unknown database") >= 0 ||
	    (error.indexOf("database") >= 0 &&
             error.indexOf("does not exist") >= 0)
	    ? false
	    : true;
    }

    /**
     * Queries table metadata with the database name as catalog and looks only at the first row
     * returned. A match is confirmed without regard to case, so Versions and VERSIONS count as the
     * same table.
     */
    private boolean tableExists(String database, String tableName)
        throws SQLException
    {
        Connection conn = getConnection(database);
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            String[] types = { "TABLE" };

            // postgresql uses lower case table names:
            ResultSet tableNames;
            // Only postgresql lowers the pattern; other protocols pass it unchanged, and the
            // upper-case comparison below makes the check case-blind.
            if (getJdbcProtocol().equals("postgresql")) {
                tableNames = metadata.getTables(database, "%",
                    tableName.toLowerCase(), types);
            } else {
                tableNames = metadata.getTables(database, "%",
                    tableName, types);
            }

            try {
                if (tableNames.next()) {
                    String name = tableNames.getString("TABLE_NAME");
                    if (name.toUpperCase().equals(tableName.toUpperCase())) {
                        return true;
                    }
                }
            } finally {
                // The result set and the connection are closed in nested finally blocks, so even
                // the early return true releases both.
                tableNames.close();
            }
        } finally {
            conn.close();
        }
        return false;
    }

    /**
     * Uses the stored settings and returns false if CREATE DATABASE fails.
     */
    public boolean createDatabase(String databaseName) {
        return createDatabase(
            getJdbcProtocol(), databaseName, getJdbcUrl(),
            getJdbcUser(), getJdbcPassword());
    }

    /**
     * Connects without a target database, issues CREATE DATABASE, and returns true unless an
     * SQLException occurs. For protocols other than mysql and postgresql it opens and closes a
     * connection but creates nothing, still returning true.
     */
    public static boolean createDatabase(String jdbcProtocol,
                                         String databaseName,
                                         String jdbcUrl,
                                         String jdbcUser,
                                         String jdbcPassword)
    {
        Connection conn = null;
	Statement stmt = null;
	try {
	    if (jdbcProtocol.equals("postgresql")) {
		// in postgresql must be connected in order to be able to
		// create database:
		conn = getConnection("template1", jdbcUrl,
                                     jdbcUser, jdbcPassword);
	    } else {
		conn = getConnection("", jdbcUrl, jdbcUser, jdbcPassword);
	    }
	    stmt = conn.createStatement();
            DatabaseMetaData meta = conn.getMetaData();
	    if (jdbcProtocol.equals("mysql")) {
		    // MySQL servers with major version 5 or above get an explicit utf8 character set;
		    // older servers get their default.
		    if (meta.getDatabaseMajorVersion() > 4)
			stmt.executeUpdate("CREATE DATABASE "+ databaseName +
                             " CHARACTER SET utf8");
		    else
			stmt.executeUpdate("CREATE DATABASE "+ databaseName +
                             "");
		}
        else if (jdbcProtocol.equals("postgresql")) {
                stmt.executeUpdate("CREATE DATABASE "+ databaseName +
                    " ENCODING='utf8'");
        }
	} catch (SQLException sqle) {
	    // The error is printed and reported as false. No InstallerError is recorded here, so each
	    // caller decides how to react.
	    sqle.printStackTrace();
	    return false;
	} finally {
	    try {
		if (stmt != null) {
		    stmt.close();
		}
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
		// ignored
	    }
	}
	return true;
    }

    /**
     * Uses the stored settings and returns false on any SQLException, for example when the
     * database does not exist.
     */
    public boolean dropDatabase(String databaseName) {
        return dropDatabase(
            getJdbcProtocol(), databaseName, getJdbcUrl(),
            getJdbcUser(), getJdbcPassword());
    }

    /**
     * Same connection rules as createDatabase: template1 for postgresql and a server-level
     * connection otherwise. Unlike createDatabase, it issues the DROP for any protocol.
     */
    public static boolean dropDatabase(String jdbcProtocol,
                                       String databaseName,
                                       String jdbcUrl,
                                       String jdbcUser,
                                       String jdbcPassword)
    {
        Connection conn = null;
        Statement stmt = null;
        try {
	    if (jdbcProtocol.equals("postgresql")) {
		// in postgresql must be connected to drop database:
		conn = getConnection("template1", jdbcUrl,
                                     jdbcUser, jdbcPassword);
	    } else {
		conn = getConnection("", jdbcUrl,
                                     jdbcUser, jdbcPassword);
	    }
            stmt = conn.createStatement();
            stmt.executeUpdate("DROP DATABASE "+ databaseName);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        } finally {
            try {
		if (stmt != null) {
		    stmt.close();
		}
                if (conn != null) {
                    conn.close();
                }
	    } catch (Exception e) {
		// ignored
            }
        }
	return true;
    }

    /**
     * Updates the existing client_url row of Options in the organization database. No row is
     * inserted, so if that row is absent nothing changes.
     */
    protected void setClientUrl(String clientUrl)
        throws SQLException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection(getOrganizationDatabase());
            stmt = conn.prepareStatement(
                "update Options set Value=? where Name='client_url'");
            stmt.setString(1, clientUrl);
            stmt.executeUpdate();
        } finally {
			if (stmt != null) {
				stmt.close();
			}
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Executes every statement of a classpath script in order on one connection and returns true
     * when all succeed. On the first SQLException it records exception_while_creating_db, prints
     * the statement number and text, and returns false; statements already executed are not
     * undone. A missing resource makes CreateFileReader throw NullPointerException before any
     * connection is opened.
     */
    private boolean dumpDatabase(String database, String fileName)
        throws IOException
    {
        Connection conn = null;
        Statement stmt = null;

        CreateFileReader createReader =
            new CreateFileReader(fileName);

        String create = null;
        // Statements are counted from 1, so the number printed on failure is that of the failing
        // statement.
        int i = 1;
        try {
            conn = getConnection(database);
            stmt = conn.createStatement();

            // Statements that do not contain SELECT in any case go to executeUpdate, which rejects
            // statements that return results. The rest go to execute, which accepts both kinds, so
            // an INSERT containing SELECT also works.
            while ((create = createReader.readNext()) != null) {
                // assume that only select can return a result set:
                if (create.toUpperCase().indexOf("SELECT") < 0) {
                    stmt.executeUpdate(create);
                } else {
		    stmt.execute(create);
                }
                i++;
            }
        } catch (SQLException sqle) {
            setError(new InstallerError("exception_while_creating_db",
                                        InstallerError.ERROR, installer));
            System.err.println("\nError while executing statement no. "+ i +
                ": '"+ create +"'.");
            sqle.printStackTrace();
            return false;
        } finally {
            try {
                createReader.close();
		if (stmt != null) {
		    stmt.close();
		}
                if (conn != null) {
                    conn.close();
                }
	    } catch (Exception e) {
		e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Splits a UTF-8 classpath script into statements ended by semicolons outside single quotes.
     * The quote state (justContinue) and the previous character (lastC) are fields, so they carry
     * across readNext calls on the same file.
     */
    class CreateFileReader {
        InputStreamReader in;
        boolean justContinue = false;
        int lastC = 0;

        /**
         * getResourceAsStream gives null for a missing resource, and InputStreamReader rejects
         * null with NullPointerException, which is rethrown with the file name. An unsupported
         * encoding is ignored, leaving in null.
         */
        public CreateFileReader(String fileName) {
            try {
                in = new InputStreamReader(getClass().getResourceAsStream(fileName), DUMP_CHARSET);
            } catch (NullPointerException npe) {
                throw new NullPointerException("Couldn't open file " +
                                               fileName);
            } catch (UnsupportedEncodingException uee) {
                // ignored
            }
        }

        /**
         * Skips whitespace and any line whose first non-blank character is # or -, then collects
         * characters up to the next semicolon outside a quoted string. The semicolon is consumed
         * but not returned, and null means end of input. For insert into T values ('a;b'); it
         * returns insert into T values ('a;b'), because the inner semicolon is read while
         * justContinue is true.
         */
        public String readNext()
            throws IOException
        {
            StringBuffer create = new StringBuffer();
            int c = in.read();

            // find the first character of the next statement:
            while (c != -1) {
                // A single dash already starts a skipped line, so both -- comments and any line
                // beginning with - are dropped.
                if ((char) c == '#') {
                    // ignore:
		    while ((char) c != '\n' && c != -1)
                        c = in.read();
                } else if ((char) c == '-') {
                    // ignore:
		    while ((char) c != '\n' && c != -1)
                        c = in.read();
                } else if (Character.isWhitespace((char) c)) {
                    // read more:
                    c = in.read();
                } else { // wait for the next ';':
		    break;
		}
            }

            // Reaching end of input while skipping means there are no more statements.
            if (c == -1)
                return null;

            // The first character is appended before any quote test, so quote tracking starts with
            // the second character.
            while (c != -1 &&
                   ((char) c != ';' || justContinue)) {
                create.append((char) c);
                c = in.read();

                // A quote toggles the in-string state unless the previous character was a
                // backslash. A backslash-escaped quote, as written by getDumpFromDatabase,
                // therefore does not end the string.
                if (c == '\'' && lastC != '\\')
                    justContinue = !justContinue;
                lastC = c;
            }

            // Text left at end of input without a closing semicolon is still returned as a final
            // statement.
            return create.toString();
        }

        public void close()
            throws IOException
        {
            in.close();
        }
    }

    /**
     * Inserts one Organizations row into the operator database: Login is the organization, Name is
     * the current organization database name, and Build and Product are fixed values.
     */
    public void addOrganization(String organization)
        throws SQLException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection(getOperatorDatabase());
            stmt = conn.prepareStatement(
		"INSERT INTO Organizations (Login, Name, Build, Product) VALUES (" +
                "?, ?, '20090212165945', 'smallbusiness')");
            stmt.setString(1, organization);
            stmt.setString(2, getOrganizationDatabase());
            stmt.executeUpdate();
	    } finally {
		if (stmt != null) {
		    stmt.close();
		}
		if (conn != null) {
		    conn.close();
		}
	    }
	}

    /**
     * Returns -1 if either current database is missing; errors from those checks are ignored and
     * the read goes ahead. Generations 2 and 3 read the newest build from the organization
     * database and map it through convertVersion(long). Generation 1 reads the Version column of
     * the operator Organizations row whose DBName is the organization database. No row, or a
     * generation outside 1 to 3, yields 0.
     */
    public float getVersion(int databaseGeneration)
        throws SQLException
    {
        try {
            if (!databaseExists(getOperatorDatabase()) ||
                !databaseExists(getOrganizationDatabase())) {
                // no database:
                return -1;
            }
        } catch (Exception e) {
            // ignored
        }

        float version = 0;

        Connection conn = null;
        Statement stmt = null;
        try {
            ResultSet rs = null;

	    // newest (build-based):
	    if (databaseGeneration > 1) {
		conn = getConnection(getOrganizationDatabase());
		stmt = conn.createStatement();
		if (databaseGeneration == 2) {
		    rs = stmt.executeQuery(
			"select Build from Versions order by "+
			"Time desc, Build desc");
		} else if (databaseGeneration == 3) {
		    rs = stmt.executeQuery(
			"select build from Version order by id desc");
		}
	    } else if (databaseGeneration == 1) {
		// old 1.1 style version system:
		conn = getConnection(getOperatorDatabase());
		PreparedStatement versionStmt = conn.prepareStatement(
		    "select Version from Organizations where DBName = ?");
		stmt = versionStmt;
		versionStmt.setString(1, getOrganizationDatabase());
		rs = versionStmt.executeQuery();
	    }
            if (rs != null) {
                // postgresql reads with next(); other protocols call first(), which moves to the
                // first row.
                if (getJdbcProtocol().equals("postgresql") ? rs.next() : rs.first()) {
		    if (databaseGeneration > 1) {
			version = convertVersion(rs.getLong(1));
		    } else if (databaseGeneration == 1) {
			version = rs.getFloat(1);
		    }
                }
            }
            if (rs != null)
                rs.close();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return version;
    }

    /**
     * Records a version where each generation keeps it, returning false when the operator database
     * is missing or an SQLException occurs. Generation 1 only updates Organizations.Version and
     * stops. Generations 2 and 3 set Organizations.Build for the organization's Login and add a
     * row to the organization's Versions or Version table; generation 2 also tries an operator
     * Versions row. Failures on those inserts are swallowed.
     */
    public boolean setVersion(float version, int databaseGeneration)
        throws SQLException
    {
        try {
            if (!databaseExists(getOperatorDatabase())) {
                return false;
            }
        } catch (Exception e) {
            // ignored
        }

        long build;
        // For DATABASE_VERSION a fixed build is written. Any other version must be a map key; for
        // example 1.1 becomes build 110.
        if (version == DATABASE_VERSION) {
            // last version is build-based already:
            build = 20090212165945L;
        } else {
            build = convertVersion(version);
        }

        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection(getOperatorDatabase());
            stmt = conn.createStatement();
		if (databaseGeneration == 1) {
		    // old 1.1 style version system:
		    PreparedStatement versionStmt = conn.prepareStatement(
			"update Organizations set Version = ? "+
			"where DBName = ?");
		    try {
			// The version is written as text, so 1.1F is stored as 1.1.
			versionStmt.setString(1, String.valueOf(version));
			versionStmt.setString(2, getOrganizationDatabase());
			versionStmt.executeUpdate();
		    } finally {
			versionStmt.close();
		    }
		    return true;
		}

		if (databaseGeneration == 2) {
		    // transitional build-based style:
		    try {
			stmt.executeUpdate("INSERT INTO Versions VALUES('" +
					   build + "', '" + version +
					   "', NOW())");
		    } catch (SQLException sqle2) {
			// suppress
		    }
		}
            // Runs for generations 2 and 3. The organization database name is used as Login, which
            // matches the Login written by addOrganization once the database carries the
            // organization's name.
            PreparedStatement buildStmt = conn.prepareStatement(
		"UPDATE Organizations "+
		"SET Build = ?, "+
		    "Product = 'smallbusiness' "+
		"WHERE Login = ?");
            try {
                buildStmt.setLong(1, build);
                buildStmt.setString(2, getOrganizationDatabase());
                buildStmt.executeUpdate();
            } finally {
                buildStmt.close();
            }

            // update Version in organization also:
            Connection conn2 = null;
            Statement stmt2 = null;
            try {
                conn2 = getConnection(getOrganizationDatabase());
                stmt2 = conn2.createStatement();

                if (databaseGeneration == 2) {
                    try {
                        stmt2.executeUpdate(
                            "INSERT INTO Versions VALUES ('"+ build +"', "+
                            "'"+ version +"', NOW(), 'smallbusiness')");
                    } catch (SQLException sqle2) {
                        // version already there, suppress:
                    }

                } else if (databaseGeneration == 3) {
                    try {
                        stmt2.executeUpdate(
                            "INSERT INTO Version (build, version, time, product) VALUES"+
                            "('"+ build +"', '"+ version +"', NOW(), 'smallbusiness')");
                    } catch (SQLException sqle2) {
                        // version already there, suppress:
                    }
                }
            } finally {
                if (stmt2 != null) {
                    stmt2.close();
                }
                if (conn2 != null) {
                    conn2.close();
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return true;
    }

    /**
     * Walks the versions in ascending order and returns the last one whose build is not above the
     * given build. With build 105 it passes 1.02 (102) and 1.03 (103), stops at 1.1 (110), and
     * returns 1.03. A build below 90 returns 0.
     */
    private float convertVersion(long build) {
        Float realVersion = new Float(0);
        Iterator keys =
            new TreeSet(VERSION_TO_BUILD_MAP.keySet()).iterator();
        while (keys.hasNext()) {
            Float version = (Float) keys.next();
            if (((Long) VERSION_TO_BUILD_MAP.get(version)).longValue()
		> build) {
                break;
            }
            realVersion = version;
        }
        return realVersion.floatValue();
    }

    /**
     * Exact lookup: the float must equal a map key, as every value assigned in the upgrade steps
     * does.
     */
    private long convertVersion(float version) {
	return ((Long) VERSION_TO_BUILD_MAP.get(new Float(version))).longValue();
    }

    /**
     * Reads with UTF-8 as the connection's characterEncoding.
     */
    public String[] getDumpFromDatabase(String database, String tablePattern) {
	return getDumpFromDatabase(database, tablePattern,
				   DUMP_CHARSET);
    }

    /**
     * Produces one insert line per row of each table matching tablePattern (null matches all).
     * Values follow column order with no column list, so the target table must have the same
     * column order. Every non-null value is sent as a quoted string, and NULL stays unquoted. An
     * SQLException is printed and rethrown as RuntimeException.
     */
    public String[] getDumpFromDatabase(String database, String tablePattern,
					String encoding) {

        Connection conn = null;
        Statement stmt = null;
        Vector dump = new Vector();

	try {
	    // force your own charset for old dumps:
	    conn = getConnection(database, encoding);
	    DatabaseMetaData metaData = conn.getMetaData();
	    ResultSet rs = metaData.getTables(null, null, tablePattern, null);
	    if (rs == null)
		return new String[0];
	    while (rs.next()) {
		// find all the tables:
		stmt = conn.createStatement();
		ResultSet tableData =
		    stmt.executeQuery("select * from "+
				      rs.getString("TABLE_NAME"));
		if (tableData == null) {
		    continue;
		}
		ResultSetMetaData dataMetaData = tableData.getMetaData();

		int numColumns = dataMetaData.getColumnCount();

		while (tableData.next()) {
		    String line =
			"insert into "+ rs.getString("TABLE_NAME") +" values (";
		    for (int i = 0; i < numColumns; i++) {
			if (i != 0)
			    line = line + ",";
			String column = tableData.getString(i + 1);
			if (column == null) {
			    line = line + "NULL";
			} else {
			    // escape backslashes too:
			    column = replace(column, "\\", "\\\\");
			    // Backslashes are doubled before quotes are escaped, so the backslash added for a
			    // quote is not doubled itself. The value a'b\c becomes 'a\'b\\c'.
			    column = replace(column, "'", "\\'");
			    line = line + "'"+ column +"'";
			}
		    }
		    // Lines have no semicolon; insertDumpToDatabase executes each one as a separate
		    // statement.
		    line = line +")\n";
		    dump.add(line);
		}
		tableData.close();
	    }
	    rs.close();
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	    throw new RuntimeException(sqle.getMessage());
	} finally {
	    try {
		if (stmt != null) {
		    stmt.close();
		}
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
        }
        return (String[]) dump.toArray(new String[dump.size()]);
    }

    /**
     * Executes the dump lines in order. A failing line is printed, recorded as a warning and
     * skipped, so one bad row does not stop the rest. A failure to connect is only printed, and
     * the method returns normally.
     */
    public void insertDumpToDatabase(String database, String[] dump) {

        Connection conn = null;
        Statement stmt = null;
	try {
	    conn = getConnection(database);
	    stmt = conn.createStatement();
	    if (stmt != null) {
                for (int i = 0; i < dump.length; i++) {
		    try {
			stmt.executeUpdate(dump[i]);
		    } catch (SQLException se) {
			se.printStackTrace();
			setError(new InstallerError("exception_while_"+
			    "inserting_db", InstallerError.WARNING, installer));
		    }
                }
	    }
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	} finally {
	    try {
		if (stmt != null) {
		    stmt.close();
		}
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
		e.printStackTrace();
            }
        }
    }

    /**
     * Instance connections use UTF-8 unless getDumpFromDatabase passes another charset.
     */
    private Connection getConnection(String database)
        throws SQLException
    {
	return getConnection(database, DUMP_CHARSET);
    }

    private Connection getConnection(String database, String charset)
        throws SQLException
    {
        return getConnection(database,
                             getJdbcUrl(), getJdbcUser(), getJdbcPassword(),
                             charset);
    }
    /**
     * The static variants take the settings as arguments, so createDatabase, dropDatabase,
     * databaseExists and getCurrentBuilds need no instance.
     */
    public static Connection getConnection(String database, String jdbcUrl,
					   String user, String password)
        throws SQLException
    {
        return getConnection(database, jdbcUrl, user, password,
                             DUMP_CHARSET);
    }

    public static Connection getConnection(String database, String jdbcUrl,
					   String user, String password,
				           String charset)
        throws SQLException
    {
        return DriverManager.getConnection(jdbcUrl
					   + "/" + database + "?"
					   + JDBC_OPTIONS + charset,
					   user, password);
    }

    /**
     * Returns the newest build string of each organization listed in the operator database,
     * reading its own connection settings from the database step. It connects to
     * WORKSPACE_OPERATOR_DATABASE as currently set, so the postgresql rename in executeMe affects
     * it. An organization with an empty version table adds nothing. An SQLException anywhere is
     * printed, and the builds found so far are returned.
     */
    public static String[] getCurrentBuilds(Installer installer) {

        Step s = installer.getSteps()[Installer.DATABASE_STEP];
        String jdbcDriver = s.getQuestions()[DatabaseStep.DRIVER_QUESTION].getAnswer();
        String jdbcProtocol = s.getQuestions()[DatabaseStep.PROTOCOL_QUESTION].getAnswer();
        String jdbcHost = s.getQuestions()[DatabaseStep.HOST_QUESTION].getAnswer();
        String jdbcPort = s.getQuestions()[DatabaseStep.PORT_QUESTION].getAnswer();
        String jdbcUser = s.getQuestions()[DatabaseStep.USER_QUESTION].getAnswer();
        String jdbcPassword = s.getQuestions()[DatabaseStep.PASSWORD_QUESTION].getAnswer();
        String jdbcUrl = "jdbc:"+ jdbcProtocol +"://"+ jdbcHost;

        if (jdbcPort != null && !jdbcPort.equals(""))
            jdbcUrl = jdbcUrl +":"+ jdbcPort;

        try {
            // Driver loading errors are ignored. A missing driver then appears as the SQLException
            // from DriverManager, which is caught below.
            Class.forName(jdbcDriver).newInstance();
        } catch (Exception e) {
            // ignored
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Vector builds = new Vector();
	try {
	    conn = getConnection(WORKSPACE_OPERATOR_DATABASE, jdbcUrl,
				 jdbcUser, jdbcPassword);
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery("SELECT Login FROM Organizations");
	    if (rs != null) {
		while (rs.next()) {
		    String database = rs.getString("Login");
		    Connection conn2 =
			getConnection(database, jdbcUrl, jdbcUser, jdbcPassword);
		    try {
			Statement stmt2 = conn2.createStatement();
			try {
			    ResultSet rs2;
			    // Version is tried first and Versions is the fallback, which covers generation 3
			    // and generation 2 organization databases.
			    try {
				rs2 = stmt2.executeQuery(
				    "select build from Version order by id desc");
			    } catch (SQLException sqle) {
				// pre-1.8 version:
				rs2 = stmt2.executeQuery(
				    "select Build from Versions order by "+
				    "Time desc, Build desc");
			    }
			    try {
				if (rs2.next()) {
				    builds.add(rs2.getString(1));
				}
			    } finally {
				rs2.close();
			    }
			} finally {
			    stmt2.close();
			}
		    } finally {
			conn2.close();
		    }
		}
	    }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (stmt != null) {
		    stmt.close();
		}
                if (conn != null) {
                    conn.close();
                }
	    } catch (Exception e) {
		e.printStackTrace();
            }
        }
        return (String[]) builds.toArray(new String[builds.size()]);
    }

    /**
     * Replaces every literal occurrence, scanning left to right, without rescanning inserted text.
     * oldstr must be non-empty, since pos advances by its length. Replacing ' with a backslash and
     * quote turns a'b' into a\'b\'.
     */
    public static String replace(String orig, String oldstr, String newstr) {
        int pos = 0;

        String ret = "";
        int next;
        while ((next = orig.indexOf(oldstr, pos)) >= 0) {
            ret += orig.substring(pos, next) + newstr;
            pos = next + oldstr.length();
        }
        ret += orig.substring(pos);
        return ret;
    }
}
