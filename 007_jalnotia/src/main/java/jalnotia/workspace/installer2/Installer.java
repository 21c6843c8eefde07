/*
 * Drives the installer: it loads localized labels, moves an older single install log into separate
 * global and per-organization properties files under the user's .workspace directory, and then,
 * from main, picks a text or graphical front end. main checks the Tomcat home, lets the subclass
 * ask questions, saves the answers and runs the executables in array order. Answers are kept in
 * three maps: global, organization, and a dynamic map where setAnswer stores each key's previous
 * value. The organization log's file name comes from the global "organization.organization"
 * answer, so that answer has to be set before organization answers are saved or loaded. Subclasses
 * supply askQuestions, noticeMe and done.
 */
package jalnotia.workspace.installer2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import jalnotia.workspace.installer2.database.DatabaseStep;
import jalnotia.workspace.installer2.executable.DatabaseExecutable;
import jalnotia.workspace.installer2.executable.JarsExecutable;
import jalnotia.workspace.installer2.executable.PropertiesExecutable;
import jalnotia.workspace.installer2.executable.TomcatConfigurationExecutable;
import jalnotia.workspace.installer2.executable.TomcatHomeDirExecutable;
import jalnotia.workspace.installer2.file.FileStep;
import jalnotia.workspace.installer2.graph.GraphicalInstaller;
import jalnotia.workspace.installer2.install.InstallStep;
import jalnotia.workspace.installer2.license.LicenseStep;
import jalnotia.workspace.installer2.net.NetStep;
import jalnotia.workspace.installer2.organization.OrganizationStep;
import jalnotia.workspace.installer2.text.TextInstaller;

public abstract class Installer {

    /**
     * Compared with answers such as "net.virtualhost" to decide yes/no choices.
     */
    public static final String YES_ANSWER = "yes";
    public static final String NO_ANSWER = "no";

    /**
     * Label keys, resolved through getLabel when passed to notice.
     */
    public static final String WANT_TO_QUIT = "want_to_quit";
    public static final String WANT_TO_CONTINUE = "want_to_continue";
    public static final String ERROR_OCCURRED = "error_occurred";

    public static final String WELCOME = "welcome";
    public static final String INSTRUCTIONS = "instructions";
    public static final String INSTALLATION_FINISHED = "installation_finished";
    public static final String INSTALLATION_FINISHED_WITH_ERRORS = "installation_finished_with_errors";
    public static final String THANKYOU = "thankyou";
    public static final String BYEBYE = "byebye";
    public static final String BYEBYE_VIRTUALHOST = "byebye_virtualhost";

    public static final String TOMCAT_DIR = "tomcat_dir";
    public static final String TOMCAT_WEBAPPS_DIR = "tomcat_webapps_dir";
    public static final String TOMCAT_CLASSES_DIR = "tomcat_classes_dir";
    public static final String TOMCAT_LIB_DIR = "tomcat_lib_dir";

    /**
     * Joined with DELIM and LABELS_FILE, this gives the bundle base name
     * "jalnotia.workspace.installer2.files.labels".
     */
    private static final String FILE_BASE = "jalnotia.workspace.installer2.files";
    private static final String LABELS_FILE = "labels";
    private static final String DELIM = ".";

    public static final String PRODUCT = "smallbusiness";
    public static final String OPERATOR_PRODUCT = "shared";
    public static final boolean SHARED_PRODUCT = true;
    public static final String STANDARD_PRODUCT = "standard";

    private static final String USER_WORKSPACE_DIR = ".workspace";
    /**
     * Global log name; with PRODUCT "smallbusiness" it is "smallbusiness_install_log.properties".
     */
    private static final String INSTALL_LOG_FILENAME = PRODUCT + "_install_log.properties";

    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * These indexes match the positions in the steps array: LicenseStep at 0 through InstallStep
     * at 5.
     */
    public static final int LICENCE_STEP = 0;
    public static final int DATABASE_STEP = 1;
    public static final int ORGANIZATION_STEP = 2;
    public static final int FILE_STEP = 3;
    public static final int NET_STEP = 4;
    public static final int INSTALL_STEP = 5;

    /**
     * Selects which map getAnswer and setAnswer use; getAnswer also takes -1, meaning global
     * first, then organization.
     */
    public static final int ANSWER_TYPE_GLOBAL = 0;
    public static final int ANSWER_TYPE_ORGANIZATION = 1;

    Step[] steps = new Step[] { new LicenseStep(this), new DatabaseStep(this),
                                new OrganizationStep(this), new FileStep(this),
                                new NetStep(this), new InstallStep(this) };

    /**
     * install runs these in this order and stops at the first failure that carries a non-warning
     * error.
     */
    Executable[] executables = new Executable[] { new DatabaseExecutable(this),
                                                  new JarsExecutable(this), new TomcatConfigurationExecutable(this),
                                                  new PropertiesExecutable(this) };

    ResourceBundle labels;
    Properties globalAnswers = new Properties();
    Properties organizationAnswers = new Properties();
    /**
     * Holds the value each key had before its latest setAnswer; setDynamicAnswer never stores
     * null.
     */
    Hashtable dynamicAnswers = new Properties();
    /**
     * Replaced in main by the second command-line argument when one is given.
     */
    String charset = DEFAULT_CHARSET;
    String language;

    public Installer(Locale locale) throws Exception {
        labels = ResourceBundle.getBundle(FILE_BASE+DELIM+LABELS_FILE, locale);
        language = locale.getLanguage();
        
        // ---------------------------------------------------------------
        // Load old installer logs and convert them to new installer logs.
        // ---------------------------------------------------------------
        File oldInstallLog = new File(getUserWorkspaceDirectory(), "install_log.properties");
        // The File object is never null here; if the workspace directory could not be made, the
        // null parent makes the path relative to the working directory.
        if (oldInstallLog != null && oldInstallLog.exists()) {
            FileInputStream oldLogStream = new FileInputStream(oldInstallLog);
            Properties oldAnswers = new Properties();

            oldAnswers.load(oldLogStream);
            oldLogStream.close();

            // These two tables list which old keys are global and which belong to the
            // organization; any value, empty or not, marks a key as known.
            Properties globalProperties = new Properties();
            Properties organizationProperties = new Properties();

            // --------------------
            // Old global answers.
            // --------------------
            globalProperties.setProperty(TOMCAT_DIR, "");
            globalProperties.setProperty(TOMCAT_CLASSES_DIR, "");
            globalProperties.setProperty(TOMCAT_LIB_DIR, "");
            globalProperties.setProperty(TOMCAT_WEBAPPS_DIR, "");

            globalProperties.setProperty("organization.organization",
                                         "organization");
            organizationProperties.setProperty("license.license",
                                               "");

            globalProperties.setProperty("database.protocol",
                                         "");
            globalProperties.setProperty("database.host",
                                         "");
            globalProperties.setProperty("database.port",
                                         "");
            globalProperties.setProperty("database.user",
                                         "");
            globalProperties.setProperty("database.password",
                                         "");
            globalProperties.setProperty("database.driver",
                                         "");

            globalProperties.setProperty("file.tempdir",
                                         "");
            globalProperties.setProperty("file.filedir",
                                         "");
            globalProperties.setProperty("file.adminlog",
                                         "");
            globalProperties.setProperty("file.clientlog",
                                         "");

            globalProperties.setProperty("net.smtphost",
                                         "");

            // -----------------------------
            // Old organization's answers.
            // -----------------------------
            organizationProperties.setProperty("net.hosturl",
                                               "");
            organizationProperties.setProperty("clienturl",
                                               "");
            organizationProperties.setProperty("startnumber.order",
                                               "");
            organizationProperties.setProperty("startnumber.customer",
                                               "");
            organizationProperties.setProperty("install.database",
                                                   "");
            organizationProperties.setProperty("install.wsclasses",
                                                   "");
            organizationProperties.setProperty("install.otherclasses",
                                                   "");

            // ------------------------------------------------
            // Set new default 'user' values for old answers.
            // ------------------------------------------------
            setAnswer("organization.organization", ANSWER_TYPE_GLOBAL,
                          "organization");

            // ------------------------------------
            // Convert old answers to new answers.
            // ------------------------------------
            Enumeration e = oldAnswers.keys();
            // Each old key goes to whichever table already holds it, global checked first, and
            // keys in neither table are dropped; for example, "net.smtphost" goes to the global
            // log and "install.database" to the organization log.
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String value = (String)oldAnswers.get(key);
                if (globalProperties.getProperty(key) != null) {
                    globalProperties.setProperty(key, value);
                } else if (organizationProperties.getProperty(key) != null) {
                    organizationProperties.setProperty(key, value);
                }
            }

            // -----------------------------------------------------
            // Create new install logs from old answer's properties.
            // -----------------------------------------------------
            File logFile = getInstallLogFile(ANSWER_TYPE_GLOBAL);
            logFile.createNewFile();
            FileOutputStream logStream = new FileOutputStream(logFile);
            globalProperties.store(logStream, "Logged global installation questions");
            logStream.close();
            
            // The name comes from globalAnswers, which the setAnswer call above set to
            // "organization", so this writes "organization_install_log.properties".
            logFile = getInstallLogFile(ANSWER_TYPE_ORGANIZATION);
            logFile.createNewFile();
            logStream = new FileOutputStream(logFile);
            organizationProperties.store(logStream, "Logged organization's installation" +
                    " questions");
            logStream.close();
        }

        // Global answers are loaded from the global log, including one just migrated; organization
        // answers wait for loadOrganizationAnswers.
        File logFile = getInstallLogFile(ANSWER_TYPE_GLOBAL);
        if (logFile != null && logFile.exists()) {
            FileInputStream logStream = new FileInputStream(logFile);
            globalAnswers.load(logStream);
            logStream.close();
        }
    }

    public abstract void askQuestions();

    public abstract void noticeMe(String message);

    /**
     * Displays a message to the installer.
     *
     * @param message Text to be diplayed.
     * @param fatalError Defines if we are talking about an error.
     */
    public void noticeMe(String message, boolean fatalError) {
        // The fatalError flag is dropped here; only a subclass override can act on it.
        noticeMe(message);
    }

    /**
     * Displays a message to the installer.
     *
     * @param key Id of the text in labels file.
     */
    public void notice(String key) {
        notice(key, false);
    }

    /**
     * Displays a message to the installer.
     *
     * @param message Id of the text in labels file.
     * @param fatalError Defines if we are talking about an error.
     */
    public void notice(String message, boolean fatalError) {
        // Treats message as a label key, not as literal text.
        String notice = getLabel(message);
        noticeMe(notice, fatalError);
    }

    public abstract void done(String url, String organization, boolean virtualHost);

    /**
     * Arguments are language, then an optional country, then an optional "--text" or "-t" for the
     * text installer.
     */
    public static final void main (String[] args) {
        try {
            Locale locale = Locale.getDefault();
            if (args.length > 0) {
                // For example, "fi" "FI" gives Locale("fi", "FI"), and "fi" alone gives
                // Locale("fi").
                locale = (args.length > 1) ? new Locale(args[0].toLowerCase(), args[1].toUpperCase())
                                           : new Locale(args[0].toLowerCase());
            }

            Installer installer = null;
            if ((args.length > 2) &&
                    (args[2].toLowerCase().equals("--text") ||
                     args[2].toLowerCase().equals("-t"))) {
                installer = new TextInstaller(locale);
            }
            if (installer == null) {
                // The graphical installer receives args[1], the country argument, as its charset,
                // or ISO-8859-1 when there are fewer than two arguments.
                installer = new GraphicalInstaller(locale, (args.length > 1) ? args[1] : DEFAULT_CHARSET);
            }
            if (args.length > 1) {
                installer.setCharset(args[1]);
            }

            // Check the Tomcat home directory.
            Executable tomcatHomedir = new TomcatHomeDirExecutable(installer);
            if (!tomcatHomedir.execute()) {
                InstallerError error = null;
                boolean quit = false;
                // Drains the whole error list so every message is shown; any error whose priority
                // is not WARNING makes quit true.
                while ((error = tomcatHomedir.getError()) != null) {
                    installer.noticeMe(error.getError(), true);
                    if (error.getPriority() != InstallerError.WARNING) {
                        quit = true;
                    }
                }
                if (quit) {
                    installer.notice(ERROR_OCCURRED, true);
                    // Exits the JVM with status 0 once the error notice has been shown.
                    System.exit(0);
                }
            }

            // Next show a series of questions.
            installer.askQuestions();
            // Answers are written before install runs, so they are on disk even if the
            // installation fails.
            installer.saveAnswers();

            // Finally make the real installation.
            if (!installer.install()) {
                installer.notice(ERROR_OCCURRED, true);                
            } else {
                installer.done(installer.getAnswer("net.hosturl", 
                                                    ANSWER_TYPE_ORGANIZATION),
                               installer.getAnswer("organization.organization", 
                                                    ANSWER_TYPE_GLOBAL),
                               installer.getAnswer("net.virtualhost", 
                                                    ANSWER_TYPE_ORGANIZATION).equals(YES_ANSWER));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A false result from an executable sets gotError; if all of its queued errors are warnings
     * the loop goes on, otherwise install returns false at once. An exception also returns false.
     * Returning true means every executable either succeeded or raised only warnings, which picks
     * the finished-with-errors message.
     */
    public boolean install() {
        boolean gotError = false;
        for (int i = 0; i < executables.length; i++) {
            try {
                if (!executables[i].execute()) {
                    gotError = true;
                    InstallerError error = null;
                    boolean canContinue = true;
                    while ((error = executables[i].getError()) != null) {
                        noticeMe(error.getError(), true);
                        if (error.getPriority() != InstallerError.WARNING) {
                            canContinue = false;
                        }
                    }
                    if (!canContinue) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Prints an empty line before the summary message.
        noticeMe("");
        if (gotError) {
            notice(INSTALLATION_FINISHED_WITH_ERRORS);
        } else {
            notice(INSTALLATION_FINISHED);
        }
        return true;
    }

    /**
     * Makes ~/.workspace if it is missing and returns null when mkdir fails, which makes
     * getInstallLogFile return null too.
     */
    private File getUserWorkspaceDirectory() {
        File userWorkspaceDirectory = new File(System.getProperty("user.home"),
                                               USER_WORKSPACE_DIR);
        if (!userWorkspaceDirectory.exists()) {
            if (!userWorkspaceDirectory.mkdir()) {
                return null;
            }
        }
        return userWorkspaceDirectory;
    }

    /**
     * Returns the install log file.
     *
     * @param answerType Type of the log file (global or organization).
     * @return File handler to the log. Returns null if the workspace directory
     *         is not available or the type is unknown.
     */
    private File getInstallLogFile(int answerType) {
        File userWorkspaceDirectory = getUserWorkspaceDirectory();
        if (userWorkspaceDirectory != null) {
            if (answerType == ANSWER_TYPE_GLOBAL) {
                return new File(userWorkspaceDirectory, INSTALL_LOG_FILENAME);
            } else if (answerType == ANSWER_TYPE_ORGANIZATION) {
                // For example, a global answer "org1" gives "org1_install_log.properties"; with no
                // answer yet the name begins with "null".
                return new File(userWorkspaceDirectory, getAnswer("organization.organization",
                                    ANSWER_TYPE_GLOBAL)+
                                    "_install_log.properties");
            }
        }
        return null;
    }

    /**
     * Overwrites both log files and then deletes the old-format log, so the constructor's
     * migration does not run again on the next start.
     */
    public void saveAnswers() throws Exception {
        FileOutputStream logOutputStream = new FileOutputStream(getInstallLogFile(ANSWER_TYPE_GLOBAL));
        globalAnswers.store(logOutputStream, "Logged global installation questions");
        logOutputStream.flush();
        logOutputStream.close();
        logOutputStream = new FileOutputStream(getInstallLogFile(ANSWER_TYPE_ORGANIZATION));
        organizationAnswers.store(logOutputStream, "Logged organization's installation" +
                " questions");
        logOutputStream.flush();
        logOutputStream.close();
        File oldInstallLog = new File(getUserWorkspaceDirectory(), "install_log.properties");
        if (oldInstallLog != null && oldInstallLog.exists()) {
            oldInstallLog.delete();
        }
    }

    public Step[] getSteps() {
        return steps;
    }

    public String getLabel(String key) {
        return labels.getString(key);
    }

    public String getAnswer(String key) {
        return getAnswer(key, -1);
    }

    public String getAnswer(String key, int answerType) {
        // With -1 a global value wins, and the organization map is checked only when the global
        // key is absent.
        if (answerType == -1) {
            if (globalAnswers.getProperty(key) != null) {
                return globalAnswers.getProperty(key);
            } else {
                return organizationAnswers.getProperty(key);
            }
        } else if (answerType == ANSWER_TYPE_GLOBAL) {
            return globalAnswers.getProperty(key);
        } else if (answerType == ANSWER_TYPE_ORGANIZATION) {
            return organizationAnswers.getProperty(key);
        } else {
            return null;
        }
    }

    public String getDynamicAnswer(String key) {
        return (String)dynamicAnswers.get(key);
    }

    public void setAnswer(String key, int answerType, String value) {
        // Saves the key's current value from the same map before overwriting it; for example,
        // changing "net.hosturl" from "a" to "b" leaves "a" in dynamicAnswers. With an unknown
        // type only this dynamic entry changes.
        setDynamicAnswer(key, getAnswer(key, answerType));
        if (answerType == ANSWER_TYPE_GLOBAL) {
            globalAnswers.setProperty(key, value);
        } else if (answerType == ANSWER_TYPE_ORGANIZATION) {
            organizationAnswers.setProperty(key, value);
        }
    }

    public void setDynamicAnswer(String key, String value) {
        // A missing earlier value is stored as "", so getDynamicAnswer returns "" rather than null
        // for a key that setAnswer has touched.
        if (value == null) {
            value = "";
        }
        dynamicAnswers.put(key, value);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Merges the organization log into the current organizationAnswers and returns true only when
     * the file existed and loaded; the file is chosen by the current "organization.organization"
     * answer.
     */
    public boolean loadOrganizationAnswers() {
        try {
            File logFile = getInstallLogFile(ANSWER_TYPE_ORGANIZATION);
            if (logFile != null && logFile.exists()) {                
                FileInputStream logStream = new FileInputStream(logFile);
                organizationAnswers.load(logStream);
                logStream.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Greedy word wrap: characters build up in afterSpace until a space moves the finished word to
     * newText, and a break comes once the column count reaches cols-2 or a newline appears. Trace
     * with "ab cd" and cols 5: the space is the third character, colCount 3 is not below 3, so
     * "ab\n" is written; then "cd" builds up and is appended, giving "ab\ncd".
     */
    public static String wrapText(String text, int cols) {
        StringBuffer newText = new StringBuffer();
        try {
            int colCount = 0;
            StringBuffer afterSpace = new StringBuffer();
            char curChar;
            for (int i = 0; i < text.length(); i++) {
                curChar = text.charAt(i);
                colCount++;
                if (colCount < cols-2 && curChar != '\n') {
                    if (curChar == ' ') {
                        newText.append(afterSpace).append(curChar);
                        afterSpace = new StringBuffer();
                    } else {
                        afterSpace.append(curChar);
                    }
                } else {
                    if (curChar == ' ' || curChar == '\n') {
                        newText.append(afterSpace).append('\n');
                        colCount = 0;
                    } else {
                        // A word cut off mid-line is moved whole to the next line, and the count
                        // restarts at the length of the carried word.
                        newText.append('\n').append(afterSpace).append(curChar);
                        colCount = afterSpace.length();
                    }
                    afterSpace = new StringBuffer();
                }
            }
            newText.append(afterSpace);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
        return newText.toString();
    }

}
