package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * {@link Form} for storing information about {@link VatRegion} instances.
 *
 */
public class VatRegionForm extends Form {
	
	// Request parameter names
	private static final String PARAM_ID = "id";
	private static final String PARAM_NAME = "name";
	
	// Length limitations
	private static final int NAME_LENGTH = 100;
	
	// Form data
	private Long id;
	private String name;
	
	// Getters
	public Long getId() {return id;}
	public String getName() {return name;}

	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#populate(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void populate(HttpServletRequest request) {
		// Both fields are cleared first, so a parameter missing from this request cannot keep a
		// value from an earlier one. An id that does not parse stays null.
		setId(null);
		if (request.getParameter(PARAM_ID) != null)
			try {setId(Long.parseLong(request.getParameter(PARAM_ID)));} catch (NumberFormatException nfe) {}
		setName(null);
		// A blank or whitespace-only name is stored as null, so validate() reports it as required.
		if (request.getParameter(PARAM_NAME) != null && request.getParameter(PARAM_NAME).trim().length() > 0) {
			String name = request.getParameter(PARAM_NAME).trim();
			// Longer names are cut silently rather than rejected. For example, a 120-character
			// name keeps its first 100 characters.
			if (name.length() > NAME_LENGTH)
				name = name.substring(0, NAME_LENGTH);
			setName(name);
		}
	}

	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#reset(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(HttpServletRequest request) {
		setId(null);
		setName(null);
	}

	// Setters
	private void setId(Long id) {this.id = id;}
	private void setName(String name) {this.name = name;}
	
	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#validate()
	 */
	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		
		// Check VatRegion exists
		if (getId() == null) {
			errors.reject(new Message("label.mvc_action_failure"));	// Malformed request, tell them that an error happened.
			return errors;
		}
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		VatRegion vatRegion = manager.getVatRegion(getId());
		if (vatRegion == null) {
			errors.reject(new Message("label.mvc_action_failure"));	// Malformed request, tell them that an error happened.
			return errors;
		}
		
		// Check name is not null and unique
		if (getName() == null) {
			errors.rejectValue(PARAM_NAME, new Message("label.required"));
		} else {
			// The exact-match comparison lets a region keep its own name without failing the
			// uniqueness lookup.
			if (!getName().equals(vatRegion.getName()) && manager.getVatRegion(getName()) != null)	// Compare to ignore itself
				errors.rejectValue(PARAM_NAME, new Message("label.vatsettings_vatregion_name_must_be_unique"));
		}
		
		return errors;
	}
}
