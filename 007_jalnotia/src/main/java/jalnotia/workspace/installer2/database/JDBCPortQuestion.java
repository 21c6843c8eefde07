/*
 * Asks for the database port, which may be left empty so that DatabaseStep builds its URL without
 * a port.
 */
package jalnotia.workspace.installer2.database;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCPortQuestion extends Question {

    private static final String QUESTION_KEY = "port";

    public JDBCPortQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    /**
     * A non-empty answer must parse as an int: "5432" passes, while "54a2" throws
     * NumberFormatException and yields unknown_port.
     */
    public InstallerError getError() {
        if (!getAnswer().equals("")) {
            try {
                Integer.parseInt(getAnswer());
            } catch (NumberFormatException nfe) {
                return new InstallerError("unknown_port", InstallerError.ERROR, getInstaller());
            }
        }
        return null;
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
