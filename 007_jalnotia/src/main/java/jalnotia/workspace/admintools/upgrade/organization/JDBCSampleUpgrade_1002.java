/*
 * Minimal version-1002 upgrade with an empty execute and null instructions.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Sample upgrade implementation that shows how to build a proper DatabaseUpgrade class.
 * 
 */
public class JDBCSampleUpgrade_1002 extends DatabaseUpgrade {
	
	private final long MY_VERSION = 1002L;
	
	/**
	 * Rejects any version other than 1002, so an instance always reports the version it was asked
	 * for.
	 */
	public JDBCSampleUpgrade_1002( long version ) {
		if( version != MY_VERSION )
			throw new IllegalArgumentException( "Given version " + version
			 	+ " doesn't match with implemented version " + MY_VERSION );
	}
	
	public void execute( Connection con ) throws Exception {
	}
	
	public String upgradeInstructions( Connection con ) throws Exception {
		return null;
	}
	
	public long upgradesToVersion() {
		return MY_VERSION;
	}
	
}
