/*
 * Wraps another view's HTML in a full admin page: a head, optionally with the TinyMCE editor
 * script, and a card table for the chosen tab set and tab. Settings come either from the
 * constructors or from init's config parameters. renderResponse then calls the decorated view and
 * embeds its output.
 */
package jalnotia.workspace.view.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;

import jalnotia.mvc.domain.Config;
import jalnotia.mvc.domain.View;
import jalnotia.mvc.domain.ViewDecorator;
import jalnotia.sse.Adminhouse;

public class CardTableDecorator extends ViewDecorator {
	private boolean mainFrame;

	private int tab;

	private int tabSet;

	private boolean wysiwyg;

	public CardTableDecorator ()
	{
	}

	/**
	 * Leaves wysiwyg false; only init can turn it on.
	 */
	public CardTableDecorator (View v, int tabSet, int tab, boolean mainFrame)
	{
		this();

		this.setDecorated(v);
		this.setMainFrame(mainFrame);
		this.setTab(tab);
		this.setTabSet(tabSet);
	}

	public CardTableDecorator (View v, int tabSet, int tab)
	{
		this(v, tabSet, tab, true);
	}

	private String getModuleName ()
	{
		return this.getController().getModule().getName();
	}

	/**
	 * @return the tab
	 */
	private int getTab ()
	{
		return tab;
	}

	/**
	 * @return the tabSet
	 */
	private int getTabSet ()
	{
		return tabSet;
	}

	/**
	 * @return the mainFrame
	 */
	private boolean isMainFrame ()
	{
		return mainFrame;
	}

	@Override
	public void init (Config config)
	{
		super.init(config);

		int tab = 1;

		try {
			// A missing or non-numeric parameter makes parseInt throw, which keeps the default of
			// 1; tabSet below works the same way.
			tab = Integer.parseInt (config.getParameter("tab"));
		} catch (NumberFormatException ignore) {
		}

		this.setTab (tab);

		int tabSet = 1;
		try {
			tabSet = Integer.parseInt (config.getParameter("tabSet"));
		} catch (NumberFormatException ignore) {
		}

		this.setTabSet (tabSet);

		boolean mainFrame = true;

		if (config.getParameter("mainFrame") != null) {
			// An absent mainFrame means true; any present value other than a case-insensitive
			// "true" means false.
			mainFrame = Boolean.parseBoolean (config.getParameter("mainFrame"));
		}

		this.setMainFrame (mainFrame);
		
		// Presence alone enables the editor script, so even a value of "false" turns it on.
		boolean wysiwyg = config.getParameter("wysiwyg") != null;
		
		this.setWysiwyg(wysiwyg);
	}

	@Override
	public String renderResponse (HttpServletRequest request)
	{
		// Only the main frame records this module's URL on the request.
		if (this.isMainFrame()) {
			Adminhouse.setModuleURL (request, this.getModuleName());
		}
		Head head = Adminhouse.getHead();
		if (wysiwyg)
			head.addElement(Adminhouse.getTinyMCEScript(true));
		// The decorated view renders inside this call, so its output lands in the body of the card
		// table.
		Document page = new Document()
		.setDoctype(new Doctype.Html40Transitional())
		.setHtml (new Html().addElement (head)
				.addElement (Adminhouse.getBody().addElement (Adminhouse.getCardTable (
						request.getSession(), this.getTabSet(), this.getTab(), new ElementContainer().addElement(
								this.getDecorated().renderResponse(request)), getModuleName()))));

		return page.toString();
	}

	/**
	 * @param mainFrame
	 *          the mainFrame to set
	 */
	private void setMainFrame (boolean mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	/**
	 * @param tab
	 *          the tab to set
	 */
	private void setTab (int tab)
	{
		this.tab = tab;
	}

	/**
	 * @param tabSet
	 *          the tabSet to set
	 */
	private void setTabSet (int tabSet)
	{
		this.tabSet = tabSet;
	}

	/**
	 * @param wysiwyg the wysiwyg to set
	 */
	private void setWysiwyg(boolean wysiwyg) {
		this.wysiwyg = wysiwyg;
	}

}
