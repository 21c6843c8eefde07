package jalnotia.workspace.product.data;

/**
 * Tells how a SearchVariable's values are compared against its properties.
 */
public enum SearchMode {
	/**
	 *  Exact match of search string.
	 */
	EXACT,
	/**
	 *  Search string is contained in the field.
	 */
	CONTAINS,
	/**
	 *  Maximum value.
	 */
	MAXVALUE,
	/**
	 *  Minimum value.
	 */
	MINVALUE,
	/**
	 *  Option.
	 */
	OPTION,
	/**
	 * Search string is contained at the beginning of the field.
	 */
	STARTSWITH
}
