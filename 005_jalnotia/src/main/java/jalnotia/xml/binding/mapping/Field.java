package jalnotia.xml.binding.mapping;

import org.apache.log4j.Logger;

import jalnotia.xml.binding.BindingModelModifier;
import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;
import jalnotia.xml.binding.DefaultConverters;
import jalnotia.xml.binding.OperationContext;
import jalnotia.xml.binding.ReflectionModelModifier;

/**
 * The superclass of any bindable "things" such as elements and attributes.<br>
*/
public abstract class Field {
	private static Logger logger = Logger.getLogger(Field.class);
	
	/** the name of the property */
	protected String property;
	/** the name of the getter method in the bound class */
	protected String getterName;
	/** the name of the setter method in the bound class */
	protected String setterName;
	/** the converter that converts the String value to a real Object as per the type. */
	private Converter converter;
	/**
	 * The three-argument constructor may build this early. The other constructors leave it null
	 * until init().
	 */
	protected BindingModelModifier modifier = null;
	/** the converter class */
	private Class converterClass;
	/** the modifier class */
	private Class modifierClass;
	
	/** A class representing the type of the field. */
	protected Class type;
	/** A class representing the class that this field resides in. */
	protected Class parentClass;
	/** An object - which, when assigned to this field - should be ignored.*/
	private Object ignore;
	/** A string representation of the object that should be ignored when assigned to this field.*/
	private String ignoreString;
	
	/** Whether this field is marshalled. */
	private boolean marshalable;
	/** Whether this field is unmarshalled. */
	private boolean unmarshalable;
	
	public Field() {
		this.type = null;
		this.converter = null;
		this.parentClass = null;
		this.property = null;
		this.getterName = null;
		this.setterName = null;
		this.converterClass = null;
		this.ignore = null;
		this.marshalable = true;
		this.unmarshalable = true;
	}
	
	public Field(Class parentClass) {
		this();
		this.parentClass = parentClass;
	}
	
	/**
	 * Does not chain to this(), so ignore and modifierClass keep their default null.
	 */
	public Field(String property, Class type, Class parentClass) {
		this.property = property;
		this.getterName = null;
		this.setterName = null;
		this.type = type;
		this.parentClass = parentClass;
		if(type!=null) {
			this.converter = DefaultConverters.getConverterForClass(type);
		}
		this.converterClass = null;
		this.marshalable = true;
		this.unmarshalable = true;
		//create a modifier, if possible
		if(parentClass!=null && property!=null && type!=null) {
			modifier = new ReflectionModelModifier(parentClass,property,null,null,type);
		}
	}
	
	/**
	* A method for initializing the Field.
	* If overriding this method, do not forget to call super.init()!
	*/
	public void init() throws Exception {
		
		// A custom modifierClass overrides reflection. It needs a public no-argument constructor,
		// and the accessor warnings below are skipped.
		if(this.modifierClass == null) {
			modifier = getDefaultModelModifier();
			//warn if the getter and/or setter cannot be found
			if( modifier != null ) {
				//determine what to do
				boolean p = property != null && property.length() > 0;
				boolean g = getterName != null && getterName.length() > 0;
				boolean s = setterName != null && setterName.length() > 0;
				
				// A missing accessor only logs a warning; init() still succeeds, and isGettable or
				// isSettable then report false.
				if( marshalable ) {
					if( !modifier.isGettable() ) {
						if( g ) {
							//warn only if getterName is set
							logger.warn("Cannot find getter '"+getterName+"' in type "+
									parentClass.getName());
						} else if( p ) {
							//warn only if property is set
							logger.warn("Cannot find getter for property '"+property+"' in type "+
									parentClass.getName());
						}
					}
				}
				
				if( unmarshalable ) {
					if( !modifier.isSettable() ) {
						if( s ) {
							//warn only if setterName is set
							logger.warn("Cannot find setter '"+setterName+"' in type "+
									parentClass.getName());
						} else if( p ) {
							//warn only if property is set
							logger.warn("Cannot find setter for property '"+property+"' in type "+
									parentClass.getName());
						}
					}
				}
			}
		} else {
			//try to create an instance of the modifier
			modifier = (BindingModelModifier)this.modifierClass.newInstance();
		}
		
		// Needs a converter, so setType or setConverter must come first. A set ignoreString
		// overrides any object given to setIgnore.
		if(ignoreString!=null) { //has precedence over the ignore property...
			ignore	= converter.stringToObject(ignoreString);
		}
	}
	
	/**
	* This method generates the default model modifier for the field.
	* @return null if no suitable model modifier could be found,
	*			otherwise an instance of the correct model modifier
	*/
	protected BindingModelModifier getDefaultModelModifier() {
		//get a generic modifier
		if(parentClass!=null && (property!=null || getterName!= null || setterName!= null) && type != null) {
			BindingModelModifier modifier = new ReflectionModelModifier(parentClass,property,getterName,setterName,type);
			return modifier;
		} else {
			return null;
		}
	}
	
	public boolean isSettable() {
		// Reports false before a modifier exists instead of failing.
		return modifier!=null && modifier.isSettable();
	}
	
	public boolean isGettable() {
		return modifier!=null && modifier.isGettable();
	}
	
	public void setValue(Object obj, Object value) throws Exception {
		// Needs a modifier, so init() must run first. Without a settable accessor the value is
		// dropped silently.
		if(modifier.isSettable()) {
			modifier.setValue(obj,value);
		}
	}
	
	public Object getValue(Object obj) throws Exception {
		// Returns null both for a null property value and for a field with no getter.
		if(modifier.isGettable()) {
			return modifier.getValue(obj);
		}
		return null;
	}
	
	public Object convert(String valueAsString,OperationContext context) throws ConversionException {
		Converter conv = converter;
		// A converterClass set on the field overrides the type's converter and is obtained from
		// the context; any failure becomes a ConversionException.
		if(converterClass != null) {
			try {
				conv = context.getConverterInstance(converterClass);
			} catch(Exception ex) {
				throw new ConversionException("Could not get instance of "+converterClass.getName()+" for property "+property,ex);
			}
		}
		if(conv!=null) {
			logger.debug("Converting with converter "+conv.getClass().getName());
			return conv.stringToObject(valueAsString);
		}
		// With no converter the result is null after a warning, not an exception.
		logger.warn("Could not find converter!");
		return null;
	}
	
	public String convertToString(Object obj,OperationContext context) throws ConversionException{
		// Null, and any value equal to ignore, both yield null without a converter being
		// consulted.
		if(obj == null) return null;
		if(ignore != null && obj.equals(ignore)) {
			return null;
		}
		Converter conv = converter;
		if(converterClass != null) {
			try {
				conv = context.getConverterInstance(converterClass);
			} catch(Exception ex) {
				throw new ConversionException("Could not get instance of "+converterClass.getName()+" for property "+property,ex);
			}
		}

		if(conv!=null) {
			logger.debug("Converting with converter "+conv.getClass().getName());
			return conv.objectToString(obj);
		}
		logger.warn("Could not find converter!");
		return null;
	}
	
	public Class getType() {
		return type;
	}
	
	public Converter getConverter() {
		return converter;
	}
	
	public void setConverter(Converter converter) {
		this.converter = converter;
	}
	
	public void setType(Class type) {
		this.type = type;
		// Replaces any converter set earlier with the default for the new type; call setConverter
		// afterwards to override it.
		converter = DefaultConverters.getConverterForClass(type);
	}
	
	public Class getParentClass() {
		return parentClass;
	}
	
	public void setParentClass(Class parentClass) {
		this.parentClass = parentClass;
	}
	
	public String getProperty() {
		return property;
	}
	
	public void setProperty(String property) {
		this.property = property;
	}
	
	public String getGetterName() {
		return getterName;
	}
	
	public void setGetterName(String getterName) {
		this.getterName = getterName;
	}
	
	public String getSetterName() {
		return setterName;
	}
	
	public void setSetterName(String setterName) {
		this.setterName = setterName;
	}
	
	/** A method for getting the converter class of this field. Null if not set.*/
	public Class getConverterClass() {
		return converterClass;
	}
	
	/** A method for setting the converter class of this field. */
	public void setConverterClass(Class converterClass) {
		this.converterClass = converterClass;
	}
	
	/** Use this to get the object to ignore. Values equal to it are not converted. */
	public Object getIgnore() {
		return ignore;
	}
	
	/** Use this to set the object to ignore. Values equal to it are not converted. */
	public void setIgnore(Object ignore) {
		this.ignore = ignore;
	}
	
	/**
	* This method returns the String from which the object to ignore is created.
	*/
	public String getIgnoreString() {
		return ignoreString;
	}
	
	/** A method for setting the string of the object to ignore. */
	public void setIgnoreString(String ignoreString) {
		this.ignoreString = ignoreString;
	}
	
	/** Returns the modifierClass. */
	public Class getModifierClass() {
		return modifierClass;
	}
	
	/** Sets the custom modifierClass. */
	public void setModifierClass(Class setterModifierClass) {
		this.modifierClass = setterModifierClass;
	}
	/** Report whether this field is capable of marshalling. */
	public boolean isMarshalable() {
		return marshalable;
	}
	
	/**
	* Set whether this field is capable of marshalling.
	*/
	public void setMarshalable(boolean marshalable) {
		this.marshalable = marshalable;
	}
	/** Report whether this field is capable of unmarshalling. */
	public boolean isUnmarshalable() {
		return unmarshalable;
	}
	
	/**
	* Set whether this field is capable of unmarshalling.
	*/
	public void setUnmarshalable(boolean unmarshalable) {
		this.unmarshalable = unmarshalable;
	}
}
