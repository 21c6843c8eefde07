/*
 * Runs a three-page admin wizard that exports orders as a CSV download. The first page picks
 * handling and payment statuses, a date range and a delimiter, and the second picks the base
 * columns and the order-question answer columns. The third page calls getCsvData to query the
 * matching orders and build one row per basket, or one row for an order that has no baskets. It
 * stores the finished CSV text in the HTTP session, and doTheThing later streams that text as
 * orders.csv and removes it, so the download works only after the third page has run in the same
 * session.
 */
package jalnotia.sse.web.admin.order;

import http.utils.multipartrequest.MultipartRequest;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.TableGenerator;
import jalnotia.sse.util.Wizard;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.CSVParser;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class OrderExport extends Wizard
{
    /**
     * Request parameter names shared by the forms that post them and by the pages that read them
     * back, so a rename must be made in both places at once.
     */
    private static final String PARA_HANDLING_STATUS = "handling_statuses";
    private static final String PARA_PAYMENT_STATUS = "payment_statuses";
    private static final String PARA_DELIMITER = "delim";
    private static final String PARA_OTHER_DELIMITER = "delim_other";
    private static final String PARA_BASE_COLUMNS = "bcolumns";
    private static final String PARA_ANSWER_COLUMNS = "acolumns";

    /**
     * Session key through which DownloadPage hands the built CSV text to doTheThing.
     */
    private static final String CSV_SESSION_NAME = "order_export.csv";

    /**
     * Delimiters offered as fixed choices on the criteria page, three per row in the generated
     * table; any other character comes through the "other" text field.
     */
    private static final char[] DELIMITER_CHARS = {',', ';', ':', '|', ' ', '\t'};

    /**
     * Names of the date text fields, whose values getCsvData parses with the pattern dd.MM.yyyy.
     */
    private static final String DATE_START = "date_start";
    private static final String DATE_END = "date_end";

    /**
     * Column keys serve three roles: checkbox values posted by the column page, header cells of
     * the CSV, and label keys passed to getLabel for the text shown beside each checkbox.
     */
    private static final String COLUMN_ID = "ORDER_ID";
    private static final String COLUMN_CREATION_TIME = "ORDER_CREATION_TIME";
    private static final String COLUMN_CUSTOMER_NUMBER = "CUSTOMER_NUMBER";
    private static final String COLUMN_PRODUCT_NUMBER = "PRODUCT_NUMBER";
    private static final String COLUMN_PRODUCT_NAME = "PRODUCT_NAME";
    private static final String COLUMN_PRODUCT_OPTIONS = "PRODUCT_OPTIONS";
    private static final String COLUMN_COUNT = "PRODUCT_COUNT";
    private static final String COLUMN_PRODUCT_PRICE = "PRODUCT_PRICE";
    private static final String COLUMN_PRODUCT_PRICE_NO_VAT = "PRODUCT_PRICE_NO_VAT";
    private static final String COLUMN_PRODUCT_VAT_PRICE = "PRODUCT_VAT_PRICE";
    private static final String COLUMN_PRODUCT_VAT_PERCENTAGE = "PRODUCT_VAT_PERCENTAGE";
    private static final String COLUMN_ORDER_PRICE = "ORDER_PRICE";
    private static final String COLUMN_ORDER_PRICE_NO_VAT = "ORDER_PRICE_NO_VAT";
    private static final String COLUMN_PAYMENT = "ORDER_PAYMENT";
    private static final String COLUMN_DELIVERY = "ORDER_DELIVERY";
    private static final String COLUMN_HANDLING_STATUS = "ORDER_HANDLING_STATUS";
    private static final String COLUMN_HANDLING_STATUS_DATE = "ORDER_HANDLING_STATUS_DATE";
    private static final String COLUMN_PAYMENT_STATUS = "ORDER_PAYMENT_STATUS";
    private static final String COLUMN_PAYMENT_STATUS_DATE = "ORDER_PAYMENT_STATUS_DATE";
    private static final String COLUMN_PAYMENT_COST = "ORDER_PAYMENT_COST";
    private static final String COLUMN_PAYMENT_COST_NO_VAT = "ORDER_PAYMENT_COST_NO_VAT";
    private static final String COLUMN_PAYMENT_VAT_COST = "ORDER_PAYMENT_VAT_COST";
    private static final String COLUMN_PAYMENT_VAT_PERCENTAGE = "ORDER_PAYMENT_VAT_PERCENTAGE";
    private static final String COLUMN_DELIVERY_COST = "ORDER_DELIVERY_COST";
    private static final String COLUMN_DELIVERY_COST_NO_VAT = "ORDER_DELIVERY_COST_NO_VAT";
    private static final String COLUMN_DELIVERY_VAT_COST = "ORDER_DELIVERY_VAT_COST";
    private static final String COLUMN_DELIVERY_VAT_PERCENTAGE = "ORDER_DELIVERY_VAT_PERCENTAGE";
    private static final String COLUMN_FOLLOW_UP = "ORDER_FOLLOW_UP";
    private static final String COLUMN_REFERENCE = "ORDER_REFERENCE";
    private static final String COLUMN_OPENFIELD_1 = "OPENFIELD_1";
    private static final String COLUMN_OPENFIELD_2 = "OPENFIELD_2";
    private static final String COLUMN_OPENFIELD_3 = "OPENFIELD_3";
    private static final String COLUMN_OPENFIELD_4 = "OPENFIELD_4";
    private static final String COLUMN_OPENFIELD_5 = "OPENFIELD_5";

    /**
     * Order in which the column page lists its checkboxes. getCsvData fills each row's base cells
     * in this same order, so a column added here also needs a flag and a matching step at the same
     * position in both row-building chains.
     */
    private static final String[] BASE_COLUMNS = {
            COLUMN_ID, COLUMN_CREATION_TIME, COLUMN_CUSTOMER_NUMBER,
            COLUMN_PRODUCT_NAME, COLUMN_PRODUCT_NUMBER, COLUMN_PRODUCT_OPTIONS,
            COLUMN_PRODUCT_PRICE, COLUMN_PRODUCT_PRICE_NO_VAT, COLUMN_PRODUCT_VAT_PRICE,
            COLUMN_PRODUCT_VAT_PERCENTAGE, COLUMN_COUNT,
            COLUMN_ORDER_PRICE, COLUMN_ORDER_PRICE_NO_VAT, COLUMN_PAYMENT,
            COLUMN_DELIVERY, COLUMN_HANDLING_STATUS, COLUMN_HANDLING_STATUS_DATE,
            COLUMN_PAYMENT_STATUS, COLUMN_PAYMENT_STATUS_DATE, COLUMN_PAYMENT_COST,
            COLUMN_PAYMENT_COST_NO_VAT, COLUMN_PAYMENT_VAT_COST, COLUMN_PAYMENT_VAT_PERCENTAGE, COLUMN_DELIVERY_COST,
            COLUMN_DELIVERY_COST_NO_VAT, COLUMN_DELIVERY_VAT_COST, COLUMN_DELIVERY_VAT_PERCENTAGE,
            COLUMN_FOLLOW_UP, COLUMN_REFERENCE,
            COLUMN_OPENFIELD_1, COLUMN_OPENFIELD_2, COLUMN_OPENFIELD_3, COLUMN_OPENFIELD_4,
            COLUMN_OPENFIELD_5
    };

    public int getCardTableId()
    {
        return 2;
    }

    public int getCardId()
    {
        return 2;
    }

    public String getModuleId()
    {
        return "order";
    }

    public String getServletName()
    {
        return "OrderExport";
    }

    /**
     * Page order of the wizard: criteria, then columns, then download. The redirect in doTheThing
     * and the section headings below count these pages from one.
     */
    public Page[] getPages()
    {
        return new Page[]
        {
            new CriteriaSelectPage(),
            new ColumnSelectPage(),
            new DownloadPage()
        };
    }

    /**
     * Registers every field this wizard reads. The status lists are later read with getLongArray,
     * the base columns with getStringArray, the answer columns with getIntArray, and the rest as
     * plain strings. The delimiter starts as a semicolon.
     */
    public void subClassParameters(ParameterManager pm)
    {
        pm.addParameter(PARA_HANDLING_STATUS, 9);
        pm.addParameter(PARA_PAYMENT_STATUS, 9);
        pm.addParameter(PARA_BASE_COLUMNS, 5);
        pm.addParameter(PARA_ANSWER_COLUMNS, 6);
        pm.addParameter(PARA_DELIMITER, 0, ";");
        pm.addParameter(PARA_OTHER_DELIMITER, 0);
        pm.addParameter(DATE_START, 0);
        pm.addParameter(DATE_END, 0);
    }

    /**
     * Sends the CSV that DownloadPage left in the session as an attachment named orders.csv. If
     * nothing is stored, for example on a second click or after the session was renewed, it
     * redirects to page 3 so that the CSV is built again.
     */
    public void doTheThing(HttpSession session, HttpServletResponse res, HttpServletRequest req,
                           ParameterManager parameters, DBModel model, String lang) throws Exception
    {
        String csvString = (String) session.getAttribute(CSV_SESSION_NAME);
        if (csvString != null)
        {
            res.setContentType("application/octet");
            res.setHeader("Content-Disposition", "attachment;filename=orders.csv");
            res.setHeader("Pragma", "");

            PrintWriter out = res.getWriter();
            out.print(csvString);
            out.flush();
            out.close();

            // Removing the attribute makes each built CSV downloadable once and frees the session
            // memory that a large export holds.
            session.removeAttribute(CSV_SESSION_NAME);
        }
        else
        {
            res.sendRedirect("OrderExport?page=3");
        }
    }

    // //////////////////// //
    // PAGE 1 - select criteria
    // //////////////////// //
    class CriteriaSelectPage implements Page
    {
        /**
         * Builds the criteria form. The earlier choices are reloaded from the parameters, so going
         * back to this page shows the same statuses, delimiter and dates.
         */
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi, HttpServletRequest req,
                               HttpServletResponse res, DBModel model, String lang) throws Exception
        {
            long[] slctHStatusArray = parameters.getLongArray(PARA_HANDLING_STATUS);
            long[] slctPStatusArray = parameters.getLongArray(PARA_PAYMENT_STATUS);

            // Sets of the previously chosen status ids give constant-time lookups when each option
            // is marked selected. The ids are boxed as Long so that contains() matches by equals
            // against status.getId().
            HashSet<Long> selectedHandling = new HashSet<>();
            for (int i = 0; i < slctHStatusArray.length; i++)
            {
                selectedHandling.add(new Long(slctHStatusArray[i]));
            }

            HashSet<Long> selectedPayment = new HashSet<>();
            for (int i = 0; i < slctPStatusArray.length; i++)
            {
                selectedPayment.add(new Long(slctPStatusArray[i]));
            }

            // The delimiter radio value "other" means the character comes from the free text
            // field, and the table generator needs this flag to check that choice.
            boolean useOther = parameters.getString(PARA_DELIMITER).equals("other");

            TableGenerator generator = TableGenerator.getGenerator();

            // an empty delimiter falls back to tab
            try
            {
                parameters.getString(PARA_DELIMITER).charAt(0);
            }
            catch (StringIndexOutOfBoundsException se)
            {
                parameters.addParameter(PARA_DELIMITER, 0, String.valueOf('\t'));
            }

            // The current delimiter is passed as its first character, which the fallback above
            // guarantees exists.
            Table delimiterTable = generator.getDelimiterTable(PARA_DELIMITER, DELIMITER_CHARS, 3,
                    parameters.getString(PARA_DELIMITER).charAt(0), useOther, parameters.getString(PARA_OTHER_DELIMITER),
                    lang);

            // Both lists allow multiple selection. Handling statuses and payment statuses are
            // offered separately, and each is loaded by its own status type.
            Select handlingStatusSelect = new Select(PARA_HANDLING_STATUS).setMultiple(true);
            Select paymentStatusSelect = new Select(PARA_PAYMENT_STATUS).setMultiple(true);

            OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();

            List handlingStatuses = oSession.findOrderStatusesByType(OrderStatus.TYPE_HANDLING);
            List paymentStatuses = oSession.findOrderStatusesByType(OrderStatus.TYPE_PAYMENT);

            // Each list is sized to its number of statuses so that every option is visible without
            // scrolling. Option values are the status ids as text, which getCsvData reads back as
            // longs.
            handlingStatusSelect.setSize(handlingStatuses.size());
            Iterator statusIt = handlingStatuses.iterator();
            while (statusIt.hasNext())
            {
                OrderStatus status = (OrderStatus) statusIt.next();
                // Status names are HTML-escaped before being placed in the option text.
                handlingStatusSelect.addElement(new Option(status.getId().toString()).addElement(Utils.htmlentities(status.getName())).setSelected(selectedHandling.contains(status.getId())));
            }

            paymentStatusSelect.setSize(paymentStatuses.size());
            statusIt = paymentStatuses.iterator();
            while (statusIt.hasNext())
            {
                OrderStatus status = (OrderStatus) statusIt.next();
                paymentStatusSelect.addElement(new Option(status.getId().toString()).addElement(Utils.htmlentities(status.getName())).setSelected(selectedPayment.contains(status.getId())));
            }

            ElementContainer dateInput = new ElementContainer();
            // The date fields blur on focus, so the user cannot type into them. Their values come
            // from the selector opened by the buttons below, which is given the form name, the
            // field name and the admin root.
            Input dateInputElementStart = parameters.getInput("TEXT", DATE_START).setSize(12).setMaxlength(12);
            dateInputElementStart.setOnFocus("this.blur()");
            Input dateInputElementEnd = parameters.getInput("TEXT", DATE_END).setSize(12).setMaxlength(12);
            dateInputElementEnd.setOnFocus("this.blur()");
            dateInput.addElement(new B(getLabel("export_date_start", lang))).addElement(new BR()).addElement(dateInputElementStart);

            Input dateSelectButtonStart = new Input("BUTTON", "date_select_button_start", "  " + getLabel("select_date", lang) + "  ");
            dateSelectButtonStart.setOnClick("dateSelectorWindow = openDateSelect('OrderExport', '" + DATE_START + "', '" + ShopEngine.AdminRoot
                    + "')");
            dateInput.addElement(dateSelectButtonStart);
            dateInput.addElement(new BR());
            dateInput.addElement(new B(getLabel("export_date_end", lang))).addElement(new BR()).addElement(dateInputElementEnd);

            Input dateSelectButtonEnd = new Input("BUTTON", "date_select_button_end", "  " + getLabel("select_date", lang) + "  ");
            dateSelectButtonEnd.setOnClick("dateSelectorWindow = openDateSelect('OrderExport', '" + DATE_END + "', '" + ShopEngine.AdminRoot + "')");
            dateInput.addElement(dateSelectButtonEnd);

            // The form posts back to this servlet. It lays out an info row, the status selects
            // beside the delimiter table, and the date inputs below them.
            Form form = new Form(ShopEngine.AdminRoot + "OrderExport", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("OrderExport").addElement(new Table().setWidth("80%").addElement(new TR().addElement(new TD().addElement(getLabel("export_info_statuses", lang)).addElement(new BR()).addElement(getLabel("export_info_timeperiod", lang)))).addElement(new TR().addElement(new TD().setBgColor("#AFC7DF").addElement(new B(getLabel("export_select_order_statuses", lang)))).addElement(new TD().setBgColor("#AFC7DF").addElement(new B(getLabel("export_select_ordercsv_delimiter", lang))))).addElement(new TR().addElement(new TD().addElement(handlingStatusSelect).addElement("&#160;").addElement(paymentStatusSelect)).addElement(new TD().setVAlign("top").addElement(delimiterTable))).addElement(new TR().addElement(new TD().setBgColor("#AFC7DF").addElement(new B(getLabel("export_select_order_date", lang)))).addElement(new TD().addElement("&#160;"))).addElement(new TR().addElement(new TD().addElement(dateInput)).addElement(new TD().addElement("&#160;"))));


            // Shows a loading status in the browser while the next page is being prepared.
            form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");
            return form;
        }
    }

    // //////////////////// //
    // PAGE 2 - select columns to export
    // //////////////////// //
    class ColumnSelectPage implements Page
    {
        /**
         * Builds the column-selection form, with checkboxes for the base columns followed by one
         * checkbox for each order-enabled question.
         */
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi, HttpServletRequest req, HttpServletResponse res,
                               DBModel model, String lang) throws Exception
        {
            // The date start field is always part of the criteria form, so its presence marks a
            // post from page 1. A multi-select with nothing chosen posts no value, so the status
            // lists are set to empty arrays here. Deselecting every status is then recorded
            // instead of leaving the parameters unset.
            if (parameters.wasGiven(DATE_START))
            {
                if (!parameters.wasGiven(PARA_HANDLING_STATUS))
                {
                    parameters.setParameter(PARA_HANDLING_STATUS, new long[0]);
                }
                if (!parameters.wasGiven(PARA_PAYMENT_STATUS))
                {
                    parameters.setParameter(PARA_PAYMENT_STATUS, new long[0]);
                }
            }

            // Previously chosen columns are gathered into sets so that returning to this page
            // keeps them checked.
            String[] slctBColumnArray = parameters.getStringArray(PARA_BASE_COLUMNS);
            HashSet<String> bSelected = new HashSet<>();
            for (int i = 0; i < slctBColumnArray.length; i++)
            {
                bSelected.add(slctBColumnArray[i]);
            }

            // Answer columns are identified by the question type id as an int, and the same value
            // is the checkbox value below.
            int[] slctAColumnArray = parameters.getIntArray(PARA_ANSWER_COLUMNS);
            HashSet<Integer> aSelected = new HashSet<>();
            for (int i = 0; i < slctAColumnArray.length; i++)
            {
                aSelected.add(new Integer(slctAColumnArray[i]));
            }

            Input checkAllButton = new Input().setType("BUTTON").setName("checkboxes").setValue(
                    getLabel("select_all_checkboxes", lang));
            checkAllButton.setOnClick("JavaScript:set(1);");

            Input clearAllButton = new Input().setType("BUTTON").setName("clearboxes").setValue(
                    getLabel("clear", lang));
            clearAllButton.setOnClick("JavaScript:set(0);");

            TableTool tt = new TableTool();
            tt.setZebra(true);

            Table columnTable = tt.getInnerTable().addElement(
                    tt.getHeaderRow(getLabel("export_select_order_columns", lang), 1));

            // Every base checkbox shares one name, so the browser posts the checked ones as
            // repeated values, read back as a string array in the order they appear on the page,
            // which is BASE_COLUMNS order.
            for (int i = 0; i < BASE_COLUMNS.length; i++)
            {
                // Each row shows the raw column key next to its translated label, for example
                // "ORDER_ID ( <label> )", with the label text coming from getLabel.
                columnTable.addElement(tt.getRow().addElement(new TD().addElement(new Input("CHECKBOX", PARA_BASE_COLUMNS, BASE_COLUMNS[i]).setChecked(
                        bSelected.contains(BASE_COLUMNS[i]))).addElement("&#160;").addElement(BASE_COLUMNS[i] + " ( " + getLabel(BASE_COLUMNS[i], lang) + " )")));
            }

            QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            List questions = qManager.getOrderQuestions();
            Iterator qIt = questions.iterator();
            while (qIt.hasNext())
            {
                Question question = (Question) qIt.next();
                // Questions not enabled for orders are left out. getCsvData applies the same
                // filter when it looks up header names, so both places must change together.
                if (!question.isOrderEnabled()) continue;

                // The label shows the question's input name in upper case, which is also the
                // header text getCsvData writes for this answer column.
                columnTable.addElement(tt.getRow().addElement(
                        new TD().addElement(new Input("CHECKBOX", PARA_ANSWER_COLUMNS, question.getTypeId().intValue()).setChecked(
                                aSelected.contains(new Integer(question.getTypeId().intValue())))).addElement("&#160;").addElement(question.getInputName().toUpperCase() + " ( " + question.getLabel() + " )")));
            }

            // The form holds the zebra-striped column table plus buttons that call a page script
            // with 1 to check all boxes or 0 to clear them.
            Form form = new Form(ShopEngine.AdminRoot + "OrderExport", "POST", "application/x-www-form-urlencoded").setName("OrderExport").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(tt.getOuterTable(columnTable)).addElement(new BR()).addElement(checkAllButton).addElement("&#160;").addElement(clearAllButton);
            // Submitting shows a "generating" status, because the next page runs the whole export
            // query before it responds.
            form.setOnSubmit("statusIndicator_setStatus('" + getLabel("status_generating_csv", lang) + "');");
            return form;
        }
    }

    // //////////////////// //
    // PAGE 3 - download csv
    // //////////////////// //
    class DownloadPage implements Page
    {
        /**
         * Builds the CSV from the saved criteria and columns, stores it in the session for
         * doTheThing, and shows how many orders matched, with a link onward.
         */
        public Form getContent(HttpSession session, ParameterManager parameters, MultipartRequest multi, HttpServletRequest req, HttpServletResponse res,
                               DBModel model, String lang) throws Exception
        {
            char delimiter = ';';
            String delimStr = null;
            // With "other" chosen the custom text field supplies the delimiter. Otherwise the
            // radio value itself is the delimiter text.
            if (parameters.getString(PARA_DELIMITER).equals("other"))
            {
                delimStr = parameters.getString(PARA_OTHER_DELIMITER);
            }
            else
            {
                delimStr = parameters.getString(PARA_DELIMITER);
            }
            // Only the first character is used, so an other-delimiter of "##" gives '#'. A null or
            // empty value falls back to tab, matching the fallback on the criteria page.
            if (delimStr != null && delimStr.length() > 0)
            {
                delimiter = delimStr.charAt(0);
            }
            else
            {
                delimiter = '\t';
            }

            // One-element array used as an output parameter, so getCsvData can return the rows and
            // also report the order count. The count is of orders, not rows, so an order with
            // three baskets adds three rows but counts once.
            int[] numberOfOrders = {0};
            String[][] csvData = getCsvData(parameters, numberOfOrders, lang);
            CSVParser parser = new CSVParser(delimiter);
            String csvString = parser.buildAll(csvData);
            // The whole CSV is kept as one string in the session until doTheThing sends and
            // removes it. Running this page again replaces the earlier export.
            session.setAttribute(CSV_SESSION_NAME, csvString);
            TableTool tt = new TableTool();

            // The header reads "<count> <label>". The link asks for the page after the current
            // "page" parameter, so from page 3 it requests page 4.
            Table downloadTable = tt.getInnerTable().addElement(
                    tt.getHeaderRow(String.valueOf(numberOfOrders[0]) + ' ' + getLabel("export_orders_chosen", lang), 1)).addElement(
                    tt.getRow().addElement(
                            new TD().addElement(new A().setHref(ShopEngine.AdminRoot + "OrderExport?" + "page" + "=" + (parameters.getInt("page") + 1)).addElement(new Span().addElement("" + getLabel("export_load_orders", lang)).setClass("link")))));

            Form form = new Form(ShopEngine.AdminRoot + "OrderExport", "POST", "application/x-www-form-urlencoded").setName("OrderExport").setAcceptCharset(
                    WorkspaceDefaults.getCharsetWWW()).addElement(tt.getOuterTable(downloadTable));

            return form;
        }
    }

    /**
     * Queries orders matching the saved statuses and date range and returns a table whose first
     * row is the header. It then adds one row per basket of each order, or a single row for an
     * order without baskets. Order-level values repeat on every basket row of the same order, and
     * every row has exactly one cell per selected base and answer column.
     */
    private String[][] getCsvData(ParameterManager parameters, int[] numberOfOrders, String lang) throws Exception
    {
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();

        // Input dates use day.month.four-digit-year, the same form the criteria page collects.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // An empty, missing or unparsable start date makes start null, and the query receives it
        // that way. The same applies to the end date below.
        try
        {
            start.setTime(formatter.parse(parameters.getString(DATE_START)));
        }
        catch (Exception e)
        {
            start = null;
        }

        try
        {
            // After parsing, the end date lies at the very start of the chosen day. Adding one day
            // moves the bound to the start of the next day, so the whole chosen end day falls
            // before it.
            end.setTime(formatter.parse(parameters.getString(DATE_END)));
            end.add(Calendar.DATE, 1);
        }
        catch (Exception e)
        {
            end = null;
        }

        // Status ids chosen on page 1. The column page replaces an unposted selection with an
        // empty array, and arrayToList turns a null array into a null list.
        long[] handlingStatuses = parameters.getLongArray(PARA_HANDLING_STATUS);
        long[] paymentStatuses = parameters.getLongArray(PARA_PAYMENT_STATUS);

        List orders = oSession.findOrdersForExport(arrayToList(handlingStatuses), arrayToList(paymentStatuses), start, end);
        numberOfOrders[0] = orders.size();

        String[] selBaseColumnArr = parameters.getStringArray(PARA_BASE_COLUMNS);
        int[] selAnswerColumnArr = parameters.getIntArray(PARA_ANSWER_COLUMNS);

        // The total width covers base and answer columns. For example, 3 base columns and 2 answer
        // columns give rows of length 5 for the header and for every data row.
        int columns = selBaseColumnArr.length + selAnswerColumnArr.length;

        // The header keeps the order in which base columns were posted, while the flags below only
        // record whether a column was chosen at all.
        String[] headerRow = new String[columns];
        boolean includeId = false;
        boolean includeCreationTime = false;
        boolean includeCustomerNumber = false;
        boolean includeProductName = false;
        boolean includeProductNumber = false;
        boolean includeProductOptions = false;
        boolean includeProductPrice = false;
        boolean includeProductPriceNoVat = false;
        boolean includeProductVatPrice = false;
        boolean includeProductVatPercentage = false;
        boolean includeCount = false;
        boolean includeOrderPrice = false;
        boolean includeOrderPriceNoVat = false;
        boolean includePayment = false;
        boolean includeDelivery = false;
        boolean includeHandlingStatus = false;
        boolean includeHandlingStatusDate = false;
        boolean includePaymentStatus = false;
        boolean includePaymentStatusDate = false;
        boolean includePaymentCost = false;
        boolean includePaymentCostNoVat = false;
        boolean includePaymentVatCost = false;
        boolean includePaymentVatPercentage = false;
        boolean includeDeliveryCost = false;
        boolean includeDeliveryCostNoVat = false;
        boolean includeDeliveryVatCost = false;
        boolean includeDeliveryVatPercentage = false;
        boolean includeFollowUpCode = false;
        boolean includeReference = false;
        boolean includeOpenField1 = false;
        boolean includeOpenField2 = false;
        boolean includeOpenField3 = false;
        boolean includeOpenField4 = false;
        boolean includeOpenField5 = false;

        // Each posted name is copied into the header and sets the matching flag. A name that
        // matches no known column still appears in the header but sets no flag.
        for (int i = 0; i < selBaseColumnArr.length; i++)
        {
            headerRow[i] = selBaseColumnArr[i];
            if (selBaseColumnArr[i].equals(COLUMN_ID))
            {
                includeId = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_CREATION_TIME))
            {
                includeCreationTime = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_CUSTOMER_NUMBER))
            {
                includeCustomerNumber = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_NAME))
            {
                includeProductName = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_NUMBER))
            {
                includeProductNumber = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_OPTIONS))
            {
                includeProductOptions = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_PRICE))
            {
                includeProductPrice = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_PRICE_NO_VAT))
            {
                includeProductPriceNoVat = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_VAT_PRICE))
            {
                includeProductVatPrice = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PRODUCT_VAT_PERCENTAGE))
            {
                includeProductVatPercentage = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_COUNT))
            {
                includeCount = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_ORDER_PRICE))
            {
                includeOrderPrice = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_ORDER_PRICE_NO_VAT))
            {
                includeOrderPriceNoVat = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT))
            {
                includePayment = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_DELIVERY))
            {
                includeDelivery = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_HANDLING_STATUS))
            {
                includeHandlingStatus = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_HANDLING_STATUS_DATE))
            {
                includeHandlingStatusDate = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_STATUS))
            {
                includePaymentStatus = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_STATUS_DATE))
            {
                includePaymentStatusDate = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_COST))
            {
                includePaymentCost = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_COST_NO_VAT))
            {
                includePaymentCostNoVat = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_VAT_COST))
            {
                includePaymentVatCost = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_PAYMENT_VAT_PERCENTAGE))
            {
                includePaymentVatPercentage = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_DELIVERY_COST))
            {
                includeDeliveryCost = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_DELIVERY_COST_NO_VAT))
            {
                includeDeliveryCostNoVat = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_DELIVERY_VAT_COST))
            {
                includeDeliveryVatCost = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_DELIVERY_VAT_PERCENTAGE))
            {
                includeDeliveryVatPercentage = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_FOLLOW_UP))
            {
                includeFollowUpCode = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_REFERENCE))
            {
                includeReference = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_OPENFIELD_1))
            {
                includeOpenField1 = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_OPENFIELD_2))
            {
                includeOpenField2 = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_OPENFIELD_3))
            {
                includeOpenField3 = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_OPENFIELD_4))
            {
                includeOpenField4 = true;
            }
            else if (selBaseColumnArr[i].equals(COLUMN_OPENFIELD_5))
            {
                includeOpenField5 = true;
            }
        }

        QuestionManager qManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        List questions = null;
        Question question = null;

        // For each chosen answer id, the enabled order questions are scanned for the one whose
        // type id matches, and its upper-cased input name becomes the header. Answer headers sit
        // after all base headers. With 3 base columns and answers [7, 12], they go to slots 3 and
        // 4.
        for (int a = 0; a < selAnswerColumnArr.length; a++)
        {

            // The question list is fetched again for every selected answer column, not once before
            // the loop.
            questions = qManager.getOrderQuestions();

            Iterator qit = questions.iterator();
            while (qit.hasNext())
            {

                question = (Question) qit.next();

                if (!question.isOrderEnabled() || question.getTypeId().intValue() != selAnswerColumnArr[a])
                    continue;

                headerRow[selBaseColumnArr.length + a] = question.getInputName().toUpperCase();

            }
        }

        Order order;
        OrderHistoryItem historyeItem;
        Iterator orderIt;
        Iterator basketIt;
        Iterator statusIt;
        Basket basket;
        // Output dates use a short day/month/two-digit-year form, unlike the input form parsed
        // above.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        Date lastPaymentStatusTime = null;
        Date lastHandlingStatusTime = null;

        LinkedList<String[]> rows = new LinkedList<>();
        String[] row;
        CurrencyFormat cf;

        // The header row goes first, so the returned table has one more row than the data rows.
        rows.add(headerRow);

        orderIt = orders.iterator();
        while (orderIt.hasNext())
        {
            order = (Order) orderIt.next();

            Set baskets = order.getBaskets();
            // Every monetary value of this order is formatted with the order's own currency format
            // in its admin-side pattern.
            cf = order.getCurrencyFormat();

            /* find latest status changes */
            lastHandlingStatusTime = null;
            lastPaymentStatusTime = null;
            // History items are walked in iteration order, and the last handling and the last
            // payment item seen each overwrite the earlier ones. Both times are reset for each
            // order, so a time from one order never carries into the next.
            statusIt = order.getStatusHistory().iterator();
            while (statusIt.hasNext())
            {
                historyeItem = (OrderHistoryItem) statusIt.next();
                OrderStatus status;
                // Items without a status are skipped, and statuses of any type other than handling
                // or payment are ignored.
                if (historyeItem.getStatus() != null)
                {
                    status = historyeItem.getStatus();
                    if (status.getType() == OrderStatus.TYPE_HANDLING)
                    {
                        lastHandlingStatusTime = historyeItem.getTime();
                    }
                    else
                    {
                        if (status.getType() == OrderStatus.TYPE_PAYMENT)
                        {
                            lastPaymentStatusTime = historyeItem.getTime();
                        }
                    }
                }
            }

            // An order with no baskets still gets exactly one row. Its product, count and
            // open-field cells are empty strings, and the order-level values are filled in as
            // usual.
            if (baskets == null || baskets.size() == 0)
            {
                int column = 0;

                // Cells are written in the fixed order of BASE_COLUMNS through a running index
                // that starts at 0. They line up with the header because the column page posts the
                // checked names in that same order.
                row = new String[columns];
                if (includeId)
                {
                    row[column++] = order.getOrderNumber().toString();
                }
                if (includeCreationTime)
                {
                    row[column++] = (order.getCreationTime() == null ? "" : df.format(order.getCreationTime()));
                }
                if (includeCustomerNumber)
                {
                    row[column++] = order.getCustomerId();
                }
                if (includeProductName)
                {
                    row[column++] = "";
                }
                if (includeProductNumber)
                {
                    row[column++] = "";
                }
                if (includeProductOptions)
                {
                    row[column++] = "";
                }
                if (includeProductPrice)
                {
                    row[column++] = "";
                }
                if (includeProductPriceNoVat)
                {
                    row[column++] = "";
                }
                if (includeProductVatPrice)
                {
                    row[column++] = "";
                }
                if (includeProductVatPercentage)
                {
                    row[column++] = "";
                }
                if (includeCount)
                {
                    row[column++] = "";
                }
                if (includeOrderPrice)
                {
                    // The order total is formatted with the currency format, while the no-VAT
                    // total on the next step is written with String.valueOf alone.
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getTotal()));
                }
                if (includeOrderPriceNoVat)
                {
                    row[column++] = String.valueOf(order.getTotalCostWithoutVat());
                }
                if (includePayment)
                {
                    row[column++] = ((order.getPaymentMethod() != null) ? order.getPaymentMethod() : "");
                }
                if (includeDelivery)
                {
                    row[column++] = ((order.getDeliveryMethod() != null) ? order.getDeliveryMethod() : "");
                }
                if (includeHandlingStatus)
                {
                    OrderStatus status = order.getHandlingStatus();
                    row[column++] = (status != null) ? status.getName() : "";
                }
                // A status date is printed only when the order currently has a status of that type
                // and its history held a matching item. Otherwise the cell is an empty string.
                if (includeHandlingStatusDate)
                {
                    if (order.getHandlingStatus() != null)
                    {
                        row[column++] = (lastHandlingStatusTime != null) ? df.format(lastHandlingStatusTime) : "";
                    }
                    else
                    {
                        row[column++] = "";
                    }
                }
                if (includePaymentStatus)
                {
                    OrderStatus status = order.getPaymentStatus();
                    row[column++] = (status != null) ? status.getName() : "";
                }
                if (includePaymentStatusDate)
                {
                    if (order.getPaymentStatus() != null)
                    {
                        row[column++] = (lastPaymentStatusTime != null) ? df.format(lastPaymentStatusTime) : "";
                    }
                    else
                    {
                        row[column++] = "";
                    }
                }
                if (includePaymentCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentCost()));
                }
                if (includePaymentCostNoVat)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentCostWithoutVat()));
                }
                if (includePaymentVatCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentVatSum()));
                }
                // VAT percentages are written with String.valueOf, without currency formatting.
                if (includePaymentVatPercentage)
                {
                    row[column++] = String.valueOf(order.getPaymentVat());
                }
                if (includeDeliveryCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryCost()));
                }
                if (includeDeliveryCostNoVat)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryCostWithoutVat()));
                }
                if (includeDeliveryVatCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryVatSum()));
                }
                if (includeDeliveryVatPercentage)
                {
                    row[column++] = String.valueOf(order.getDeliveryVat());
                }
                // The follow-up code and reference number are copied as returned, so a null value
                // stays null in the row.
                if (includeFollowUpCode)
                {
                    row[column++] = order.getFollowUp();
                }
                if (includeReference)
                {
                    row[column++] = order.getReferenceNumber();
                }
                if (includeOpenField1)
                {
                    row[column++] = "";
                }
                if (includeOpenField2)
                {
                    row[column++] = "";
                }
                if (includeOpenField3)
                {
                    row[column++] = "";
                }
                if (includeOpenField4)
                {
                    row[column++] = "";
                }
                if (includeOpenField5)
                {
                    row[column++] = "";
                }

                // Answer cells follow all the base cells in the same order as the selected answer
                // ids. A question with no answer for this order gives an empty string.
                String answer;
                for (int a = 0; a < selAnswerColumnArr.length; a++)
                {
                    answer = order.getAnswer(new Long(selAnswerColumnArr[a]));
                    row[column++] = answer == null ? "" : answer;
                }
                rows.add(row);
                // Skips the per-basket loop, which would otherwise run on a null or empty basket
                // set.
                continue;
            }
            // One row per basket, with order-level values repeated on each. An order with 2
            // baskets produces 2 rows that share the same ID, totals and status cells.
            basketIt = baskets.iterator();
            while (basketIt.hasNext())
            {
                basket = (Basket) basketIt.next();

                // The running index restarts for each basket row, so every row begins at cell 0.
                int column = 0;

                row = new String[columns];
                if (includeId)
                {
                    row[column++] = order.getOrderNumber().toString();
                }
                if (includeCreationTime)
                {
                    row[column++] = (order.getCreationTime() == null ? "" : df.format(order.getCreationTime()));
                }
                if (includeCustomerNumber)
                {
                    row[column++] = order.getCustomerId();
                }
                if (includeProductName)
                {
                    row[column++] = basket.getProductName();
                }
                if (includeProductNumber)
                {
                    row[column++] = basket.getItemCode();
                }
                if (includeProductOptions)
                {
                    // Options are joined with "/", so a basket with options red and XL gives
                    // "red/XL", and a basket with none gives an empty string.
                    final List<String> options = basket.getOptions();
                    row[column++] = options.size() > 0 ? Utils.join(options.toArray(new String[options.size()]), "/") : "";
                }
                if (includeProductPrice)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), basket.getPrice()));
                }
                if (includeProductPriceNoVat)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), basket.getPriceWithoutVat()));
                }
                if (includeProductVatPrice)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), basket.getPriceVatSum()));
                }
                if (includeProductVatPercentage)
                {
                    row[column++] = String.valueOf(basket.getVat());
                }
                if (includeCount)
                {
                    row[column++] = String.valueOf(basket.getQuantity());
                }
                if (includeOrderPrice)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getTotal()));
                }
                if (includeOrderPriceNoVat)
                {
                    // In basket rows the no-VAT total is formatted with the currency format,
                    // unlike the no-basket row.
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getTotalCostWithoutVat()));
                }
                if (includePayment)
                {
                    row[column++] = ((order.getPaymentMethod() != null) ? order.getPaymentMethod() : "");
                }
                if (includeDelivery)
                {
                    row[column++] = ((order.getDeliveryMethod() != null) ? order.getDeliveryMethod() : "");
                }
                if (includeHandlingStatus)
                {
                    OrderStatus status = order.getHandlingStatus();
                    row[column++] = (status != null) ? status.getName() : "";
                }
                if (includeHandlingStatusDate)
                {
                    if (order.getHandlingStatus() != null)
                    {
                        row[column++] = (lastHandlingStatusTime != null) ? df.format(lastHandlingStatusTime) : "";
                    }
                    else
                    {
                        row[column++] = "";
                    }
                }
                if (includePaymentStatus)
                {
                    OrderStatus status = order.getPaymentStatus();
                    row[column++] = (status != null) ? status.getName() : "";
                }

                if (includePaymentStatusDate)
                {
                    if (order.getPaymentStatus() != null)
                    {
                        row[column++] = (lastPaymentStatusTime != null) ? df.format(lastPaymentStatusTime) : "";
                    }
                    else
                    {
                        row[column++] = "";
                    }
                }
                if (includePaymentCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentCost()));
                }
                if (includePaymentCostNoVat)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentCostWithoutVat()));
                }
                if (includePaymentVatCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getPaymentVatSum()));
                }
                if (includePaymentVatPercentage)
                {
                    row[column++] = String.valueOf(order.getPaymentVat());
                }
                if (includeDeliveryCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryCost()));
                }
                if (includeDeliveryCostNoVat)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryCostWithoutVat()));
                }
                if (includeDeliveryVatCost)
                {
                    row[column++] = String.valueOf(cf.formatNumber(cf.getFormat(CurrencyFormat.SIDE_ADMIN), order.getDeliveryVatSum()));
                }
                if (includeDeliveryVatPercentage)
                {
                    row[column++] = String.valueOf(order.getDeliveryVat());
                }
                if (includeFollowUpCode)
                {
                    row[column++] = order.getFollowUp();
                }
                if (includeReference)
                {
                    row[column++] = order.getReferenceNumber();
                }
                // In basket rows the open fields come from the basket, whereas the no-basket row
                // leaves them empty.
                if (includeOpenField1)
                {
                    row[column++] = basket.getOpenField1();
                }
                if (includeOpenField2)
                {
                    row[column++] = basket.getOpenField2();
                }
                if (includeOpenField3)
                {
                    row[column++] = basket.getOpenField3();
                }
                if (includeOpenField4)
                {
                    row[column++] = basket.getOpenField4();
                }
                if (includeOpenField5)
                {
                    row[column++] = basket.getOpenField5();
                }

                // Answers are stored on the order, so every basket row of one order repeats the
                // same answer values.
                String answer;
                for (int a = 0; a < selAnswerColumnArr.length; a++)
                {
                    answer = order.getAnswer(new Long(selAnswerColumnArr[a]));
                    row[column++] = answer == null ? "" : answer;
                }
                rows.add(row);
            }
        }

        // Copies the linked list into a jagged array whose rows are the header and data arrays
        // built above, which CSVParser.buildAll then turns into text.
        return rows.toArray(new String[rows.size()][]);
    }

    /**
     * Boxes the status ids into a LinkedList of Long in the same order for the order query. An
     * empty array gives an empty list.
     */
    private List arrayToList(long[] array)
    {
        // A null array stays null, so the query receives null instead of an empty list.
        if (array == null) return null;

        List<Long> list = new LinkedList<>();
        for (int i = 0; i < array.length; i++)
        {
            list.add(new Long(array[i]));
        }
        return list;
    }
}
