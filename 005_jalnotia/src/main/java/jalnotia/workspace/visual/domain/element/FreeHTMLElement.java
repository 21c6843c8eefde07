/*
 * Gives the free HTML element its fixed identity: the Element getters return type id 0, type name
 * freeHtml and editor P403, isCart returns false, and the same values are public constants for use
 * without an instance.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class FreeHTMLElement
    extends Element {
	
	public static final String EDITOR = "P403";
	
	public static final Long TYPE_ID = Long.valueOf(0);	
    public static final String NAME = "freeHtml";    

	public String getEditor() {
		return EDITOR;
	}
	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeId()
	 */
	public Long getTypeId() {
		return TYPE_ID;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeName()
	 */
	public String getTypeName() {
		return NAME;
	}

	public boolean isCart() {
		return false;
	}
}
