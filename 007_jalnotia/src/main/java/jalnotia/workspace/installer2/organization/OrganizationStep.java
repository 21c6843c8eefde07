package jalnotia.workspace.installer2.organization;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class OrganizationStep extends Step
{
    private static final String STEP_KEY = "organization";
    /**
     * Filled in by the constructor rather than at declaration.
     */
    private Question[] questions;
    /**
     * Index of the organization question in the array the constructor builds.
     */
    public static final int ORGANIZATION_QUESTION = 0;
    
    public OrganizationStep( Installer installer )
    {
        
        super( installer );
        
        OrganizationQuestion oq = null; 
        
        // This step always uses the operator variant. Its validation loads earlier organization
        // answers first, and its instructions list the existing organizations.
        oq = new OperatorOrganizationQuestion( this );
        
        questions = new Question[]
        {
            oq
        };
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
