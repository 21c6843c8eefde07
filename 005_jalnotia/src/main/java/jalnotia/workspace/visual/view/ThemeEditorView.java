/*
 * Renders the theme overview from which pages are opened or created. The theme being edited comes
 * from EditThemeResolver. For every PageGroup, a group block is written that nests one page block
 * per existing page, or one creation block per missing page type. A second list then shows the
 * theme's free pages and WYSIWYG free pages, each linking to its own editor.
 */
package jalnotia.workspace.visual.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.sse.web.admin.appearance.EditThemeResolver;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;
import jalnotia.workspace.visual.domain.PageGroup;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;
import jalnotia.workspace.webapp.FormToken;

public class ThemeEditorView extends TemplateView {

    protected void fillTemplate(HttpServletRequest request, Template template) {
        final LabelValueSource labels = LabelValueSource.create(request);
        // Labels fill the whole template first, so any label.* variable in the outer template is
        // set before the blocks are built.
        labels.fillTemplate(template);
        final Theme theme = EditThemeResolver.getEditTheme(request);

        new ThemeValueSource(theme).fillTemplate(template);
        // Both free page type ids are passed to the template so it can tell the two kinds apart.
        template.setVariable("wysiwygTypeId", WysiwygFreePage.TYPE_ID.toString());
        template.setVariable("freePageTypeId", FreePage.TYPE_ID.toString());

        for (final PageGroup group : PageGroup.getGroups()) {
            final Template groupBlock = template.getBlock("groupBlock");
            // Each group's heading comes from "label.pagegroup_" plus the group name.
            groupBlock.setVariable("label.groupTitle", labels.getValue("label.pagegroup_" + group.getName()));

            for (final Class<? extends Page> pageType : group.getTypes()) {
                final PageFactory factory = PageFactory.getFactory(pageType);
                final List<Page> pages = theme.getPages(factory);
                if (!pages.isEmpty()) {
                    for (final Page page : pages) {
                        // Page blocks are taken from the group block, not the template, so they
                        // render inside that group. They are written before the group block itself
                        // is written.
                        final Template pageBlock = groupBlock.getBlock("pageBlock");
                        pageBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
                        new PageValueSource(page).fillTemplate(pageBlock);
                        pageBlock.setVariable("label.typeTitle", labels.getValue("label.page_" + page.getTypeName()));
                        pageBlock.setVariable("query", "pageEditorFrameset.do?" + PageEditor.REQUEST_PARAM_PAGE_ID + "=" + page.getId());
                        pageBlock.write();
                    }
                } else {
                    final Template pageBlock = groupBlock.getBlock("pageBlock");
                    pageBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
                    new PageFactoryValueSource(factory).fillTemplate(pageBlock);
                    // page.typeId is set explicitly because PageFactoryValueSource supplies only
                    // pageFactory.typeId. The creation link below carries the theme id, the page
                    // type id and the session form token.
                    pageBlock.setVariable("page.typeId", factory.getPageTypeId().toString());
                    pageBlock.setVariable("label.typeTitle", labels.getValue("label.page_" + factory.getPageTypeName()));
                    pageBlock.setVariable("query", "createPage.do?theme=" + theme.getId() + "&pageType=" + factory.getPageTypeId()
                                                   + "&workspace_admin_token=" + FormToken.getTokenFromSession(request));
                    pageBlock.write();
                }
            }
            groupBlock.write();
        }

        template.setVariable("label.freepages", labels.getValue("label.freepages"));
        final List<Page> freePages = theme.getPages(FreePage.TYPE_ID);
        // Pages of both free types are listed together, with all FreePage pages first, then all
        // WysiwygFreePage pages.
        freePages.addAll(theme.getPages(WysiwygFreePage.TYPE_ID));

        for (final Page page : freePages) {
            final Template pageBlock = template.getBlock("freePageBlock");
            pageBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
            labels.fillTemplate(pageBlock);
            new PageValueSource(page).fillTemplate(pageBlock);
            // The name is escaped for a JavaScript string first and then HTML-encoded.
            // HTML-encoding last means the browser decodes the entities before the script sees the
            // string.
            pageBlock.setVariable("pageName", Utils.htmlentities(Utils.escapeJavaScriptString(page.getName())));
            // WYSIWYG free pages open in the WYSIWYG editor. Plain free pages open in the same
            // page editor frameset as the typed pages.
            if (page.getTypeId().equals(WysiwygFreePage.TYPE_ID)) {
                pageBlock.setVariable("query", "wysiwygEditor.do?" + PageEditor.REQUEST_PARAM_PAGE_ID + "=" + page.getId());
            } else {
                pageBlock.setVariable("query", "pageEditorFrameset.do?" + PageEditor.REQUEST_PARAM_PAGE_ID + "=" + page.getId());
            }
            pageBlock.write();
        }
    }
}
