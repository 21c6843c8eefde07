package jalnotia.xml.binding.mapping;

/**
 * A class for the mapping of a "thing" that will be bound from and to an XML 
 * document. It is parameterized by the information of how the fields of the
 * "thing" map to XML.
 *
 * Mapping defines how a particular instance is to be handled during (un)marshalling.
*/

public class Mapping extends Element {
	/** The factory that will be used to handle creation of a new instance of this mapping. */
	private Class factoryClass;

	public Mapping() {
		super();
	}

	/**
	 * The mapped class is passed as the type, with property and parent class null.
	 * FieldObjectFactory reads that type back as the parent class of child fields.
	 */
	public Mapping(Class mappedClass, String xmlName,Class factoryClass) {
		super(xmlName,null,mappedClass,null);
		this.factoryClass = factoryClass;
	}

	/**
	* A method for getting the factory class.
	* @return the factory class for this mapping if set, null otherwise
	*/
	public Class getFactoryClass() {
		return factoryClass;
	}

	/**
	* A method for setting the factory class.
	* @param factoryClass the factory class to be used
	*/
	public void setFactoryClass(Class factoryClass) {
		this.factoryClass = factoryClass;
	}
	
}
