/*
 * Command-line tool that creates one organization database. It requires exactly one argument and
 * checks it against the name pattern. It refuses a name whose database already exists, then has
 * the DatabaseHandle from DatabaseAccess create and initialize it.
 */
package jalnotia.workspace.admintools.create;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.database.DatabaseHandle;

public class CreateOrganization {

    // organization names must match the given pattern
    private static final Pattern organizationValidationPattern = Pattern.compile("[a-z0-9]{3,40}");

    public static void main(String[] args) throws Exception {
        System.out.println("Workspace organization creator");
        System.out.println("------------------------------");

        // check arguments
        if(args.length != 1) {
            // Every rejection prints a message and exits with status 0.
            System.out.println("organization parameter missing or too many parameters");
            System.exit(0);
        }
        String database = args[0];
        if(!isOrganizationValid(database)) {
            System.out.println("organization parameter invalid (required 3-40 characters of length, no special characters allowed)");
            System.exit(0);
        }

        // Check if organization already exists
        if (DatabaseAccess.databaseExists(database)) {
            System.out.println("Organization database '"+database+"' exists already, quitting.");
            System.out.println("If Workspace is already installed, use upgrade. Otherwise choose another name for your organization.");
            System.exit(0);
        }

        // Create organization
        System.out.println("Creating database '"+database+"'...");
	    System.out.println("Initializing database '"+database+"'...");
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        // Creation and initialization both happen in this one call; both progress messages are
        // printed before it starts.
        db.createAndInitOrganizationDatabase(database, null);
        System.out.println("Organization created successfully");
    }

    /**
     * @param organizationName
     * @return If the organization name is valid
     */
    private static boolean isOrganizationValid(String organizationName) {
        // matches() requires the whole name to fit: 3 to 40 lowercase ASCII letters or digits. For
        // example "shop1" passes, while "Shop1" (uppercase) and "ab" (too short) fail.
        Matcher m = organizationValidationPattern.matcher(organizationName);
        return m.matches();
    }

}
