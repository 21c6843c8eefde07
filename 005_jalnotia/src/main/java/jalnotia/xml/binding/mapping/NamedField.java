package jalnotia.xml.binding.mapping;

/**
 * A field bound to a named XML element or attribute.
 */
public abstract class NamedField extends Field {
	/** The XML name of the element or attribute. */
	private String xmlName;

	public NamedField() {
		super();
	}

	public NamedField(Class parentClass) {
		super(parentClass);
	}

	public NamedField(String xmlName, String property, Class type, Class parentClass) {
		super(property, type, parentClass);
		this.xmlName = xmlName;
	}

	public String getXmlName() {
		return xmlName;
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}
}
