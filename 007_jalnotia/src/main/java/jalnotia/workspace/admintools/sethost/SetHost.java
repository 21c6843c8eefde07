/*
 * Command-line tool that checks its two arguments, an organization database name and a host, and
 * then stores the host for that organization through OrganizationDatabaseWorker.
 */
package jalnotia.workspace.admintools.sethost;

import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.OrganizationDatabaseWorker;

/**
 * SetHost sets or changes the host for an organization.
 */
public class SetHost {

    public static void main( String args[] ) throws Exception {
        System.out.println( "Workspace organization SetHost" );
        System.out.println( "------------------------------" );
        // Each failed check prints a message and exits with status 0, so a wrong call is not
        // reported through the exit code.
        if( args.length != 2 ) {
            System.out.println( "Run with 2 parameters: [organization] [host]" );
            System.exit( 0 );
        }

        String database = args[0];
        if( !DatabaseAccess.databaseExists( database ) ) {
            System.out.println( "Organization database '" + database + "' doesn't exist, quitting." );
            System.exit( 0 );
        }
        String host = args[1];
        if( host == null || host.length() == 0 ) {
            System.out.println( "Host cannot be empty, quitting" );
            System.exit( 0 );
        }

        // Reached only once the database exists and the host is non-empty.
        OrganizationDatabaseWorker organization = new OrganizationDatabaseWorker( database );
        organization.setHost( host );
        System.out.println( database + "'s host updated to " + host );
    }
}
