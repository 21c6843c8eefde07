/*
 * Validates a start-number answer and proposes its default from an existing database. getAnswer
 * builds a JDBC connection from the database step's answers and the organization step's answer,
 * runs the subclass's getOptionQuery, and returns the first column of the first row. When the
 * database is missing, or the query fails or yields nothing, it falls back to the stored answer.
 * getError checks the raw typed answer through getMyAnswer, so validation never touches the
 * database.
 */
package jalnotia.workspace.installer2.startnumber;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.database.DatabaseStep;
import jalnotia.workspace.installer2.executable.DatabaseExecutable;
import jalnotia.workspace.installer2.organization.OrganizationStep;

public abstract class StartNumberQuestion extends Question {
    public abstract String getQuestionKey();
    public abstract String getOptionQuery();
	    
    public StartNumberQuestion(Step step) {
	super(step);
    }
    
    public InstallerError getError() {
	try {
	    // Rejects non-numbers, values below 1 and leading zeros. "abc" throws, "-5" is below 1,
	    // and "007" parses to 7 but starts with "0". "42" passes.
	    if (Long.parseLong(getMyAnswer())<1 ||
		getMyAnswer().startsWith("0"))
		return new InstallerError("number_not_valid",
					  InstallerError.ERROR,
					  getInstaller());
	    
	} catch (NumberFormatException nfe) {
	    return new InstallerError("number_not_valid",
				      InstallerError.ERROR, getInstaller());
	}
	// A null result means the answer is valid.
	return null;
    }
    
    public int getAnswerType() {
	return Installer.ANSWER_TYPE_ORGANIZATION;
    }
    
    public String getMyAnswer() {
	return super.getAnswer();
    }

    /**
     * Callers that read getAnswer as a default, such as the text installer, therefore see the
     * value from the database when one is found.
     */
    public String getAnswer() {
	// get the database stuff
	Step databaseStep = getInstaller().getSteps()[Installer.DATABASE_STEP];
	
	String driver = databaseStep.getQuestions()[DatabaseStep.DRIVER_QUESTION].getAnswer();
        String protocol = databaseStep.getQuestions()[DatabaseStep.PROTOCOL_QUESTION].getAnswer();
        String host = databaseStep.getQuestions()[DatabaseStep.HOST_QUESTION].getAnswer();
        String port = databaseStep.getQuestions()[DatabaseStep.PORT_QUESTION].getAnswer();
        String name = databaseStep.getQuestions()[DatabaseStep.USER_QUESTION].getAnswer();
        String pass = databaseStep.getQuestions()[DatabaseStep.PASSWORD_QUESTION].getAnswer();
	
	Step organizationStep = getInstaller().getSteps()[Installer.ORGANIZATION_STEP];
	String organization = organizationStep.getQuestions()[OrganizationStep.ORGANIZATION_QUESTION].getAnswer();

	String url = "jdbc:" + protocol + "://" + host;
	if (!port.equals(""))
	    url += ":" + port;

	try {
	    // A driver that fails to load is ignored here. The later connection error is caught below,
	    // and the fallback answer is used.
	    Class.forName(driver).newInstance();
	} catch (Exception e) {}
	
	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	String value = null;
	
	try {
	    // if database doesn't exist, just return the default value
	    if (!DatabaseExecutable.databaseExists(organization, url, name, pass))
		return super.getAnswer();
	    
	    conn = DatabaseExecutable.getConnection(organization, url, name, pass);
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(getOptionQuery());
	    if (rs.next())
		value = rs.getString(1);
	} catch (Exception e) {
	} finally {
	    // Closes in reverse order of opening, and each close runs only if that object was created.
	    try {
		if (rs != null)
		    rs.close();
		if (stmt != null)
		    stmt.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception e) {}
	}

	// MAX(id) over an empty table yields SQL NULL, which leaves value null, so the stored answer
	// is used instead.
	if (value == null || value.equals(""))
	    value = super.getAnswer();

	return value;
    }
}
