/*
 * Gives the order confirm element its fixed identity: the Element getters return type id 11, type
 * name orderConfirm and editor P411, isCart returns false, and the same values are public
 * constants for use without an instance.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class OrderConfirmElement
    extends Element {
	
	public static final String EDITOR = "P411";
	
	public static final Long TYPE_ID = Long.valueOf(11);	
    public static final String NAME = "orderConfirm";    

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
