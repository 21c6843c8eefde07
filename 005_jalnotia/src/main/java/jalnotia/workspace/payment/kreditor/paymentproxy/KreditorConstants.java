package jalnotia.workspace.payment.kreditor.paymentproxy;

/**
 * Codes of Kreditor's XML-RPC API (currencies, countries, languages, personal number encodings and
 * flags), and the purchase amounts above which the proxy asks for the buyer's yearly salary.
 */
public class KreditorConstants {

	// currencies
	public static final Integer KRED_SEK = new Integer(0);
	public static final Integer KRED_NOK = new Integer(1);
	public static final Integer KRED_EUR = new Integer(2);
	public static final Integer KRED_DKK = new Integer(3);

	// countries
	public static final Integer KRED_ISO3166_DK = new Integer(59);
	public static final Integer KRED_ISO3166_FI = new Integer(73);
	public static final Integer KRED_ISO3166_NO = new Integer(164);
	public static final Integer KRED_ISO3166_SE = new Integer(209);

	// languages
	public static final Integer KRED_ISO639_DA = new Integer(27);
	public static final Integer KRED_ISO639_EN = new Integer(31);
	public static final Integer KRED_ISO639_FI = new Integer(37);
	public static final Integer KRED_ISO639_NB = new Integer(97);
	public static final Integer KRED_ISO639_SV = new Integer(138);

	// encodings of personal numbers
	public static final Integer PNO_SE = new Integer(2);
	public static final Integer PNO_NO = new Integer(3);
	public static final Integer PNO_FI = new Integer(4);
	public static final Integer KRED_DK_PNO = new Integer(5);

	/** Goods flag: the price includes VAT. */
	public static final Integer KRED_INC_VAT = new Integer(32);

	public static final Integer KRED_NORMAL_SHIPMENT = new Integer(1);

	/** get_addresses flag: the address in its new format. */
	public static final Integer GA_NEW = new Integer(2);

	/** No part payment class. */
	public static final Integer KRED_DEFAULT_PCLASS = new Integer(-1);

	/** Yearly salary sent when none is asked. */
	public static final Integer KRED_DEFAULT_YSALARY = new Integer(0);

	// purchase amounts (whole currency units) above which the yearly salary is required
	public static final Integer KRED_SALARY_NEEDED_THRESH_SEK = new Integer(10000);
	public static final Integer KRED_SALARY_NEEDED_THRESH_NOK = new Integer(10000);
	public static final Integer KRED_SALARY_NEEDED_THRESH_DKK = new Integer(10000);
	public static final Integer KRED_SALARY_NEEDED_THRESH_EUR = new Integer(1000);
}
