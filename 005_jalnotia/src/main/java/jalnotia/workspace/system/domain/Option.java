package jalnotia.workspace.system.domain;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.util.Utils;

/**
 * Manages persistent options for the Workspace.
 * 
 *
 */
public class Option extends AbstractIdentifiable {

	private static final Logger logger = Logger.getLogger(Option.class);
	private String name, value;
	
	/**
	 * Default constructor needed by Hibernate, must not
	 * be used for initializing new Options.
	 * @see #Option(String)
	 */
	protected Option() {}
	
	/**
	 * Creates a new Option.
	 * @param name short, human-readable, unique string in order to find the Option
	 */
	public Option(String name) {
		this();
		setName(name);
	}

	/**
	 * The Option value interpreted as a boolean. The Option value must
	 * be an SQL numeric whose value is either 1 or 0, which are 
	 * interpreted as true and false correspondingly.
	 * All other values correspond to false
	 * @return true if value equals 1, false otherwise
	 */
	public boolean getBooleanValue() {
		// A null or non-numeric value makes parseInt throw NumberFormatException, which is mapped
		// to false. Any number other than 1, e.g. "2", is also false.
		try {
			return Integer.parseInt(getValue()) == 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	
	/**
	 * The Option value interpreted as a list of Strings, separated by | (pipe)
	 * @return the List of String values
	 */
	public List<String> getListValue() {
		// The result is a LinkedList the caller may modify; setListValue(int, String) relies on
		// that.
		List<String> result = new LinkedList<String>();
		for (String value : Utils.split(getValue(), "|")) {
			result.add(value);
		}
		return result;
	}

	/**
	 * Interprets the value as an Integer.
	 * @return the Option value as an Integer
	 * @throws NumberFormatException in case the value was not an integer
	 */
	public Integer getIntegerValue() throws NumberFormatException{
		// A null value also throws NumberFormatException here, while getDoubleValue throws
		// NullPointerException for null.
		return new Integer(getValue());
	}

	/**
	 * Interprets the value as a Long.
	 * @return the Option value as a Long
	 * @throws NumberFormatException in case the value was not a Long
	 */
	public Long getLongValue() throws NumberFormatException{
		return new Long(getValue());
	}

	/**
	 * Interprets the value as a Double.
	 * @return the Option value as a Double
	 * @throws NumberFormatException in case the value was not a double
	 */
	public Double getDoubleValue() throws NumberFormatException{
		return new Double(getValue());
	}

	/** @see #name */
	public String getName() {
		return name;
	}

	/** @see #value */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the boolean value.
	 * @param value true translates into 1, false into 0
	 */
	public void setBooleanValue(boolean value) {
		setValue(value ? "1" : "0");
	}

	/**
	 * Sets a list of String objects as the value, with individual
	 * objects separated by |
	 * @param values a List with String objects
	 */
	public void setListValue(List<String> values) {
		// ["a","b"] becomes "a|b" and an empty list becomes "". An item that itself contains "|"
		// reads back as several items.
		StringBuffer newValue = new StringBuffer();
		boolean first = true;
		for (String value : values) {
			if (!first) {
				newValue.append("|");
			}
			newValue.append(value);
			first = false;
		}
		this.value = newValue.toString();
	}
	
	/**
	 * Sets a list item on a specific position for the value.
	 * @param i the position
	 * @param value the value
	 */
	public void setListValue(int i, String value) {
		// i must be an existing position, otherwise List.set throws IndexOutOfBoundsException.
		List<String> newValue = getListValue();
		newValue.set(i, value);
		setListValue(newValue);
	}


	
	/** Sets the value to a String representation of value */
	public void setIntegerValue(Integer value) {
		// A null argument throws NullPointerException; use setValue(null) to clear the value.
		setValue(value.toString());
	}

	/** Sets the value to a String representation of value */
	public void setLongValue(Long value) {
		setValue(value.toString());
	}

	/** Sets the value to a String representation of value */
	public void setDoubleValue(Double value) {
		setValue(value.toString());
	}

	/**
	 * Set the name of the Option.
	 * @param name may not be null
	 * @see #name
	 */
	private void setName(String name) {
		// Only the constructor sets the name, so it is never null once constructed.
		if (name == null) {
			String msg = "The name of the Option cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		} else {
			this.name = name;
		}
	}

	/**
	 * Sets the raw String value of the Option.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
