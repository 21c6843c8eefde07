/*
 * Base for one question within a step: subclasses supply a key and an answer type, and this class
 * builds every label and answer key from them. Label keys take the form
 * stepKey.questionKey.suffix, so for step "database" and question "host" the prompt is read from
 * "database.host.question". Answers are stored and read under "database.host" with the subclass's
 * answer type. Validation goes through getError, which subclasses override; isOk is true exactly
 * when it returns null, and Step collects these results.
 */
package jalnotia.workspace.installer2;

public abstract class Question {

    Step step;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LICENSE = 1;
    private static final String QUESTION = "question";
    private static final String INSTRUCTIONS = "instructions";
    private static final String AGREEMENT = "agreement";

    public static final String DELIM = ".";

    public Question(Step step) {
        this.step = step;
    }

    public abstract String getQuestionKey();

    public abstract int getAnswerType();

    public Installer getInstaller() {
        return step.getInstaller();
    }

    public String getQuestion() {
        return step.getInstaller().getLabel(step.getStepKey() + DELIM + getQuestionKey() + DELIM + QUESTION);
    }

    public Step getStep() {
        return step;
    }

    public String getInstructions() {
        return step.getInstaller().getLabel(step.getStepKey() + DELIM + getQuestionKey() + DELIM + INSTRUCTIONS);
    }

    public boolean isOk() {
        return getError() == null;
    }

    public String getAnswer() {
        // Never returns null: a missing answer becomes "", which lets callers such as
        // JDBCPortQuestion compare with equals directly.
        String answer = step.getInstaller().getAnswer(step.getStepKey() + DELIM + getQuestionKey(), getAnswerType());
        if (answer == null)
            answer = "";
        return answer;
    }

    public String getOldAnswer() {
        // Prefers the dynamic answer for the same key and falls back to the stored typed answer
        // only when none exists.
        String answer = step.getInstaller().getDynamicAnswer(step.getStepKey() + DELIM + getQuestionKey());
        if (answer == null) {
            answer = getAnswer();
        }
        return answer;
    }

    public void setAnswer(String answer) {
        step.getInstaller().setAnswer(step.getStepKey() + DELIM + getQuestionKey(), getAnswerType(), answer);
    }

    public boolean askUsePrevious() {
        return true;
    }

    public boolean isYesNoQuestion() {
        return false;
    }

    /**
     * Only yes/no questions are checked here; any answer other than exactly lowercase "yes" or
     * "no", including "", produces answer_yes_or_no.
     */
    public InstallerError getError() {
        if (isYesNoQuestion() &&
            (getAnswer() == null ||
             !(getAnswer().equals("yes") || getAnswer().equals("no")))) {
            return new InstallerError("answer_yes_or_no", InstallerError.ERROR, getInstaller());
        }
        return null;
    }

    public int getType() {
        return TYPE_NORMAL;
    }

    public String getAgreement() {
        return step.getInstaller().getLabel(step.getStepKey() + DELIM + getQuestionKey() + DELIM + AGREEMENT);
    }
}
