package jalnotia.workspace.statistics.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a popularity report.
 * 
 * Contains labels and page amounts. Individual labels and amounts can be
 * requested by the index. Number of labels and amounts connected to those
 * labels represents how many different 'groups' were found under the query.
 * 
 * 
 */
public class PopularityResult {

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Long> amounts = new ArrayList<Long>();

	private long others = 0;
	private long total = 0;

	/**
	 * Constructs 
	 * @param result List of Object taken from the query. Should contain (String,
	 *        int) pairs.
	 * @param max Max number of results, rest will be added to 'others' group
	 */
	public PopularityResult(List<Object[]> result, int max) {
		long counter = 0;
		for (Object[] objects : result) {
			String name = (String) objects[0];
			// The second column must be an Integer; any other type fails the cast.
			Long amount = new Long(((Integer)objects[1]).intValue());
			// A max below 1 means no limit. Rows past max only add to others, e.g. amounts 5, 3, 2
			// with max 2 give two names, others 2 and total 10.
			if (max < 1 || counter < max) {
				names.add(name);
				amounts.add(amount);
			} else {
				others += amount;
			}
			total += amount;
			counter++;
		}
	}

	/**
	 * @return Number of groups in this result
	 */
	public int size() {
		return names.size();
	}

	/**
	 * @param i Index of the label
	 * @return Label
	 */
	public String getName(int i) {
		return names.get(i);
	}

	/**
	 * @param i Index of the amount
	 * @return Amount of pages for specified index 
	 */
	public Long getAmount(int i) {
		return amounts.get(i);
	}

	/**
	 * @param i Index of the percentage
	 * @return Percentual value of this member (amount / total amount) 
	 */
	public Double getPercentage(int i) {
		// Divides by the total including others, so 5 of 10 gives 50.0; a total of 0 yields NaN.
		return new Double(getAmount(i) / (double)total * 100);
	}

	/**
	 * @return Amount of pages that were left out of the report as others group
	 */
	public long getOthersAmount() {
		return others;
	}

	/**
	 * @return Percentual value of others (others / total)
	 */
	public double getOthersPercentage() {
		return others / (double)total * 100;
	}

}
