package jalnotia.tools.template;

import org.apache.log4j.Logger;

/**
 * The class handles a variable.
 * This class is not visible for the user of the template package.
 * The value of the variable is an empty string until it is set.
 */
class Variable
{
	private static Logger logger = Logger.getLogger(Variable.class);
	/**
	 * The name of the variable.
	 */
	private String name;
	/**
	 * The value of the variable.
	 */
	private String value;

	/**
	 * The constructor for the variable.
	 * The default value of the variable is a blank string. The value of the
	 * variable can be set later with the method setValue.
	 * @throws 	IllegalArgumentException if the variable's name is a null
	 * 			reference or an empty string.
	 * @param	name	the variable's name.
	 */
	Variable(String name)
	{
		super();
		// The null check must come before the length check, or a null name would throw
		// NullPointerException from length() instead of IllegalArgumentException.
		if (name == null)
		{
			throw new IllegalArgumentException("Variable name cannot be a " +
				"null value.");
		}
		if (name.length() == 0)
		{
			throw new IllegalArgumentException("Variable name cannot be an " +
				"empty string.");
		}
		//Set the name and the value
		this.name = name;
		// The value starts as an empty string, and setValue ignores null, so toString never
		// returns null.
		this.value = "";
	}

	/**
	 * Set the variables value.
	 * @param	value	the variable's new value. If the value is a null
	 * 			reference, the value of the variable won't change.
	 */
	void setValue(String value)
	{
		//Check if the value is null. If so, don't change the value of the variable.
		if (value != null)
		{
			//Set the value of the variable
			this.value = value;
		}
	}

	/**
	 * Returns the value of the variable.
	 * @return	the value of the variable
	 */
	public String toString()
	{
		// This returns the value, not the name, so a Variable joined into text contributes its
		// current value.
		return this.value;
	}

	/**
	 * Returns the name of the variable.
	 * @return	the variable's name
	 */
	String getName()
	{
		return this.name;
	}

	/**
	 * Testing the class.
	 */
	public static void main(String[] args)
	{
		// This is a manual self-check; results appear only as debug and error log lines, and
		// nothing is thrown or returned.
		logger.debug("Test for the class Variable\n");
		logger.debug("Create a variable with appropriate value, giving it the name 'm'");
		Variable m = new Variable("m");
		logger.debug("GOOD: Created and system didn't crash.");

		logger.debug("Test the default value. If should be an empty string.");
		if (!m.toString().equals(""))
		{
			logger.error("ERROR: Variable's defaultvalue is wrong.");
		}
		else
		{
			logger.debug("GOOD: Variable's default value is an empty string.");
		}

		logger.debug("Test that the variable's name is correctly 'm'.");
		if (!m.getName().equals("m"))
		{
			logger.error("ERROR: Variable's name isn't correct");
		}
		else
		{
			logger.debug("GOOD: Variable's name was 'm'.");
		}

		logger.debug("Test the setValue method with a null parameter.");
		// A null argument must leave the default empty string in place.
		m.setValue(null);
		if (!m.toString().equals(""))
		{
			logger.error("ERROR: Test the setValue method with a null " +
				"parameter. The value has changed, it shouldn't.");
		}
		else
		{
			logger.debug("GOOD: Variable's value didn't change");
		}

		logger.debug("Test the setValue method with an appropriate value " +
			"('k').");
		m.setValue("k");
		if (!m.toString().equals("k"))
		{
			logger.error("ERROR: Variablen setValue didn't work correctly.");
		}
		else
		{
			logger.debug("GOOD: Variable's value was 'k'.");
		}

		logger.debug("Try to create the variable with an null parameter as a " +
			"name. It shouldn't work.");
		try
		{
			// Reaching the next line means the constructor accepted a null name.
			new Variable(null);
			logger.error("ERROR: Try to create the variable with an null " +
				"parameter as a name. It worked.");
		}
		catch (IllegalArgumentException e)
		{
			logger.debug("GOOD: It didn't work.");
		}
		logger.debug("Try to create the variable with an empty string parameter " +
			"as a name. It shouldn't work");
		try
		{
			new Variable("");
			logger.error("ERROR: Try to create the variable with an empty " +
				"string parameter as a name. It worked.");
		}
		catch (IllegalArgumentException e)
		{
			logger.debug("GOOD: It didn't work.");
		}
		logger.debug("Done.");
	}
}
