/*
 * Asks for the JDBC subprotocol placed after "jdbc:" in the URL; the value "postgresql" also makes
 * the connection test target template1.
 */
package jalnotia.workspace.installer2.database;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCProtocolQuestion extends Question {

    private static final String QUESTION_KEY = "protocol";

    public JDBCProtocolQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
