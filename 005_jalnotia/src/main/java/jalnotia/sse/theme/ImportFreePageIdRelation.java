/*
 * Holds an old page id paired with a new one, where the new id starts at 0 until it is set.
 */
package jalnotia.sse.theme;

public class ImportFreePageIdRelation {

	private Long oldPageId;
	private Long newPageId;

	public ImportFreePageIdRelation(Long oldPageId) {
		setNewPageId(0L);
		setOldPageId(oldPageId);
	}

	public void setOldPageId(Long oldPageId) {
		this.oldPageId = oldPageId;
	}

	public void setNewPageId(Long newPageId) {
		this.newPageId = newPageId;
	}

	public Long getOldPageId() {
		return oldPageId;
	}

	public Long getNewPageId() {
		return newPageId;
	}
}
