/*
 * Holds one localized error message and a priority for a problem found while installing. Each
 * constructor turns a label key into text through the installer's bundle, and the second fills a
 * {0} placeholder with MessageFormat. Executables queue these objects, and the installer drains
 * the queue, stopping when any priority is not WARNING.
 */
package jalnotia.workspace.installer2;

import java.text.MessageFormat;

/**
 * This class contains an error text.  When an error is detected during the
 * installation process by the <code>Executable</code> object, the error is
 * stored to a list.
 */
public class InstallerError {

    /**
     * Priority values; callers test only for WARNING, so ERROR and any other value are treated as
     * stopping.
     */
    public static final int ERROR = 0;
    public static final int WARNING = 1;

    // Error messages.
    public static final String ANSWER_YES_OR_NO = "answer_yes_or_no";
    /**
     * Label keys passed to the constructors as error, not message text.
     */
    public static final String LICENSE_NOT_ACCEPTED = "license_not_accepted";
    public static final String CLASS_NOT_FOUND = "class_not_found";
    public static final String UNKNOWN_ADDRESS = "unknown_address";
    public static final String UNKNOWN_PORT = "unknown_port";
    public static final String DIRECTORY_NOT_WRITABLE = "directory_not_writable";
    public static final String DIRECTORY_CREATION_FAILED = "directory_creation_failed";
    public static final String NOT_A_DIRECTORY = "not_a_directory";
    public static final String CONNECTION_TEST_FAILED = "connection_test_failed";
    public static final String WRITING_TEST_FAILED = "writing_test_failed";
    public static final String FILE_EXISTS = "file_exists";
    public static final String FILE_NOT_WRITABLE = "file_not_writable";
    public static final String MALFORMED_URL = "malformed_url";
    public static final String UNKNOWN_HOST = "unknown_host";
    public static final String NUMBER_NOT_VALID = "number_not_valid";
    public static final String EXCEPTION_WHILE_CREATING_DB = "exception_while_creating_db";
    public static final String EXCEPTION_WHILE_INSERTING_DB = "exception_while_inserting_db";
    public static final String ORGANIZATION_PROHIBITED = "organization_prohibited";
    public static final String ORGANIZATION_INVALID = "organization_invalid";
    public static final String ORGANIZATION_DATABASE_EXISTS = "organization_database_exists";

    /**
     * Holds the resolved text, not the key.
     */
    String error;
    int priority;

    public InstallerError(String error, int priority, Installer installer) {
        // The lookup happens at construction, so a key missing from the bundle throws here.
        this.error = installer.getLabel(error);
        this.priority = priority;
    }

    public InstallerError(String error, String parameter, int priority,
                          Installer installer) {
        // The parameter fills {0}; for example, a label "cannot write {0}" with "/opt/app" gives
        // "cannot write /opt/app".
        this.error = MessageFormat.format(installer.getLabel(error), new String[] {parameter});
        this.priority = priority;
    }

    public String getError() {
        return error;
    }

    public int getPriority() {
        return priority;
    }

}
