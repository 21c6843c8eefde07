package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.Page;

/**
 * Page type 23, named "wysiwygfree": a free page whose whole HTML content is written in the
 * WYSIWYG editor. It has no elements.
 */
public class WysiwygFreePage extends Page {

	public static final Long TYPE_ID = 23L;
	public static final String TYPE_NAME = "wysiwygfree";

	private String content;

	public Long getTypeId() {
		return TYPE_ID;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	/**
	 * Like FreePage, a theme may have several of these.
	 */
	public boolean isMultipleAllowed() {
		return true;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
