package jalnotia.workspace.installer2.net;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

public class NetStep extends Step
{
    private static final String STEP_KEY = "net";
    /**
     * These indexes must follow the order of the questions array below: virtual host, client URL,
     * then SMTP host.
     */
    public static final int VIRTUALHOST_QUESTION = 0;
    public static final int CLIENTURL_QUESTION = 1;
    public static final int SMTPHOST_QUESTION = 2;
    /**
     * A field initialiser runs before the constructor body, so all three questions exist once the
     * step is built.
     */
    private Question[] questions = new Question[]
    {
        new VirtualHostQuestion( this ),
        new ClientURLQuestion( this ),
        new SMTPHostQuestion( this )
    };
    
    public NetStep( Installer installer )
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
