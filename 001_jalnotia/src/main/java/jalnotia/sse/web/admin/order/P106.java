/*
 * Renders the administration page that searches, pages, sorts, cancels and restores orders. Each
 * request loads a ParameterManager kept in the HTTP session and applies any pending remove,
 * restore, list-changed or show-cancelled action. It then calls getOrderList, which builds one id
 * set per search criterion, intersects them and orders the result through sort. doGet loads the
 * Order objects for the current page slice, and makeThePage turns them into the header, search
 * row, pager, forms and JavaScript, leaving the result rows to makeResults and the status
 * dropdowns to makeStatusSelect. The generated forms post back to this same module, so the hidden
 * fields they carry drive the actions of the next request.
 */
package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderCurrencyFormat;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.SQL;
import jalnotia.sse.TableGenerator;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.DataSet;
import jalnotia.util.ECSElementPrinter;
import jalnotia.util.ParameterManager;
import jalnotia.util.QueryDataSet;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * This is a module for order management.
 */
@SuppressWarnings({"unchecked" ,"unused"})
public class P106 extends Adminhouse{
    // Shared logger for failures that are logged and then tolerated, such as unavailable payment
    // or delivery method lists or a failure while building result rows.
    private static Logger logger = Logger.getLogger(P106.class);

    /** Searchfield indexes for ordering the search results. */
    public static final String[] ARR_SEARCH_ORDERING = {"orderNumber", "customerId", "paymentMethod", "deliveryMethod", "total"};
    // Label keys for the sortable columns, kept in the same positions as the column names in
    // ARR_SEARCH_ORDERING.
    public static final String[] ARR_SEARCH_ORDERING_LABELS = {"order", "customer", "payed_with", "delivery_with", "total_sum"};
    /** Indexes for saving the parameter manager and result table indexes to the session. */
    public static final String IND_PARAMTABLE = "orderquicksearchparametertable";
    public static final String IND_RESULTINDEX = "orderquicksearchresultindex";
    /** Search form element names */
    public static final String SEARCH_ORDER = "order";
    // Each form field name is also the ParameterManager key for its criterion, and it is passed to
    // getLabel as the label key for its column header.
    public static final String SEARCH_CUSTOMER = "customer";
    public static final String SEARCH_INFO = "information";
    public static final String SEARCH_PAYMENT = "payed_with";
    public static final String SEARCH_DELIVERY = "delivery_with";
    public static final String SEARCH_TOTAL_SUM = "total_sum";
    public static final String SEARCH_HANDLING_STATUS = "handling_status";
    public static final String SEARCH_PAYMENT_STATUS = "payment_status";
    // Zero-based result page. doGet multiplies it by RESULTS_PER_PAGE to find the first row, so
    // page 2 starts at result 20.
    public static final String PAGE = "pageindex";
    // Index into ARR_SEARCH_ORDERING that chooses the sort column; for example, 4 sorts by total.
    public static final String SORTING_KEY = "sortingkey";
    // Sort direction, used as an index into SQL.ORDER_DIRS and compared with SQL.ASCENDING. The
    // page script flips it by taking 1 minus the current value, which relies on it being 0 or 1.
    public static final String SORTING_DIR = "sortingdir";
    // Every search form submission sends this as 1. Its presence alone makes doGet drop the cached
    // order index and refresh TIME.
    public static final String LIST_CHANGED = "listchanged";
    /** If a search is not reloaded and no time is given, the same search cannot be showed again. */
    public static final String TIME = "time";
    /** An action for removing a post. */
    public static final String TO_BE_REMOVED = "toBeRemoved";
    /** An action for restoring a cancelled post. */
    public static final String TO_BE_RESTORED = "toBeRestoerd";
    /** Checkbox for showing cancelled orders. */
    public static final String SHOW_CANCELLED = "showCancelled";
    /** List type: view cancelled orders or not? */
    public static final String VIEW_CANCELLED = "viewCancelled";

    /** Searchfield names */
    public static final String[] ARR_SEARCH_COLS = { SEARCH_ORDER, SEARCH_CUSTOMER, SEARCH_INFO, SEARCH_PAYMENT, SEARCH_DELIVERY, SEARCH_TOTAL_SUM, SEARCH_HANDLING_STATUS, SEARCH_PAYMENT_STATUS };
    // Width in characters of each free-text search input, indexed by position in ARR_SEARCH_COLS.
    // Entries for columns that render a select instead are never read.
    public static final int[] ARR_SEARCH_COLS_SIZES = { 7, 7, 15, 7, 7, 10, 7, 7 };
    // Direction applied when a column is first chosen for sorting. It is indexed by position in
    // ARR_SEARCH_COLS, not by sort key, and only the total column (position 5) starts at 1.
    public static final int[] ARR_DEFAULT_ORDERING_DIRS = {0, 0, 0, 0, 0, 1, 0, 0};
    // Page size shared by three uses: the slice taken in doGet, the page count of the pager and
    // the row index offset in makeResults.
    public static final int RESULTS_PER_PAGE = 10;

    public static final String CSV_DATE_FORMAT = "dd.MM.yyyy";

    /** this module's name */
    static final String myName = "P106";

    /*
     * doPost method comment.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Both methods share one handler, so state can arrive as query parameters or as posted
        // form fields.
        doGet(req, res);
    }

    /*
     * doGet method comment.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        //-- Session stuff
        HttpSession session = getSession(req, res, "order", "order");
        // The language drives labels, search keywords and date formatting. The database and user
        // feed the access check for the customer module below.
        String lang = (String)session.getAttribute("sse.admin.lang");
        String db = (String)session.getAttribute("sse.admin.database");
        String user = (String)session.getAttribute("sse.admin.user");

        //-- ParameterManager saved to the session
        ParameterManager parameters = ParameterManager.fromSession(session, myName, new OrderListParameterInitializer(), req);
        //Used to have the same results when viewing an order and returning
        parameters.setParameter(P106.TIME, System.currentTimeMillis());
            // Get the order database

       try {
            // The order session supplies both the order operations used below and the DBModel
            // whose connections the search queries use.
            OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
           // Get the database connection
           DBModel model = oSession.getDBModel();

          // Order removal
            if (parameters.getLong(TO_BE_REMOVED) != -1) {
                // -1 means no action. Any other value is the id of an order to soft-delete, posted
                // by the deleteOrder script.
                Long removedId = new Long(parameters.getLong(TO_BE_REMOVED));
                // Reset before acting, so the id held in the session-backed parameters is not
                // applied again on a later request, even if the token check below throws.
                parameters.setParameter(TO_BE_REMOVED, -1L);
            // The form token is checked only when a state-changing action is requested, not for
            // plain searches.
            FormToken.controlForm(req, res);
                Order doomed = oSession.loadOrder(removedId);
                 // The order is soft-deleted through the order session, not removed from the
                 // database.
                 oSession.softDelete(doomed);
                 // The cached position in the result list is stale once the list changes, so it is
                 // dropped. The remembered current order id is dropped only when it is the order
                 // just removed.
                 session.removeAttribute("sse.admin.orderIndex");
                Long oid = (Long) session.getAttribute("sse.admin.orderId");
                if (oid != null && oid.equals(removedId)) {
                     session.removeAttribute("sse.admin.orderId");
                }
            }
          // Order restoration
           if (parameters.getLong(TO_BE_RESTORED) != -1) {
               // Mirrors the removal branch: reset the parameter to -1 first, check the token,
               // then uncancel the order and clear the same session entries.
               Long restoreId = new Long(parameters.getLong(TO_BE_RESTORED));
               parameters.setParameter(TO_BE_RESTORED, -1L);
            FormToken.controlForm(req, res);
               Order restored = oSession.loadOrder(restoreId);
               oSession.uncancelOrder(restored);
               session.removeAttribute("sse.admin.orderIndex");
               Long oid = (Long) session.getAttribute("sse.admin.orderId");
               if (oid != null && oid.equals(restoreId)) {
                   session.removeAttribute("sse.admin.orderId");
               }
           }
           // Update the result list
           if (parameters.wasGiven(LIST_CHANGED)) {
               //The result list or the page has changed, so the saved result index must be invalidated
               session.removeAttribute("sse.admin.orderIndex");
               //The result list has to be re-done
               parameters.setParameter(TIME, String.valueOf(System.currentTimeMillis()));
           }
           // The show-cancelled form posts the checkbox only when it is checked. In that case the
           // flag is forced to 1, which makes getOrderList skip its not-cancelled filter.
           if (parameters.wasGiven(SHOW_CANCELLED)) {
               parameters.setParameter(VIEW_CANCELLED, 1L);
           }

           DataSet searchResult = null;
           // Get the search hits.
           SearchStringParser ssp = new SearchStringParser(this.getLabel("and",lang), this.getLabel("or",lang), this.getLabel("no",lang));
           // The localized words for and, or and no are handed to the parser. getOrderList applies
           // that parser to the order number and total fields and returns the sorted ids of every
           // hit.
           searchResult = P106.getOrderList(parameters, model, ssp);

            /* orders of the current page */
            List orders = null;
            int unprocessed = 0;

            // Prepare for returning order objects
            int resultIndex = 0;
            // The page slice is computed only when there are hits. With none, orders stays null
            // and becomes an empty list below.
            if (searchResult.size() > 0) {
                // Example: page 2 gives index 20. If the list has shrunk to 15 ids since that page
                // was chosen, 20 >= 15 and the view falls back to page 0.
                resultIndex = parameters.getInt(PAGE) * RESULTS_PER_PAGE;
                if (resultIndex >= searchResult.size()) {
                    // What happended to the results?
                    // Backing to page 1.
                    resultIndex = 0;
                    parameters.setParameter(PAGE, 0);
                }
               int maxOrders = RESULTS_PER_PAGE;

               // Only the ids of this page slice are turned into Order objects, using the same
               // sort column and direction that getOrderList applied to the whole list.
               orders = oSession.findOrdersByIds(searchResult.subset(resultIndex, maxOrders).toList(),
                       ARR_SEARCH_ORDERING[parameters.getInt(SORTING_KEY)],
                       parameters.getInt(SORTING_DIR) == SQL.ASCENDING);
            }
            // Guarantees makeThePage and makeResults a non-null list to iterate.
            if (orders == null) {
                orders = new LinkedList();
            }

            // Make the html page.
            Doctype doctype = new Doctype.Html40Transitional();
            // The response is written as a doctype line, then the page, then a timestamp, and the
            // writer is closed afterwards.
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(makeThePage(req, parameters, orders, model, searchResult.size(), unprocessed, session, hasAccessRight(user, db, "customer"), oSession, lang).toString());
            out.println(timestamp());
            out.flush();
            out.close();
        } catch (Exception e) {
          // Any exception from the actions, the search or the rendering is rethrown wrapped in
          // WorkspaceExceptionWrapper.
          throw new WorkspaceExceptionWrapper(e);
        }
    }

    /**
     * Make the entire page. If the orders table itself, that is - the results themselves, would have been
     * too much work, the creation of that is left to another method.
     */
    private Html makeThePage(HttpServletRequest req, ParameterManager parameters, List orders, DBModel model, int nofResults, int nofUnprocessed,
                             HttpSession session, boolean hasAccessToCustomers, OrderSession oSession, String lang)
       throws Exception {
        // prevents UTF-8 characters from turning in single '?'-characters
        req.setCharacterEncoding("UTF-8");

        TableGenerator gen = TableGenerator.getGenerator();
        Head head = getHead();
        ElementContainer content = new ElementContainer();
        TableTool tt = new TableTool();
        tt.setZebra(true);

       /*
        * The PAGER-table
        * */
       Form pagingForm = new Form()
          .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
          .setAction(AdminRoot+"P106")
          .setName("changepage")
          .setMethod("post")
          .addElement(FormToken.getTokenParameterHtml(req));

        // The page count is the ceiling of hits divided by page size: 23 hits give 3 pages and
        // zero hits give 0. The same pager element is placed both above and below the results.
        ElementContainer pager = gen.createPager(
                head,
                pagingForm,
                "changepage",
                parameters.getInt(PAGE),
                (int) Math.ceil(nofResults/(double)RESULTS_PER_PAGE),
                lang);

       // The changepage form is added to the content first. The pager generator was given this
       // form and its name so it can target it.
       content.addElement(pagingForm);

        Table orderTable = tt.getInnerTable()
            .setWidth("100%")
            .setAlign("center");

        /*
         * The RESULTS-table
         * */
       // The labels
        TR header_row = tt.getHeaderRow();
       // Search fields
       TR search_row = tt.getSecondHeaderRow();

       // orderingI counts only sortable columns, so it lines up with ARR_SEARCH_ORDERING while i
       // walks ARR_SEARCH_COLS. Trace: sortable positions 0, 1, 3, 4 and 5 get sort keys 0 to 4,
       // while info (2) and the two status columns (6 and 7) are not sortable.
       int orderingI=0;
       for (int i=0; i<ARR_SEARCH_COLS.length; i++) {
           // Without customer access, the customer column is left out of both the header and the
           // search row. orderingI is still advanced, so payment keeps sort key 2 and stays
           // aligned with ARR_SEARCH_ORDERING.
           if (i == 1 && !hasAccessToCustomers) {
               // do not display customer column if no access to other module
               if (i < 6 && i!=2) {
                   orderingI++; // still need to count the id (aka i) numbers for ordering
               }
                   continue;
           }

           // The free-text information column takes 20% of the width; the other columns shrink to
           // their content.
           TD cell = new TD()
               .setWidth(i==2 ? "20%" : "1%")
               .setNoWrap(true);
           if (i < 6 && i != 2) { // make sortable
               // Only the current sort column gets the arrow icon, whose image reflects the
               // direction. Both the icon and the label call changeOrdering, which flips the
               // direction when the column is already selected and otherwise applies the column's
               // default direction.
               if (orderingI==parameters.getInt(SORTING_KEY)) {
                   cell.addElement
                   ( new A()
                     .addElement( new IMG( HtmlRoot +
                                           (parameters.getInt(SORTING_DIR)==SQL.ASCENDING ? "pics/arrange.gif" : "pics/arrange2.gif"),
                                           "", 0 ) )
                       .setHref("javascript:changeOrdering(" + orderingI + "," + ARR_DEFAULT_ORDERING_DIRS[i]+")")
                   );
               }

               // The label text comes from the column's field name used as a label key, and a
               // non-breaking space separates it from any icon.
               cell.addElement("&#160;").addElement( new B().addElement( new A("javascript:changeOrdering(" + orderingI + "," + ARR_DEFAULT_ORDERING_DIRS[i] + ")", getLabel(ARR_SEARCH_COLS[i], lang)) ) );

               orderingI++;
           } else {
               cell.addElement(new B(getLabel(ARR_SEARCH_COLS[i], lang)));
           }
           // The last header spans two cells, so it also covers the remove or restore action
           // column that each result row adds.
           if (i==ARR_SEARCH_COLS.length-1) {
               // the last header also spans the action column
               cell.setColSpan(2);
           }
           header_row.addElement(cell);

           //Result row search fields
           if(ARR_SEARCH_COLS[i].equals(SEARCH_HANDLING_STATUS)) {
            //-- Make the handling status select.
            Select handlingStatus = makeStatusSelect(SEARCH_HANDLING_STATUS, oSession.findOrderStatusesByType(OrderStatus.TYPE_HANDLING), parameters.getString(SEARCH_HANDLING_STATUS), lang);
            // The handling status dropdown lists only statuses of the handling type, with the
            // current filter value preselected.
            search_row.addElement(new TD().addElement(handlingStatus));
         } else if (ARR_SEARCH_COLS[i].equals(SEARCH_PAYMENT_STATUS)) {
               //-- Make the payment status select.
               Select paymentStatus = makeStatusSelect(SEARCH_PAYMENT_STATUS, oSession.findOrderStatusesByType(OrderStatus.TYPE_PAYMENT), parameters.getString(SEARCH_PAYMENT_STATUS), lang);
               // The payment status column shares its cell with the search button. That is why
               // this search cell spans two columns, like the header above it.
               paymentStatus.setStyle("font-weight: bold");
               Input submit = new Input("submit", "searchbutton", "  " + this.getLabel("search",lang) + "  ").setTabindex(2);
             submit.setOnClick("document.searchform.submit(); return true;");
             search_row.addElement( new TD().setColSpan(2).addElement( new Table().setWidth("100%").setBorder(0).setCellSpacing(0).setCellPadding(0).addElement( new TR().addElement( new TD().setWidth("25%").addElement(paymentStatus) ).addElement( new TD().setWidth("75%").addElement(submit) ) ) ) );
         } else if ( ARR_SEARCH_COLS[i].equals(SEARCH_PAYMENT)) {
             // If the payment plugins cannot be read, the error is logged, paymentMethods stays
             // null and the dropdown offers only the all option.
             List paymentMethods = null;
             try {
                 PluginServiceLocator locator = PluginServiceLocator.getInstance();
                 PaymentContainer pContainer = locator.getPaymentContainer( model.getDatabaseName() );
                 paymentMethods = pContainer.getAll();
             } catch (Exception e) {
                 logger.error("Tried to get payment methods from DB", e);
             }
           //-- Make the payment select.
           Select payment = new Select("payed_with");
               // all is the value that getOrderList treats as no payment filter.
               String selectedMethod = parameters.getString(SEARCH_PAYMENT);
               payment.addElement(
                new Option("all")
                   .addElement(getLabel("all", lang))
                   .setSelected(selectedMethod.equals("all"))
               );
               // Option values are payment ids, which getOrderList compares with the order's
               // paymentMethod column; the visible text is the method name, HTML-escaped.
               if (paymentMethods != null) {
             Iterator iter = paymentMethods.iterator();
             while (iter.hasNext()) {
                 Payment payMet = (Payment)iter.next();
               payment.addElement(
                new Option(Utils.htmlentities(payMet.getPaymentId()))
                    .addElement(Utils.htmlentities(payMet.getName()))
                    .setSelected(selectedMethod.equals(payMet.getPaymentId()))
               );
             }
               }
           search_row.addElement(new TD().addElement(payment));
          } else if (ARR_SEARCH_COLS[i].equals(SEARCH_DELIVERY)) {
             // A failed delivery lookup falls back to an empty list, so the loop below still runs
             // and only the all option appears.
             List methods = null;
             try {
                 PluginServiceLocator locator = PluginServiceLocator.getInstance();
                 DeliveryContainer dContainer = locator.getDeliveryContainer( model.getDatabaseName() );
                 methods = dContainer.getAll();
             } catch (Exception e) {
                 logger.error("Tried to get delivery methods from DB", e);
                 methods = new LinkedList();
             }
          //-- Make the delivery select.
          Select delivery = new Select("delivery_with");
              String selectedMethod = parameters.getString(SEARCH_DELIVERY);
              delivery.addElement(
               new Option("all")
                  .addElement(getLabel("all", lang))
                  .setSelected(selectedMethod.equals("all"))
              );
              Iterator iter = methods.iterator();
              while (iter.hasNext()) {
                  DeliveryMethod meth = (DeliveryMethod)iter.next();
                  // Delivery options use the method name as both value and text, matching
                  // getOrderList's comparison against the order's deliveryMethod column.
                  delivery.addElement(ECSElementPrinter.elementToString(new Option(Utils.htmlentities(meth.getName()))
                   .addElement(Utils.htmlentities(meth.getName()))
                   .setSelected(selectedMethod.equals(meth.getName()))));
              }
          search_row.addElement(new TD().addElement(delivery));
       } else {
            // The remaining columns (order, customer, info and total) get text inputs refilled
            // with the last search, HTML-escaped. For order and total this is the parser-processed
            // text that getOrderList wrote back.
            String inputValue = Utils.htmlentities(parameters.getString(ARR_SEARCH_COLS[i]));
            Input input = new Input("text", ARR_SEARCH_COLS[i], inputValue).setSize(ARR_SEARCH_COLS_SIZES[i]);
            search_row.addElement(new TD().addElement(input));
           }
        } // For the result row search
        orderTable.addElement(header_row);
        orderTable.addElement(search_row);

        /*
         * Paged results are added to the table
         * */
        try {
            // startIndex is the absolute position of this page's first order in the result list.
            // If building the rows fails, the error is logged and the page still renders with
            // whatever rows were already added.
            makeResults(orders, parameters.getInt(PAGE) * RESULTS_PER_PAGE, hasAccessToCustomers, orderTable, tt, model, lang);
        } catch (Exception e) {
            logger.error("While trying to make order rows", e);
        }

        Div lowerPager = new Div().addElement(pager);
        lowerPager.addAttribute("align", "center");

        boolean checked = false;
        // The checkbox is rendered checked when cancelled orders are currently included in the
        // search.
        if (parameters.getLong(VIEW_CANCELLED) == 1) checked = true;

        Input showCancelled = new Input("CHECKBOX", SHOW_CANCELLED, "");
        showCancelled.setChecked(checked);
        showCancelled.setID(SHOW_CANCELLED);
        // Clicking the checkbox submits its own form at once, without using the search button.
        showCancelled.setOnClick("document.showCancelledForm.submit();");

        //Body header
        Input groupletterIntegration = null;
        // The marketing button exists only for unrestricted builds and users with marketing
        // access. It retargets the search form, so the current criteria are posted to the
        // marketing integration action, and it switches the navigation frame to the marketing
        // module.
        boolean restricted = BuildConstants.isRestrictedProduct();
        if (!restricted && hasAccessRight((String)session.getAttribute("sse.admin.user"), model.getDatabaseName(), "marketing")) {
            groupletterIntegration = new Input( "button", "integration", getLabel("marketingmenu_search_send", lang) )
                .setTabindex(3);
            groupletterIntegration.setOnClick("document.searchform.action='Marketing_orderSearchIntegration.do';parent.nav.location = 'Nav?module=marketing';document.searchform.submit(); return true;");
        } // if

        Form showCancelledForm = new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
               .setName("showCancelledForm")
               .setMethod("post")
               .setAction(AdminRoot+"P106")
               .addElement(new Input("HIDDEN", VIEW_CANCELLED, "").setID(VIEW_CANCELLED))
               .addElement(FormToken.getTokenParameterHtml(req))
               .addElement(showCancelled)
               .addElement(new Label(SHOW_CANCELLED).addElement(getLabel("show_cancelled_orders", lang)));

        // The hit count shown is the size of the whole result, not of the current page.
        TD search = new TD().addElement(new P().addElement(nofResults+" "+this.getLabel("searchresults",lang)));

        if (!restricted) {
            search.addElement(new P().addElement(groupletterIntegration));
        }

       // Below this table, the search form carries the sort key, direction, page, LIST_CHANGED=1
       // and remove and restore ids defaulting to -1. A plain submit therefore re-runs the search,
       // while changeOrdering, deleteOrder and restoreOrder each set one of these fields before
       // submitting.
       Table headerTable = new Table().setWidth("100%").setBorder(0).setCellSpacing(0).setCellPadding(6)
            .addElement( new TR().addElement(
                search
            ).addElement(
                new TD().setAlign("right").setVAlign("top")
                    .addElement(showCancelledForm)
            ));

        // Add elements to the content
        content
            .addElement(headerTable)
            .addElement(new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
               .setName("searchform")
               .setMethod("post")
               .setAction(AdminRoot+"P106")
               .addElement(parameters.getInput("HIDDEN", SORTING_KEY))
               .addElement(parameters.getInput("HIDDEN", SORTING_DIR))
               .addElement(new Input("HIDDEN", PAGE, parameters.getInt(PAGE)))
               .addElement(new Input("HIDDEN", LIST_CHANGED, "1"))
               .addElement(new Input("HIDDEN", TO_BE_REMOVED, "-1"))
               .addElement(new Input("HIDDEN", TO_BE_RESTORED, "-1"))
               .addElement(FormToken.getTokenParameterHtml(req))
                .addElement("<P align=\"CENTER\">").addElement(pager).addElement("</P>")
                .addElement(tt.getOuterTable(orderTable).setWidth("100%"))
                .addElement(lowerPager)
            );

        // Function used to change ordering as well as to restore or delete order
        head.addElement(
         new Script().addElement(
                    "function changeOrdering(column, defaultDir) {\n" +
                    "  if(document.searchform." + SORTING_KEY + ".value == column)\n" +
                    "    document.searchform." + SORTING_DIR + ".value = 1-document.searchform." + SORTING_DIR + ".value;\n" +
                    "  else {\n" +
                    "    document.searchform." + SORTING_KEY + ".value=column;\n" +
                    "    document.searchform." + SORTING_DIR + ".value=defaultDir;\n" +
                    "  }\n" +
                    "  document.searchform.submit();\n" +
                    "}\n" +
               "function restoreOrder(id, orderNo) {\n" +
                    "  if(confirm('"+ MessageFormat.format(Utils.replace(this.getLabel("really_restore_order_x", lang),"'","\\'"),"'+orderNo+'") + "')) {\n" +
                    "    document.searchform." + TO_BE_RESTORED + ".value=id;\n" +
                    "    document.searchform.submit();\n" +
                    "  }\n" +
                    "}\n" +
                    "function deleteOrder(id, orderNo) {\n" +
                    "  if(confirm('"+ MessageFormat.format(Utils.replace(this.getLabel("really_delete_order_x", lang),"'","\\'"),"'+orderNo+'") + "')) {\n" +
                    "    document.searchform." + TO_BE_REMOVED + ".value=id;\n" +
                    "    document.searchform.submit();\n" +
                    "  }\n" +
                    "}\n")
            .setType("text/javascript"));

        // The page
        Html html = new Html()
            .addElement(head)
            .addElement(
                this.getBody()
                .addElement(
                    this.getCardTable(
                        session, 1, 1, content, "order")
               )
           );
        // The head now also holds the scripts. In their confirm text, single quotes in each label
        // are backslash-escaped, and the {0} placeholder is replaced with '+orderNo+', which
        // splices the JavaScript argument into the string literal. For example, Delete order {0}?
        // becomes 'Delete order '+orderNo+'?'.
        return html;
    } // makeThePage

    /** Make the rows of the table in question. */
    public void makeResults(List orders, int startIndex, boolean hasAccessToCustomers, Table table, TableTool tt, DBModel model, String lang) throws Exception {
        // The payment container is fetched once per page and reused to turn each order's payment
        // id into a display name.
        PluginServiceLocator locator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = locator.getPaymentContainer( model.getDatabaseName() );
        // Construct a date format for displaying the order history times
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale(lang));
        Iterator i = orders.iterator();
        Order order;

        // orderIndex is the order's absolute position in the search result, and the order number
        // link passes it as index. For example, the third row of page 2 gets 22.
        int orderIndex = startIndex;
        // For each order, make the TRs and TDs.
        while (i.hasNext()) {
            order = (Order) i.next();

            //Add this order to the gotten table
            TR row = tt.getRow();

            // If order is cancelled, the text should be striketrough
            String highlightCancelled = "";
            // Cancelled orders get the cancelled CSS class on the span in every cell; other orders
            // get an empty class.
            if (order.isCancelled()) highlightCancelled = "cancelled";

           //Order number
            Span orderIndexColumn = new Span();
            orderIndexColumn.setClass(highlightCancelled);
            row.addElement(new TD().addElement(
                orderIndexColumn
                    .addElement( new A(AdminRoot + "P111?index=" + orderIndex, order.getOrderNumber().toString()) )));

            Span customerColumn = new Span();
            customerColumn.setClass(highlightCancelled);
            // The customer cell is emitted only with customer access, mirroring the header loop so
            // the columns stay aligned.
            if (hasAccessToCustomers) {
                Customer cust = null;
                if (order.getCustomerId() != null ) {
                    CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
                    cust = customerManager.getCustomerByNumber(order.getCustomerId());
                }
                // A known customer links to the customer editor by internal id, showing the
                // customer number as text. An order without a customer, or whose customer number
                // finds none, instead gets a link to choose one, with the order id passed under
                // the order search field name.
                if (cust != null) {
                    row.addElement(new TD().addElement(
                        customerColumn
                            .addElement( new A(AdminRoot+"Index/"+"crm"+"/Customer_editor.do?id="+cust.getId().toString(), Utils.htmlentities(cust.getNumber())).setTarget("_top") )));
                } else {
                    row.addElement(new TD().addElement(
                        customerColumn
                        .addElement( new A().setHref(AdminRoot+"Order_customerSelection.do?"+P106.SEARCH_ORDER+"="+order.getId().toString()).addElement(this.getLabel("choose", lang)))));
                }
            }

            //Add the address of the order if it exists
            String address = order.getAddress();
            Span infoColumn = new Span();
            infoColumn.setClass(highlightCancelled);
            // Multi-line addresses are escaped first, then their line breaks are converted for
            // display. An empty address yields a non-breaking space, so the cell is not empty.
            if ((address != null) && (address.length() != 0)) {
                row.addElement(new TD().addElement(
                    infoColumn.addElement( Utils.nl2br(Utils.htmlentities(address)) )));
            } else {
                row.addElement(new TD().addElement(infoColumn.addElement("&#160;")));
            } // else

            // A currency formatter built from the order's own format, and set to the admin side's
            // primary format, renders the total below.
            OrderCurrencyFormat cf = new OrderCurrencyFormat(order.getCurrencyFormat());

            cf.setFormat(CurrencyFormat.SIDE_ADMIN, CurrencyFormat.FORMAT_PRIMARY);

            String deliveryMethod;

            // Payment method: first we try to find the payment with given id,
            // then we use its name as the method name.
            // If such payment is not found
            // we keep the id and display it as the payment method name.

            TD deliveryCell = new TD();

            // The delivery cell shows the stored method name as it is, escaped, or a non-breaking
            // space when none is set.
            if ( (deliveryMethod = order.getDeliveryMethod()) != null && deliveryMethod.length() != 0 ) {
               Span deliveryColumn = new Span();
               deliveryColumn.setClass(highlightCancelled);
               deliveryCell.addElement(deliveryColumn.addElement(Utils.htmlentities(deliveryMethod)));
            } else {
               Span deliveryColumn = new Span();
               deliveryColumn.setClass(highlightCancelled);
                deliveryCell.addElement(deliveryColumn.addElement("&#160;"));
            } // else

            TD paymentCell = new TD();
            String paymentMethod = null;
           Span paymentColumn = new Span();
           paymentColumn.setClass(highlightCancelled);
            try {
                // The stored payment id is resolved to a display name, and if the container
                // reports the method unavailable, the raw id is shown instead. Other exceptions
                // propagate out of makeResults and are logged by makeThePage, so the remaining
                // rows are left out.
                paymentMethod = pContainer.getPaymentById(order.getPaymentMethod(), null).getName();
            } catch (PaymentMethodNotAvailableException ex) {
                paymentMethod = order.getPaymentMethod();
            } // catch
            if ((paymentMethod != null) && (paymentMethod.length() != 0)) {
               paymentCell.addElement(paymentColumn.addElement(Utils.htmlentities(paymentMethod)));
            } else {
               paymentCell.addElement(paymentColumn.addElement("&#160;"));
            } // else

           // The cells are appended in the order payment, delivery, total, matching header columns
           // 3, 4 and 5.
           Span totalcolumn = new Span();
           totalcolumn.setClass(highlightCancelled);
            // Add the payment method, delivery method and order total cells
            row.addElement(paymentCell).addElement(deliveryCell).addElement(new TD().setNoWrap(true).addElement(totalcolumn.addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getTotal()))));

            Iterator statusIt;
            OrderHistoryItem item;
            Date lastPaymentStatusTime = null;
            Date lastHandlingStatusTime = null;
            OrderStatus status;
            //Find the last payment and handling status change time
            statusIt = order.getStatusHistory().iterator();
            // Items with no status are skipped. The loop keeps the time of the last history item
            // of each type in iteration order, so the most recent change is shown only if the
            // history is held oldest first.
            while (statusIt.hasNext()) {
                item = (OrderHistoryItem) statusIt.next();
                if (item.getStatus() != null) {
                    status = item.getStatus();
                    if (status.getType() == OrderStatus.TYPE_HANDLING) {
                        lastHandlingStatusTime = item.getTime();
                    }
                    else if (status.getType() == OrderStatus.TYPE_PAYMENT) {
                        lastPaymentStatusTime = item.getTime();
                    }
                }
            }

            // Handling status is displayed, putting the time of last change of status in parenthesis
            // on the next line, if such change has been done
            TD handlingStatus = new TD().setNoWrap(true);
            Span handlingStatusColumn = new Span();
            handlingStatusColumn.setClass(highlightCancelled);
            // The current handling status name is shown, with the time of the last handling change
            // on a second line, in medium date and short time for the page language. Without a
            // status, the cell shows --.
            if (order.getHandlingStatus() != null) {
                handlingStatus.addElement(handlingStatusColumn.addElement(Utils.htmlentities((order.getHandlingStatus()).getName())));
                if (lastHandlingStatusTime != null) {
                    handlingStatus.addElement(handlingStatusColumn.addElement(new BR()).addElement("(" + dateFormat.format(lastHandlingStatusTime) + ")"));
                }
            }
            else {
                handlingStatus.addElement(handlingStatusColumn.addElement("--"));
            }

        // Status is displayed, putting the time of last change of status in parenthesis
        // on the next line, if such change has been done
            TD paymentStatus = new TD().setNoWrap(true);
            Span paymentStatusColumn = new Span();
            paymentStatusColumn.setClass(highlightCancelled);
            // Same layout for payment status, using the time of the last payment-type history
            // item.
            if (order.getPaymentStatus() != null) {
                paymentStatus.addElement(paymentStatusColumn.addElement(Utils.htmlentities((order.getPaymentStatus()).getName())));
                if (lastPaymentStatusTime != null) {
                    paymentStatus.addElement(paymentStatusColumn.addElement(new BR()).addElement("(" + dateFormat.format(lastPaymentStatusTime) + ")"));
                }
            }
            else {
                paymentStatus.addElement(paymentStatusColumn.addElement("--"));
            }
        // class=text is set on the row only after all data cells have been added.
        row.addElement(handlingStatus).addElement(paymentStatus).addAttribute("class","text");
      // Added remove or restore buttons
      A remove_or_restore = null;
      // Cancelled orders get a restore action and all others a delete action. Both pass the order
      // id and the order number, unquoted, to the page's confirm scripts.
      if (order.isCancelled()) {
            remove_or_restore = new A(); //restore anchor
         remove_or_restore.setTitle(getLabel("restore_button_big",lang));
         remove_or_restore.setHref("javascript:restoreOrder(" + order.getId() + "," + order.getOrderNumber().toString() + ")");
         remove_or_restore.addElement(new IMG(HtmlRoot + getLabel("restore_button_big_url",lang), 0).setAlt(getLabel("restore_button_big",lang)));
      } else {
         remove_or_restore = new A(); //remove anchor
         remove_or_restore.setTitle(getLabel("remove_button_big",lang));
         remove_or_restore.setHref("javascript:deleteOrder(" + order.getId() + "," + order.getOrderNumber().toString() + ")");
         remove_or_restore.addElement(new IMG(HtmlRoot + getLabel("remove_button_big_url",lang), 0).setAlt(getLabel("remove_button_big",lang)));
      }

      row.addElement(new TD().setAlign("center").setVAlign("middle")
                                   .addElement(remove_or_restore));

            //Add this row to the table
            table.addElement(row);
            // Advanced once per row, so each link's index follows the previous one.
            orderIndex++;
        } // while
    } // makeResults

    /**
     * Make a select for making a choice among handling or payment statuses with given name.
     * @param name Name of the HTML form select field.
     * @param statuses List of available statuses.
     * @param selectedIdStr Id of the selected status.
     * @param lang Language used.
     **/
        private Select makeStatusSelect(String name, List statuses, String selectedIdStr, String lang) {
         // An unparsable id is ignored, leaving no status preselected. The browser then shows the
         // first option, the empty-valued all entry.
         Long selectedId = null;
         if (selectedIdStr != null && selectedIdStr.length() > 0) {
             try {
                 selectedId = new Long(selectedIdStr);
             } catch (NumberFormatException nfe) {}
         }
        Select select = new Select(name);
        OrderStatus status;
        Iterator statusIt;

        // Add an empty, default option
        select.addElement(new Option("").addElement(getLabel("all", lang)));

        //Fill the select box with the given status options
        statusIt = statuses.iterator();
        // Option values are status ids, the same values getOrderList compares against the order's
        // handlingStatus or paymentStatus column.
        while (statusIt.hasNext()) {
            status = (OrderStatus) statusIt.next();
            select.addElement(new Option(status.getId().toString())
                              .addElement(Utils.htmlentities(status.getName()))
                              .setSelected(selectedId != null && selectedId.equals(status.getId())));
        }
        return select;
    } // makeStatusSelect


    /** Does the search. */
    public static DataSet getOrderList(ParameterManager parameters, DBModel model, SearchStringParser ssp) throws SQLException {
        // Get the database handle
       DatabaseHandle dbh = null;

       try {
            // The handle is needed only for its database-specific LIKE clauses in the information
            // search. An unknown JDBC protocol aborts the search with a RuntimeException.
            dbh = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
       } catch (UnsupportedDatabaseException e) {
            logger.error("couldn't create a database handle, unknown protocol?", e);
            throw new RuntimeException("couldn't create a database handle, unknown protocol?", e);
       } // catch


       // Order no:
        ssp.parse(parameters.getString(P106.SEARCH_ORDER), "orderNumber");
        // The order number text is turned into a WHERE clause on orderNumber, and the processed
        // text replaces the user input, so the search field shows it next time. The same parser
        // object is then reused for the total, so each WHERE string is read before the next parse.
        String orderIdWhere = ssp.getSQLWhereString();

         parameters.setParameter(P106.SEARCH_ORDER, ssp.getProcessedString());

        // Order total cost:
        ssp.parse(parameters.getString(P106.SEARCH_TOTAL_SUM), "total");
        // The total sum criterion goes through the same parser, producing a clause on the total
        // column and a processed text written back the same way.
        String totalCostWhere = ssp.getSQLWhereString();

         parameters.setParameter(P106.SEARCH_TOTAL_SUM, ssp.getProcessedString());

        // When multiple words are given for the information criterion
        // they are combined to the same search resultset with union search (U).
        // Other parameters are matched as intersections (I) of result sets.

       Vector intersectionSearches = new Vector();
        // Union searches for a single word of the information criterion
        Vector unionSearches = null;

        // Restrict the search to orders created before the search time,
        // so that the same results are returned in the P106 detail view
        intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereLess("creationTime",new Date(parameters.getLong(P106.TIME))), "" });

        //If viewing only not cancelled orders
        if (parameters.getLong(P106.VIEW_CANCELLED) == 0) {
            // Each String[] entry holds a table, the columns, a WHERE clause and an empty fourth
            // argument. The creation-time entry added just above, bounded by TIME, is
            // unconditional; cancelled orders are excluded only while VIEW_CANCELLED is 0.
            intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("cancelled","0"), "" });
        }

        //Searching by order number
       if (!parameters.getString(P106.SEARCH_ORDER).equals("")) {
          // The WHERE string was computed before this check. It is used only when the field holds
          // non-empty processed text.
          intersectionSearches.add(new String[] { "Ordr", "id", orderIdWhere, "" });
       }

        //Searching by customer ID
       if (!parameters.getString(P106.SEARCH_CUSTOMER).equals("")) {
          // The customer search is an exact match on customerId and does not go through the
          // parser.
          intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("customerId",parameters.getString(P106.SEARCH_CUSTOMER)), "" });
       }

        //Searching by various information: payment refnum, answer, items in basket
       if (!parameters.getString(P106.SEARCH_INFO).equals("")) {

         // The information text is split on single spaces. Each word is united across three
         // alternatives: answer values, the exact payment reference number, and the basket item
         // code or product name. Each word's union is then intersected with the rest, so for "red
         // 1234" an order must match red somewhere and 1234 somewhere.
         String [] splitted = parameters.getString(P106.SEARCH_INFO).split(" ");
          for(int ii=0; ii<splitted.length; ii++) {
          // A fresh Vector per word makes each word its own entry in the intersection list.
          unionSearches = new Vector();
         // An order's answers carry the order's id in collectionId (a customer's carry the
         // customer's, which no order has). DISTINCT and the alias make the column read back as
         // id, like the Ordr queries.
         unionSearches.add(new String[] { "Answer", "DISTINCT collectionId AS id", "collectionId IS NOT NULL AND " + dbh.whereLike("value",splitted[ii]), "" });
         unionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("referenceNumber",splitted[ii]), "" });
         // Basket rows map to orders through orderId, aliased to id like the answer query, so
         // every part of the union is keyed by the same column.
         unionSearches.add(new String[] { "Basket", "DISTINCT orderId AS id", "orderId IS NOT NULL AND "
                  + " (" + SQL.whereEquals("itemCode",splitted[ii])
                  + " OR " + dbh.whereLike("productName",splitted[ii]) + ")", "" });
         intersectionSearches.add(unionSearches);
         }
         unionSearches = null;
        }
         // Searching by payment method ID
      if (!parameters.getString(P106.SEARCH_PAYMENT).equals("")) {
         String method = parameters.getString(P106.SEARCH_PAYMENT);
         // all, like an empty value, adds no payment filter.
         if (!method.equals("all"))
            intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("paymentMethod",method), ""} );
      }

        // Searching by delivery method
      if (!parameters.getString(P106.SEARCH_DELIVERY).equals("")) {
         String method = parameters.getString(P106.SEARCH_DELIVERY);
         // all, like an empty value, adds no delivery filter.
         if (!method.equals("all"))
            intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("deliveryMethod",method), ""} );
      }

        // Searching by order total cost
        if (!parameters.getString(P106.SEARCH_TOTAL_SUM).equals("")) {
            intersectionSearches.add(new String[] { "Ordr", "id", totalCostWhere, "" });
        }

        // Searching by current handling status
        String handlingStatus = parameters.getString(SEARCH_HANDLING_STATUS);
        // Status filters are exact matches on the stored status id. The empty-valued all option
        // skips them.
        if (handlingStatus.length() > 0) {
         intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("handlingStatus",handlingStatus), "" });
        }

        // Searching by current payment status
        String paymentStatus = parameters.getString(SEARCH_PAYMENT_STATUS);
        if (paymentStatus.length() > 0) {
         intersectionSearches.add(new String[] { "Ordr", "id", SQL.whereEquals("paymentStatus",paymentStatus), "" });
        }

        DataSet searchResult = null;
        DataSet qResult;
        Connection con = null; Statement stmt = null;
        // Each entry yields one id set: a String[] runs one select, while a Vector runs each of
        // its selects and unites them. The first set seeds the result and each later set is
        // intersected into it, so the final set holds only orders that meet every criterion.
        if (intersectionSearches.size()>0) {
          con = model.getConnection();
          try {
          // One Statement serves every query. Under JDBC, re-executing it closes its previous
          // ResultSet, so each result is wrapped in a QueryDataSet right after its select.
          stmt = con.createStatement();
          String[] searcharray;
          DataSet uResult;
          Vector unionVector;
            Iterator i = intersectionSearches.iterator(), j;
            while (i.hasNext()) {
                // qResult starts empty each round, so a union builds up from nothing.
                qResult = new DataSet();
                Object s = i.next();
                if (s instanceof Vector) {
                    unionVector = (Vector)s;
                    // Create and union the parts of the union search
                    j= unionVector.iterator();
                    while(j.hasNext()) {
                        searcharray = (String[])j.next();
                        uResult = new QueryDataSet(model.sql.select(searcharray[0],searcharray[1],
                            searcharray[2],searcharray[3], stmt),"id");
                        qResult = qResult.union(uResult);
                    }
                }
                else { // single string array
                    searcharray = (String[])s;
                    qResult = new QueryDataSet(model.sql.select(searcharray[0],searcharray[1],
                        searcharray[2],searcharray[3], stmt), "id");
                }
                if (searchResult == null) {
                    searchResult = qResult;
                } else {
                    searchResult = searchResult.intersection(qResult);
                }
            }
          } finally {
            // The statement is closed and the connection returned to the model even when a query
            // fails.
            if (stmt != null)
                stmt.close();
          model.freeConnection(con);
          }
        } else {
          searchResult = new DataSet();
        }

        // Sorting is skipped for zero or one id, where the order cannot differ.
        if (searchResult.size() > 1) {
            // The SORTING_KEY index picks the column name from ARR_SEARCH_ORDERING; for example, 4
            // gives total.
            searchResult = P106.sort(searchResult,
                                     ARR_SEARCH_ORDERING[parameters.getInt(SORTING_KEY)],
                                     parameters.getInt(SORTING_DIR),
                                     model);
        }
        return searchResult;
    } // getOrderList

    /**
     * Sorts the material given as an argument.
     */
    private static DataSet sort(DataSet material, String sortkey, int dir, DBModel model) throws SQLException {
        // For large sets the ids are not listed in a "WHERE id IN (...)" clause;
        // the rows are filtered with "HashSet included" instead.
        boolean use_where = (material.size() < 100);
        // Example: 40 ids are fetched with WHERE id IN over the set's string form. 250 ids instead
        // fetch the whole Ordr table in sorted order and keep only the ids found in the HashSet.
        HashSet included = null;
        if (!use_where) {
            included = new HashSet(material.size());
            for (int i = 0; i < material.size(); i++) {
                included.add(material.get(i));
            }
        }
        if (material.size() > 0) {
            // Ids are copied in the order the database returns them, so their order in the array
            // is the sort order.
            Object sorted[] = new Object[material.size()];
            int count = 0;
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                conn = model.getConnection();
                stmt = conn.createStatement();
                String columns = "id";
                // The sort column is selected alongside id unless it is id itself, which avoids a
                // duplicate column.
                if ( !sortkey.equalsIgnoreCase("id") ) {
                    columns += ","+sortkey;
                }
                // The ORDER BY text is the column name followed by SQL.ORDER_DIRS[dir], so dir
                // must be a valid index of that array.
                rs = model.sql.select("Ordr",
                                      columns,
                                      use_where ? SQL.whereIn("id", material.toString()) : null,
                                      sortkey+SQL.ORDER_DIRS[dir],
                                      stmt);
                // Reading stops once as many ids as the input holds have been kept, or when the
                // rows run out.
                while (count < material.size()) {
                    if (!rs.next()) {
                        break;
                    }
                    Object id = rs.getObject("id");
                    // With the IN clause every returned row is wanted; otherwise rows outside the
                    // search result are skipped.
                    if (use_where || included.contains(id)) {
                        sorted[count++] = id;
                    }
                }
            } finally {
                // The result set, statement and connection are released in reverse order of
                // acquisition, even on failure.
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                model.freeConnection(conn);
            }
            return new DataSet(sorted);
        }
        // An empty input returns a new empty set without touching the database.
        return new DataSet();
    } // sort


    } // Class
