package jalnotia.xml.binding.mapping;

import jalnotia.xml.binding.BindingModelModifier;
import jalnotia.xml.binding.ReflectionModelModifier;

/**
 *
 * This class uses ReflectionModelModifier as its default modifier and thus it
 * uses reflection to modify the bound objects' properties.
 *
*/
public class CollectionElement extends Element {
	private String mapKey;
	private Class collectionType;
	private Class collectionFactoryClass;

	public CollectionElement() {
		super();
		collectionType = null;
		collectionFactoryClass = null;
		mapKey = null;
	}
	/**
	 * Calls Element(parentClass) and then the setters; setType also picks the default converter.
	 * The modifier is built last, once every input is set.
	 */
	public CollectionElement(String xmlName, String property, Class type, Class collectionType, 
							Class parentClass) {
		super(parentClass);
		this.collectionType = collectionType;
		this.mapKey = null;
		this.setXmlName(xmlName);
		this.setType(type);
		this.setProperty(property);
		this.modifier = getDefaultModelModifier();
	}

	// JVM type descriptor character used to build array class names
	private char getTheBleedingMagicCharacterForType(Class clazz) {
		// All non-primitive types share 'L'; arrayClassForName appends the class name and ';'.
		if(!clazz.isPrimitive()) return 'L';
		else if(clazz == int.class) return 'I';
		else if(clazz == long.class) return 'J';
		else if(clazz == float.class) return 'F';
		else if(clazz == double.class) return 'D';
		else if(clazz == boolean.class) return 'Z';
		else if(clazz == short.class) return 'S';
		else if(clazz == char.class) return 'C';
		else if(clazz == byte.class) return 'B';
		else throw new RuntimeException("I don't know the stupid bloody type name character for class "+clazz.getName());
	}

	private Class arrayClassForName(Class clazz) throws ClassNotFoundException {
		// Example: int gives "[I" and String gives "[Ljava.lang.String;". Class.forName resolves
		// these through this class's loader.
		String typeClassName = "[" + getTheBleedingMagicCharacterForType(clazz);
		if(!clazz.isPrimitive()) typeClassName += clazz.getName() + ';';
		return Class.forName(typeClassName);
	}

	public void init() throws Exception {
		// collectionType must be set before init(). An array collectionType is replaced by the
		// array class of type. This has to happen before super.init(), which builds the modifier
		// from collectionType.
		if(collectionType.isArray()) {
			this.collectionType = arrayClassForName(this.type);
		}
		super.init();
	}
	
	protected BindingModelModifier getDefaultModelModifier() {
		//get a generic modifier if the collectionType is set
		if(parentClass!=null && (property!=null || getterName!= null || setterName!= null) && collectionType != null) {
			return new ReflectionModelModifier(parentClass,property,getterName,setterName,collectionType);
		} else {
			return null;
		}
	}
	
	/** A method for getting the collection factory class. Null if not set.*/
	public Class getCollectionFactoryClass() {
		return collectionFactoryClass;
	}
	
	/** A method for setting the collectionFactoryClass. */
	public void setCollectionFactoryClass(Class collectionFactoryClass) {
		this.collectionFactoryClass = collectionFactoryClass;
	}
		
	/** A method for getting the collection type of this field. Null if not set.*/
	public Class getCollectionType() {
		return collectionType;
	}
	
	/** A method for setting the collectionType. */
	public void setCollectionType(Class collectionType) {
		this.collectionType = collectionType;
	}
	
	/**
	* Applies only if the <code>collectionType</code> implements the
	* <code>Map</code> interface. Selects the property whose value is used as
	* the key of the map entry.
	*/
	public String getMapKey() {
		return mapKey;
	}
	
	/**
	* Applies only if the <code>collectionType</code> implements the
	* <code>Map</code> interface. Selects the property whose value is used as
	* the key of the map entry.
	*/
	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}
}
