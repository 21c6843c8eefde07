/*
 * Moves an ISO country code into one VAT region, or out of all regions when no region is given.
 * The code is checked against Locale's ISO list and the optional region id is resolved before
 * anything changes, so a failure leaves every region untouched.
 */
package jalnotia.workspace.product.controller;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class AddCountryToVatRegionAction extends Action {
	private static final String PARAM_COUNTRY_CODE = "countrycode"; 
	private static final String PARAM_VAT_REGION = "vatreg"; 
	
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        String countryCode = request.getParameter(PARAM_COUNTRY_CODE);
        if (countryCode == null) {
            return ActionResult.FAILURE;
        }
                
        boolean validCode = false;
        // Accepts a code that equals any ISO country code known to Locale, e.g. "FI".
        for (String aCountryCode : Locale.getISOCountries()) {
        	if (countryCode.equals(aCountryCode)) {
        		validCode = true;
        		break;
        	}
        }
        // The match is exact, so a lower-case code such as "fi" fails.
        if (!validCode) {
        	return ActionResult.FAILURE;
        }
        
        // A missing or unparsable vatreg value leaves the id null, so the country is only removed
        // from regions; for example, vatreg=abc does this.
        Long vatRegionId = null;
        if (request.getParameter(PARAM_VAT_REGION) != null) {
            try {
                vatRegionId = Long.parseLong(request.getParameter(PARAM_VAT_REGION));
            } catch (NumberFormatException e) {
            }
        }        
        ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        VatRegion vatRegion = null;
        if (vatRegionId != null) {
        	vatRegion = manager.getVatRegion(vatRegionId);
        	if (vatRegion == null) {
        		return ActionResult.FAILURE;
        	}
        }
        
        // Every region drops the code first, so the chosen region is the only one then asked to
        // hold it.
        for (VatRegion remCode : manager.getVatRegions()) {
        	remCode.removeCountry(countryCode);
        }
        if (vatRegion != null) {
        	vatRegion.addCountry(countryCode);
        }
        return ActionResult.SUCCESS;
    }

}
