/*
 * Gives the link element its fixed identity: the Element getters return type id 18, type name
 * linkElement and editor P418, isCart returns false, and the same values are public constants for
 * use without an instance.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class LinkElement
    extends Element {
	
	public static final String EDITOR = "P418";
	
	public static final Long TYPE_ID = Long.valueOf(18);	
    public static final String NAME = "linkElement";    

    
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
