/*
 * Builds the nested HTML frame layout from the frame mode and frame sizes held by FrameSetInfo, or
 * sends a redirect and returns null when no frame set is needed. In mode 1 the top-level set has a
 * left column beside a "subIndex" frame. That frame loads the sub frame set, whose rows hold top,
 * main and bottom. In mode 2 the top-level set has top and bottom rows around "subIndex", and the
 * sub frame set holds the left and main columns. Callers must check for null, because a redirect
 * has already been sent on the response by then.
 */
package jalnotia.sse.client;

import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Frame;
import org.apache.ecs.html.FrameSet;

/**
 * A factory to produce the <code>FrameSet</code> element for
 * top-level and/or subsection frame sets.
 *
 */
public class FrameSetFactory implements ElementData {

    /**
     * Creates the top part of the two-part (top frame set and
     * sub frame set) <code>FrameSet</code>.
     *
     * @param res the response object
     *
     * @param info frame set configuration
     *
     * @param clientInfo client info
     *
     * @return the top-level <code>FrameSet</code> or <code>null</code> for a redirect
     *
     * @exception Exception
     */
    public static FrameSet makeTopFrameSet(HttpServletResponse res, FrameSetInfo info, ClientInfo clientInfo)
            throws Exception {
        // The base URL is joined directly to "file=..." with no separator added, and every frame
        // source and redirect is built this way.
        String baseURL = clientInfo.getBaseURL();
        String requestPage = clientInfo.getPage();
        FrameSet index;
        // Index 0 is left, 1 is top and 2 is bottom. A width of "0" is how FrameSetInfo marks a
        // frame as absent.
        String left = info.pagesWidth(0);
        String top = info.pagesWidth(1);
        String bottom = info.pagesWidth(2);

        // Default page (main content) in redirect
        if (requestPage == null)
            requestPage = "3";

        // If no side frame exists, a frame set is pointless and the requested page is served
        // directly. That happens when all three sizes are "0", or when the client is frame-free,
        // since pagesFrameExists then returns false for 0 to 2. The page defaults to "3", the main
        // content.
        if (info.pagesFrameExists(0) || info.pagesFrameExists(1) || info.pagesFrameExists(2)) {
            // Do nothing
        } else { //Redirect
            String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + requestPage;
            res.sendRedirect(url);
            return null;
        }

        // In mode 1 the top-level set exists only to carry the left column, so without it the sub
        // frame set alone is enough.
        if (info.getFrameMode() == 1 && !info.pagesFrameExists(0)) {
            String url = baseURL + "file" + "=" + "subIndex";
            res.sendRedirect(url);
            return null;
        }
        // In mode 2 the top-level set carries the top and bottom rows, so without either one the
        // sub frame set alone is enough.
        if (info.getFrameMode() == 2 && !info.pagesFrameExists(1)
                && !info.pagesFrameExists(2)) {
            String url = baseURL + "file" + "=" + "subIndex";
            res.sendRedirect(url);
            return null;
        }

        // The mode-1 branches below replace this instance, and only mode 2 fills it.
        index = new FrameSet();

        // Any mode other than 2, including unknown values, takes the mode-1 column layout.
        switch (info.getFrameMode()) {
            case 2:
                // Row sizes follow the order in which frames are added below. For example, top
                // "80" and bottom "40" give "80,*,40".
                if (info.pagesFrameExists(1) && info.pagesFrameExists(2))
                    index.setRows(top + ",*," + bottom);
                else if (info.pagesFrameExists(1))
                    index.setRows(top + ",*");
                else if (info.pagesFrameExists(2))
                    index.setRows("*," + bottom);

                if (info.pagesFrameExists(1)) {
                    String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 1;
                    index.addElement(makeFrame(info, 1, url));
                }

                // When a left width is set, the middle row loads the sub frame set, which supplies
                // the left and main columns. Otherwise the main page goes straight into the middle
                // row.
                if (!left.equals("0")) {
                    String url = baseURL + "file" + "=" + "subIndex";
                    index.addElement(new Frame().setName("subIndex").setSrc(url).setMarginWidth("0")
                            .setMarginHeight("0").setFrameBorder(false));
                } else {
                    String url = baseURL + "file" + "=" + "page";
                    // Page 3 makes a frame named "main", and the URL carries no pageID.
                    index.addElement(makeFrame(info, 3, url));
                }

                if (info.pagesFrameExists(2)) {
                    String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 2;
                    index.addElement(makeFrame(info, 2, url));
                }
            break;

            case 1:
            default:
                // Both branches make columns such as "150,*" for left "150". The second column is
                // the subIndex frame holding the top and bottom rows, or the main page directly
                // when neither exists.
                if (info.pagesFrameExists(1) || info.pagesFrameExists(2)) {
                    index = new FrameSet().setCols(left + ",*");
                    String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 0;
                    index.addElement(makeFrame(info, 0, url));
                    url = baseURL + "file" + "=" + "subIndex";
                    index.addElement(new Frame().setName("subIndex").setSrc(url).setMarginWidth("0").setMarginHeight("0")
                            .setFrameBorder(false));
                } else {
                    index = new FrameSet().setCols(left + ",*");
                    String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 0;
                    index.addElement(makeFrame(info, 0, url));
                    url = baseURL + "file" + "=" + "page";
                    index.addElement(new Frame().setName("main").setSrc(url).setMarginWidth("0").setMarginHeight("0")
                            .setFrameBorder(false));
                }
            break;
        }

        index.addAttribute("border", "0");

        return index;
    }

    /**
     * Creates <code>FrameSet</code> for the bottom (sub frame set) part of the
     * two-part (top frame set and sub frame set) <code>FrameSet</code>.
     *
     * @param res the response object
     *
     * @param info frame set configuration
     *
     * @param clientInfo client info
     *
     * @return the subsection FrameSet or null for a redirect
     *
     * @exception Exception
     */
    public static FrameSet makeSubFrameSet(HttpServletResponse res, FrameSetInfo info, ClientInfo clientInfo)
            throws Exception {
        String rows = "";
        String baseURL = clientInfo.getBaseURL();
        String requestPage = clientInfo.getPage();
        FrameSet index;
        String left = info.pagesWidth(0);
        String top = info.pagesWidth(1);
        String bottom = info.pagesWidth(2);

        // Default page (main content) in redirect
        if (requestPage == null)
            requestPage = "3";

        if (info.getFrameMode() == 1 && !info.pagesFrameExists(1)
                && !info.pagesFrameExists(2)) { //Redirect
            String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + requestPage;
            res.sendRedirect(url);
            return null;
        }

        if (info.getFrameMode() == 2 && !info.pagesFrameExists(0)) {
            String url = baseURL + "file" + "=" + "page";
            res.sendRedirect(url);
            return null;
        }

        index = new FrameSet();

        // This switch has no default case. A mode other than 1 or 2 returns an empty frame set
        // with only the border attribute.
        switch (info.getFrameMode()) {
            case 1:
                // These checks test the width strings directly rather than pagesFrameExists. For
                // example, top "80" and bottom "0" give "80,*". If both are "0", rows stays "".
                if (!top.equals("0") && !bottom.equals("0"))
                    rows = top + ",*," + bottom;
                else if (!top.equals("0"))
                    rows = top + ",*";
                else if (!bottom.equals("0"))
                    rows = "*," + bottom;

                index.setRows(rows);

                if (!top.equals("0")) {
                    String url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 1;
                    index.addElement(makeFrame(info, 1, url));
                }
                // The main frame URL ends in "&" with no pageID.
                String url = baseURL + "file" + "=" + "page" + "&";
                index.addElement(makeFrame(info, 3, url));

                if (!bottom.equals("0")) {
                    url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 2;
                    index.addElement(makeFrame(info, 2, url));
                }
            break;

            case 2:
                // This replaces the empty instance with columns of the left width and "*", holding
                // the left and main frames.
                index = new FrameSet().setCols(left + ",*");
                url = baseURL + "file" + "=" + "page" + "&" + "pageID" + "=" + 0;
                index.addElement(makeFrame(info, 0, url));
                url = baseURL + "file" + "=" + "page";
                index.addElement(makeFrame(info, 3, url));
            break;
        }

        index.addAttribute("border", "0");

        return index;
    }

    //Make a Frame-element for the page
    private static Frame makeFrame(FrameSetInfo info, int page, String url) {
        // Indexes 0, 1 and 2 become "left", "top" and "bottom". Any other value becomes "main",
        // and its scrolling comes from FrameSetInfo.pagesScrolling. Every frame is built with zero
        // margins and no border.
        String pageName = "";
        switch (page) {
            case 0:
                pageName = "left";
            break;
            case 1:
                pageName = "top";
            break;
            case 2:
                pageName = "bottom";
            break;
            default:
                pageName = "main";
            break;
        }
        return new Frame().setName(pageName).setSrc(url).setScrolling(info.pagesScrolling(page)).setMarginWidth("0")
                .setMarginHeight("0").setFrameBorder(false);
    }
}
