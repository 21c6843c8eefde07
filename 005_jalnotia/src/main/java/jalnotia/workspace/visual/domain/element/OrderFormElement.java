/*
 * Gives the order form element its fixed identity: the Element getters return type id 10, type
 * name orderForm and editor P410, isCart returns false, and the same values are public constants
 * for use without an instance.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class OrderFormElement
    extends Element {
	
	public static final String EDITOR = "P410";
	
	public static final Long TYPE_ID = Long.valueOf(10);	
    public static final String NAME = "orderForm";    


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
