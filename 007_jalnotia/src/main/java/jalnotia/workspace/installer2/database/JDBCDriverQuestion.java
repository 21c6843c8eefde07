/*
 * Asks for the JDBC driver class name, stored as a global answer, and checks that the class can be
 * loaded.
 */
package jalnotia.workspace.installer2.database;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCDriverQuestion extends Question {

    private static final String QUESTION_KEY = "driver";

    public JDBCDriverQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    /**
     * Only ClassNotFoundException is reported; the outer catch discards other failures such as
     * instantiation errors, so those answers count as valid.
     */
    public InstallerError getError() {
        try {
            try {
                Class.forName(getAnswer()).newInstance();
            } catch (ClassNotFoundException cnfe) {
                return new InstallerError("class_not_found", InstallerError.ERROR, getInstaller());
            }
        } catch (Exception e) {
        }
        return null;
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
