package jalnotia.workspace.installer2.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Yes/no question that the user must answer "yes" to. Any other answer, including an empty one,
 * fails validation with license_not_accepted.
 */
public class LicenseQuestion extends Question
{
    private static final String QUESTION_KEY = "license";
    private static final String LICENSE_PATH = "/jalnotia/workspace/installer2/files/";
    private static final String LICENSE_FILE = "license_";
    private static final String LICENSE_SUFFIX = ".txt";
    private static final String LICENSE_CHARSET = "ISO-8859-1";
    
    public LicenseQuestion( Step step )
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
     * question is answered correctly, returns null.
     * @return InstallerError or null if the question are answered correctly
     */
    public InstallerError getError()
    {
        // getAnswer below never returns null, so this equals call cannot throw. An empty answer
        // has already become "no" by this point.
        if (!getAnswer().equals("yes"))
        {
            return new InstallerError("license_not_accepted",0,getInstaller());
        }
        
        //if no error, returns null
		return null;
    }
    
    /**
     * Reads the licence file for the installer's language and returns its text.
     * @see jalnotia.workspace.installer2.Question#getInstructions()
     */
    public String getInstructions()
    {
        BufferedReader licenseReader = null;
        try
        {
            // The resource name is path + "license_" + language + ".txt". For example, language
            // "en" gives /jalnotia/workspace/installer2/files/license_en.txt. Every Java
            // platform supports ISO-8859-1, so the catch below never runs.
            licenseReader = new BufferedReader( new InputStreamReader( this.getClass().getResourceAsStream( LICENSE_PATH + LICENSE_FILE + this.getInstaller().getLanguage() + LICENSE_SUFFIX ), LICENSE_CHARSET ) );
        }
        catch ( UnsupportedEncodingException thisWontThrow ) { }
        
        String temp = null;
       
        StringBuffer rawData = new StringBuffer();
        
        while ( true )
        {
            try
            {
                temp = licenseReader.readLine();
            }
            catch (IOException ioe)
            { /* IGNORED */ }
            
            if ( temp == null )
                break;
            
            // readLine strips line endings, so each line gets a "\n" added back. Any non-empty
            // result therefore ends with a newline.
            rawData.append( temp + "\n" );
        }
        try
        {
            licenseReader.close();
        }
        catch (IOException ioe)
        { /* IGNORED */ }
        
        return rawData.toString();
    
    }
    
    /**
     * @see jalnotia.workspace.installer2.Question#getAnswer()
     */
    public String getAnswer()
    {
        String answer = super.getAnswer();
        if( answer == null || answer.equals("") )
        {
            answer = "no"; // an empty answer counts as not accepting the license
        }
        return answer;
    }
    
    /**
     * @see jalnotia.workspace.installer2.Question#askUsePrevious()
     */
    public boolean askUsePrevious()
    {
        return false;
    }
    
    /**
     * Returns whether this question can be answered with only yes or no.
     *
     * @return whether this question can be answered with only yes or no
     */
    public boolean isYesNoQuestion()
    {
        return true;
    }

    /**
     * Returns the type of this question.
     * @return this question's type
     */
    public int getType()
    {
        return 1;
    }

    /**
     * @see jalnotia.workspace.installer2.Question#getAnswerType()
     */
    public int getAnswerType()
    {
        return 1;
    }
       
}
