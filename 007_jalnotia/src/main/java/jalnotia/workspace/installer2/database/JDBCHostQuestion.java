/*
 * Asks for the database host name and accepts it only if it resolves to an address.
 */
package jalnotia.workspace.installer2.database;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class JDBCHostQuestion extends Question {

    private static final String QUESTION_KEY = "host";

    public JDBCHostQuestion(Step step) {
        super(step);
    }

    public String getQuestionKey() {
        return QUESTION_KEY;
    }

    /**
     * InetAddress.getByName performs the lookup; the resolved address is discarded, and only an
     * UnknownHostException turns into the unknown_host error.
     */
    public InstallerError getError() {
        try {
            InetAddress.getByName(getAnswer());
            return null;
        } catch (UnknownHostException uhe) {
            return new InstallerError("unknown_host", InstallerError.ERROR, getInstaller());
        }
    }

    public int getAnswerType() {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
