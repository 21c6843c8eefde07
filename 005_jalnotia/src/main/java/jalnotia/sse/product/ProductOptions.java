package jalnotia.sse.product;

import jalnotia.util.Utils;

/** A product can be associated with a number of options.
	*/
public class ProductOptions
{
	// Separators used in the options definition string.
	public static final String SPLITTER_OPTIONS = "$$";
	/**
	 * A definition string holds alternating name and value parts joined by "$$". Each value part
	 * is a ","-joined list.
	 */
	public static final String SPLITTER_VALUES = ",";

	/** An String indicator to present the menu on the side, or as an internal
	* menu, i.e. on different levels. This String has to be in the
	* beginning of the options name. */
	public static final String PRICE_IN_OPTIONS = "??yes??";

	String optionName;
	String[] values;

	public ProductOptions()
	{
		this.optionName = "";
		values = new String[0];
	}

	public ProductOptions(String optionName, String[] values)
	{
		 // Null is refused for the name, the array and every element, so equals and toString can
		 // rely on non-null strings.
		 if (optionName == null || values == null) {
			throw new NullPointerException(
				"No Null values are excepted in ProductOptions-constructor.");
		 }

		 for (int i = 0; i < values.length; i++) {
		  if(values[i]==null)
			 throw new NullPointerException(
				 "No Null values are excepted in ProductOptions-constructor values array.");
		 }
		 this.optionName = optionName;
		 // The array is kept as given, not copied.
		 this.values = values;
	}

	/** Overrides Object's equals to enable contains.*/
	@Override
	public boolean equals(Object o)
	{
	// A null argument fails instanceof and gives false here, whereas the typed overload below
	// would throw on null.
	if (!(o instanceof ProductOptions)) {
		return false;
	}
		return equals((ProductOptions) o);
	}

	/** Hash code consistent with equals: based on the name and the ordered values. */
	@Override
	public int hashCode()
	{
		return 31 * optionName.hashCode() + java.util.Arrays.hashCode(values);
	}

	/** Method to decide if an object equals with this. 
	* @param o The object to compare this against.
	* @return true if this equals to o.*/
	public boolean equals(ProductOptions o)
	{
	// Equal means the same name and the same values in the same order. {a,b} and {b,a} differ.
	if (!optionName.equals(o.optionName)) {
		return false;
	}
	
	if (values.length != o.values.length) {
		return false;
	}
	
		for (int i = 0; i < values.length; i++) {
		if (!values[i].equals(o.values[i])) {
			return false;
		}
		}

	return true;
	}    

	public String getName()
	{
	 return optionName;
	}

	/** Products (and associated prices) are to be presented in choose box
	* belonging to this option, other options are shown in normal pulldown
	*/
	public boolean productsAndPricesInOptionsMenu()
	{
	// Only a name starting with PRICE_IN_OPTIONS counts. The marker anywhere else in the name does
	// not.
	if (optionName.startsWith(ProductOptions.PRICE_IN_OPTIONS)) {
		return true;
	} else {
		return false;
	}
	}

	public String[] getValues()
	{
	return values;
	}

	/**
	 * This is called when code wants to show a string representing the details
	 * of this options.
	 * For example could be "name=color values=green,yellow,blue
	 **/
	@Override
	public String toString()
	{
		// For example, name "color" with values {green, yellow} gives "name=color
		// values=green,yellow". With no values, nothing follows "values=".
		String value = values.length > 0 ? values[0] : "";
		int i;

		for (i = 1; i < values.length; i++) {
		value += "," + values[i];
		}
		return "name=" + optionName + " values=" + value;
	}
	
	public static ProductOptions[] makeOptions(String optionsDefinitionString)
	{
		// Null and "" both yield an empty array, never null.
		if (optionsDefinitionString == null || optionsDefinitionString.equals("")) {
		return new ProductOptions[0];
		}

		String[] parts = Utils.split(optionsDefinitionString, 
									 ProductOptions.SPLITTER_OPTIONS);
		// Parts are read as name/value pairs, so an odd last part is dropped. For example, 5 parts
		// give 2 options.
		ProductOptions[] opt = new ProductOptions[parts.length/2];

		for (int i = 0; i < opt.length; i++) {
		String optionName = parts[2*i];
		String value = parts[2*i+1];
		String[] values = new String[0];
		// An empty value part gives an option with no values.
		if (value != null && !value.equals("") ) {
			values = Utils.split(value, ProductOptions.SPLITTER_VALUES);
		}
		opt[i] = new ProductOptions(optionName, values);
		}
		return opt;
	}
	
	public static String makeOptionsString(ProductOptions[] options)
	{
		// The empty array maps to "", which makeOptions turns back into an empty array.
		if (options.length == 0)
		return "";

		int i;
		String[] definition = new String[2*options.length];

		// For n options the array has 2n slots, so i < options.length is the bound that ends the
		// loop. For example, 3 options fill 6 slots.
		for (i = 0; i < (definition.length-1) && i < options.length; i++) {
		ProductOptions option = options[i];
		definition[2*i] = option.optionName;
		definition[2*i + 1] = Utils.join(option.values, ProductOptions.SPLITTER_VALUES);
		}

		return Utils.join(definition, ProductOptions.SPLITTER_OPTIONS);
	}
}
