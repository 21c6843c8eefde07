/*
 * Upgrade step whose work is one SQL script loaded from the classpath, with an optional text file
 * describing it; both are located by version number under an organization or an operator resource
 * folder.
 */
package jalnotia.workspace.admintools.upgrade;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;

import jalnotia.util.SQLDumpFileReader;
import jalnotia.util.Utils;

/**
 * This class is used for upgrades which only need to dump sql into db and which don't need any further processing.
 * 
 */
public class DumpUpgrade extends DatabaseUpgrade {

	long version;
	String dumpFile;
	String infoFile;

	/**
	 * For version 1022 this gives /jalnotia/workspace/admintools/upgrade/organization/1022.sql and
	 * the matching 1022.info.
	 */
	public static DumpUpgrade getOrganizationInstance(long version) {
		String dumpFile = "/jalnotia/workspace/admintools/upgrade/organization/" + version + ".sql";
		String infoFile = "/jalnotia/workspace/admintools/upgrade/organization/" + version + ".info";
		return new DumpUpgrade(version, dumpFile, infoFile);
	}

	public static DumpUpgrade getOperatorInstance(long version) {
		String dumpFile = "/jalnotia/workspace/admintools/upgrade/operator/" + version + ".sql";
		String infoFile = "/jalnotia/workspace/admintools/upgrade/operator/" + version + ".info";
		return new DumpUpgrade(version, dumpFile, infoFile);
	}

	/**
	 * Private, so the two factory methods are the only way to build an instance.
	 */
	private DumpUpgrade(long version, String dumpFile, String infoFile) {
		this.version = version;
		this.dumpFile = dumpFile;
		this.infoFile = infoFile;
	}

	public long upgradesToVersion() {
		return this.version;
	}

	public String upgradeInstructions(Connection con) throws Exception {
		Reader in = null;
		try {
			in = new InputStreamReader(this.getClass().getResourceAsStream(infoFile), "ISO-8859-1");
			// The info file is read as ISO-8859-1, while execute reads the script as UTF-8.
			return Utils.readerToString(in);
		} catch (NullPointerException npe) {
			// got nullpointer if info file didn't exist, ignore it
			return null;
		} catch (UnsupportedEncodingException uee) {
			// this shouldnt happen
			throw new RuntimeException("ISO-8859-1 unsupported", uee);
		} finally {
			if (in != null)
				in.close();
		}
	}

	public void execute(Connection con) throws IOException, SQLException {
		// The whole script runs on the caller's connection; IO and SQL failures propagate to the
		// caller.
		SQLDumpFileReader.executeDump(dumpFile, "UTF-8", con);
	}

}
