package jalnotia.workspace.admintools.upgrade;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;

import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.OperatorDatabaseWorker;
import jalnotia.workspace.admintools.OrganizationDatabaseWorker;
import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * DatabaseUpgrader is the key control mechanism for upgrading workspace
 * database and its instances into the next version.
 * 
 * Upgrading a database happens in phases: <br>
 * first upgrade the organization database to its latest version<br>
 * secondly upgrade the operator database to its latest version<br>
 * then apply the small business transformation and record the new version
 * in both the organization and the operator database.
 * 
 */
public class DatabaseUpgrader {

	/**
	 * Upgrades the given organization to latest version.
	 */
	public static void runUpgrades(Connection operatorCon, Connection organizationCon) throws Exception, SQLException {
            // Neither connection is closed here.
            OperatorDatabaseWorker operator = new OperatorDatabaseWorker(operatorCon);
            OrganizationDatabaseWorker organization = new OrganizationDatabaseWorker(organizationCon);
            
            runUpgrades(operator, organization);
	}
        
        /**
         * The order matters: the organization schema first, then the operator schema, then the
         * transformation and version records. An exception in any step stops the rest, so the
         * operator's version record is written only after every earlier step succeeded.
         */
        private static void runUpgrades(OperatorDatabaseWorker operator, OrganizationDatabaseWorker organization) throws Exception, SQLException {
            // upgrade organization
            System.out.println();
            System.out.println( "Upgrading '" + organization.getDatabaseName() + "'" );
            organization.upgradeToLatest();
            
            // upgrade operator
            System.out.println( "Upgrading operator database" );
            operator.upgradeToLatest();
            
            // apply the small business transformation to the organization database
            organization.executeSmallBusinessTransformation();
            
            // 3rd, update organizations version_history property
            organization.updateVersionHistory();
            
            // 4th, update operator database for the given organization to reflect
            // the latest operator version number.
            operator.updateOrganizationVersion( organization.getDatabaseName() );
        }

	public static void main(String[] args) throws Exception {

		System.out.println("Workspace organization upgrader");
		System.out.println("---------------------------");
		if (args.length != 1) {
			System.out.println("organization parameter missing or too many parameters");
			System.exit(0);
		}

		String database = args[0];
		// Existence is checked before prompting, so the user is never asked to confirm a database
		// that is missing.
		if (DatabaseAccess.databaseExists(database)) {
			System.out.println();
			System.out.println("You are about to upgrade organization '" + database + "'");
			System.out.println();
		} else {
			System.out.println("Organization database '" + database + "' doesn't exist, quitting.");
			System.out
					.println("If Workspace is not installed, use create. Otherwise choose another name for your organization.");
			System.exit(0);
		}

		// Only an answer starting with y or Y proceeds. Anything else prints blank lines and ends
		// without touching the database.
		if (acceptUpgrade()) {
			DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
			db.upgradeDatabase(database);
		} else {
			System.out.println();
			System.out.println();
			System.out.println();
		}
	}

	/**
	 * Asks from user whether to upgrade or not
	 * @return True if user wants to proceed with upgrade 
	 */
	private static boolean acceptUpgrade() {
        
		System.out.print("\nUpgrade now (y/n)? ");
		System.out.flush();

		// Read user's answer
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String value = null;
		boolean ok;
		// Read errors are retried until a line comes back. End of input makes readLine return
		// null, which counts as no.
		do {
			try {
	            value = stdin.readLine();
	            ok = true;
            } catch (Exception e) {
            	System.out.println("Error when reading a line. Give a new one!");
            	ok = false;
            }
		} while(ok == false);

		// Only the first character counts, so "yes" and "Yup" both accept. An empty line declines.
		return (value != null) && value.length() > 0 && (value.charAt(0) == 'y' || value.charAt(0) == 'Y');
	}

}
