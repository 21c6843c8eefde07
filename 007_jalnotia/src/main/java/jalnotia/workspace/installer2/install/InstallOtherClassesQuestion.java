/*
 * Declares a fixed yes/no installer question under the key "otherclasses". Each method returns a
 * constant, so its key, its yes/no form, its askUsePrevious value of false and its organization
 * answer type never change at run time.
 */
package jalnotia.workspace.installer2.install;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class InstallOtherClassesQuestion extends Question
{
    /**
     * Key for reading this question's properties from the question resource bundle, so the bundle
     * must hold entries under this name.
     */
    private static final String QUESTION_KEY = "otherclasses";
   
    public InstallOtherClassesQuestion(Step step)
    {
        super(step);
    }
    /**
     * @see jalnotia.workspace.installer2.Question#getQuestionKey()
     */
    public String getQuestionKey()
    {
        return QUESTION_KEY;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#askUsePrevious()
     */
    public boolean askUsePrevious()
    {
        return false;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#isYesNoQuestion()
     */
    public boolean isYesNoQuestion()
    {
        return true;
    }
    /**
     * @see jalnotia.workspace.installer2.Question#getAnswerType()
     */
    public int getAnswerType()
    {
        return Installer.ANSWER_TYPE_ORGANIZATION;
    }
}
