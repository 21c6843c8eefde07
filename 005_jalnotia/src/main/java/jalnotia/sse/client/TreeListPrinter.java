/*
 * Renders the product group tree as HTML, either as links in a single table cell or as nested ul
 * lists. treeList reads the roots and the "¤¤"-separated structure options, builds the set of open
 * group ids from the stored OpenGroups parameter unless the structure turns that off, and passes
 * everything to one of the two builders. Both builders walk each visible root through the
 * GroupTree returned by the product session. Each group link carries an OpenGroups value from
 * groupParameters, so the next request knows which groups to expand. In one-group mode that value
 * is a single id; otherwise it is the whole comma-separated set with the clicked group added or
 * removed.
 */
package jalnotia.sse.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.util.CellStyleAttributes;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;

public class TreeListPrinter implements ElementData {
    /**
     * Indexes into the array from parsePictures: the first picture name is for a group whose
     * subgroups are closed, the second for an open one, and the third for a group without
     * subgroups.
     */
    private static final int SUBS_CLOSED = 0;

    private static final int SUBS_OPEN = 1;

    private static final int NO_SUBS = 2;

    /**
     *
     * @param picture String, which includes picture file names
     * @param style String includes atributes shown in treeList page
     * @param structure String includes informations about structure
     * @param length int shows, how many caracters from groupName could be used
     * @param pageID The pageid, which must be use in url for normal links
     */
    public static String treeList(String picture,
                                  String style,
                                  String structure,
                                  int length,
                                  String bgColor,
                                  String targetBoth,
                                  String targetMain,
                                  String rootID,
                                  String pageID,
                                  ClientInfo info) throws Exception {

        ProductSession pSession = info.getPersister().getProductSession();

        List roots = ClientVisibilities.getRoots(pSession, info, rootID);

        // if true this means only one treelist group is shown at a time,
        // otherwise all sub groups are shown below the open group
        boolean	oneGroup = info.getThemeObject().isShowOneGroupAtTime();
        boolean useULLists = parseUseULListsFromStructure(structure);
        // When the structure's third field is "true", openGroups stays null. getTree then receives
        // null, and every link builder leaves the OpenGroups parameter off its URL.
        LinkedHashSet<Long> openGroups = null;

        if (!parseOpenGroupTreeFromStructure(structure)) {
            openGroups = parseOpenGroups(pSession, info, roots, oneGroup);
        }

        // The ul output uses only targetBoth for its links, so picture, style, length, bgColor,
        // targetMain and pageID have no effect in this mode.
        if (useULLists) {
            return createULTree(targetBoth, info, pSession, roots, oneGroup, openGroups);
        }

        String[] pictures = parsePictures(picture);
        // The first structure field is the indent width in pixels, kept as a string; printIndent
        // parses it and falls back to 15.
        String indentWidth = parseTabWidthFromStructure(structure);

        return createTableBasedTree(style, length, bgColor, targetBoth, targetMain, pageID, info, pSession, roots, pictures, oneGroup, openGroups, indentWidth);
    }

    /**
     * Prints the group tree as links inside a single table cell.
     */
    private static String createTableBasedTree(String style, int length, String bgColor, String targetBoth, String targetMain, String pageID, ClientInfo info, ProductSession pSession, List roots, String[] pictures, boolean oneGroup, LinkedHashSet<Long> openGroups, String indentWidth) {
        // The client URL is used only to locate the transparent spacer image that printIndent
        // writes.
        String shopURL = ShopEngine.getClientURL(info.getDBModel());
        FontDefinitionParser font = new FontDefinitionParser(style);
        String fontStartTags = font.getFontStartTags();
        String fontEndTags = font.getFontEndTags();

        ElementContainer content = new ElementContainer();

        for (Iterator it = roots.iterator(); it.hasNext();) {

            ProductGroup root = (ProductGroup)it.next();
            if (root == null || !root.isVisible())
                continue;

            GroupTree gtree = pSession.getTree(root, openGroups, true);

            while (gtree.hasNext()) {
                ProductGroup group = gtree.next();

                // The spacer width is depth times indent width. For example, depth 2 with width
                // "15" gives a 30 by 1 pixel transparent image; depth 0 gives none.
                Element indent = printIndent(
                        gtree.getCurrentIndent().length,
                        indentWidth,
                        shopURL);
                if (indent != null) {
                    content.addElement(indent);
                }
                A link = null;

                // groups with subgroups get an open or closed image
                if (gtree.currentHasChilds()) {

                    // A parent group that has products, or a visible non-empty info text, links to
                    // page 3 for that group in targetBoth. Any other parent links to the
                    // configured pageID with no group id and no target, which only changes which
                    // groups are open.
                    boolean updateBoth = gtree.currentHasProducts()||(group.isInfoTextVisible()&&TextUtils.hasValue(group.getInfoText()));

                    if (updateBoth) {
                        link = linkBoth(info, group, root, targetBoth, openGroups, oneGroup);
                    } else {

                        link = linkSingle(info,pageID,group, root, openGroups, oneGroup);

                    }

                    // The expand or collapse image goes inside the link, ahead of the group
                    // picture and the name, so clicking it follows the same link.
                    if(gtree.isCurrentOpen())
                    { // open
                        link.addElement(getImage(pictures[SUBS_OPEN]));
                    } else
                    { // closed
                        link.addElement(getImage(pictures[SUBS_CLOSED]));
                    }

                } else {
                    // point image
                    link = noChildLink(info, group, targetMain);
                    // Leaf groups always open page 3 for the group in targetMain, and their links
                    // carry no OpenGroups value.
                    link.addElement(getImage(pictures[NO_SUBS]));
                }

                // group picture
                if (TextUtils.hasValue(group.getPicture1URL())) {
                    link.addElement(new IMG()
                        .setBorder(0)
                        .setSrc(group.getPicture1URL()));
                }

                // text

                link.addElement(fontStartTags);
                // A positive length cuts long names. For example, length 10 turns "Garden
                // furniture" into "Garden fur..."; a length of 0 or less never cuts.
                if (group.getName().length() > length && length > 0) {
                    link.addElement(group.getName().substring(0, length) + "...");
                } else {
                    link.addElement(group.getName());
                }
                link.addElement(fontEndTags);

                // group link
                content.addElement(link);
                content.addElement(new BR());

            }
        }

        // All links go into one nowrap cell, separated only by BR elements and the spacer images.
        Table treeList = new Table()
                .setBorder(0)
                .setCellSpacing(0)
                .setCellPadding(0)
                .addElement(new TR()
                .addElement(new TD()
                .setAlign("left")
                .setNoWrap(true)
                .addElement(content)));

        CellStyleAttributes bg = new CellStyleAttributes(bgColor);
        // A background colour is set only when CellStyleAttributes finds a non-empty one in
        // bgColor.
        if(!bg.getBgColor().equals(""))
            treeList.setBgColor(bg.getBgColor());

        return treeList.toString();
    }

    /**
     * Prints the group tree as nested ul lists.
     */
    private static String createULTree(String targetBoth, ClientInfo info, ProductSession pSession, List roots, boolean oneGroup, LinkedHashSet<Long> openGroups) {
        StringBuilder buffer = new StringBuilder();

        buffer.append("<ul class=\"");
        buffer.append("ProductGroupTree");
        buffer.append("\">\n");

        Iterator it = roots.iterator();
        while (it.hasNext()) {

            ProductGroup root = (ProductGroup)it.next();
            if (root == null || !root.isVisible()) {
                continue;
            }

            GroupTree gtree = pSession.getTree(root, openGroups, true);

            // Depths are taken relative to the indent length reported before the first group is
            // read. lastIndent holds the previous item's relative depth, so each change in depth
            // can open or close nested lists.
            int startingIndent = gtree.getCurrentIndent().length;
            int lastIndent = 0;

            while (gtree.hasNext()) {
                ProductGroup group = gtree.next();
                int indentAmount = gtree.getCurrentIndent().length - startingIndent;
                int indentChanged = indentAmount - lastIndent;
                lastIndent = indentAmount;
                // Going deeper writes one "<ul>" per new level inside the li left open by the
                // parent. Going shallower closes levels. For example, from depth 3 to 1 the
                // closing amount is 2, so two "</ul></li>" lines are written, indented 2 and then
                // 1. At equal depth nothing is written.
                if (indentChanged > 0) {
                    addIndent(buffer, indentAmount - 1);
                    for (int i = 0; i < indentChanged; i++) {
                        buffer.append("<ul>\n");
                    }
                } else {
                    int closingAmount = Math.abs(indentChanged);
                    for (int i = 0; i < closingAmount; i++) {
                        addIndent(buffer, indentAmount + (closingAmount - i) - 1);
                        buffer.append("</ul></li>\n");
                    }
                }

                addIndent(buffer, indentAmount);

                buffer.append("<li");
                buffer.append(" class=\"");
                buffer.append(getCSSClasses(info, gtree, group));
                buffer.append("\">");

                // Every ul link points to page 3 for the group, with file and the anchor target
                // both set to targetBoth.
                StringBuffer url = new StringBuffer();
                url.append(info.getBaseURL());
                url.append("file=" + targetBoth + "&");
                url.append("pageID=3&");
                url.append("action=view&");
                url.append("groupID=" + group.getId().toString());

                if (openGroups != null) {
                    url.append("&OpenGroups=" + groupParameters(openGroups, group, root, oneGroup));
                }

                buffer.append("<a ");
                buffer.append(" href=\"" + info.encodeUrl(url.toString()) + "\"");
                buffer.append(" target=\"" + targetBoth + "\"");
                buffer.append(">");
                // The full name is written here, with no length cut as in the table output.
                buffer.append(group.getName());
                buffer.append("</a>");

                // An open group with children leaves its li open so that the nested ul which
                // follows lands inside it.
                if (!gtree.currentHasChilds() || !gtree.isCurrentOpen()) {
                    buffer.append("</li>\n");
                }

            }

            if (gtree.hasNext()) {
                buffer.append("</li>\n");
            }

            // Writes one closing "</ul></li>" per unit of lastIndent less startingIndent, indented
            // from deepest to shallowest.
            int closingAmount = lastIndent - startingIndent;
            for (int i = 0; i < closingAmount; i++) {
                addIndent(buffer, closingAmount - i);
                buffer.append("</ul></li>\n");
            }

        }
        // One outer list holds the groups of every root.
        buffer.append("</ul>\n");

        return buffer.toString();
    }

    /**
     * Returns the css classes of the list item of the current group.
     */
    private static String getCSSClasses(ClientInfo info, GroupTree gtree, ProductGroup group) {
        // Builds the list item's classes. For example, an open, selected group with children and
        // id 42 gives "hassub open sel cat_42". When no current group is set, only "hassub" and
        // the cat_ class can appear, and trim drops the leading space if "hassub" is absent.
        StringBuilder buffer = new StringBuilder();
        if (gtree.currentHasChilds()) {
            buffer.append("hassub");
        }
        if (info.getCurrentGroup() != null) {
            boolean selected = info.getCurrentGroup().getId().equals(group.getId());

            if (!gtree.isCurrentOpen() && !selected) {
                buffer.append(" normal");
            } else {
                if (gtree.isCurrentOpen()) {
                    buffer.append(" open");
                }
                if (selected) {
                    buffer.append(" sel");
                }
            }

        }
        if (group.getId() != null) {
            buffer.append(" cat_" + group.getId());
        }
        return buffer.toString().trim();
    }

    /**
     * Adds four spaces per level; this affects only how the HTML source is laid out. Zero or a
     * negative amount adds nothing.
     */
    private static void addIndent(StringBuilder buffer, int indentAmount) {
        for (int i = 0; i < indentAmount; i++) {
            buffer.append("    ");
        }

    }

    /**
     * Builds a link to page pageID without a group id or a target. For page "18", the request's
     * freePage parameter is forwarded, URL-encoded, so the same free page stays shown.
     */
    private static A linkSingle(ClientInfo info,String pageID,ProductGroup group, ProductGroup root, LinkedHashSet<Long> openGroups, boolean oneGroup) {

        String pageQuery = "&pageID=" + pageID;

        if (pageID.equals("18")) {
            String freePageId = info.getHttpServletRequest().getParameter("freePage");
            if (freePageId != null) {
                pageQuery = pageQuery + "&freePage=" + encodeParameter(freePageId);
            }
        }

        StringBuilder url = new StringBuilder();
        url.append(new StringBuilder().append(info.getBaseURL()).append("file").append("=")
                                           .append("page").append(pageQuery).append("&").append("action").append("=")
                                           .append("view").toString());

        if (openGroups != null) {
            url.append("&OpenGroups=" + groupParameters(openGroups, group, root, oneGroup));
        }
        A link = new A().setHref(info.encodeUrl(url.toString()));

        return link;


    }

    /**
     * Java platforms must support UTF-8, so the IllegalStateException only wraps the checked
     * exception the signature demands.
     */
    private static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Links to page 3 for the group. target is used only as the file value, so the anchor itself
     * gets no target attribute.
     */
    private static A linkBoth(ClientInfo info, ProductGroup group,ProductGroup root, String target, LinkedHashSet<Long> openGroups, boolean oneGroup) {

        StringBuffer url = new StringBuffer();

        url.append(new StringBuilder().append(info.getBaseURL())
                .append("file")
                .append("=")
                .append(target)
                .append("&")
                .append("pageID")
                .append("=")
                .append(3)
                .append("&")
                .append("action")
                .append("=")
                .append("view")
                .append("&")
                .append("groupID")
                .append("=")
                .append(group.getId()
                .toString())
                .toString());

        if (openGroups != null) {
            url.append("&OpenGroups=" + groupParameters(openGroups, group, root, oneGroup));
        }

        A link = new A()
                .setHref(info.encodeUrl(url.toString()));;

        return link;
    }

    /**
     * The only link builder that sets the anchor target. It never adds OpenGroups, so a click on a
     * leaf does not change which groups are open.
     */
    private static A noChildLink(ClientInfo info,ProductGroup group, String target) {

        A link = new A()
                .setHref(info.encodeUrl(
                        new StringBuilder()
                        .append(info.getBaseURL())
                        .append("file")
                        .append("=")
                        .append("page")
                        .append("&")
                        .append("pageID")
                        .append("=")
                        .append(3)
                        .append("&")
                        .append("action")
                        .append("=")
                        .append("view")
                        .append("&")
                        .append("groupID")
                        .append("=")
                        .append(group.getId()
                        .toString())
                        .toString()))
                .setTarget(target);

        return link;
    }

    /**
     * In one-group mode, a closed group returns its own id, which opens it. An open group returns
     * its parent's id, which collapses back to the parent, or "" when the group is a root or a
     * root's child; those checks compare object identity. Otherwise the open set is rewritten with
     * this group added or removed. For example, with open {5,7}, clicking 7 gives "5" and clicking
     * 9 gives "5,7,9".
     */
    private static String groupParameters(LinkedHashSet<Long> openGroups, ProductGroup group, ProductGroup root, boolean oneGroup) {

        if (oneGroup) {
            if (!openGroups.contains(group.getId())) {
                return group.getId().toString();
            } else {
                if (group == root || group.getParent() == root) {
                    return "";
                } else {
                    return group.getParent().getId().toString();
                }
            }

        } else {
            StringBuilder buffer = new StringBuilder();
            for (Long gid : openGroups) {
                if (!gid.equals(group.getId())) {
                    buffer.append(gid + ",");
                }
            }
            if (!openGroups.contains(group.getId())) {
                buffer.append(group.getId() + ",");
            }
            if (buffer.length() == 0) {
                return buffer.toString();
            } else {

                return buffer.substring(0, buffer.length() - ",".length());
            }
        }
    }

    /**
     * In one-group mode, the resolved group and each ancestor up to, but not including, a root are
     * added, so the whole path to the open group stays expanded. Ids already in the set keep their
     * original position.
     */
    private static LinkedHashSet<Long> parseOpenGroups(ProductSession pSession, ClientInfo info, List roots, boolean oneGroup) throws Exception {
        LinkedHashSet<Long> openGroupIds = parseGroups(info.getStoredParameter("OpenGroups"));

        if (oneGroup && openGroupIds.size() > 0) {
            for (ProductGroup openedGroup = resolveOpenGroup(pSession, openGroupIds); openedGroup != null && !roots.contains(openedGroup); openedGroup = openedGroup.getParent()) {
                openGroupIds.add(openedGroup.getId());
            }
        }

        return openGroupIds;
    }

    /**
     * Called only with a non-empty set. One id loads that group; with more ids, the group is
     * chosen from the first two in insertion order.
     */
    private static ProductGroup resolveOpenGroup(ProductSession pSession, LinkedHashSet<Long> openGroups) {

        Long[] ids = openGroups.toArray(new Long[openGroups.size()]);

        if (ids.length == 0) {
            throw new IllegalArgumentException("openGroups should have elements");
        } else if (ids.length == 1) {
            return pSession.loadGroup(ids[0]);
        } else {
            if (!ids[0].equals(ids[1])) {
                return pSession.loadGroup(ids[1]);
            } else {
                return pSession.loadGroup(ids[0]).getParent();
            }
        }
    }

    /**
     * Returns an empty set instead of a nullpointer exception.
     *
     * @param groupString String split with ",".
     */
    public static LinkedHashSet<Long> parseGroups(String groupString) {
        // Null or "" gives an empty set, and entries that are not numbers are skipped. Duplicates
        // collapse while first-seen order is kept; for example, "4,x,9,4" gives {4,9}.
        if (groupString == null || groupString.equals("")) {
            return new LinkedHashSet<Long>();
        }

        String[] groups = Utils.split(groupString, ",");
        LinkedHashSet<Long> ids = new LinkedHashSet<Long>();

        for (int i = 0; i < groups.length; i++) {
            try {
                Long id = new Long(groups[i]);
                ids.add(id);
            } catch (NumberFormatException nbe) {}
        }
        return ids;
    }

    /**
     * An indent width that cannot be parsed, such as null, "" or text, falls back to 15 pixels. A
     * depth of 0 or a width of 0 returns null, and the caller then adds nothing.
     */
    private static IMG printIndent(int levels, String singleIndent, String clientUrl) {
        int indent = 15;
        try {
            indent = Integer.parseInt(singleIndent);
        } catch (Exception e) {}

        if (levels == 0 || indent == 0) {
            return null;
        }
        return new IMG()
                .setSrc(clientUrl + "pics/transparent.gif")
                .setWidth(levels * indent)
                .setHeight(1)
                .setAlt("")
                .setBorder(0);
    }

    private static IMG getImage(String src) {
        return new IMG()
                .setSrc(src + "")
                .setBorder(0)
                .setAlt("")
                .setAlign("absbottom");
    }

    /**
     * Mehthod parseTabWidthFromStructure.
     * @param structure
     * @return String
     */
    public static String parseTabWidthFromStructure(String structure) {

        // A null structure is treated as empty. For example, "20¤¤true¤¤false" gives "20".
        if (structure == null) {
            structure = "";
        }

        String[] tmp = Utils.split(structure, "¤¤");

        return tmp[0];

    }

    /**
     * Mehthod parseUseULListsFromStructure.
     * @param structure
     * @return boolean
     */
    public static boolean parseUseULListsFromStructure(String structure)
    {
        if (structure == null)
        {
            structure = "";
        }

        String[] tmp = Utils.split(structure, "¤¤");

        // Only a second field exactly equal to "true" selects the ul output; a missing field means
        // the table output.
        return (tmp.length > 1 && tmp[1] != null && tmp[1].equals("true"));
    }

    /**
     * Mehthod parseOpenGroupTreeFromStructure.
     * @param structure
     * @return boolean
     */
    public static boolean parseOpenGroupTreeFromStructure(String structure)
    {
        if (structure == null)
        {
            return false;
        }

        String[] tmp = Utils.split(structure, "¤¤");

        // A third field of "true" turns off open-group tracking, so treeList leaves openGroups
        // null.
        return (tmp.length > 2 && tmp[2] != null && tmp[2].equals("true"));
    }

    /**
     * Mehthod parsePictures.
     * @param picture Picturefilenames splitted with "¤¤"
     * @return String[] Array of picturefilenames
     */
    private static String[] parsePictures(String picture)
    {
        // Slots start as empty strings, so missing picture names become empty image sources, and
        // names after the third are ignored.
        String[] pictures = new String[3];

        for(int i = 0; i < pictures.length; ++i)
            pictures[i] = "";

        String[] temp = Utils.split(picture, "¤¤");

        System.arraycopy(temp, 0, pictures, 0, Math.min(temp.length, pictures.length));

        return pictures;
    }
}
