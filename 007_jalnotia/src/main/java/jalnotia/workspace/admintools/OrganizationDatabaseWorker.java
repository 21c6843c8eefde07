/*
 * Creates and sets up one organization database over a single JDBC connection, which either the
 * caller supplies or DatabaseAccess opens by database name, and every method sends its SQL through
 * it. For a new database, initDatabase runs a schema dump and then a data dump, chosen by the
 * operator's JDBC protocol. It then optionally applies the small-business transformation, records
 * the product build in the Version table and marks the database at the newest upgrade version.
 * ORGANIZATION_UPGRADES is a static, ordered list of upgrade steps shared by all instances. That
 * list goes to the AbstractDatabaseWorker base through getUpgrades, and the connection through
 * getConnection.
 */
package jalnotia.workspace.admintools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jalnotia.util.SQLDumpFileReader;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;
import jalnotia.workspace.admintools.upgrade.DumpUpgrade;
import jalnotia.workspace.admintools.upgrade.organization.DeliveryCostUpgrade_19004;
import jalnotia.workspace.admintools.upgrade.organization.DueDateUpgrade_18003;
import jalnotia.workspace.admintools.upgrade.organization.JDBCMarketingRightUpgrade_1004;
import jalnotia.workspace.admintools.upgrade.organization.JDBCSampleUpgrade_1002;
import jalnotia.workspace.admintools.upgrade.organization.OutOfStockTemplateUpgrade_19001;
import jalnotia.workspace.admintools.upgrade.organization.PasswordRecoveryPageUpgrade_19024;
import jalnotia.workspace.admintools.upgrade.organization.PaymentUpgrade_110005;
import jalnotia.workspace.admintools.upgrade.organization.RegisteredCustomerGroupCorrector_1006;
import jalnotia.workspace.admintools.upgrade.organization.SearchResultPageUpgrade_19023;
import jalnotia.workspace.admintools.upgrade.organization.SmallBusinessUpgrade;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_110009_QuestionValidation;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_110015_NordeaECredit;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_110017_QuestionValidation;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_110101_Handelsbanken_database_change;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_111002_LuottakuntaFieldAdd;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_111008_SokPayment;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_111009_Fin_Sampoo_check_transaction_field_add;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19009_Question;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19011_OrderAnswer;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19014_Customer;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19017_SettingsUniqueKey;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19019_VATFramework;
import jalnotia.workspace.admintools.upgrade.organization.Upgrade_19032_DeliveryUniqueName;
import jalnotia.workspace.admintools.upgrade.organization.UserUpgrade_19005;
import jalnotia.workspace.operator.OperatorDefaults;

public class OrganizationDatabaseWorker extends AbstractDatabaseWorker {
    /**
     * Paths handed to SQLDumpFileReader.executeDump by initDatabase; the two unsuffixed ones serve
     * any JDBC protocol other than postgresql. They are public and non-final, so their values are
     * read when initDatabase runs.
     */
    public static String DATA_DUMP = "/jalnotia/workspace/admintools/create/organization_PostgreSQL.data_dump";
    public static String CREATE_DUMP = "/jalnotia/workspace/admintools/create/mysql_schema.sql";
    public static String DATA_DUMP_POSTGRE = "/jalnotia/workspace/admintools/create/organization_PostgreSQL.data_dump";
    public static String CREATE_DUMP_POSTGRE = "/jalnotia/workspace/admintools/create/postgresql_schema.sql";

    /**
     * Every upgrade step for organization databases, one per target version: numbered DumpUpgrade
     * steps from getOrganizationInstance sit alongside dedicated classes for changes that need
     * code, some given their version in the constructor and some not. Versions need not be
     * consecutive, as 1010 is followed by 1012. getLatestDatabaseVersion reads the last element,
     * so a new step must keep the list ending at its highest version.
     */
    private static DatabaseUpgrade[] ORGANIZATION_UPGRADES = new DatabaseUpgrade[] {
            DumpUpgrade.getOrganizationInstance(1000L),
            DumpUpgrade.getOrganizationInstance(1001L),
            new JDBCSampleUpgrade_1002(1002L),
            DumpUpgrade.getOrganizationInstance(1003L),
            new JDBCMarketingRightUpgrade_1004(),
            DumpUpgrade.getOrganizationInstance(1005L),
            new RegisteredCustomerGroupCorrector_1006(1006L),
            DumpUpgrade.getOrganizationInstance(1007L),
            DumpUpgrade.getOrganizationInstance(1008L),
            DumpUpgrade.getOrganizationInstance(1009L),
            DumpUpgrade.getOrganizationInstance(1010L),

            DumpUpgrade.getOrganizationInstance(1012L),
            DumpUpgrade.getOrganizationInstance(1013L),
            DumpUpgrade.getOrganizationInstance(1014L),

            DumpUpgrade.getOrganizationInstance(1016L),
            DumpUpgrade.getOrganizationInstance(1017L),
            DumpUpgrade.getOrganizationInstance(1018L),
            
            DumpUpgrade.getOrganizationInstance(18001L),
            DumpUpgrade.getOrganizationInstance(18002L),
            new DueDateUpgrade_18003(),
            new OutOfStockTemplateUpgrade_19001(),
            DumpUpgrade.getOrganizationInstance(19002L),
            DumpUpgrade.getOrganizationInstance(19003L),
            new DeliveryCostUpgrade_19004(),
            new UserUpgrade_19005(),
            DumpUpgrade.getOrganizationInstance(19006L),
            DumpUpgrade.getOrganizationInstance(19007L),
            DumpUpgrade.getOrganizationInstance(19008L),
            new Upgrade_19009_Question(),
            DumpUpgrade.getOrganizationInstance(19010L),
            new Upgrade_19011_OrderAnswer(),
            DumpUpgrade.getOrganizationInstance(19012L),
            DumpUpgrade.getOrganizationInstance(19013L),
            new Upgrade_19014_Customer(),
            DumpUpgrade.getOrganizationInstance(19015L),
            DumpUpgrade.getOrganizationInstance(19016L),
            new Upgrade_19017_SettingsUniqueKey(),
            DumpUpgrade.getOrganizationInstance(19018L),
            new Upgrade_19019_VATFramework(),
            DumpUpgrade.getOrganizationInstance(19020L),

            DumpUpgrade.getOrganizationInstance(19021L),
            DumpUpgrade.getOrganizationInstance(19022L),
            new SearchResultPageUpgrade_19023(),
            new PasswordRecoveryPageUpgrade_19024(),

            DumpUpgrade.getOrganizationInstance(19025L),
            DumpUpgrade.getOrganizationInstance(19026L),

            DumpUpgrade.getOrganizationInstance(19027L),
            DumpUpgrade.getOrganizationInstance(19028L),

            DumpUpgrade.getOrganizationInstance(19029L),
            DumpUpgrade.getOrganizationInstance(19030L),
            DumpUpgrade.getOrganizationInstance(19031L),
            new Upgrade_19032_DeliveryUniqueName(),
            DumpUpgrade.getOrganizationInstance(19033L),
            DumpUpgrade.getOrganizationInstance(19034L),

            DumpUpgrade.getOrganizationInstance(19101L),
            DumpUpgrade.getOrganizationInstance(19102L),
            DumpUpgrade.getOrganizationInstance(19103L),

            DumpUpgrade.getOrganizationInstance(19104L),

            DumpUpgrade.getOrganizationInstance(110001L),
            DumpUpgrade.getOrganizationInstance(110002L),
            DumpUpgrade.getOrganizationInstance(110003L),

            DumpUpgrade.getOrganizationInstance(110004L),

            new PaymentUpgrade_110005(),

            DumpUpgrade.getOrganizationInstance(110006L),
            DumpUpgrade.getOrganizationInstance(110007L),
            DumpUpgrade.getOrganizationInstance(110008L),
            
            new Upgrade_110009_QuestionValidation(),
            DumpUpgrade.getOrganizationInstance(110010L),

            DumpUpgrade.getOrganizationInstance(110011L),
            DumpUpgrade.getOrganizationInstance(110012L),
            DumpUpgrade.getOrganizationInstance(110013L),
            DumpUpgrade.getOrganizationInstance(110014L),
            new Upgrade_110015_NordeaECredit(),

            DumpUpgrade.getOrganizationInstance(110016L),
            new Upgrade_110017_QuestionValidation(),
            DumpUpgrade.getOrganizationInstance(110018L),

            DumpUpgrade.getOrganizationInstance(110019L),
            DumpUpgrade.getOrganizationInstance(110020L),
            DumpUpgrade.getOrganizationInstance(110021L),
            DumpUpgrade.getOrganizationInstance(110022L),
            DumpUpgrade.getOrganizationInstance(110023L),

            new Upgrade_110101_Handelsbanken_database_change(),

            DumpUpgrade.getOrganizationInstance(111001L),
            new Upgrade_111002_LuottakuntaFieldAdd(),
            DumpUpgrade.getOrganizationInstance(111003L),
            DumpUpgrade.getOrganizationInstance(111005L),
            DumpUpgrade.getOrganizationInstance(111006L),
            DumpUpgrade.getOrganizationInstance(111007L),
            new Upgrade_111008_SokPayment(),
            new Upgrade_111009_Fin_Sampoo_check_transaction_field_add(),
            DumpUpgrade.getOrganizationInstance(111010L),
            DumpUpgrade.getOrganizationInstance(111011L),
            DumpUpgrade.getOrganizationInstance(111012L)
    };

    static {
        // make sure all database upgrades are in correct order
        sortAndCheckUpgradesDontHaveDuplicates(ORGANIZATION_UPGRADES);
    }

    /**
     * The one connection every query in this class uses, held for the worker's lifetime; no method
     * of this class closes it.
     */
    private Connection con;

    /**
     * Name reported by getDatabaseName: either the connection's catalog or the name given to the
     * constructor.
     */
    private String databaseName;
    

    /**
     * Takes the name from the connection's current catalog via JDBC getCatalog, so it reflects
     * whichever database the caller's connection is attached to.
     */
    public OrganizationDatabaseWorker(Connection con) throws Exception {
        this.con = con;
        this.databaseName = con.getCatalog();
    }

    /**
     * Opens a new connection through DatabaseAccess and keeps the given name as passed, rather
     * than reading it back from the connection.
     */
    public OrganizationDatabaseWorker(String database) throws Exception {
        this.con = DatabaseAccess.getConnection(database);
        this.databaseName = database;
    }

    @Override
    public long getLatestDatabaseVersion() {
        // This is the newest version only while the array's last entry has the highest target
        // version.
        return ORGANIZATION_UPGRADES[ORGANIZATION_UPGRADES.length-1].upgradesToVersion();
    }

    @Override
    public String getDatabaseName() {
        return this.databaseName;
    }

    /**
     * Builds a fresh organization database, and the order matters: the schema dump must run before
     * the data dump so the tables exist. The small-business step, the Version row and the version
     * mark all follow once the data is in place. A failing step throws, and the later steps do not
     * run.
     */
    public void initDatabase() throws Exception, IOException, SQLException {
        // run the PostgreSQL dump files when the operator's JDBC protocol is "postgresql"
        if(OperatorDefaults.getJDBCProtocol().equals("postgresql")){
            // The protocol match is exact and case-sensitive, so "PostgreSQL" would take the other
            // branch; both dumps are read as UTF-8.
            SQLDumpFileReader.executeDump(CREATE_DUMP_POSTGRE, "UTF-8", con);
            SQLDumpFileReader.executeDump(DATA_DUMP_POSTGRE, "UTF-8", con);
        }else{
            // Any other protocol gets CREATE_DUMP and then DATA_DUMP, in the same schema-then-data
            // order.
            SQLDumpFileReader.executeDump(CREATE_DUMP, "UTF-8", con);
            SQLDumpFileReader.executeDump(DATA_DUMP, "UTF-8", con);
        }
        executeSmallBusinessTransformation();

        // Records the running build, then marks the database at getLatestDatabaseVersion instead
        // of stepping through ORGANIZATION_UPGRADES.
        updateVersionHistory();
        setLatestDatabaseVersion();
    }

    public void setLatestDatabaseVersion() {
    	// Only sets the version through the base class on this worker's connection, so calling it
    	// alone marks a database as current without running any upgrade step.
    	setCurrentVersion(con, getLatestDatabaseVersion());
    }

    public void executeSmallBusinessTransformation() throws SQLException, Exception {
        // Does nothing unless BuildConstants reports a restricted product; otherwise
        // SmallBusinessUpgrade runs on the same connection and its exceptions reach the caller.
        if(BuildConstants.isRestrictedProduct()){
            SmallBusinessUpgrade pUpgrade = new SmallBusinessUpgrade(con);	// Execute small business transformation
            pUpgrade.upgrade();
        }
    }

    /**
     * Adds one Version row for the current build unless a row with that build already exists, so
     * repeated calls leave a single row. For example, with build 1234 already recorded, the SELECT
     * returns a row and no INSERT is prepared.
     */
    public void updateVersionHistory() throws Exception {
    	PreparedStatement queryStmt = null;
    	PreparedStatement insertStmt = null;
    	ResultSet rs = null;
        // Parsed before any statement is prepared, so a build number that is not a plain integer
        // throws NumberFormatException without touching the database.
        Long build = Long.parseLong(BuildConstants.getProductBuildNumber());
        try {
            // Check if this build is already in the version history
            queryStmt = con.prepareStatement("SELECT * FROM Version WHERE build=?");
            queryStmt.setLong(1, build);
            rs = queryStmt.executeQuery();

            if (!rs.next()) {
                // Do the version history update
                insertStmt = con.prepareStatement("INSERT INTO Version (build, version, time, product) VALUES (?,?,NOW(),?)");
                insertStmt.setLong(1, build);
                insertStmt.setString(2, BuildConstants.getProductVersion());
                insertStmt.setString(3, BuildConstants.getProductEdition());
                insertStmt.executeUpdate();
            }
        } finally {
            // The result set is closed before its statement; insertStmt stays null when the build
            // was already present, hence the null checks.
            if(rs!=null)        rs.close();

            if(queryStmt!=null)   queryStmt.close();
            if(insertStmt!=null)  insertStmt.close();
        }
    }


    /**
     * Writes host into the Value of every Options row named client_url. If no such row exists,
     * executeUpdate affects 0 rows, nothing is inserted and the method returns normally.
     */
    public void setHost(String host) throws Exception {
	    PreparedStatement pstmt1 = null;

        try {
            // Update the client url option in the organization db
            pstmt1 = con.prepareStatement("UPDATE Options set Value=? where Name='client_url'");
            pstmt1.setString(1, host);
            pstmt1.executeUpdate();
        } finally {
	        if(pstmt1!=null) pstmt1.close();
        }
    }

    @Override
    protected Connection getConnection() {
        // Gives the base class this worker's connection rather than a new one.
        return this.con;
    }

    @Override
    protected DatabaseUpgrade[] getUpgrades() {
        // Returns the shared static array itself, not a copy.
        return ORGANIZATION_UPGRADES;
    }
    
}
