package jalnotia.workspace.statistics.domain;

/**
 * Used for storing a single result in sub period. 
 */
public class SubPeriodResult {
	
	/** Index of the sub period. */
	private int periodIndex = -1;
	
	/** Result on this sub period. */
	private Number result = null;

	/** Empty constructor required by JavaBean. */
	public SubPeriodResult() {
		// No need, just defaults
	}
	
	/** Constructor with values. */
	public SubPeriodResult(int periodIndex, Number result) {
		// Both values are stored as given, with no check on the index or the result.
		this.periodIndex = periodIndex;
		this.result = result;
	}

	/**
	 * Gets the index of the sub period. It denotes which subperiod the result
	 * is counted for.
	 * 
	 * @return periodIndex
	 */
	public int getPeriodIndex() {
		return periodIndex;
	}

	/**
	 * Sets the index of the sub period.
	 * @param periodIndex
	 */
	public void setPeriodIndex(int periodIndex) {
		// The manager subtracts the mode's lowest value from this, so dayOfMonth 1 maps to slot 0.
		this.periodIndex = periodIndex;
	}
	
	/**
	 * Gets the result for specified sub period.
	 * @return result
	 */
	public Number getResult() {
		return this.result;
	}
	
	/**
	 * Sets the result for this
	 * @param result
	 */
	public void setResult(Number result) {
		this.result = result;
	}
}
