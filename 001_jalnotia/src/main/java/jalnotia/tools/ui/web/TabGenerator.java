package jalnotia.tools.ui.web;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.util.LabelProvider;
import jalnotia.util.SimpleParser;

/**
 * Draws the admin "card tables": a row of tabs (cards) above a box holding the page. The tab
 * sets come from the menu files (see SimpleParser for the format): tab set N is the menu with
 * "cardtable N", and its "card" records are its tabs, numbered from 1.
 */
public class TabGenerator
{
    private static Logger logger = Logger.getLogger(TabGenerator.class);

    static final String TAB_COLOR = "#CECBCE";
    static final String BOX_COLOR = "#EEEEEE";

    private static final String[] WORDS = {"menu", "cardtable", "card", "text", "ctext", "tablink", "zone", "help", "title"};
    private static final int MENU = 0, CARDTABLE = 1, CARD = 2, TEXT = 3, CTEXT = 4, TABLINK = 5, ZONE = 6, HELP = 7, TITLE = 8;

    private String picsRoot;
    private LabelProvider labels;
    private HelpLinkResource helpLinks;

    /**
     * @param picsRoot the URL of the admin pictures, ending with '/'
     * @param labels   gives the texts of the label keys in the menu files
     */
    public TabGenerator(String picsRoot, LabelProvider labels)
    {
        this(picsRoot, labels, null);
    }

    /**
     * @param helpLinks gives the help link shown beside the title (can be null)
     */
    public TabGenerator(String picsRoot, LabelProvider labels, HelpLinkResource helpLinks)
    {
        this.picsRoot = picsRoot;
        this.labels = labels;
        this.helpLinks = helpLinks;
    }

    /**
     * Returns tab set tabSet of the menu file with the element in its box.
     *
     * @param tabSet     the cardtable number of the menu
     * @param selected   the number of the selected tab (1 for the first), 0 for none
     * @param menuFile   the class path of the menu file
     * @param rights     the user's rights: a tab with a zone the user lacks is left out
     * @param parameters added to every tab link (can be null)
     * @param width      the width of the table (null for 100%)
     * @throws ParseException if the file is not valid or holds no such tab set
     */
    public ElementContainer getTabSet(int tabSet, int selected, Element element, String menuFile, HashSet rights,
                                      String parameters, String width, String lang) throws IOException, ParseException
    {
        InputStream in = getClass().getResourceAsStream(menuFile);
        if (in == null)
        {
            throw new IOException("No menu file " + menuFile);
        }
        try
        {
            SimpleParser parser = new SimpleParser(WORDS, in);
            for (SimpleParser.Entity entity; (entity = parser.readEntity()) != null;)
            {
                if (entity.getKeyword() != MENU)
                {
                    continue;
                }
                SimpleParser.Record menu = entity.getRecord();
                SimpleParser.Entity number = menu.getEntityByKeyword(CARDTABLE, false);
                if (number == null || number.getInt() != tabSet)
                {
                    continue;
                }
                List<String> texts = new ArrayList<String>();
                List<String> links = new ArrayList<String>();
                int shownSelected = -1;
                String helpId = menu.getString(HELP, false);
                SimpleParser.Record[] cards = menu.getRecords(CARD);
                for (int i = 0; cards != null && i < cards.length; i++)
                {
                    String zone = cards[i].getString(ZONE, false);
                    if (zone != null && !rights.contains(zone))
                    {
                        continue;
                    }
                    if (i + 1 == selected)
                    {
                        shownSelected = texts.size();
                        if (cards[i].getString(HELP, false) != null)
                        {
                            helpId = cards[i].getString(HELP, false);
                        }
                    }
                    texts.add(getText(cards[i], lang));
                    String link = cards[i].getString(TABLINK, false);
                    links.add(link == null ? null : link + (parameters == null ? "" : parameters));
                }
                String title = menu.getString(TITLE, false);
                return draw(texts, links, shownSelected, element, title == null ? null : labels.getLabel(title, lang),
                            helpId, width, lang);
            }
        }
        finally
        {
            in.close();
        }
        throw new ParseException("No cardtable " + tabSet + " in " + menuFile, 0);
    }

    private String getText(SimpleParser.Record card, String lang) throws ParseException
    {
        String text = card.getString(CTEXT, false);
        return text != null ? text : labels.getLabel(card.getString(TEXT, true), lang);
    }

    /**
     * Returns a tab set of the given tabs with the element in its box.
     *
     * @param tabLabels  the tab texts, or label keys if not translated
     * @param links      the tab links (can be null, then the tabs have no links)
     * @param selected   the index of the selected tab in tabLabels
     * @param parameters added to every link (can be null)
     * @param title      the text above the tabs (can be null)
     * @param helpId     the id of the help linked beside the title (can be null)
     * @param translated whether tabLabels are texts already
     * @param width      the width of the table (null for 100%)
     */
    public ElementContainer getTabSet(String[] tabLabels, String[] links, int selected, String parameters,
                                      Element element, String title, String helpId, boolean translated,
                                      String width, String lang)
    {
        List<String> texts = new ArrayList<String>();
        List<String> tabLinks = new ArrayList<String>();
        for (int i = 0; i < tabLabels.length; i++)
        {
            texts.add(translated ? tabLabels[i] : labels.getLabel(tabLabels[i], lang));
            tabLinks.add(links == null || links[i] == null ? null : links[i] + (parameters == null ? "" : parameters));
        }
        return draw(texts, tabLinks, selected, element, title, helpId, width, lang);
    }

    private ElementContainer draw(List<String> texts, List<String> links, int selected, Element element,
                                  String title, String helpId, String width, String lang)
    {
        ElementContainer all = new ElementContainer();
        A helpLink = null;
        if (helpLinks != null && helpId != null)
        {
            try
            {
                helpLink = helpLinks.getHelpLink(helpId, lang);
            }
            catch (Exception e)
            {
                logger.warn("No help link for " + helpId, e);
            }
        }
        if (title != null || helpLink != null)
        {
            TD helpCell = new TD().setAlign("right");
            if (helpLink != null)
            {
                helpCell.addElement(helpLink);
            }
            all.addElement(new Table().setBorder(0).setCellPadding(2).setCellSpacing(0).setWidth(width == null ? "100%" : width)
                .addElement(new TR().addElement(new TD().addElement(new B(title == null ? "" : title))).addElement(helpCell)));
        }
        TR tabs = new TR();
        for (int i = 0; i < texts.size(); i++)
        {
            TD tab = new TD().setNoWrap(true).setBgColor(i == selected ? BOX_COLOR : TAB_COLOR);
            tab.setClass(i == selected ? "tabselected" : "tab");
            if (i == selected)
            {
                tab.addElement(new B(texts.get(i)));
            }
            else if (links.get(i) == null)
            {
                tab.addElement(texts.get(i));
            }
            else
            {
                tab.addElement(new A(links.get(i), texts.get(i)).setClass("tab"));
            }
            tabs.addElement(tab).addElement(new TD().addElement(new IMG(picsRoot + "transparent.gif").setWidth(2).setHeight(1)));
        }
        tabs.addElement(new TD().setWidth("100%"));
        all.addElement(new Table().setBorder(0).setCellPadding(3).setCellSpacing(0).setWidth(width == null ? "100%" : width)
            .addElement(tabs)
            .addElement(new TR().addElement(new TD().setColSpan(2 * texts.size() + 1).setBgColor(BOX_COLOR)
                .addElement(new Table().setBorder(0).setCellPadding(5).setCellSpacing(0).setWidth("100%")
                    .addElement(new TR().addElement(new TD().addElement(element)))))));
        return all;
    }

    /**
     * Returns the element in a box with the title above it.
     */
    public ElementContainer getBox(Element element, String title)
    {
        return new ElementContainer().addElement(new Table().setBorder(0).setCellPadding(5).setCellSpacing(0).setWidth("100%")
            .addElement(new TR().setBgColor(TAB_COLOR).addElement(new TD().addElement(new B(title))))
            .addElement(new TR().setBgColor(BOX_COLOR).addElement(new TD().addElement(element))));
    }
}
