package jalnotia.sse.client;

import javax.servlet.http.HttpServletRequest;

import jalnotia.util.Utils;
import jalnotia.workspace.visual.domain.Theme;

/**
 * Utility to produce the input data required to create <code>FrameSet</code>
 * elements for the top-level (and the single frame set setups as well)
 * and subsection frame sets.
 */
public class FrameSetInfo implements ElementData {

    /**
     * Taken from the fourth part of frame_sizes and parsed as an int.
     */
    private int frameMode; //Frames mode: left frame, top frame
    private String[] frameSizes; //Widths of frames
    private String[] scrolling; //Scrolling
    private ClientTypeBean clientType; //Type of client being served

    /**
     * Construct the info to be used for generating the frame sets. One instance
     * of this object is considered enough to be used in the entire page
     * generation.
     *
     * @param clientType client type bean
     *
     * @param theme the theme
     *
     * @exception Exception
     */
    public FrameSetInfo(ClientTypeBean clientType, Theme theme) throws Exception {
        // Both settings must be present and split into exactly 4 parts. Parts 0 to 2 are left, top
        // and bottom. Part 3 is the frame mode in frame_sizes and the main frame's value in
        // scrolling.
        String frame_sizes = theme.getSetting("frame_sizes").getValue();
        String scroll = theme.getSetting("scrolling").getValue();
        if (frame_sizes == null)
            throw new Exception("frame_sizes parameter cannot be null in FrameSetInfo constructor.");
        if (scroll == null)
            throw new Exception("scroll parameter cannot be null in FrameSetInfo constructor.");

        this.clientType = clientType;

        frameSizes = Utils.split(frame_sizes, "¤¤");
        scrolling = Utils.split(scroll, "¤¤");

        if (frameSizes.length != 4)
            throw new Exception("frame_sizes parameter cannot be resolved. "
                    + "It is expected to be in 4 parts by delimiter '" + "¤¤" + "'.");

        if (scrolling.length != 4)
            throw new Exception("scroll parameter cannot be resolved. "
                    + "It is expected to be in 4 parts by delimiter '" + "¤¤" + "'.");

        // A non-numeric fourth part throws NumberFormatException from the constructor.
        frameMode = Integer.parseInt(frameSizes[3]);
    }

    /**
     * Check whether this page should have a page content frame, &quot;left&quot; (0),
     * &quot;top&quot; (1) and &quot;bottom&quot; (2) frames.
     *
     * @param page the page: LEFT (0), TOP (1), BOTTOM (2) or MAIN (3)
     *
     * @return <code>true</code> if the page has the frame.
     *
     * @exception Exception
     */
    public boolean pagesFrameExists(int page) throws Exception {
        // Frame-free clients report no side frames at all, whatever their widths. This check comes
        // first so that main (3) still counts as present for them.
        if (clientType.isFrameFree() && page < 3)
            return false;
        if (page < 0)
            return false;
        if (page >= 3)
            return true;
        // Only the exact string "0" means absent. Any other width, such as "0%", counts as a
        // frame.
        return !frameSizes[page].equals("0");
    }

    /**
     * Check whether the page frame is scrolled or not.
     *
     * @param p the page: LEFT (0), TOP (1), BOTTOM (2) or MAIN (3)
     *
     * @return whether the page frame is scrolled or not
     */
    public String pagesScrolling(int p) {
        // Indices 3 and above share the main frame's value. Negative indices get an empty string.
        if (p < 0)
            return "";
        if (p >= 3)
            return scrolling[3];
        return scrolling[p];
    }

    /**
     * Gets the width (in &quot;%&quot;, &quot;pixels&quot; or &quot;*&quot;) for a page frame.
     *
     * @param page the page: LEFT (0), TOP (1), BOTTOM (2) or MAIN (3)
     *
     * @return the width (in &quot;%&quot; or &quot;pixels&quot;) for a page frame.
     */
    public String pagesWidth(int page) {
        // Out-of-range indices get "*", the remaining space in a frameset.
        if (page >= 3 || page < 0)
            return "*";
        return frameSizes[page];
    }

    /**
     * Gets the frame mode.
     *
     * @return the frame mode.
     */
    public int getFrameMode() {
        return frameMode;
    }

    /**
     * Examines the http request object to check whether the request
     * page is a generated frame set page (top and/or subsection).
     *
     * @param req the http request object
     *
     * @return <code>true</code> if the request page is a generated frame
     *         set (top and/or subsection)
     */
    public static boolean isFrameSet(HttpServletRequest req) {
        // Only "file=page" marks an ordinary page. A missing parameter or any other value counts
        // as a frame set request.
        String pageType = req.getParameter("file");
        if (pageType != null && pageType.equals("page"))
            return false;
        if (pageType != null && pageType.equals("page"))
            return false;
        return true;
    }

    /**
     * Examines the http request object to check whether the request
     * page is a generated subsection frame sets.
     *
     * @param req the http request object
     *
     * @return <code>true</code> if the request page is a generated
     *         subsection frame sets.
     */
    public static boolean isSubFrameSet(HttpServletRequest req) {
        String pageType = req.getParameter("file");
        // Exact, case-sensitive match. A missing parameter means not a sub frame set.
        if (pageType != null)
            return pageType.equals("subIndex");
        return false;
    }

    /**
     * Examines the http request object to check whether the request
     * page is a generated top level frame set.
     *
     * @param req the http request object
     *
     * @return <code>true</code> if the request page is a generated (only)
     *         top level frame set.
     */
    public static boolean isTopFrameSet(HttpServletRequest req) {
        // This includes requests with no "file" parameter at all.
        return isFrameSet(req) && !isSubFrameSet(req);
    }
}
