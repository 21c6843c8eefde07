package jalnotia.sse.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jalnotia.util.CSVParser;

/**
 * CSVGuess attempts to guess the CSV format based on usage at the moment.
 * Do not trust the output as valid values.
 * */
public class CSVGuess
{
	/** Pairs a value with its sort key; sorts in descending order of the key.
	* */
	private class Schwarzian implements Comparable {
		private String value;
		private double sortkey;
		public Schwarzian(double key, String val) { sortkey = key; value = val; }
		public int compareTo(Object other) {
			Schwarzian that = (Schwarzian)other;
			return  sortkey < that.sortkey ? 1 : (sortkey > that.sortkey ? -1 : 0);
		}
		public double getKey() { return sortkey; }
		public String getValue() { return value; }
	}

	private Schwarzian[] sortedKeys;

	/** Create a guess by scoring every delimiter, quote and field count combination
	* over the parsed records.
	* @param delims delimeter candidate characters
	* @param quotes quotes candidate characters
	* @param file the file contents to guess the format of
	* */
	public CSVGuess(char[] delims, char[] quotes, String file)
	{
		// delim, quote, size -> score
		Hashtable sizes = new Hashtable();

		// must check all possibilities
		for (int i=0; i<delims.length; i++) {
			char delim = delims[i];
			// Index -1 tries the delimiter itself as the quote character before each real quote
			// candidate.
			for (int j=-1; j<quotes.length; j++) {
				char quote = (j < 0 ? delim : quotes[j]);

				CSVParser parser = new CSVParser(delim, quote);

				String[][] records = parser.parseAll(file);
				if (records != null) {
					// square root of the total number of fields
					double total = 0;
					for (int k=0; k<records.length; k++)
						total += records[k].length;
					// Scaling by the square root keeps scores from different splits comparable,
					// e.g. 3 records of 4 fields give 12 fields and a divisor of about 3.46.
					total = Math.sqrt(total);

					for (int k=0; k<records.length; k++) {
						// The key is delimiter, quote, then the field count digits; delim, quote
						// and fields read it back by position.
						String key = "" + delim + quote + records[k].length;
						Double value = (Double)sizes.get(key);
						// Each record adds (fields - 1) / divisor, so one-field records add
						// nothing; in the example each adds 3 / 3.46 = 0.87, about 2.6 in all.
						Double newValue = new Double((records[k].length - 1) / total + (value == null ? 0 : value.doubleValue()));
						sizes.put(key, newValue);
					}
				}
			}
		}

		// turn into array and sort
		Enumeration keys = sizes.keys();		
		Vector sorted = new Vector();
		while (keys != null && keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			Double value = (Double)sizes.get(key);
			sorted.addElement(new Schwarzian(value, key));
		}

		sortedKeys = (Schwarzian[])sorted.toArray(new Schwarzian[sorted.size()]);
		// compareTo is reversed, so index 0 holds the highest score.
		Arrays.sort(sortedKeys);
	}

	public int size() { return sortedKeys.length; }
	public char delim(int idx) { return sortedKeys[idx].getValue().charAt(0); }
	public char quote(int idx) { return sortedKeys[idx].getValue().charAt(1); }
	public int fields(int idx) { return Integer.parseInt(sortedKeys[idx].getValue().substring(2)); }
	public double score(int idx) { return sortedKeys[idx].getKey(); }
}
