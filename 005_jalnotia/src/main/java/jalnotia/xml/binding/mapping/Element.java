package jalnotia.xml.binding.mapping;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * This class uses ReflectionModelModifier as its default modifier and thus it
 * uses reflection to modify the bound objects' properties. 
 *
*/
public class Element extends NamedField {
	/** A LinkedHashMap that maps XML names to attributes. */
	LinkedHashMap attributes;
	/** A LinkedHashMap that maps XML names to elements. */
	LinkedHashMap elements;
	
	/** Initialization method. */
	private Method initMethod;
	/** Initialization method name. */
	private String initMethodName;
	/** A string representation of the empty value. */
	private String emptyValueString;
	/** The empty value of the field. */
	private Object emptyValue;
	
	/**
	 * init() resolves this name into listenerClass; listenerClass stays null until then.
	 */
	private String listenerClassString;
	private Class listenerClass;

	/**
	 * Null unless setCharacters is called.
	 */
	private Characters characters;
	
	/** Default namespace of the element. */
	private String defaultNameSpace;
	
	public Element() {
		super();
		initMethod = null;
		initMethodName = null;
		emptyValueString = null;
		emptyValue = null;
		attributes = new LinkedHashMap();
		elements = new LinkedHashMap();
		characters =  null;
	}
	public Element(Class parentClass) {
		super(parentClass);
		initMethod = null;
		initMethodName = null;
		emptyValueString = null;
		emptyValue = null;
		attributes = new LinkedHashMap();
		elements = new LinkedHashMap();
		characters =  null;
	}
	
	public Element(String xmlName, String property, Class type, Class parentClass) {
		super(xmlName,property,type,parentClass);
		attributes = new LinkedHashMap();
		elements = new LinkedHashMap();
		listenerClassString = null;
		listenerClass = null;
	}
	
	/**
	* A method for initializing the Element.
	* Overrides Field's init() and calls super.init()
	*/
	public void init() throws Exception {
		// super.init() runs first so that the modifier exists. The empty value below uses the
		// converter chosen by setType or setConverter, so one must be set.
		super.init();
		if(initMethodName != null) {
			if(parentClass==null) {
				throw new IllegalStateException("init method set but no class defined");
			}
			// The init method must be public and take no arguments, or getMethod throws
			// NoSuchMethodException.
			initMethod = parentClass.getMethod(initMethodName,null);
		}
		if(emptyValueString != null) {
			// The empty value is fixed here; a later change to emptyValueString needs another
			// init().
			emptyValue = getConverter().stringToObject(emptyValueString);
		}
		if(listenerClassString != null) {
			// Resolved with Class.forName through this class's loader; an unknown name propagates
			// as ClassNotFoundException.
			listenerClass = Class.forName(listenerClassString);
		}
	}
	
	/**
	* This method calls the method defined by <code>initMethodName</code> (if set).
	*/
	public void callInitMethod(Object obj) throws Exception {
		// Does nothing unless init() resolved initMethodName or setInitMethod was called.
		if(initMethod!=null) {
			initMethod.invoke(obj);
		}
	}
	
	/**
	 * A method for adding an attribute to the element.
	 */
	protected void addAttribute(Attribute param) {
		// Keyed by XML name. A second attribute with the same name replaces the first but keeps
		// the first one's position in iteration order.
		attributes.put(param.getXmlName(), param);
	}

	/**
	 * A method for adding an element to the element.
	 */
	protected void addElement(Element elem) {
		// Same rule as addAttribute: a duplicate XML name replaces the earlier element in place.
		elements.put(elem.getXmlName(), elem);
	}
	
	/**
	 * A method for returning the child elements in a Map.
	 */
	public LinkedHashMap getElements() {
		// Returns the live map, so a caller's changes alter this element.
		return elements;
	}
	
	/**
	 * A method for returning a child element based on the xml name of the element.
	 */
	public Element getElement(String xmlName) {
		return (Element)(elements.get(xmlName));
	}
	
	/**
	 * A method for returning an attribute based on the xml name of the attribute.
	 */
	public Attribute getAttribute(String xmlName) {
		return (Attribute)(attributes.get(xmlName));
	}
	
	/**
	 * A method for returning the attributes in a Map.
	 */
	public Map getAttributes() {
		return attributes;
	}
	
	/**
	 * A method for setting the attribute map.
	 */
	public void setAttributes(LinkedHashMap attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * A method for setting the child element list.
	 */
	public void setElements(LinkedHashMap elements) {
		this.elements = elements;
	}

	
	/** A method for getting the collection type of this field. Null if not applicable.*/
	public Class getCollectionType() {
		// Plain elements have no collection settings. These getters return null and the setters
		// throw UnsupportedOperationException; CollectionElement overrides both.
		return null;
	}
	
	/** A method for setting the collectionType. */
	public void setCollectionType(Class collectionType) {
		throw new UnsupportedOperationException("This is not a collection element!");
	}
	
	/** A method for getting the collection factory class. Null if not applicable.*/
	public Class getCollectionFactoryClass() {
		return null;
	}
	
	/** A method for setting the collectionFactoryClass. */
	public void setCollectionFactoryClass(Class collectionFactoryClass) {
		throw new UnsupportedOperationException("This is not a collection element!");
	}

	/**
	* Applies only if the <code>collectionType</code> implements the
	* <code>Map</code> interface. Selects the property whose value is used as
	* the key of the map entry.
	*/
	public String getMapKey() {
		return null;
	}
	
	/**
	* Applies only if the <code>collectionType</code> implements the
	* <code>Map</code> interface. Selects the property whose value is used as
	* the key of the map entry.
	*/
	public void setMapKey(String mapKey) {
		throw new UnsupportedOperationException("This is not a collection element!");
	}
	
	/** Returns the initMethodName. */
	public String getInitMethodName() {
		return initMethodName;
	}
	
	/** Initialization method name. */
	public void setInitMethodName(String initMethodName) {
		this.initMethodName = initMethodName;
	}
	
	/** Sets the initMethod. */
	public void setInitMethod(Method initMethod) {
		this.initMethod = initMethod;
	}
	
	/** Returns the emptyValueString. */
	public String getEmptyValueString() {
		return emptyValueString;
	}
	
	/** A string representation of the empty value. */
	public void setEmptyValueString(String emptyValueString) {
		this.emptyValueString = emptyValueString;
	}
	
	/** Returns the emptyValue. */
	public Object getEmptyValue() {
		return emptyValue;
	}
	
	/** Gets the listenerClassString. */
	public String getListenerClassString() {
		return listenerClassString;
	}

	/** Sets the name of the listener class.  */
	public void setListenerClassString(String listenerClassString) {
		this.listenerClassString = listenerClassString;
	}
	
	/** Returns the listenerClass. */
	public Class getListenerClass() {
		return listenerClass;
	}

	public Characters getCharacters() {
		return characters;
	}
	
	public void setCharacters(Characters characters) {
		this.characters = characters;		
	}

	public String getDefaultNameSpace() {
		return defaultNameSpace;
	}
	
	public void setDefaultNameSpace(String defaultNameSpace) {
		this.defaultNameSpace = defaultNameSpace;
	}
}
