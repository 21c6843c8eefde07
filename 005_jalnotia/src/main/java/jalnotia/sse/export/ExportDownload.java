/*
 * Runs the third step of the export wizard. It works out which group will be exported and shows
 * how many distinct products that export holds, with a link that starts the CSV export. render
 * reads DOWNLOAD and GROUP_ID from the shared session data, and it may rewrite DOWNLOAD when all
 * groups were chosen. Products are counted by id in a set, either over the chosen group and its
 * GroupTree or over the trees of every root group. process turns the link's action parameter into
 * the CSV page and "prev" into the subgroup page.
 */
package jalnotia.sse.export;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ExportDownload extends ExportPage {

    TableTool tt = new TableTool();
    /**
     * Matches the "-1" value that the front page and the subgroup drop-down use for "all groups".
     */
    private static final String ALL_GROUPS = "-1";

    public ExportDownload(HttpSession session, Adminhouse adm) {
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

        Form form = null;

        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

        int productsAmount = 0;
        // Both ids are parsed with new Long, so DOWNLOAD and GROUP_ID must both hold numeric
        // strings, "-1" included, before this page renders.
        ProductGroup downloadGroup = pSession.loadGroup(new Long(getData(DOWNLOAD)));
        ProductGroup selectedGroup = pSession.loadGroup(new Long(getData(GROUP_ID))); 

        GroupTree gtree = null; 
        // A specific subgroup gets its own tree. When "all" was picked in the drop-down but a main
        // group was chosen earlier, the export falls back to that main group, and DOWNLOAD is
        // overwritten with its id so the CSV step exports the same group. If neither applies,
        // gtree stays null and every root group is counted.
        if (!getData(DOWNLOAD).equals(ALL_GROUPS)) {
            gtree = pSession.getTree(downloadGroup);
        } else if (selectedGroup != null) {
            //If all was selected from download list 
            setData(DOWNLOAD, selectedGroup.getId().toString());
            downloadGroup = selectedGroup;
            gtree = pSession.getTree(downloadGroup);
        }

        // The count is made here, before the form is built, and shown in bold in front of the
        // "products chosen" label.
        productsAmount = getTotalProductAmount(pSession, downloadGroup, gtree);
        
        Input prevbutton = new Input("SUBMIT", "prev", 
                getLabel("prev_button", lang));

        prevbutton.setOnClick("statusIndicator_setStatus('"
                + getLabel("status_loading", lang) +"');");

        form = new Form("Export", "POST")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
            .addElement(tool.addLocation(3, 3))
            .addElement(new BlockQuote()
                    .addElement((new B())
                            .addElement(Integer.toString(productsAmount))).addElement("  " +
					            getLabel("export_products_chosen"))
                    .addElement(new BR())                                                   
                    .addElement(new BR())
                    .addElement((new A())
                        .setHref("Export?action=export")
                        .addElement((new Span())
                            .addElement("" + getLabel("export_load_products"))
                            .setClass("link")))
                    .addElement(new BR())
                    .addElement(new HR())
                    .addElement(new Div()
                            .addElement(prevbutton)
                            .addAttribute("align", "right"))); 

        return form;

    }

    /**
     * Gets total amount of product either for selected group or all its subgroups or
     * for all available groups.
     */
    private int getTotalProductAmount(ProductSession pSession, ProductGroup selected, GroupTree gtree) 
        throws Exception {

        // Both values must be set to count one subtree; a null tree, as in the all-groups case,
        // counts across all root groups instead.
        if (selected != null && gtree != null) {

            return getTotalFromSelected(selected, gtree);

        } else {

            return getTotalFromAll(pSession);
        }

    }

    /**
     * Gets product amount selected for selected group and its subgroups.
     */
    private int getTotalFromSelected(ProductGroup downloadGroup, GroupTree gtree)
        throws Exception { 

        // A set of product ids is used so that a product reached more than once, such as through
        // the group itself and through a node of its tree, is counted once. Example: ids 1 and 2
        // in the group and ids 2 and 3 in the tree give 3.
        Set complete = new HashSet(); 
        List products = downloadGroup.getProducts();

        for (Iterator i = products.iterator(); i.hasNext();) {
            Long id = ((Product)i.next()).getId();
            if (!complete.contains(id))
                complete.add(id);
        }

        // This empties the list that getProducts returned once its ids are in the set; only the
        // set size is used afterward.
        products.clear();

        // gtree.hasNext and next walk the tree as an iterator, so each call to this method uses up
        // the tree that was passed in.
        while(gtree.hasNext()) { 

            for (Iterator p = gtree.next().getProducts().iterator(); p.hasNext();) {
                Long id = ((Product)p.next()).getId();
                if (!complete.contains(id))
                    complete.add(id);
            }
        }

        return complete.size();

    }
    
    /**
     * Gets product amount available for the current database.
     * 
     * @param pSession for loading product information.
     * @return the number of available products in all groups in 
     *         the current database.
     */
    private int getTotalFromAll(ProductSession pSession) 
    	throws Exception { 

        // The same id set runs across all root trees, so a product found under two root groups
        // still counts once.
        Set complete = new HashSet(); 

        List list = pSession.loadRootGroups();

        Iterator iter = list.iterator();

        while(iter.hasNext()) {

            ProductGroup group = (ProductGroup)iter.next();

            GroupTree gtree = pSession.getTree(group);

            while(gtree.hasNext()) { 

                for (Iterator i = gtree.next().getProducts().iterator(); i.hasNext();) {

                    Long id = ((Product)i.next()).getId();

                    if (!complete.contains(id))
                        complete.add(id);
                }
            }
        }

        return complete.size();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExportPage process(HttpServletRequest req, HttpServletResponse res) {

        // The action parameter from the export link wins over "prev"; any other request keeps this
        // page.
        return (req.getParameter("action") != null) ? new ExportCsv(session, adm) 
            : (req.getParameter("prev") != null) ? new ExportChoosePath(session, adm) 
                : this;

    }

}
