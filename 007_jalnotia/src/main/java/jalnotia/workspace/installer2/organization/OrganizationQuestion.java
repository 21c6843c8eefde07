/*
 * Validates an organization name and lists the organizations already recorded. getError runs three
 * checks in order: a regular expression, a scan of each character, and a lookup of a database
 * named after the organization. getOrganizations connects to the operator database, or to
 * WorkSpace when that is absent, and reads each Login. Both methods build their connection from
 * the database step's answers, read by index, so they need that step answered first.
 */
package jalnotia.workspace.installer2.organization;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.database.DatabaseStep;
import jalnotia.workspace.installer2.executable.DatabaseExecutable;

public class OrganizationQuestion extends Question
{
    
    private static final String QUESTION_KEY = "organization";
    
    public OrganizationQuestion(Step step)
    {
        super(step);
    }
    
    public String getQuestionKey()
    {
        return QUESTION_KEY;
    }
    
    /**
     * Returns the first failure found, or null. Only an existing database of that name gives a
     * WARNING; every other failure gives an ERROR.
     */
    public InstallerError getError() {
        Pattern pattern = null;
        
        try {
            // The expression is a valid constant, so compile does not throw and pattern is set.
            // \w+ needs at least one letter, digit or underscore, so an empty answer fails the
            // match.
            pattern = Pattern.compile("\\w+");
        }
        catch (PatternSyntaxException e) {			    
        }
        
        String organization = this.getAnswer();

        
        Matcher m = pattern.matcher(organization);
        if(!m.matches()) {
            return new InstallerError("organization_invalid",InstallerError.ERROR,getInstaller());
        }
        
        Charset charset = Charset.forName( "US-ASCII" );
        CharsetEncoder encode = charset.newEncoder();
        
        char[] nameChars = organization.toCharArray();
        
        // only lowercase ASCII letters and digits, at most 40 characters
        boolean illegalChars = false;
        // Each test only sets the flag, so the scan always runs to the end. Examples: "acme01"
        // passes, "Acme" fails as uppercase, "my_org" matches \w+ but fails on '_', 'é' fails the
        // ASCII test, and any 41-character name fails on length.
        for( int i = 0; i < nameChars.length; i++ )
        {
            if( !encode.canEncode( nameChars[ i ] ) )
            {
                illegalChars = true;
            }
            if( Character.isUpperCase( nameChars[ i ] ) )
            {
                illegalChars = true;
            }
            if( Character.isWhitespace( nameChars[ i ] ) )
            {
                illegalChars = true;
            }
            if( (!Character.isLetter( nameChars[ i ] )) && (!Character.isDigit( nameChars[ i ] )) )
            {
                illegalChars = true;
            }
            if( nameChars[ i ] == '_' )
            {
                illegalChars = true;
            }
            if( organization.length() > 40 )
            {
                illegalChars = true;
            }
        }
        
        if( illegalChars )
        {
            return new InstallerError( "organization_invalid", InstallerError.ERROR, getInstaller() );
        }
        
        //Collect the required data to test the have-you-been-here database value
        Step databaseStep = getInstaller().getSteps()[Installer.DATABASE_STEP];
        
        String driver = databaseStep.getQuestions()[DatabaseStep.DRIVER_QUESTION].getAnswer();
        String protocol = databaseStep.getQuestions()[DatabaseStep.PROTOCOL_QUESTION].getAnswer();
        String host = databaseStep.getQuestions()[DatabaseStep.HOST_QUESTION].getAnswer();
        String port = databaseStep.getQuestions()[DatabaseStep.PORT_QUESTION].getAnswer();
        String user = databaseStep.getQuestions()[DatabaseStep.USER_QUESTION].getAnswer();
        String password = databaseStep.getQuestions()[DatabaseStep.PASSWORD_QUESTION].getAnswer();
        
        //if the port is specified, append it to the host and complete the jdbcUrl
        String jdbcUrl = "jdbc:" + protocol + "://" + host;
        if( !"".equals( port ) )
            jdbcUrl += ":" + port;
        
        //trying to load the chosen JDBC driver
        try
        {
            // Loading the class lets a JDBC driver register itself with DriverManager. Any
            // failure, such as a missing class, ends validation with class_not_found before a
            // connection is tried.
            Class.forName( driver ).newInstance();
        }
        catch( Exception cnfe )
        {
            return new InstallerError( "class_not_found", InstallerError.ERROR, getInstaller() );
        }
        
        try
        {
            // The organization name doubles as the database name. Any exception from the check is
            // treated as no conflict, so an unreachable server does not block the answer.
            if( !DatabaseExecutable.databaseExists( this.getAnswer(), jdbcUrl, user, password ) )
                return null;
            else
                return new InstallerError( "organization_database_exists", InstallerError.WARNING, getInstaller() );
        }
        catch( Exception e )
        {
            //failed checks are ignored
            return null;
        }
    }
    
    public int getAnswerType()
    {
        return Installer.ANSWER_TYPE_GLOBAL;
    }
    
    /**
     * Returns the Login values in query order. On failure it returns the rows read so far,
     * possibly none, and never null. Driver loading errors are ignored so that the connection is
     * still attempted.
     */
    public String[] getOrganizations()
    {
        //Collect the required data to test the have-you-been-here database value
        Step databaseStep = getInstaller().getSteps()[Installer.DATABASE_STEP];
        
        String driver = databaseStep.getQuestions()[DatabaseStep.DRIVER_QUESTION].getAnswer();
        String protocol = databaseStep.getQuestions()[DatabaseStep.PROTOCOL_QUESTION].getAnswer();
        String host = databaseStep.getQuestions()[DatabaseStep.HOST_QUESTION].getAnswer();
        String port = databaseStep.getQuestions()[DatabaseStep.PORT_QUESTION].getAnswer();
        String user = databaseStep.getQuestions()[DatabaseStep.USER_QUESTION].getAnswer();
        String password = databaseStep.getQuestions()[DatabaseStep.PASSWORD_QUESTION].getAnswer();
        
        //if the port is specified, append it to the host and complete the jdbcUrl
        String jdbcUrl = "jdbc:" + protocol + "://" + host;
        if( !"".equals( port ) )
            jdbcUrl += ":" + port;
        
        //trying to load the chosen JDBC driver
        try
        {
            Class.forName( driver ).newInstance();
        }
        catch( Exception cnfe )
        {
            //ignored
        }
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Vector organizations = new Vector();
        try
        {
            // PostgreSQL keeps the operator database in lower case (see DatabaseExecutable).
            String operatorDatabase = "postgresql".equals( protocol ) ? DatabaseExecutable.WORKSPACE_OPERATOR_DATABASE.toLowerCase() : DatabaseExecutable.WORKSPACE_OPERATOR_DATABASE;
            // The existence test uses the name adjusted for PostgreSQL. If the operator database
            // is absent, the connection goes to the database named WorkSpace instead.
            if( DatabaseExecutable.databaseExists( operatorDatabase, jdbcUrl, user, password ) )
            {
                conn = DatabaseExecutable.getConnection( operatorDatabase, jdbcUrl, user, password );
            }
            else
                conn = DatabaseExecutable.getConnection( "WorkSpace", jdbcUrl, user, password );
            // The loop calls beforeFirst and isLast, so it asks for a scrollable result set.
            stmt = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            rs = stmt.executeQuery( "SELECT Login FROM Organizations" );
            rs.beforeFirst();
            // With an empty table, isLast is false, next returns false and getString throws. The
            // catch then turns this into an empty result.
            while( !rs.isLast() )
            {
                rs.next();
                organizations.add( rs.getString( 1 ) );
            }
        }
        catch( Exception e )
        {
            // no organizations or the database doesn't exist
        }
        finally
        {
            // Closes the result set, the statement and the connection, the reverse of the order
            // they were opened. Close errors are ignored.
            try
            {
                if( rs != null )
                    rs.close();
                if( stmt != null )
                    stmt.close();
                if( conn != null )
                    conn.close();
            }
            catch( Exception e )
            {
                // ignored
            }
        }
        // The raw Vector needs the cast. The array's length equals the number of rows read.
        return (String [])organizations.toArray( new String[ organizations.size() ] );
    }
}
