/*
 * Builds a complete HTML 4.0 Transitional frameset document as a string for editing one page. The
 * page is resolved with PageEditor.getPage. The left frame loads the page editor action for that
 * page id, the right frame starts on the admin "Empty" page, and a noframes body serves browsers
 * without frame support. The window title is the free page's own name or, for other types, the
 * translated type label.
 */
package jalnotia.workspace.visual.view;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.NoFrames;
import org.apache.ecs.html.P;

import jalnotia.mvc.domain.View;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.ShopEngine;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.page.FreePage;

public class PageEditorFrameset extends View {

    public static final String FRONT_PAGE = "Empty";

    /**
     * @see jalnotia.mvc.domain.View#getContentType()
     */
    public String getContentType() {
        return ShopEngine.getContentType();
    }

    /**
     * @see jalnotia.mvc.domain.View#renderResponse(HttpServletRequest)
     */
    public String renderResponse(final HttpServletRequest request) {
        final Page page = PageEditor.getPage(request);
        String title = null;
        final LabelValueSource labels = LabelValueSource.create(request);
        if (page == null) {
            // An unresolvable page id produces only a script that alerts and closes the parent
            // window, instead of a document.
            return "<script type=\"text/javascript\">alert('" + labels.getValue("label.wrong_page_id") + "');parent.close();</script>";
        } else if (page.getTypeId().equals(FreePage.TYPE_ID)) {
            // Free pages are titled by their user-given name. Every other type is titled by
            // "label.page_" plus its type name, for example "label.page_top".
            title = page.getName();
        } else {
            title = LabelValueSource.create(request).getValue("label.page_" + page.getTypeName());
        }
        // "300,*" gives the template frame 300 pixels and the preferences frame the remaining
        // width. The left frame's URL is the admin root plus "Visual_pageEditor.do?page=" and the
        // id, for example "…Visual_pageEditor.do?page=42".
        final FrameSet frameset = new FrameSet().setCols("300,*")
          .addElement(new Frame().setName("template")
                .setSrc(new StringBuilder().append(BuildConstants.getAdminRoot()).append("Visual_pageEditor.do?")
                                           .append(PageEditor.REQUEST_PARAM_PAGE_ID).append("=").append(page.getId()).toString())
                .setMarginWidth("0")
                .setMarginHeight("0")
                .setScrolling("yes")
                .setFrameBorder(true))
          .addElement(new Frame().setName("preferences")
                .setSrc(BuildConstants.getAdminRoot() + "Empty")
                .setMarginWidth("0")
                .setMarginHeight("0")
                .setScrolling("auto")
                .setFrameBorder(true));
        frameset.addAttribute("border", "1");

        final NoFrames noframes = new NoFrames()
          .addElement(new Body().setBgColor("#FFFFFF").setText("#000000")
                .addElement(new B().addElement("Jalnotia Administration Interface"))
                .addElement(new P())
                .addElement("Your browser ain't able to handle frames. Please update your browser!"));

        final Html html = new Html().addElement(Adminhouse.getHead(title))
                                    .addElement(frameset)
                                    .addElement(noframes);

        final Doctype doctype = new Doctype.Html40Transitional();

        // The doctype is prepended and the admin timestamp is appended after the closing html
        // markup.
        return doctype.toString() + html.toString() + Adminhouse.timestamp();
    }
}
