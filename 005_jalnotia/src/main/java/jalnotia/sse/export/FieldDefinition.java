/*
 * Describes a field by its type name and by whether it is mandatory and whether it can hold
 * several values; its values are set only through the constructors.
 */
package jalnotia.sse.export;

public class FieldDefinition {

    private boolean mandatory;
    private boolean multivalue;
    private String type; 
	
    /**
     * Without arguments the field is an optional, single-valued "string".
     */
    public FieldDefinition() {

    	this.mandatory = false;
        this.multivalue = false;
        this.type = "string";
    }

    public FieldDefinition(String type, boolean mandatory, boolean multivalue) {

        this.type = type;
        this.mandatory = mandatory;
        this.multivalue = multivalue;
        
    }

    public String getType() {
        return type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isMultivalue() {
        return multivalue;
    }

}
