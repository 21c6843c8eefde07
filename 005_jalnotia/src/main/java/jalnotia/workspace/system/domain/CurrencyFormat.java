package jalnotia.workspace.system.domain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Class for managing currency related things like
 * round,decimal format etc.
 * 
 *
 */
public class CurrencyFormat {

	private static Logger logger = Logger.getLogger(CurrencyFormat.class);

	/** The number of used currencies (primary and secondary) */
	public static final int NUMBER_OF_CURRENCIES = 2;

	/** The index reference of the primary currency */
	public static final int CURRENCY_PRIMARY = 0;

	/** The index reference of the secondary currency */
	public static final int CURRENCY_SECONDARY = 1;

	/** 
	 * Show numbers only in primary currency. e.g. 330 EUR or $ 15
	 * only relation/rounding_primary/dec_primary given
	 */
	public static final int FORMAT_PRIMARY = 0;

	/**
	 * Show numbers only in secondary currency. e.g. 1000 AB or 50 NZD.
	 *  only relation/rounding_secondary/dec_secondary given 
	 */
	public static final int FORMAT_SECONDARY = 1;

	/**
	 * Always show both currencies: e.g. 330 EUR / 100 CHF or 400 AB / 1000 AB
	 * need also static relation given
	 */
	public static final int FORMAT_BOTH = 2;

	/** admin side */
	public static final int SIDE_ADMIN = 0;

	/** client side */
	public static final int SIDE_CLIENT = 1;

	/** This relation is applied to the primary currency */
	private static final double BASE_RELATION = 1.0;

	/** stores the ISO 4217 codes of all used currencies */
	private String[] codes;

	/** stores the human readable string for all used currencies */
	private String[] labels;

	/** stores the number decimal places used when showing prices in the specific currency */
	private int[] decimals;

	/** stores the number of decimal places to which to round prices */
	private int[] roundingDecimals;

	/**
	 * The decimal separators that may be defined to correspond
	 * to the locale currently in use.
	 * 
	 * If no separator is set the <code>NumberFormat</code> tries
	 * to use the locale preferences.
	 * 
	 * Essentially this class
	 * can be used to override the locale set of decimal separators
	 * or to get the option done when there's not even a locale/language
	 * set.
	 */
	private Character[] decimalSeparators;

	/** stores the relation of each currency to the primary currency;
	 * the relation of the first (primary) currency must always be BASE_RELATION
	 *  
	 */
	private double[] relations;

	/** show formating **/
	private int[] formats;

	/** separator when showing both currencies */
	private String separator;

	/**
	 * The formater that is used for formatting the numbers.
	 * Uses the set decimal separator.
	 * 
	 * @see #getDecimalSeparator(int)
	 */
	private NumberFormat formater;

	/**
	 * The symbol position in prices for both currencies.
	 * These are same site specific (visible only on the
	 * admin or the client side).
	 */
	private String[] symbolPositions;

	/**
	 * Contructor for initializing a new CurrencyFormat.
	 * Creates arrays corresponding to the number of defined
	 * currencies and initializes some important default values
	 * for those arrays.
	 * 
	 * In most cases constructor <code>CurrencyFormat(Map<String, Option>)</code>
	 * should be used.
	 * 
	 * @see CurrencyFormat#NUMBER_OF_CURRENCIES
	 * @see #CurrencyFormat(Map)
	 */
	public CurrencyFormat() {
		super();

		// Currency arrays are indexed by CURRENCY_PRIMARY and CURRENCY_SECONDARY, so every
		// currencyType argument must be 0 or 1 or the access throws
		// ArrayIndexOutOfBoundsException.
		codes = new String[NUMBER_OF_CURRENCIES];
		labels = new String[NUMBER_OF_CURRENCIES];
		decimals = new int[NUMBER_OF_CURRENCIES];
		roundingDecimals = new int[NUMBER_OF_CURRENCIES];
		relations = new double[NUMBER_OF_CURRENCIES];
		decimalSeparators = new Character[NUMBER_OF_CURRENCIES];

		// set defaults
		for (int i=0; i<NUMBER_OF_CURRENCIES; i++) {

			codes[i] = "";
			labels[i] = "";
			relations[i] = BASE_RELATION; // base currency must have exchangerate 1
			// The default is a non-null '.', so formatNumber overrides the locale separator unless
			// setDecimalSeparator is called with null.
			decimalSeparators[i] = '.';
		}

		separator = " / ";// global separator config for all sites

		// formats is indexed by side (SIDE_ADMIN, SIDE_CLIENT), not by currency; its size reuses
		// the currency count because both are 2. Both sides start as primary only.
		formats = new int[NUMBER_OF_CURRENCIES];

		formats[CURRENCY_SECONDARY] = FORMAT_PRIMARY;
		formats[CURRENCY_PRIMARY] = FORMAT_PRIMARY;

		// This single formatter is reconfigured on every formatNumber call, so one instance must
		// not format from several threads at once.
		formater = DecimalFormat.getInstance();

		// Entries stay null here; format() calls equals on them, so both must be set before
		// format() is used.
		symbolPositions = new String[NUMBER_OF_CURRENCIES];
	}

	/**
	 * Constructor that can be used to read Options from a map
	 * and create a new CurrencyFormat object initializing all
	 * the fields using those Options.
	 * 
	 * @param options the options to be used for settings the fields
	 */
	public CurrencyFormat(Map<String, Option> options) {
		// Every option read below except the two separators must be present: a missing key throws
		// NullPointerException, and a non-numeric value throws NumberFormatException.
		this();

		setCode(CURRENCY_PRIMARY, options.get("currency_1_code").getValue());
		setCode(CURRENCY_SECONDARY, options.get("currency_2_code").getValue());

		setLabel(CURRENCY_PRIMARY, options.get("currency_1_label").getValue());
		setLabel(CURRENCY_SECONDARY, options.get("currency_2_label").getValue());

		setDecimals(CURRENCY_PRIMARY, options.get("currency_1_decimals").getIntegerValue().intValue());
		setDecimals(CURRENCY_SECONDARY, options.get("currency_2_decimals").getIntegerValue().intValue());

		setRoundingDecimals(CURRENCY_PRIMARY, options.get("currency_primary_rounding").getIntegerValue().intValue());
		setRoundingDecimals(CURRENCY_SECONDARY, options.get("currency_secondary_rounding").getIntegerValue().intValue());

		// Only the secondary relation is read; the primary keeps BASE_RELATION. A non-positive
		// stored value is ignored and leaves 1.0.
		setRelation(CURRENCY_SECONDARY, options.get("currency_2_relation").getDoubleValue().doubleValue());

		// The value must be FORMAT_PRIMARY, FORMAT_SECONDARY or FORMAT_BOTH (0, 1 or 2).
		setFormat(SIDE_ADMIN, options.get("currency_admin_format").getIntegerValue().intValue());
		setFormat(SIDE_CLIENT, options.get("currency_client_format").getIntegerValue().intValue());
		
		Option ds1Opt = options.get("currency_1_separator");
		// Set decimal separator if the option exists
		if (ds1Opt != null && ds1Opt.getValue().length() > 0) {
			setDecimalSeparator(CURRENCY_PRIMARY, new Character(ds1Opt.getValue().charAt(0)));
		}
		
		Option ds2Opt = options.get("currency_2_separator");
		// Set decimal separator if the option exists
		if (ds2Opt != null && ds2Opt.getValue().length() > 0) {
			setDecimalSeparator(CURRENCY_SECONDARY, new Character(ds2Opt.getValue().charAt(0)));
		}

		// Expected values are "0" (label before the number) or "1" (after). An empty string makes
		// format() fall back to the system option.
		setSymbolPosition(CURRENCY_PRIMARY, options.get("primary_currency_symbol_position").getValue());
		setSymbolPosition(CURRENCY_SECONDARY, options.get("secondary_currency_symbol_position").getValue());

	}

	/**
	 * Arrays are kept by reference, so later changes by the caller show through. Each needs
	 * NUMBER_OF_CURRENCIES entries, and formats is indexed by side.
	 */
	protected CurrencyFormat(String[] currencyCodes, String[] currencyLabels,
			int[] currencyDecimals, double[] currencyRelations, int[] formats, int[] roundingDecimals,
			Character[] decimalSeparators, String[] symbolPositions) {

		codes = currencyCodes;
		labels = currencyLabels;
		decimals = currencyDecimals;
		this.roundingDecimals = roundingDecimals;
		this.decimalSeparators = decimalSeparators;

		relations = currencyRelations;
		this.formats = formats;

		separator = " / ";// global separator config for all sites
		formater = DecimalFormat.getInstance();

		this.symbolPositions = symbolPositions;
	}

	/**
	 * Get currency label based on the client format.
	 *
	 * @return currency label
	 */
	public String getClientLabel() {

		// FORMAT_BOTH and any unexpected value give both labels, e.g. "EUR / CHF".
		int format = getFormat(CurrencyFormat.SIDE_CLIENT);

		switch (format) {
		case FORMAT_PRIMARY:
			return getLabel(CURRENCY_PRIMARY);
		case FORMAT_SECONDARY: 
			return getLabel(CURRENCY_SECONDARY);
		default:
			return getLabel(CURRENCY_PRIMARY) + separator +  getLabel(CURRENCY_SECONDARY);
		}
	}

	/**
	 * @param currencyType primary or secondary currency 
	 * @return the ISO 4217 code in the specified currency
	 * @see #getLabel(int)
	 */
	public String getCode(int currencyType) {
		return codes[currencyType];
	}

	/**
	 * @param currencyType primary or secondary currency 
	 * @return the currency label in the specified currency
	 * @see #getCode(int)
	 */
	public String getLabel(int currencyType) {
		return labels[currencyType];
	}

	/**
	 * @param currencyType primary or secondary currency 
	 * @param code the ISO 4217 code to set in the specified currency
	 * @see #setLabel(int, String)
	 */
	public void setCode(int currencyType, String code) {
		codes[currencyType] = code;
	}

	/**
	 * @param currencyType primary or secondary currency 
	 * @param label the currency label to set in the specified currency
	 * @see #setCode(int, String)
	 */
	public void setLabel(int currencyType, String label) {
		labels[currencyType] = label;
	}

	/**
	 * Get the number of decimals that is used for rounding numbers
	 * when displaying them in the specified currency.
	 * 
	 * @param currencyType primary or secondary currency 
	 * @return number of decimals used for the specified currency
	 */
	public int getRoundingDecimals(int currencyType){
		return roundingDecimals[currencyType];
	}

	/**
	 * Get the number of decimals that is used for showing
	 * numbers in the specified currency.
	 * 
	 * @param currencyType primary or secondary currency 
	 * @return number of decimals used for the specified currency
	 */
	public int getDecimals(int currencyType){
		return decimals[currencyType];
	}

	/**
	 * Set the number of decimals to be used for rounding numbers
	 * in the specified currency.
	 * 
	 * @param currencyType primary or secondary currency 
	 * @param rounding_decimal number of decimals used for the specified currency
	 */
	public void setRoundingDecimals(int currencyType, int rounding_decimal) {
		roundingDecimals[currencyType] = rounding_decimal;
	}

	/**
	 * Set the number of decimals to be used for showing numbers in
	 * the specified currency.
	 * 
	 * @param currencyType primary or secondary currency
	 * @param decimal number of decimals used for the specified currency 
	 */
	public void setDecimals(int currencyType, int decimal) {
		decimals[currencyType] = decimal;
	}

	/**
	 * Get the decimal separator of the given currency that has
	 * been set to correspond the locale in uses.
	 * E.g. ',' instead of locale default '.' when using either
	 * of Spanish (Spain), French (France) or Greek (Greece).
	 * 
	 * If <code>null</code> decimal separator has explicity not
	 * been set in which case the <code>NumberFormat</code> tries
	 * to use the locale preferences.
	 * 
	 * @param currencyType primary or secondary currency
	 * @return the decimal separator used explicitly for the given currency
	 */
	public Character getDecimalSeparator(int currencyType) {
		return decimalSeparators[currencyType];
	}

	/**
	 * Set the decimal separator for the given currency. E.g.
	 * in some locales decimal separator has to be explicitly
	 * set to be ',' instead of Java default.
	 * 
	 * <code>null</code> decimal separator indicates that
	 * locale preferences should be used.
	 * 
	 * @param currencyType primary or secondary currency
	 * @param decimalSeparator the decimal separator used explicitly for the
	 * 		given currency or <code>null</code> for defaulting to locale
	 */
	public void setDecimalSeparator(int currencyType, Character decimalSeparator) {
		decimalSeparators[currencyType] = decimalSeparator;
	}

	/**
	 * Get the currency display format that is used by
	 * the admin side or client side.
	 * Argument value is one of <code>SIDE_ADMIN</code>
	 * and <code>SIDE_CLIENT</code>.
	 * Returns one of the following:
	 * <code>FORMAT_PRIMARY</code>
	 * <code>FORMAT_SECONDARY</code>
	 * <code>FORMAT_BOTH</code>
	 * 
	 * @param side one of the SIDE_ADMIN and SIDE_CLIENT flags
	 * @return one of the FORMAT_PRIMARY, FORMAT_SECONDARY and FORMAT_BOTH flags
	 */
	public int getFormat(int side) {
		// side is SIDE_ADMIN or SIDE_CLIENT; the result is a FORMAT_ constant, not a currency
		// index.
		return formats[side];
	}

	/**
	 * Set the currency display format to be used by
	 * either admin or client side.
	 * Side argument value is one of <code>SIDE_ADMIN</code>
	 * and <code>SIDE_CLIENT</code>. FormatType argument
	 * value has to be one of the following:
	 * <code>FORMAT_PRIMARY</code>
	 * <code>FORMAT_SECONDARY</code>
	 * <code>FORMAT_BOTH</code>
	 * 
	 * @param side one of the SIDE_ADMIN and SIDE_CLIENT flags
	 * @param formatType one of the FORMAT_PRIMARY, FORMAT_SECONDARY and FORMAT_BOTH constants
	 */
	public void setFormat(int side, int formatType) {
		formats[side] = formatType;
	}

	/**
	 * Get the relation between the given currency
	 * and the primary currency.
	 * 
	 * @param currencyType primary or secondary currency
	 * @return the relation between the currency and the primary currency, one in case of primary currency
	 */
	public double getRelation(int currencyType) {
		return relations[currencyType];
	}

	/**
	 * Set relation for the given currency.
	 * 
	 * @param relationType is the currency the relation of which is set
	 * @param relation is the new value of the relation 
	 * @see #setPrimaryRelation(double)
	 */
	public void setRelation(int relationType, double relation) {
		// A zero or negative relation is only logged and the previous value stays, so this setter
		// never stores a value that makes convertCurrency divide by zero.
		if (relation <= 0) {
			String msg = "The relation between Currencies must be positive";
			logger.warn(msg);
		} else {
			relations[relationType] = relation;
		}
	}

	/**
	 * If primary currency is not the base currency then we need to
	 * alter the relations of secondary currencies.
	 *  
	 * @param relation the relation of primary and base currencies
	 * @see #setRelation(int, double)
	 */
	public void setPrimaryRelation(double relation) {
		// Starts at 1 so the primary keeps BASE_RELATION. Example: secondary relation 0.5 and
		// primary relation 2 give 0.25. A relation of 0 here makes every secondary relation
		// infinite.
		for (int i=1; i<relations.length; i++) {
			relations[i] /= relation;
		}
	}

	/**
	 * Get the position of currency symbol in prices for the given currency.
	 * 
	 * @param currencyType primary or secondary currency
	 * @return the position of currency symbol as a String,
	 * 		"0" for before and "1" for after the number
	 */
	public String getSymbolPosition(int currencyType) {
		return symbolPositions[currencyType];
	}

	/**
	 * Set the position of currency symbol in prices for the given currency.
	 * 
	 * @param currencyType primary or secondary currency
	 * @param position the position of currency symbol as a String,
	 * 		"0" for before and "1" for after the number
	 */
	public void setSymbolPosition(int currencyType, String position) {
		symbolPositions[currencyType] = position;
	}

	/**
	 * Use Utils.round(convertCurrency(currencyType, m),roundingDecimals) for rounding
	 * Get the currency converted to the secondary currency.
	 * 
	 * Attention: With currency relation 0, the function will return infinity (division by zero).
	 * Problems could arise when using setPrimaryRelation() with relation 0,
	 * as also this will lead in infinity.
	 * 
	 * @param currencyType primary or secondary currency (determines which
	 * 		currency the given money should be converted to)
	 * @param money the money to convert
	 * @return the amount of primary (if currencyType = 0) or secondary  
	 * 		(if currencyType = 1) money, converted with the current rate
	 */
	public double convertCurrency(int currencyType, double money) {
		// The relation is primary units per unit of this currency: with relation 0.8, 100 primary
		// becomes 1/0.8 * 100 = 125 secondary. For the primary it returns money unchanged.
		return 1/getRelation(currencyType) * money;
	}

	/**
	 * Get the formatted number in the given currency.
	 * Also uses set locale to correctly format the number.
	 * 
	 * @param currencyType primary or secondary currency (determines is the given number primary or secondary money)
	 * @param number the amount of money to e.g. pass for display to client
	 * @return the number with the defined number of decimals, rounded to
	 * 		set rounding decimals and using locale default separator
	 * @see #getDecimals(int)
	 * @see #getRoundingDecimals(int)
	 */
	public String formatNumber(int currencyType, double number){
		return formatNumber(currencyType, number,false);
	}

	/**
	 * Get the formatted number in the given currency.
	 * Also uses set locale to correctly format the number.
	 *
	 * VATs are shown and rounded with at least two decimals.
	 * 	
	 * @param currencyType primary or secondary currency (determines is the given number primary or secondary money)
	 * @param number the amount of money to e.g. pass for display to client
 	 * @param isVat true if the <code>number</code> is vat
	 * @return the number with the defined number of decimals, rounded to
	 * 		set rounding decimals and using locale default separator
	 * @see #getDecimals(int)
	 * @see #getRoundingDecimals(int)
	 */
	public String formatNumber(int currencyType, double number, boolean isVat) {
		// Grouping is switched off on the shared formatter, so large amounts never get thousands
		// separators.
		formater.setGroupingUsed(false);
		int showDec = 2;
		int roundDec = 2;

		// Any type other than secondary takes the primary decimals and rounding.
		switch (currencyType) {
		case CURRENCY_SECONDARY: 
			showDec = getDecimals(CURRENCY_SECONDARY);
			roundDec = getRoundingDecimals(CURRENCY_SECONDARY);
			break;
		default:
			showDec = getDecimals(CURRENCY_PRIMARY);
			roundDec = getRoundingDecimals(CURRENCY_PRIMARY);
		}
		
		// A currency set to 0 or 1 decimals still shows and rounds VAT with two decimals. Higher
		// settings are kept.
		if (isVat) {
			// VATs must have at least two decimals
			if (showDec < 2) {
				showDec = 2;
			}
			
			if (roundDec < 2) {
				roundDec = 2;
			}
		}
		
		// Minimum equals maximum, so exactly showDec digits always appear, e.g. 5 with showDec 2
		// becomes "5.00" and showDec 0 gives "5".
		formater.setMinimumFractionDigits(showDec);
		formater.setMaximumFractionDigits(showDec);
		
		// Override decimal separator for the NumberFormat, required
		// with some locales e.g. for Spanish (Spain)
		// If decimalSeparator is null the NumberFormat element must
		// use the default preference
		if (decimalSeparators[currencyType] != null) {
		
			if (!(formater instanceof DecimalFormat)) {
				// Couldn't really happen as we ask from DecimalFormat.getInstance() in
				// CurrencyFormat constructor (java.text.DecimalFormat extends from NumberFormat),
				// but still checking
				logger.warn("Could not set decimal separator because the formater is not " +
						"instance of DecimalFormat!");
			} else {
				// Override decimal separator by converting NumberFormat to subclass DecimalFormat
				DecimalFormat df = (DecimalFormat) formater;
				
				// Get the instance of DecimalFormatSymbols for this
				// DecimalFormat (and the NumberFormat we got).
				DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
				
				// Now alter the decimal separator
				dfs.setDecimalSeparator(decimalSeparators[currencyType]);
				
				// Place the altered DecimalFormatSymbols to decimalformat
				// to take the effect on the used DecimalFormat
				df.setDecimalFormatSymbols(dfs);
			}
		} else if (formater instanceof DecimalFormat) {
			// Restore the locale default separator in case an earlier call overrode it
			((DecimalFormat) formater).setDecimalFormatSymbols(new DecimalFormatSymbols());
		}

		// use rounded for formating input to match arithmetics
		double rounded = Utils.round(number, roundDec);		
		return formater.format(rounded);
	}

	/**
	 * Round the given number in the given side rounding decimals.
	 * Both sides have their own rounding decimals. 
	 * 
	 * @param side the side which rounding decimals should be used (client or admin) 
	 * @param number the number that should be rounded  
	 * @return the rounded number based on the sides format 
	 * @see #setFormat(int, int)
	 */
	public double round(int side, double number) {
		// getRoundingDecimals is indexed by currency, and the FORMAT_PRIMARY and FORMAT_SECONDARY
		// values coincide with the currency indices 0 and 1. FORMAT_BOTH is 2 and would be out of
		// range, so it is mapped to the primary.
		int format = getFormat(side);
		// if both currencies are showed we must use sites primary currency rounding
		if(format == FORMAT_BOTH) {
			format = FORMAT_PRIMARY;
		}

		int decimals = getRoundingDecimals(format);
		return Utils.round(number, decimals);
	}

	/**
	 * Format the given number in admin/client currency settings.
	 * Handles side specific settings like e.g. the currency to use.
	 * 
	 * @param side the side which format should be used (client or admin)
	 * @param number the amount of money to e.g. pass for display to client
	 * @return the price number in the format formated in the set currency
	 * @see #setFormat(int, int)
	 * @see CurrencyFormat#SIDE_ADMIN
	 * @see CurrencyFormat#SIDE_CLIENT
	 */
	public String format(int side, double number){
		return format(side,number,false);
	}

	/**
	 * Format the given VAT in admin/client currency settings.
	 * Handles side specific settings like e.g. the currency to use.
	 * 
	 * @param side the side which format should be used (client or admin)
	 * @param number the amount of money to e.g. pass for display to client
	 * @return the VAT number in the format formated in the set currency
	 * @see #setFormat(int, int)
	 * @see CurrencyFormat#SIDE_ADMIN
	 * @see CurrencyFormat#SIDE_CLIENT
	 */
	public String formatVatRelated(int side, double number){
		return format(side,number,true);
	}

	/**
	 * Format the given number in admin/client currency settings.
	 * Handles side specific settings like e.g. the currency to use.
 	 *
	 * @param side the side which format should be used (client or admin)
	 * @param number the amount of money to e.g. pass for display to client
 	 * @param isVat true if the <code>number</code> is vat
	 * @return the price number in the format formated in the set currency
	 * @see #setFormat(int, int)
	 * @see CurrencyFormat#SIDE_ADMIN
	 * @see CurrencyFormat#SIDE_CLIENT
	 */
	private String format(int side, double number, boolean isVat){
		// number is always an amount in the primary currency; secondary amounts are derived from
		// it below.
		formater.setGroupingUsed(false);//disable thousand separator (override locale)
		int format = formats[side];
		String ret ="";
		String primarySymbolPosition = getSymbolPosition(CURRENCY_PRIMARY);
		String secondarySymbolPosition = getSymbolPosition(CURRENCY_SECONDARY);		
		SystemManager manager = ManagerFactoryLocator.getManagerFactory().getSystemManager();

		// An empty position falls back to the system-wide option; a null position throws
		// NullPointerException.
		if(primarySymbolPosition.equals("")){
			primarySymbolPosition = manager.getOption("primary_currency_symbol_position").getValue();
		}
		if(secondarySymbolPosition.equals("")){
			secondarySymbolPosition = manager.getOption("secondary_currency_symbol_position").getValue();
		}
		
		// Symbol position "0" puts the label before the number, "1" after it
		switch (format) {
		case FORMAT_PRIMARY:
			ret =
				(primarySymbolPosition.equals("0") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_PRIMARY)) : "")
				+formatNumber(CURRENCY_PRIMARY, number, isVat)
				+(primarySymbolPosition.equals("1") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_PRIMARY)) : "");
			break;
		// Converted with the current relation before formatting, then rounded with the secondary
		// settings.
		case FORMAT_SECONDARY:
			ret =
				(secondarySymbolPosition.equals("0") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_SECONDARY)) : "")
				+formatNumber(CURRENCY_SECONDARY, convertCurrency(CURRENCY_SECONDARY, number), isVat)
				+(secondarySymbolPosition.equals("1") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_SECONDARY)) : "");
			break;
		// Covers FORMAT_BOTH and any unknown format value. Labels are joined to numbers with no
		// space: with labels "€" (position "1") and "CHF" (position "0"), relation 0.8 and 2
		// decimals, 10 gives "10.00€ / CHF12.50".
		default:
			String primary = formatNumber(CURRENCY_PRIMARY, number, isVat);
			String secondary = formatNumber(CURRENCY_SECONDARY, convertCurrency(CURRENCY_SECONDARY, number), isVat);
			ret =
				(primarySymbolPosition.equals("0") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_PRIMARY)) : "")
				+primary
				+(primarySymbolPosition.equals("1") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_PRIMARY)) : "")
				+separator
				+(secondarySymbolPosition.equals("0") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_SECONDARY)) : "")
				+secondary
				+(secondarySymbolPosition.equals("1") ? TextUtils.getNullAsEmpty(getLabel(CURRENCY_SECONDARY)) : "");
		}
		return ret;
	}

	/**
	 * Get a CurrencyFormat with practically no sensible values.
	 * Can be used when Options are null for some reason (also because
	 * usually Option Strings can be null, but CurrencyFormat fields
	 * cannot).
	 * 
	 * @return a dummy CurrencyFormat
	 */
	public static CurrencyFormat getNoFormattingFormat() {
		// Codes and labels stay empty, relations 1.0, separators '.', both sides primary only,
		// symbol positions after the number.
		CurrencyFormat cFormat = new CurrencyFormat();
		cFormat.setSymbolPosition(CURRENCY_PRIMARY, "1");
		cFormat.setSymbolPosition(CURRENCY_SECONDARY, "1");
		cFormat.setRoundingDecimals(CURRENCY_PRIMARY, 2);
		cFormat.setDecimals(CURRENCY_PRIMARY, 2);
		cFormat.setRoundingDecimals(CURRENCY_SECONDARY, 2);
		cFormat.setDecimals(CURRENCY_SECONDARY, 2);
		
		return cFormat;
	}
	
	public static void main(String[] args) {
		CurrencyFormat cFormat = new CurrencyFormat();
		cFormat.setRoundingDecimals(CURRENCY_PRIMARY, 2);
		cFormat.setDecimals(CURRENCY_PRIMARY, 2);
		cFormat.setRoundingDecimals(CURRENCY_SECONDARY, 2);
		cFormat.setDecimals(CURRENCY_SECONDARY, 2);
		System.out.println("99.99="+cFormat.format(SIDE_CLIENT, 99.99));
		System.out.println("100(.00)="+cFormat.format(SIDE_CLIENT, 100.0));

	}

}
