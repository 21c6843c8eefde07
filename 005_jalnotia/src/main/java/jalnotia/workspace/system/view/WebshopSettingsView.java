/*
 * Renders the webshop settings page. It reads the error report receiver and client URL options
 * from the system manager and fills the labels. When the controller's last action failed, it also
 * writes an error block. The product edition then picks the layout. One edition lists the default
 * domain and up to three custom domains, and marks the primary one by comparing each with the host
 * parsed from the client URL. The other edition shows the client URL as a single escaped value.
 */
package jalnotia.workspace.system.view;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.ActionResultValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class WebshopSettingsView extends TemplateView {

	private static Logger logger = Logger.getLogger (WebshopSettingsView.class);
	
	/**
	 * These option keys are also used by ShopDecorator, which puts the client URL option into the
	 * base href of the rendered shop page.
	 */
	public static final String OPTIONS_ERROR_REPORT_RECEIVER = "error_report_receiver";
	public static final String OPTIONS_CURRENT_CLIENT_URL = "client_url";
	
	@Override
	protected void fillTemplate (HttpServletRequest request, Template t)
	{
		SystemManager systemManager = ManagerFactoryLocator.getManagerFactory(request).getSystemManager();

		Option receiverOption = systemManager.getOption(OPTIONS_ERROR_REPORT_RECEIVER);
		Option clientURLOption = systemManager.getOption(OPTIONS_CURRENT_CLIENT_URL);
		
		LabelValueSource labels = LabelValueSource.create(request);
		labels.fillTemplate(t);

		ActionResult ar = this.getController().getActionResult(request);
		// The error block is written only for a failed action; a successful or absent result
		// leaves it out.
		if (ar != null && ar.isError()) {
			Template errBlock = t.getBlock("error_block");
			new ActionResultValueSource(ar, labels).fillTemplate(errBlock);
			errBlock.write();
		}
		
		t.setVariable("currentReceiver", Utils.htmlentities(receiverOption.getValue()));
		
		if (BuildConstants.getProductEdition().equals("wosbee")) {
		    //wosbee edition - show domains
            String defaultDomain = systemManager.getDefaultWebshopPathForWosbee();
            String clientURL = clientURLOption.getValue();
            String primaryDomain = getPrimaryDomainFromClientUrl(clientURL);
            // When the client URL yields no host, the default domain counts as primary.
            primaryDomain = (primaryDomain == null) ? defaultDomain : primaryDomain;

            Template domainBlock = t.getBlock("domain_block");
            labels.fillTemplate(domainBlock);
            domainBlock.setVariable("default_domain_name", defaultDomain);
            // primary_default is written only when the default domain is also the primary one.
            if (defaultDomain.equals(primaryDomain)) {
                Template primaryDefaultBlock = domainBlock.getBlock("primary_default");
                primaryDefaultBlock.write();
            }

            Template domain = domainBlock.getBlock("domain");
            Set<String> customDomains = systemManager.getDomainNames();
            // The default domain has its own row, so it is removed before the custom domains are
            // listed.
            customDomains.remove(defaultDomain);   //dont show default domain

            Iterator<String> iter = customDomains.iterator();
            // Exactly three domain rows, indexed 1 to 3, are written even when fewer custom
            // domains exist, and domains past the third in the set's iteration order are not
            // shown.
            for (int i=1; i<4; i++) {
                if (iter.hasNext()) {
                    String domainName = iter.next();
                    domain.setVariable("domain_name", domainName);
                    // The primary marker goes only on the row whose name equals the parsed host.
                    if (domainName.equals(primaryDomain)) {
                        Template primaryBlock = domain.getBlock("primary");
                        primaryBlock.write();
                    }
                }
                domain.setVariable("index", String.valueOf(i));
                domain.write();
            }
            domainBlock.write();
		} else {
		    //simple edition - show response url
            Template clientBlock = t.getBlock("client_url_block");
            labels.fillTemplate(clientBlock);
            clientBlock.setVariable("currentClientUrl", Utils.htmlentities(clientURLOption.getValue()));
            clientBlock.write();
        }
	}

	/**
	 * Returns domain name from client url
	 * for example for url "http://www.shop.example/sse/documents/clickandbuy" "www.shop.example" will be returned
	 */
	private String getPrimaryDomainFromClientUrl(String url) {
		 if (!url.startsWith("http://")) {
			 logger.warn("client URL does not start with 'http://' !!!");
			 return null;
		 }			 
		 url = url.substring("http://".length());
		 int slashIndex = url.indexOf('/');
		 int semicolIndex = url.indexOf(':');
		 if (semicolIndex != -1 && (slashIndex == -1 || semicolIndex < slashIndex)) {
			 slashIndex = semicolIndex;
		 }
		 if (slashIndex != -1) {
			 url = url.substring(0, slashIndex);
		 }
		 logger.debug("Processed client URL: '" + url + "'");
		 return url;
	}
}
