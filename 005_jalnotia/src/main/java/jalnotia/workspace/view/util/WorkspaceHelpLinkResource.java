/*
 * Builds the HTML link that opens the help manual for a help id and language, with one shared
 * instance in INSTANCE. getHelpLink looks up the Help entry and returns null if that lookup
 * throws. Otherwise it returns an anchor to the admin root's Manual page, carrying the entry's
 * target, that wraps a help icon whose alt text is the entry's description.
 */
package jalnotia.workspace.view.util;

import java.net.URLEncoder;

import org.apache.ecs.html.A;
import org.apache.ecs.html.IMG;

import jalnotia.tools.ui.web.HelpLinkResource;
import jalnotia.workspace.Help;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;

/**
 * a help link resource for workspace
 */
public class WorkspaceHelpLinkResource implements HelpLinkResource {

    /** singleton instance */
    public static final HelpLinkResource INSTANCE = new WorkspaceHelpLinkResource();
    
    /** disable instantiation */
    private WorkspaceHelpLinkResource() {}

    /* (non-Javadoc)
     * @see jalnotia.tools.ui.web.HelpLinkResource#getHelpLink(java.lang.String, java.lang.String)
     */
    public A getHelpLink(String helpId, String lang) throws Exception {
        Help help;
        try {
            help = Help.getHelp(helpId, lang);
        } catch (Exception ignoreMissingHelp) {
            // Any exception from the lookup, including a missing help entry, gives null instead of
            // a link, so callers must handle a null result.
            return null;
        }
        // The target is URL-encoded with the workspace web charset so that characters such as
        // spaces or '&' cannot break the query string, and the link opens in a window or frame
        // named "help".
        return (A)new A()
                .setHref(
                        BuildConstants.getAdminRoot() + "Manual?id=" +
                        URLEncoder.encode(help.getTarget(), WorkspaceDefaults.getCharsetWWW()))
                .addElement(new IMG()
                        .setSrc(BuildConstants.getHTMLRoot() + "pics/help.gif")
                        .setBorder(0)
                        .setAlt(help.getDescription()))
                .setTarget("help")
                .setClass("tab");
    }

}
