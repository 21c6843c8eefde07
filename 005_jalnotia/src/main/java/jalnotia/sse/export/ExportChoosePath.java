/*
 * Runs the second step of the product export wizard: it shows which main group was picked and
 * offers a drop-down to narrow the export to one of its subgroups. Like the other export pages it
 * keeps its choices in the Hashtable that ExportPage stores in the session under
 * "sse.admin.export_data", so values written on one page are read on the next. render reads
 * GROUP_ID, which the front page set. process writes the drop-down choice to DOWNLOAD and returns
 * the next page, the previous page, or this page when neither button was pressed.
 */
package jalnotia.sse.export;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ExportChoosePath extends ExportPage {

    TableTool tt = new TableTool();

    public ExportChoosePath(HttpSession session, Adminhouse adm) {
        super(session, adm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element render(HttpServletRequest req, HttpServletResponse res) 
        throws Exception {

        RecordImporter tool = new RecordImporter();

        tt.setZebra(false);

        ProductGUITool guiTool = new ProductGUITool();
        ProductSession pSession = ManagerFactoryLocator
            .getManagerFactory()
            .getPersister()
            .getProductSession();
        Form form = null;

        ProductGroup gr = null;

        // GROUP_ID holds the id string picked on the front page, and "-1" there means all main
        // groups, so no group is loaded and gr stays null; the later null checks on gr depend on
        // this.
        if (getData(GROUP_ID) != null && !getData(GROUP_ID).equals("-1")) {

            gr = pSession.loadGroup(new Long(getData(GROUP_ID)));              

        }

        // Both buttons submit the form under their own names, and process uses those names to pick
        // the next page; the onClick only shows a status message in the browser before the post.
        Input prevbutton = new Input("SUBMIT", "prev", 
                getLabel("prev_button", lang)); 

        prevbutton.setOnClick("statusIndicator_setStatus('"
                + getLabel("status_loading", lang) +"');");

        Input nextbutton = new Input("SUBMIT", "next", 
                getLabel("next_button", lang));

        nextbutton.setOnClick("statusIndicator_setStatus('"
                + getLabel("status_generating_csv", lang)
                +"');");

        // The location arguments match the order of the wizard: 1 on the front page, 2 here and 3
        // on the download page, each out of 3. The heading shows the loaded group's path, or the
        // all-groups label when gr is null. The drop-down preselects the GROUP_ID group only when
        // one was loaded, and its all-groups entry uses the same label.
        form = new Form("Export", "POST")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            .addElement(tool.addLocation(2, 3))
            .addElement(new BlockQuote()
                    .addElement(getLabel("export_main_group"))
                    .addElement((new B()).addElement(gr != null ? gr.getPath()
                            : getLabel("export_all_main_groups", lang)))
                    .addElement(new BR())
                    .addElement(new BR())
                    .addElement((new Table())
                        .setWidth("80%")
                        .addElement((new TR())
                            .addElement((new TD())
                            .setBgColor("#AFC7DF")
                            .addElement(new B(getLabel("export_pick_subgroup")))))
                        .addElement((new TR())
                            .addElement((new TD()).addElement(guiTool
                                .productGroupsDropDown(
                                    2, 
                                    getLabel("export_all_main_groups", lang), 
                                    gr == null ? null : new Long(getData(GROUP_ID)), 
                                    null,
                                    getDatabaseName(),
                                    false,
                                    lang
                            )))))
                    .addElement(new BR())
                    .addElement(new HR())
                    .addElement(new Div()
                            .addElement(prevbutton)
                            .addElement(nextbutton)
                            .addAttribute("align", "right"))); 

        return form;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExportPage process(HttpServletRequest req,  
            HttpServletResponse res) {

        // The drop-down posts its choice as dropdown_parameter; when it is missing, DOWNLOAD keeps
        // whatever value it already had in the shared data.
        String gid = req.getParameter("dropdown_parameter");

        if (gid != null)
            setData(DOWNLOAD, gid);

        // "next" is tested before "prev", so a request that carries both goes forward to the
        // download page.
        return (req.getParameter("next") != null) ? 
                new ExportDownload(session, adm) 
            : (req.getParameter("prev") != null) ? 
                new ExportFrontPage(session, adm) 
            : this;

    }

}
