/*
 * Asks for the database password, stored as a global answer; it has no check of its own and is
 * verified only by DatabaseStep's connection test.
 */
package jalnotia.workspace.installer2.database;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCPasswordQuestion extends Question {

    private static final String QUESTION_KEY = "password";

    public JDBCPasswordQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
