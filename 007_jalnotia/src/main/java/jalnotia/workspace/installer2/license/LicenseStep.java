package jalnotia.workspace.installer2.license;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class LicenseStep extends Step
{
    private static final String STEP_KEY = "license";
    /**
     * Index of the license question in the array below. Keep it in line with the array order.
     */
    public static final int LICENCE_QUESTION = 0;
    
    /**
     * A field initialiser runs before the constructor body, so the question exists as soon as the
     * step is built.
     */
    private Question[] questions = new Question[]
    {
        new LicenseQuestion( this )
    };
    
    public LicenseStep( Installer installer )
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
