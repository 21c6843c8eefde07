package jalnotia.products.domain;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * Provides ProductOptionChoice object values to the template mechanism.
 * 
 */
public class ProductOptionChoiceValueSource implements ValueSource {

	/**
	 * The position of each tag must equal its TAG_ constant below, because the indexer maps names
	 * to array indices.
	 */
	private static final String[] CHOICE_TAGS = {
		"choice_value",
		"choice_instock",
		"choice_pricerule",
		"choice_itemcode",
		"choice_inventory_alarm_text"
	};
	private static final int TAG_CHOICE_VALUE = 0;
	private static final int TAG_CHOICE_INSTOCK = 1;
	private static final int TAG_CHOICE_PRICERULE = 2;
	private static final int TAG_CHOICE_ITEMCODE = 3;
	private static final int TAG_CHOICE_INVENTORY_ALARM_TEXT = 4;

	/** Synonyms for the tags. No synonyms used in this ValueSource. */
	private static final String[][] SYNONYMS = new String[][] {
	};

	// the ValueSourceIndexer we use for translating tag names to integer indices
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(CHOICE_TAGS, SYNONYMS);

	// protected attributes
	protected ProductOptionChoice choice;
	protected CurrencyFormat cFormat;
	
	/**
	 * Initializes a ChoiceValueSource for the given choice object and currency format.
	 * 
	 * @param product the ProductOptionChoice object from which to derive the values
	 * @param currency the currency format used for the price rule
	 */
	public ProductOptionChoiceValueSource(ProductOptionChoice product, CurrencyFormat currency) {
		this.choice = product;
		this.cFormat = currency;
	}


	/**
	 * @see jalnotia.tools.template.ValueSource#getValue(java.lang.String)
	 */
	public String getValue(String variable) throws Exception {
		if (this.choice == null) {
			throw new IllegalArgumentException("ProductOptionChoice not set");
		}

		switch (indexer.getTagIndex(variable)) {
			case TAG_CHOICE_VALUE: 
				return choice.getValue();
			case TAG_CHOICE_INSTOCK:
				if (choice.getOptionAmount() != null) {
					return choice.getOptionAmount().toString();
				} else {
					return "";
				}
			case TAG_CHOICE_PRICERULE:
				return choice.getPriceChange(cFormat);
			case TAG_CHOICE_ITEMCODE:
				// An empty item code change falls back to the owning product's item code. This
				// needs both the option and product parents to be set.
				if (choice.getItemCodeChange().equals("")) {
					return choice.getParent().getParent().getItemCode();
				} else {
					return choice.getItemCodeChange();
				}
			case TAG_CHOICE_INVENTORY_ALARM_TEXT:
				// The alarm text is shown only when stock is strictly below the limit. With a
				// limit of 5, an amount of 4 shows the text and 5 does not. Untracked stock (null)
				// never shows it.
				if (choice.getOptionAmount() != null && choice.getOptionAmount().intValue() < choice.getAlarmLimit()) {
					return choice.getAlarmText();
				} else {
					return "";
				}
		}
		
		// Any tag the switch does not handle yields null rather than an exception.
		return null;
	}

}
