package jalnotia.xml.binding.mapping;

/**
 * This class uses ReflectionModelModifier as its default modifier and thus it
 * uses reflection to modify the bound objects' properties. 
*/
public class Attribute extends NamedField {
	/**
	 * Flag read by isId and set by setId; it starts false, and nothing else in this class changes
	 * it.
	 */
	private boolean isId = false;
	
	public Attribute() {
		super();
	}
	public Attribute(Class parentClass) {
		super(parentClass);
	}
	
	public Attribute(String xmlName, String property, Class type, Class parentClass) {
		super(xmlName,property,type,parentClass);
	}
	
	public boolean isId() {
		return this.isId;
	}
	
	public void setId(boolean isId) {
		this.isId = isId;
	}
	
}
