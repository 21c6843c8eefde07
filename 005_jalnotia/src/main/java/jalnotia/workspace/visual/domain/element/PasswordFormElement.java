/*
 * Gives the password form element its fixed identity: the Element getters return type id 27, type
 * name passwordForm and editor PasswordForm, isCart returns false, and the same values are public
 * constants for use without an instance.
 */
package jalnotia.workspace.visual.domain.element;

import jalnotia.workspace.visual.domain.Element;

public class PasswordFormElement
    extends Element {
	
	public static final String EDITOR = "PasswordForm";
	
	public static final Long TYPE_ID = Long.valueOf(27);	
	public static final String NAME = "passwordForm";  
	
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
