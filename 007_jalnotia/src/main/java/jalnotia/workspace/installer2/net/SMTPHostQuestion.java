package jalnotia.workspace.installer2.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Free-text question for the mail host. The answer is valid when the name resolves to an address.
 */
public class SMTPHostQuestion extends Question
{
    private static final String QUESTION_KEY = "smtphost";
    
    public SMTPHostQuestion( Step step )
    {
        super( step );
    }
    
    /**
     * @see jalnotia.workspace.installer2.Question#getQuestionKey()
     */
    public String getQuestionKey()
    {
        return QUESTION_KEY;
    }
    
    /**
     * Validates the question. Returns a non-null InstallerError
     * if the question doesn't have a valid answer. If the
     * question is answered correctly, returns null;
     * @return InstallerError or null if the question is answered correctly
     */
    public InstallerError getError()
    {
        try
        {
            // A host name triggers a lookup, which can block on the network; a literal IP address
            // passes without one. A null or empty answer resolves to the loopback address.
            InetAddress.getByName( this.getAnswer() );
        }
        catch( UnknownHostException uhe )
        {
            return new InstallerError( "unknown_host", InstallerError.WARNING, getInstaller() );
        }
        
        //if no error, returns null
		return null;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#getAnswerType()
     */
    public int getAnswerType()
    {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
}
