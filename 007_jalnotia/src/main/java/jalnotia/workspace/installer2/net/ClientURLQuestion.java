package jalnotia.workspace.installer2.net;

import java.net.MalformedURLException;
import java.net.URL;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Free-text question for the client URL. The answer is valid when java.net.URL can parse it.
 */
public class ClientURLQuestion extends Question
{
    private static final String QUESTION_KEY = "hosturl";
    
    public ClientURLQuestion( Step step )
    {
        super( step );
    }

    /**
     * Returns the key to be used when reading properties from the question
     * resource bundle for this question.
     * @return this question's key to the question resource bundle
     */
    public String getQuestionKey()
    {
        return QUESTION_KEY;
    }

    /**
     * Validates the question. Returns a non-null InstallerError
     * if the question doesn't have a valid answer. If the
     * question is answered correctly, returns null;
     * @return InstallerError or null if the question are answered correctly
     */
    public InstallerError getError()
    {
        String hostURL = getAnswer();

        try
        {
            // The URL is built only to test that it parses. An unknown protocol makes it throw
            // MalformedURLException, and no connection is opened.
            new URL( hostURL );
            //if no error, returns null
            return null;
        }
        catch( MalformedURLException murle )
        {
            return new InstallerError( "malformed_url", InstallerError.ERROR, getInstaller() );
        }
    }

    /**
     * @see jalnotia.workspace.installer2.Question#getAnswerType()
     */
    public int getAnswerType()
    {
        return Installer.ANSWER_TYPE_ORGANIZATION;
    }
}
