package jalnotia.xml.binding.mapping;

/**
 * This class uses ReflectionModelModifier as its default modifier and thus it
 * uses reflection to modify the bound objects' properties. 
 * */
public class Characters extends Field {
	
	public Characters() {
		super();
	}
	
	/**
	 * Takes no XML name, because Characters extends Field and not NamedField.
	 */
	public Characters(String property, Class type, Class parentClass) {
		super(property,type,parentClass);
	}
}
