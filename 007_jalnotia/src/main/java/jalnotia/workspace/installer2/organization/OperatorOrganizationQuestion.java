/*
 * Organization question that has the installer load earlier organization answers before running
 * the inherited validation. Its instructions also list the organizations already found in the
 * database. The listing comes from getOrganizations, so each call to getInstructions opens a
 * database connection.
 */
package jalnotia.workspace.installer2.organization;

import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Step;

public class OperatorOrganizationQuestion extends OrganizationQuestion
{
    public static final String ORGANIZATION_LIST = "organization_list";
        
    public OperatorOrganizationQuestion( Step step )
    {
        super( step );
    }
    
    /**
     * @see jalnotia.workspace.installer2.organization.OrganizationQuestion#getError()
     */
    public InstallerError getError()
    {
        //Load the previously given organization answers first, if any
        getInstaller().loadOrganizationAnswers();

        //and continue validating - just like always
        return super.getError();
    }
    
    /**
     * @see jalnotia.workspace.installer2.organization.OrganizationQuestion#getInstructions()
     */
    public String getInstructions()
    {
        // Example: organizations acme and beta give the base text, a blank line, then "* acme" and
        // "* beta" on their own lines. With no organizations, only the trailing newline is added.
        String instructions = super.getInstructions() + "\n";
        
        String [] organizations = this.getOrganizations();
        
        for( int i = 0; i < organizations.length; i++ )
        {
            instructions += "\n" + "* " + organizations[ i ];
        } 
     
        return instructions;
    }
    
}
