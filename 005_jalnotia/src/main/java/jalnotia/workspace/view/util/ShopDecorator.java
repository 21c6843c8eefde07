/*
 * Embeds an admin view inside the webshop's own page frame when the client type is frame-free. It
 * builds a mock request and session that carry the edit theme, so that a ClientInfo can be
 * created. It then renders the frame template through the shop's content writer with a placeholder
 * in the main area and adds a base tag for the client URL. Last, it swaps the placeholder for the
 * decorated view's output. For other client types the decorated view is returned unchanged.
 */
package jalnotia.workspace.view.util;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.View;
import jalnotia.mvc.domain.ViewDecorator;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.PageFactory;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.web.admin.appearance.EditThemeResolver;
import jalnotia.tools.template.Template;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.util.HttpServletResponseMock;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.system.view.WebshopSettingsView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ShopDecorator extends ViewDecorator {

	private static final String SHOP_DECORATOR_VARIABLE = "shopdecoratorcontentvariable";

	private static final Logger logger = Logger.getLogger(ShopDecorator.class);

	public ShopDecorator ()
	{
	}

	public ShopDecorator (View v)
	{
		this();

		this.setDecorated(v);
	}

	@Override
	public String renderResponse (HttpServletRequest request)
	{
		// ClientInfo requires a desided theme
		HttpServletRequestMock requestMock = new HttpServletRequestMock();

		// The edit theme of the real request becomes the theme parameter of the mock request.
		requestMock.setParameter("theme", EditThemeResolver.getEditTheme(request).getId().toString());

		HttpServletRequest jalnotiaRequest = (HttpServletRequest) requestMock.getMockRequest();
		// ClientInfo uses some session attributes so they must be initilized
		HttpSession session = jalnotiaRequest.getSession(true);

		// The mock session gets an empty map under this attribute before ClientInfo reads it.
		session.setAttribute("jalnotia.workspace.PublishedService",
				new HashMap<>());

		ClientInfo clientInfo;
		try {
			// A failure here is rethrown unchecked, which stops the render.
			clientInfo = new ClientInfo(true, ManagerFactoryLocator.getManagerFactory().getPersister(), session, jalnotiaRequest, (HttpServletResponse)new HttpServletResponseMock().getMockResponce());
		} catch (Exception e) {
			String msg = "Failed to instantiate a ClientInfo";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}

		ClientTypeBean clientType = clientInfo.getClientType();
		TargetInfo targetInfo = clientInfo.getTargetInfo();
		CurrencyFormat cFormat = clientInfo.getCurrencyFormat();

		PageFactory pageFactory = new PageFactory(clientInfo, targetInfo,
			cFormat, request);

		// only render the wrapper if freeHTML is desired
		request.setAttribute("isShopIsFrameFreeParameter", clientType.isFrameFree());

		if (clientType.isFrameFree()) {
			try {
				Template t = Template.createTemplate(clientType.getFrameFreeTemplate());
				t.setVariablesFromSource(pageFactory);
				// all the shop fodder is put here
				t.setVariable("main", "$" + SHOP_DECORATOR_VARIABLE + "$");
				// use freeHTML content writer
				String shopPage = clientInfo.getFreeHtmlTemplateContentWriter().getContent(t, cFormat);

				//insert base tag to the head element
				String clientURL = ManagerFactoryLocator.getManagerFactory(request).getSystemManager().getOption(
						WebshopSettingsView.OPTIONS_CURRENT_CLIENT_URL).getValue();

				Pattern headP = Pattern.compile("<head>", Pattern.CASE_INSENSITIVE);
				// Only the first <head>, matched in any letter case, gains the base tag, so
				// relative shop links resolve against the client URL; a page without <head> stays
				// as it is.
				shopPage = headP.matcher(shopPage).replaceFirst("<head><base href=\"" + clientURL + "\">");

				Template finalT = Template.createTemplate(shopPage);
				// In the second pass, the finished shop page is parsed as a template and the
				// placeholder is filled with the view's response.
				finalT.setVariable(SHOP_DECORATOR_VARIABLE, this.getDecorated().renderResponse(request));
				finalT.write();

				return finalT.toString();
			} catch (Exception e) {
				String msg = "Webshop failed to render";
				logger.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		} else {
			// render the page as usual
			return this.getDecorated().renderResponse(request);
		}
	}

}
