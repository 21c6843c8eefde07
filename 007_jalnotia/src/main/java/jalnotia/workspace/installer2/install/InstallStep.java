package jalnotia.workspace.installer2.install;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * The install step has an empty question array, so it asks the user nothing.
 */
public class InstallStep extends Step
{
    private static final String STEP_KEY = "install";
    /**
     * Created once per step and returned as is by getQuestions, so every caller sees this same
     * array.
     */
    private Question[] questions = new Question[]
    {
    };
    
    public InstallStep( Installer installer )
    {
        super( installer );
    }
    
    /**
     * Returns the questions to be asked from the user in this step.
     * @return this step's questions
     */
    public Question[] getQuestions()
    {
        return this.questions;
    }
    
    /**
     * Returns the key to be used when reading properties from the question
     * resource bundle for this step.
     * @return this step's key to the question resource bundle
     */
    public String getStepKey()
    {
        return STEP_KEY;
    }
}
