/*
 * Builds the admin HTML that lists the identification methods with an active checkbox for each. It
 * loads a template from a class-path resource on every call. The admin language stored in the
 * session picks the locale for headings and buttons, and the manager reached through the request's
 * manager factory supplies the methods. Each method fills and writes one copy of the
 * "identification" block, and then the whole template is written and returned as a string.
 */
package jalnotia.workspace.payment.identification.view;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.View;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.ShopEngine;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Render management pages for identification methods
 */
public class IdentificationSelectSettingsRenderer  extends View {

	private static final String TEMPLATE_RESOURCE = "IdentificationSelectTemplate.html";
	private static final String TEMPLATE_CHARSET = "ISO-8859-1";

	private Locale getLocale(HttpServletRequest request) {
		String lang = (String) request.getSession().getAttribute("sse.admin.lang");
		// The same session value serves as both language and country, lowercased and uppercased,
		// so "fi" gives the locale fi_FI.
		return new Locale(lang.toLowerCase(), lang.toUpperCase());
	}

    public String getContentType() {
		return ShopEngine.getContentType();
	}

	public String renderResponse(HttpServletRequest request) {
		Template template = Template.load(IdentificationSelectSettingsRenderer.class.getResource(TEMPLATE_RESOURCE), TEMPLATE_CHARSET);
		Locale locale = getLocale(request);

    IdentificationManager identManager = ManagerFactoryLocator.getManagerFactory(request).getIdentificationManager();
    List<Identification> identificationMethods = identManager.loadAllMethods();

    // Headings and rows are filled only when the manager returns a list; an empty list still
    // writes the headings, with no rows.
    if (identificationMethods != null) {
        Template identTemplate = template.getBlock("identification");
    		int count = 0;

    		template.setVariable("vendor_label", Adminhouse.getLocalizedLabel("identification_vendor", locale));
    		template.setVariable("name_label", Adminhouse.getLocalizedLabel("identification_name", locale));
    		template.setVariable("description_label", Adminhouse.getLocalizedLabel("identification_description", locale));
    		template.setVariable("active_label", Adminhouse.getLocalizedLabel("identification_active", locale));
    		template.setVariable("accept_label", Adminhouse.getLocalizedLabel("ok_button", locale));
    		template.setVariable("cancel_label", Adminhouse.getLocalizedLabel("cancel_button", locale));


    		for (Identification identification: identificationMethods) {
    			identTemplate.setVariable("count", String.valueOf(count));
    			// Even positions write the "zebra" sub-block and odd ones write "blank", so rows
    			// 0, 2 and 4 are striped; count also reaches the template as the row index.
    			if (count%2 == 0)
    				identTemplate.getBlock("zebra").write();
    			else
    				identTemplate.getBlock("blank").write();
    			// An active method gets the literal "checked", so its checkbox renders ticked; an
    			// inactive one gets an empty string.
    			identTemplate.setVariable("checked", identification.isActive() ? "checked" : "");
    			identTemplate.setVariable("description", Utils.htmlentities(identification.getDescription()));
    			identTemplate.setVariable("name", Utils.htmlentities(identification.getName()));
    			identTemplate.setVariable("type", identification.getCode());
    			identTemplate.write();
    			count++;
    		}
    		template.write();
    }

		return template.toString();
	}



}
