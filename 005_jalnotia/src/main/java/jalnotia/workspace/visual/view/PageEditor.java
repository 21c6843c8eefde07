/*
 * Renders the left-hand editor pane for one page of a theme. getPage resolves the page from a
 * request attribute or parameter; the frameset view uses getPage too. fillTemplate first repairs
 * element positions. It then writes a block for every page type in every PageGroup, either linking
 * to existing pages or offering creation, followed by the theme's free pages, the page's element
 * factory buttons, and finally one row per element. The value-source classes fill each block, and
 * labels come from LabelValueSource.
 */
package jalnotia.workspace.visual.view;

import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Comment;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.ShopEngine;
import jalnotia.tools.template.Template;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;
import jalnotia.workspace.visual.domain.PageGroup;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.visual.domain.element.PluginElement;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PageEditor extends TemplateView {

    /**
     * Name of the request attribute or parameter holding the id of the page.
     */
    public static final String REQUEST_PARAM_PAGE_ID = "page";

    public static final String REQUEST_PARAMETER_CURR_ELEMENT = "currElement";

    /**
     * Gets the current page from the request, if any. This is resolved from
     * the REQUEST_PARAM_PAGE_ID value of the request.
     * @param request an <code>HttpServletRequest</code> object
     * @return the current <code>Page</code> or <code>null</code> if none could be retrieved
     */
    protected static Page getPage(HttpServletRequest request) {
        // The attribute is checked first and must hold a Long, so a forwarding action can pass the
        // id directly. The request parameter is used only when no attribute is set.
        Long pageId = (Long) request.getAttribute(REQUEST_PARAM_PAGE_ID);
        if (pageId == null && request.getParameter(REQUEST_PARAM_PAGE_ID) != null) {
            try {
                // For example, the parameter "42" yields 42L. A non-numeric value leaves pageId
                // null, and the method then returns null.
                pageId = Long.parseLong(request.getParameter(REQUEST_PARAM_PAGE_ID));
            } catch (final NumberFormatException ignored) {
            }
        }

        final ThemeManager tMng = ManagerFactoryLocator.getManagerFactory(request).getThemeManager();
        if (pageId != null)
            return tMng.getPage(pageId);

        return null;
    }

    protected void fillTemplate(final HttpServletRequest request, final Template template) {
        final Page page = PageEditor.getPage(request);
        final LabelValueSource labels = LabelValueSource.create(request);
        // Without a page, for example one that was deleted while open in the editor, the block
        // carries a script that alerts and closes the parent window. Nothing else is rendered.
        if (page == null) {
            final Template empty = template.getBlock("emptyPageBlock");
            empty.setVariable("label.add_elements_to_page", "<script type=\"text/javascript\">alert('" + labels.getValue("label.page_was_removed_while_editing") + "');parent.close();</script>");
            empty.write();
            return;
        }
        // Element positions are normalized before any rendering, so the position values written
        // for rows below are consistent. A notice block is written only when something had to be
        // corrected.
        final boolean elementsPositionsWereInvalid = page.fixElementsPositions();
        if (elementsPositionsWereInvalid) {
            template.getBlock("fixElementsPositionsBlock").write();
        }
        final Theme theme = page.getTheme();

        template.setVariable("timestamp", Adminhouse.timestamp());
        template.setVariable("source_comment", new Comment(BuildConstants.getHtmlSourceComment()).toString());
        template.setVariable("html_root", BuildConstants.getHTMLRoot());
        template.setVariable("nullEditor", BuildConstants.getAdminRoot() + "Empty");
        // The default is -1. A missing parameter, or one that fails to parse, such as "x", leaves
        // currElementId as "-1". A parameter such as "3" gives "3".
        int currElement = -1;
        if (request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) != null
            && request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT) != "") {
            try {
                currElement = Integer.parseInt(request.getParameter(REQUEST_PARAMETER_CURR_ELEMENT));
            } catch (NumberFormatException nfe) {
                // Do nothing -> set default value (-1)
            }
            template.setVariable("currElementId", Integer.toString(currElement));
        } else {
            template.setVariable("currElementId", Integer.toString(currElement));
        }
        new PageValueSource(page).fillTemplate(template);
        new ThemeValueSource(theme).fillTemplate(template);

        // Iterates every page type of every group. A type that has pages in this theme gets one
        // block per page. A type with no pages gets a single block that links to page creation.
        for (final PageGroup group : PageGroup.getGroups()) {
            for (final Class<? extends Page> pageType : group.getTypes()) {
                final PageFactory factory = PageFactory.getFactory(pageType);
                // Pages are taken from the edited page's theme, so only sibling pages of the same
                // theme are listed.
                final List<Page> pages = page.getTheme().getPages(factory);
                if (!pages.isEmpty()) {
                    for (final Page aPage : pages) {
                        final Template pageBlock = template.getBlock("pageBlock");
                        pageBlock.setVariable("admin_root", ShopEngine.AdminRoot);
                        pageBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
                        new PageValueSource(aPage).fillTemplate(pageBlock);
                        pageBlock.setVariable("page.typeTitle", labels.getValue("label.page_" + aPage.getTypeName()));
                        pageBlock.setVariable("query", "pageEditorFrameset.do?" + PageEditor.REQUEST_PARAM_PAGE_ID + "=" + aPage.getId());
                        // Only the page currently being edited gets the red icon border. Every
                        // other page gets a white one.
                        if (aPage.getId().equals(page.getId())) {
                            pageBlock.setVariable("pageTypeIconBorder", "RedBorder");
                        }
                        else {
                            pageBlock.setVariable("pageTypeIconBorder", "WhiteBorder");
                        }
                        pageBlock.write();
                    }
                } else {
                    final Template pageBlock = template.getBlock("pageBlock");
                    pageBlock.setVariable("admin_root", ShopEngine.AdminRoot);
                    pageBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
                    // The edited page fills the common page.* values. page.typeId is set
                    // afterwards so the block carries the missing type's id rather than the edited
                    // page's.
                    new PageValueSource(page).fillTemplate(pageBlock);
                    pageBlock.setVariable("page.typeId", factory.getPageTypeId().toString());
                    pageBlock.setVariable("page.typeTitle", labels.getValue("label.page_" + factory.getPageTypeName()));
                    // The creation link carries the theme id, the factory's page type id and the
                    // session's form token, which the createPage action receives as
                    // workspace_admin_token.
                    pageBlock.setVariable("query", "createPage.do?theme=" + theme.getId() + "&pageType=" + factory.getPageTypeId()
                                                   + "&workspace_admin_token=" + FormToken.getTokenFromSession(request));
                    pageBlock.setVariable("pageTypeIconBorder", "WhiteBorder");
                    pageBlock.write();
                }
            }
        }

        // The "not selected" block is the default. It is swapped for the "selected" block only if
        // the edited page is itself one of the theme's free pages. Exactly one of the two is
        // written after the loop.
        Template freePageSelectBlock = template.getBlock("freePageNotSelectedBlock");
        labels.fillTemplate(freePageSelectBlock);
        for (final Page freePage : page.getTheme().getPages(FreePage.TYPE_ID)) {
            final Template pageBlock = template.getBlock("freePageBlock");
            // Matching the edited page marks its option as selected and turns the whole selector's
            // border red.
            if (freePage.getId().equals(page.getId())) {
                freePageSelectBlock = template.getBlock("freePageSelectedBlock");
                template.setVariable("pageSelectBorder", "RedBorder");
                pageBlock.setVariable("selected", "selected");
            }
            new PageValueSource(freePage).fillTemplate(pageBlock);
            pageBlock.write();

        }
        freePageSelectBlock.setVariable("admin_root", BuildConstants.getAdminRoot());
        freePageSelectBlock.write();

        for (final ElementFactory factory : page.getElementFactories()) {
            // The plugin element button is hidden when no element plugins are registered, since
            // such an element would have nothing to offer.
            if (factory.getType() == PluginElement.class && PluginServiceLocator.getInstance().getElementPlugins().isEmpty()) {
                continue;
            }
            final Template elementFactoryBlock = template.getBlock("elementFactory");
            elementFactoryBlock.setVariable("html_root", ShopEngine.HtmlRoot);
            new ElementFactoryValueSource(factory).fillTemplate(elementFactoryBlock);
            elementFactoryBlock.setVariable("factoryDescription", labels.getValue("label.elementbutton_" + factory.getElementTypeId()));
            elementFactoryBlock.write();
        }

        // Free pages keep the escaped page.name from PageValueSource, while every other type shows
        // its translated type label as the name.
        if (!page.getTypeId().equals(FreePage.TYPE_ID)) {
            template.setVariable("page.name", labels.getValue("label.page_" + page.getTypeName()));
        }

        // Uses the same emptyPageBlock name as the missing-page case, but here it is filled with
        // labels and the rest of the editor still renders.
        if (page.getSize() == 0) {
            final Template emptyPageBlock = template.getBlock("emptyPageBlock");
            labels.fillTemplate(emptyPageBlock);
            emptyPageBlock.write();
        }

        final ListIterator<Element> i = page.getElements().listIterator();
        while (i.hasNext()) {
            final Element element = i.next();

            if ( element != null ) {
                Template elementBlock = template.getBlock("elementBlock");
                elementBlock.setVariable("html_root", ShopEngine.HtmlRoot);
                // After next(), nextIndex is the 1-based position of the current element. The
                // first element (index 0) gives 1 and is "oddElement", and the second gives 2 and
                // is "evenElement". Null entries are skipped but still count toward this
                // alternation.
                if ( (i.nextIndex() % 2) == 1 ) {
                    elementBlock.setVariable("elementClass", "oddElement");
                } else {
                    elementBlock.setVariable("elementClass", "evenElement");
                }
                new ElementValueSource(element).fillTemplate(elementBlock);
                labels.fillTemplate(elementBlock);
                // Unnamed elements are shown by their type's button label, "label.elementbutton_"
                // plus the type id. Setting it after the value sources have filled the block gives
                // the label in place of the null name.
                if (element.getName() == null) {
                    elementBlock.setVariable("element.name", labels.getValue("label.elementbutton_" + element.getTypeId()));
                }
                elementBlock.write();
            }
        }    
    }
}
