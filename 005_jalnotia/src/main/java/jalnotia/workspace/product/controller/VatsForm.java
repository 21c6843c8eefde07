package jalnotia.workspace.product.controller;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * {@link Form} for editing vats.
 *
 */
public class VatsForm extends Form {
	
	// Form data
	Map<Long, Map<Long, Double>> categoryRegionVats;
	
	/**
	 * Create a new {@link VatsForm}.
	 */
	public VatsForm() {
		setCategoryRegionVats(new HashMap<Long, Map<Long, Double>>());
	}

	/**
	 * Get the categoryRegionVats
	 * @return the map to get info from
	 */
	private Map<Long, Map<Long, Double>> getCategoryRegionVats() {
		return categoryRegionVats;
	}

	/**
	 * Get the vat rates of a vat category, keyed by vat region id.
	 * @param categoryId the vat category id
	 * @return an unmodifiable view of the region vats, or null if the category has none
	 */
	public Map<Long, Double> getRegionVats(Long categoryId) {
		Map<Long, Double> regionVats = getCategoryRegionVats().get(categoryId);
		return regionVats == null ? null : Collections.unmodifiableMap(regionVats);
	}

	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#populate(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void populate(HttpServletRequest request) {
		
		// Clear the vats
		getCategoryRegionVats().clear();
		
		// Get the parameter names
		Enumeration<String> params = (Enumeration<String>)request.getParameterNames();
		
		// Go through the params and try to find vat specific ones
		while (params.hasMoreElements()) {
			String param = params.nextElement();
			// The whole name must match, for example "vatCategory.3¤¤vatRegion.7". This is the
			// same key format validate() uses when it rejects a field, so errors line up with the
			// posted inputs.
			if (!param.matches("vatCategory.\\d+\u00a4\u00a4vatRegion.\\d+"))
				continue;
			Long categoryId = Long.parseLong(Utils.split(Utils.split(param, "\u00a4\u00a4")[0], ".")[1]);
			Long regionId = Long.parseLong(Utils.split(Utils.split(param, "\u00a4\u00a4")[1], ".")[1]);
			// The category's map is created even when the value below fails to parse. This way
			// validate() reports that cell as required instead of failing the whole form.
			Map<Long, Double> regionVats = getCategoryRegionVats().get(categoryId);
			if (regionVats == null) {
				regionVats = new HashMap<Long, Double>();
				getCategoryRegionVats().put(categoryId, regionVats);
			}
			Double vat = null;
			// A value that does not parse stores nothing, so a missing entry later means
			// "required".
			try {vat = Utils.parseDouble(request.getParameter(param));} catch (NumberFormatException nfe) {}
			if (vat != null)
				regionVats.put(regionId, vat);
		}
	}

	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#reset(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(HttpServletRequest request) {
		
		getCategoryRegionVats().clear();
		
		// Get information from the system
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		
		// Get the vat categories and regions
		for (VatCategory vatCategory: manager.getVatCategories()) {
			// Builds the full grid of current categories against current regions, so every cell
			// has a starting rate.
			Map<Long, Double> regionVats = new HashMap<Long, Double>();
			getCategoryRegionVats().put(vatCategory.getId(), regionVats);
			for (VatRegion vatRegion: manager.getVatRegions()) {
				regionVats.put(vatRegion.getId(), vatCategory.getVat(vatRegion).getRate());
			}
		}
	}

	/**
	 * Set the categoryRegionVats table
	 * @param categoryRegionVats the id table
	 */
	private void setCategoryRegionVats(Map<Long, Map<Long, Double>> categoryRegionVats) {
		this.categoryRegionVats = categoryRegionVats;
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.mvc.domain.Form#validate()
	 */
	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		
		// Get information from the system
		ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
		
		// Check there are the same current vat categories and regions
		for (VatCategory vatCategory: manager.getVatCategories()) {
			if (getRegionVats(vatCategory.getId()) == null) {
				errors.reject(new Message("label.mvc_action_failure"));
				return errors;
			}
		}
		
		// Check all the form values have valid values
		for (VatCategory vatCategory: manager.getVatCategories()) {
			Map<Long, Double> regionVats = getRegionVats(vatCategory.getId());
			for (VatRegion vatRegion: manager.getVatRegions()) {
				// A missing cell means its value was absent or unparseable. Zero is accepted and
				// only negatives are rejected. Categories in the form that no longer exist are
				// never looked at.
				Double vat = regionVats.get(vatRegion.getId());
				if (vat == null)
					errors.rejectValue("vatCategory." + vatCategory.getId() + "\u00a4\u00a4vatRegion." + vatRegion.getId(), new Message("label.required"));
				else if (vat < 0)
					errors.rejectValue("vatCategory." + vatCategory.getId() + "\u00a4\u00a4vatRegion." + vatRegion.getId(), new Message("label.integer_must_be_positive"));
			}
		}
		
		return errors;
	}

}
