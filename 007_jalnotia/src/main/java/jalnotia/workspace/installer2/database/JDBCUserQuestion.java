/*
 * Asks for the database user name, stored as a global answer; it has no check of its own and is
 * verified through DatabaseStep's connection and write tests.
 */
package jalnotia.workspace.installer2.database;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCUserQuestion extends Question {

    private static final String QUESTION_KEY = "user";

    public JDBCUserQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
