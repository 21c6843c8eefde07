/*
 * Named set of Restriction entries with an error count that SourceContainer adds into its total
 * errors.
 */
package jalnotia.workspace.marketing.groupletter.domain;

public class RestrictionSource extends AbstractInternetAddressCollection<Restriction> 
{
    private int errors;
    
    protected RestrictionSource() {};
    
    public RestrictionSource(String name) {
        setName(name);
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }
}
