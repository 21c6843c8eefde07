/*
 * Locates the Tomcat home directory, checks that it and its webapps, classes and lib directories
 * are usable, and records their canonical paths as installer answers. The catalina.home property
 * takes precedence over the tomcat_dir answer. The lib and classes directories are taken from
 * shared when that directory exists, and otherwise from the home directory itself. The checks run
 * in a fixed order and stop at the first failure, which records an error and returns false.
 */
package jalnotia.workspace.installer2.executable;

import java.io.File;

import jalnotia.workspace.installer2.Executable;
import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;

public class TomcatHomeDirExecutable extends Executable {

	private static final String CANT_FIND_CATALINA_HOME = "cant_find_catalina_home";
	private static final String CHECKING_CATALINA_HOME = "checking_catalina_home";
	private static final String TOMCAT_DIR_PROBLEM = "tomcat_dir_problem";
	private static final String WEBAPPS_DIR_PROBLEM = "webapps_dir_problem";
	private static final String CLASSES_DIR_PROBLEM = "classes_dir_problem";
	private static final String LIB_DIR_PROBLEM = "lib_dir_problem";
	private static final String CATALINA_HOME_INSTRUCTIONS = "catalina_home_instructions";
	private Installer installer;

	public TomcatHomeDirExecutable(Installer installer) {
		super(installer);
		this.installer = installer;
	}

	@Override
	public boolean executeMe() throws Exception {

		File tomcatDir = null,
		webappsDir = null, classesDir = null, libDir = null;

		String tomcatDirStr = System.getProperty("catalina.home");

		if (tomcatDirStr == null) {
			tomcatDirStr = installer.getAnswer("tomcat_dir", 0);
		}

		if (tomcatDirStr == null) {
			setError(new InstallerError(CANT_FIND_CATALINA_HOME, InstallerError.ERROR, installer));
			return false;
		}

		// Recorded before the checks run; a failing check then records its own more specific error
		// through complain.
		setError(new InstallerError(CHECKING_CATALINA_HOME, InstallerError.ERROR, installer));
		tomcatDir = new File(tomcatDirStr);
		webappsDir = new File(tomcatDir, "webapps");

		File sharedDir = new File(tomcatDir, "shared");
		if (sharedDir.exists()) {
			libDir = new File(sharedDir, "lib");
			classesDir = new File(sharedDir, "classes");
		} else {
			libDir = new File(tomcatDir, "lib");
			classesDir = new File(tomcatDir, "classes");
		}

		if (!tomcatDir.exists()) {
			complain(TOMCAT_DIR_PROBLEM, tomcatDirStr);
			return false;
		} else if (!webappsDir.canWrite()) {
			complain(WEBAPPS_DIR_PROBLEM, tomcatDirStr);
			return false;
		} else if (!classesDir.canWrite()) {
			complain(CLASSES_DIR_PROBLEM, tomcatDirStr);
			return false;
		} else if (!libDirExists(libDir)) {
			complain(LIB_DIR_PROBLEM, tomcatDirStr);
			return false;
		}

		// Canonical paths resolve relative segments and links, so the stored answers are absolute
		// paths.
		installer.setAnswer("tomcat_dir", 0, tomcatDir.getCanonicalPath());
		installer.setAnswer("tomcat_webapps_dir", 0, webappsDir.getCanonicalPath());
		installer.setAnswer("tomcat_lib_dir", 0, libDir.getCanonicalPath());
		installer.setAnswer("tomcat_classes_dir", 0, classesDir.getCanonicalPath());

		return true;
	}

	/**
	 * Records the error with the Tomcat path as its parameter and shows the catalina home
	 * instructions.
	 */
	private void complain(String complaint, String param) {
		setError(new InstallerError(complaint, param, InstallerError.ERROR, installer));
		installer.notice(CATALINA_HOME_INSTRUCTIONS);
	}

	/**
	 * Returns true if the directory exists or mkdir creates it; mkdir makes only the last level,
	 * so its parent must already exist. On failure it records failed_to_create_lib_dir with the
	 * path and returns false.
	 */
	private boolean libDirExists(File libDir) throws Exception {
		if (libDir.exists() == true) {
			return true;
		} else {
			if (libDir.mkdir() == true) {
				return true;
			} else {
				setError(new InstallerError("failed_to_create_lib_dir", libDir.getPath(), InstallerError.ERROR, installer));
				return false;
			}
		}
	}
}
