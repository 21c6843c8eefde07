package jalnotia.workspace.statistics.domain;

/**
 * Available modes for popularity reports
 */
public enum PopularityMode {
	/**
	 * Ids are explicit, so reordering the constants keeps each id; ids must stay unique.
	 */
	GROUP_VISIT(0), GROUP_ORDER(1), ORDERED_PRODUCT(2), REFERER(3);
	
	/**
	 * Gets PopularityMode from id numeric representation. 
	 * @param id Id number representation.
	 * @return PopularityMode instanse for given id.
	 */
	public static PopularityMode get(int id) {
		PopularityMode[] modes = values();
		for (PopularityMode pm : modes)
			if (pm.getId() == id) return pm;
		
		// Unlike ReportMode.get, an unknown id throws instead of returning null.
		throw new IllegalStateException("Unknown popularity mode id '" + id + "'");
	}	
	
	/** Numeric id for enum. */
	private int id;
	
	PopularityMode(int id) {
		this.id = id;
	}
	
	/** Gets the numeric id for the enum instance. */
	public int getId() {
		return id;
	}
}
