/*
 * Runs the first step of the export wizard, where the user picks a root product group and a CSV
 * delimiter. render seeds default values into the shared session data on first use and then draws
 * the group list and a grid of delimiter radio buttons with an "other" field. process copies the
 * posted choices into that data: maingroup, delim, other_delim and other_is_true for this page,
 * and GROUP_ID for the later pages. It moves on to the subgroup page only once GROUP_ID is known.
 */
package jalnotia.sse.export;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ExportFrontPage extends ExportPage  {

    private static Logger logger = Logger.getLogger(ExportFrontPage.class);

    public ExportFrontPage(HttpSession session, Adminhouse adm) {
        super(session, adm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element render(HttpServletRequest req, HttpServletResponse res) 
        throws Exception {

        TableTool tool = new TableTool();
        RecordImporter ri = new RecordImporter();

        tool.setZebra(false);

        ManagerFactoryLocator
            .getManagerFactory().getPersister().getProductSession();

        Form form = null;

        // These defaults are written only when a key is missing, so values from an earlier visit
        // in the same session stay selected: "-1" for all groups, ";" as the delimiter, and the
        // "other" option off.
        if (getData("maingroup") == null)
            setData("maingroup", "-1");

        if (getData("delim") == null)
            setData("delim", ";");

        if (getData("other_delim") == null)
            setData("other_delim", "");

        if (getData("other_is_true") == null)
            setData("other_is_true", "false");

        ProductGUITool guiTool = new ProductGUITool();

        Input nextbutton = new Input("SUBMIT", "next", 
                getLabel("next_button", lang));

        nextbutton.setOnClick("statusIndicator_setStatus('"
                + getLabel("status_loading", lang)
                +"');");

        // The root-group list preselects the stored maingroup, which is why that key must hold a
        // numeric string before new Long runs.
        form = new Form("Export", "POST")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            .addElement(ri.addLocation(1, 3))
            .addElement(new Table()
                    .setWidth("80%")
                    .addElement(new TR()
                        .addElement(new TD()
                            .setBgColor("#AFC7DF")
                            .addElement(new B(getLabel("export_select_root_export",
                                            lang)))))
                    .addElement(new TR()
                        .addElement(new TD()
                            .addElement(guiTool.productRootGroups(
                                    getLabel("export_all_main_groups", lang), 
                                    new Long(getData("maingroup")),
                                    getDatabaseName(),
                                    lang
                            ))
                            .addElement(new BR())
                            .addElement(new BR())))
                    .addElement(new TR()
                        .addElement(new TD()
                            .setBgColor("#AFC7DF")
                            .addElement(new B(getLabel("export_select_delimiter",
                                    lang)))))
                    .addElement(new TR()
                        .addElement(new TD()
                            .setVAlign("top")
                            .addElement(
                                    charRadioGroup("delim", ",;:| \t".toCharArray(), 3, lang)))))
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement(new HR())
                    .addElement(new Div()
                            .addElement(nextbutton)
                            .addAttribute("align", "right")); 

        return form;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExportPage process(HttpServletRequest req, HttpServletResponse res) {

        // root_groups_menu is the name the posted root-group list uses, and its value becomes both
        // maingroup, for preselecting on this page, and GROUP_ID, which the later pages read.
        String groupId = req.getParameter("root_groups_menu");
        String delim = req.getParameter("delim");
        // A missing delim parameter is handled like "other": the typed character from delim_other
        // is used, and other_is_true is set so that render checks the "other" radio button again.
        if (delim != null && !delim.equals("other")) {
            setData("other_delim", "");
            setData("other_is_true", "false");
        }
        else {
            setData("other_is_true", "true");
            delim = req.getParameter("delim_other");
            if (delim != null) {
                setData("other_delim", delim);
            }
        }
        // When neither radio button nor text field was posted, the stored delimiter stays as it
        // was.
        if (delim != null)
            setData("delim", delim);

        if (groupId != null)
            setData("maingroup", groupId);

        if (groupId != null) {
            setData(ExportPage.GROUP_ID, groupId);
        }

        // With no group posted now or stored from before, the page logs the problem and returns a
        // fresh front page instead of moving on.
        if (getData(ExportPage.GROUP_ID) == null) {
            logger.error("Couldn't load root group");
            return new ExportFrontPage(session, adm);
        } 

        return new ExportChoosePath(session, adm);
    }

    /**
     * For tagging delimiter characters.
     */ 
    @SuppressWarnings("deprecation")
	private Element charRadioButton(String name, char ch, String lang)
        throws Exception { 

        // A '\0' character gives an empty value. The label key uses the character code, so ','
        // looks up "char_name_44" and the tab looks up "char_name_9".
        String value = ch != '\0' ? "" + ch : "";
        return new Label()
                .addElement(new Input("RADIO", name, value)
                    .setChecked(getData("delim").equals(new Character(ch).toString())
                            && !getData("other_is_true").equals("true"))
                    .setAttributeFilter(new CharacterFilter()))
                    .addElement(getLabel("char_name_"+(int)ch, lang));
    }

    /**
     * For delimiter characters.
     */ 
    @SuppressWarnings("deprecation")
	private Element charRadioGroup(String name, char[] chars, int cols, String lang) 
        throws Exception { 

        Table table = new Table();

        String other = ""; 

        if (getData("other_delim") != null) {
            other = getData("other_delim");
        }

        // The loop runs one step past the array so that a final cell can hold the "other" option.
        // With the 6 characters given and 3 columns, rows start at 0, 3 and 6: the first two rows
        // hold the characters and the third holds only the "other" cell.
        for (int i=0; i<=chars.length; i+=cols) {

            TR tr = new TR().setVAlign("top");
            for (int j=0; j<cols; j++) {
                // Index chars.length is the "other" slot; any index beyond it is left out, so the
                // last row may have fewer cells.
                if (i+j <= chars.length) {
                    if (i+j < chars.length) {

                        tr = tr.addElement(new TD()
                                .addElement(charRadioButton(
                                        name, chars[i+j], lang)));
                    } else {
                        // The "other" cell spans the rest of its row. Its text field starts with
                        // the stored other_delim, or "|" when none is stored, and the form posts
                        // it as name+"_other", which process reads as delim_other.
                        tr = tr.addElement(new TD()
                                .setColSpan(cols-j)
                                .addElement(new Label()
                                    .addElement(new Input("RADIO", name, "other")
                                        .setChecked(getData("other_is_true").equals("true"))
                                        .setAttributeFilter(new CharacterFilter()))
                                        .addElement(getLabel("char_name_other", lang)))
                                .addElement(new Input("TEXT", name+"_other", 
                                        (!other.equals("")) ? other : "|")
                                    .setSize(2)
                                    .setMaxlength(1)
                                    .setAttributeFilter(new CharacterFilter())));
                    }
                }
            }
            table = table.addElement(tr);
        }

        return table;

    }

}
