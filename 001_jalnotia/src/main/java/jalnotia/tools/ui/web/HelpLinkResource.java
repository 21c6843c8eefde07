package jalnotia.tools.ui.web;

import org.apache.ecs.html.A;

/**
 * Gives the link to the help of a page (used by TabGenerator on its tab sets).
 */
public interface HelpLinkResource
{
    /**
     * Returns the link to the help with that id, or null if there is none.
     */
    public A getHelpLink(String helpId, String lang) throws Exception;
}
