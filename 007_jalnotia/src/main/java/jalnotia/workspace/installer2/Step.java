/*
 * Groups the questions of one installer step under a step key and validates them as a unit.
 * getErrors reports question-level errors first, and only when every question passes are
 * step-level checks from getMyErrors consulted; isOk is true when neither yields errors.
 */
package jalnotia.workspace.installer2;

import java.util.Vector;

public abstract class Step {

    private static final String LABEL = "label";
    private static final String DELIM = ".";

    private Installer installer;

    public Step(Installer installer) {
        this.installer = installer;
    }

    public abstract Question[] getQuestions();

    public abstract String getStepKey();

    public InstallerError[] getMyErrors() {
        return null;
    }

    public Installer getInstaller() {
        return installer;
    }

    public boolean isOk() {
        return getErrors() == null;
    }

    public InstallerError[] getErrors() {
        Vector errors = new Vector();
        Question[] questions = getQuestions();
        for (int i = 0; i < questions.length; i++) {
            if (!questions[i].isOk())
                errors.add(questions[i].getError());
        }
        // Step-level checks run only once all questions are valid, so getMyErrors in a subclass
        // may rely on answers that passed their own checks.
        if (errors.size() > 0)
            return (InstallerError[])errors.toArray(new InstallerError[errors.size()]);
        else
            return getMyErrors();
    }

    public String getLabel() {
        return installer.getLabel(getStepKey() + DELIM + LABEL);
    }
}
