package jalnotia.products.domain;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * Provides ProductOption object values to the template mechanism.
 */
public class ProductOptionValueSource implements ValueSource {

	/**
	 * The array position must equal TAG_OPTION_NAME.
	 */
	private static final String[] OPTION_TAGS = {
		"option_name", // 0 - name of option
	};
	private static final int TAG_OPTION_NAME = 0;

	/** Synonyms for the tags. No synonyms used in this ValueSource. */
	private static final String[][] SYNONYMS = new String[][] {
	};

	// the ValueSourceIndexer we use for translating tag names to integer indices
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(OPTION_TAGS, SYNONYMS);

	// protected attributes
	protected ProductOption option;
	
	/**
	 * Initializes a OptionValueSource for the given option object.
	 * 
	 * @param productOption the ProductOption object from which to derive the values
	 */
	public ProductOptionValueSource(ProductOption productOption) {
		this.option = productOption;
	}

	/**
	 * Returns the value of the given tag for the option.
	 * 
	 * @see jalnotia.tools.template.ValueSource#getValue(java.lang.String)
	 */
	public String getValue(String variable) throws Exception {
		// A null option fails here on every lookup, not at construction.
		if (this.option == null) {
			throw new IllegalArgumentException("ProductOption not set");
		}

		switch (indexer.getTagIndex(variable)) {
			case TAG_OPTION_NAME: 
				return option.getName();
		}
		
		// Unhandled tags return null.
		return null;
	}

}
