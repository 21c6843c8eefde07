package jalnotia.workspace.installer2.organization;

import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Step;

/**
 * Once any organization exists, only the first one read from the database is allowed.
 */
public class StandardOrganizationQuestion extends OrganizationQuestion
{
    public StandardOrganizationQuestion( Step step )
    {
        super( step );
    }
    
    public InstallerError getError()
    {
        String [] organizations = getOrganizations();
        String allowedOrganization = this.getAnswer();
        
        // When there is no organization, or the first login is null, any name goes straight on to
        // the base checks.
        if( !( organizations.length > 0 && organizations[ 0 ] != null ) )
        {
            //No organization exists yet, so there is nothing to restrict
        }
        else
        {
            // Only the first login is compared, as an exact, case-sensitive match.
            if( !organizations[ 0 ].equals( allowedOrganization ) )
            {
                return new InstallerError("organization_prohibited", InstallerError.ERROR,getInstaller());
            }
            else
            {
                //Load the previously given organization answers first, if any
                getInstaller().loadOrganizationAnswers();
            }
        }

        //and continue validating
        return super.getError();
    }    
}
