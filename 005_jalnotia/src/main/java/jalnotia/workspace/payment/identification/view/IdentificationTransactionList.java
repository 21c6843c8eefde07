/*
 * Admin servlet page that lists identification transactions ten per page in a zebra table, with a
 * row of search editors under the headings. init builds a text editor for each searchable column
 * (id, caller id, history) and registers it in a shared GUIContext. makeThePage makes those fields
 * against a fresh SearchConditions and commits them only when the form was posted through the
 * doSearch() script. It then asks the identification manager for the matching count and one page
 * of rows, and renders each row through the static columns array. The form carries hidden act and
 * page inputs, and pager links send the page number back as a query parameter.
 */
package jalnotia.workspace.payment.identification.view;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.template.Template;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.identification.domain.IdentificationHistory;
import jalnotia.workspace.payment.identification.domain.IdentificationHistoryType;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationStatus;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.payment.identification.domain.SearchConditions;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Admin servlet for displaying a list of identification transactions.
 */
public class IdentificationTransactionList extends SimpleAdminServlet implements ParameterInitializer {

    /**
     * Transaction search
     */
    public static final String SEARCH_ID = "id";
    /**
     * The search constants serve both as SearchConditions property names and as the keys that tie
     * a column to its search field in the GUIContext.
     */
    public static final String SEARCH_CALLER_ID = "callerId";
    public static final String SEARCH_IDENTIFICATION_HISTORY = "history";

    public static final String PAGE = "page";

    /**
     * Request parameter holding the action: ACTION_SEARCH is set only by the doSearch() script,
     * while the hidden input written on every page sets it back to ACTION_LIST.
     */
    public static final String ACTION = "act";
    public static final int ACTION_LIST = 0;
    public static final int ACTION_SEARCH = 1;

    private static final String CONDITIONS_SESSION_NAME = "identificationtransactionlist.conditions";

    /**
     * Page size used for the getSubResult offset and count; the page count in makeThePage divides
     * by 10.0 on its own, so the two have to change together.
     */
    private static final int RESULTS_PER_PAGE = 10;

    /**
     * Built once in init and shared by all requests; each request only calls makeFields and
     * commitFields on it.
     */
    GUIContext searchFieldContext;
    Template searchFieldTemplate;

    /**
     * One instance is shared by every request through the "created" column, so each use is
     * synchronized, because SimpleDateFormat is not thread-safe.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * One table column: a label key for the heading, an optional search field id that matches a
     * field key, and a printer that turns a transaction into cell HTML.
     */
    public static class Column {
        /**
         * Column title in label resource
         */
        String labelKey;

        String searchFieldId;

        ValuePrinter valuePrinter;

        public static abstract class ValuePrinter {
            public abstract String printValue(IdentificationTransaction tr, LabelResource labels);
        }

        public Column(String labelKey, String searchFieldId, ValuePrinter valuePrinter) {
            this.labelKey = labelKey;
            this.searchFieldId = searchFieldId;
            this.valuePrinter = valuePrinter;
        }

        /**
         * A key that TextUtils.hasValue rejects gives an empty heading, and a key with no label
         * falls back to the key itself, so a missing translation shows "paytr_status" rather than
         * nothing.
         */
        public String getTitle(LabelResource labels) {

            if (!TextUtils.hasValue(labelKey))
                return "";

            String result = labels.getLabel(labelKey);
            return result != null ? result : labelKey;

        }

        public String getSearchFieldId() {
            return this.searchFieldId;
        }

        public String printValue(IdentificationTransaction tr, LabelResource labels) {

            String result = valuePrinter.printValue(tr, labels);
            return result != null ? result : null;

        }
    }

    /**
     * Array order sets the order of the headings, the search cells and the data cells alike;
     * printers return ready HTML, so transaction text is passed through Utils.htmlentities.
     */
    private static Column columns[] = {
            new Column("identification_id", IdentificationTransactionList.SEARCH_ID,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               String trId = tr.getId().toString();
                               // The link uses the trid parameter that
                               // IdentificationTransactionView reads to pick the transaction.
                               return "<a href=\"IdentificationTransactionView?trid=" + trId + "\">" + trId + "</a>";
                           }
                       }),
            new Column("paytr_callerId", IdentificationTransactionList.SEARCH_CALLER_ID,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               return Utils.htmlentities(tr.getCallerId());
                           }
                       }),
            new Column("identification", null,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               return Utils.htmlentities(tr.getIdentificationMethod());
                           }
                       }),
            new Column("paytr_status", null,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               IdentificationStatus status = tr.getStatus();

                               // The label key is "identification_status_" plus the status label,
                               // so a status labelled "ok" is looked up as
                               // identification_status_ok; a null status gives an empty cell.
                               return (status != null) ? labels.getLabel("identification_status_" + status.getLabel()) : "";


                           }
                       }),
            new Column("created", null,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               Date time = tr.getTime();
                               if (time == null)
                                   return "";
                               // Locks the shared formatter for the length of one format call.
                               synchronized (dateFormat) {
                                   return dateFormat.format(time);
                               }
                           }
                       }),
            new Column("history", SEARCH_IDENTIFICATION_HISTORY,
                       new Column.ValuePrinter() {
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               List<IdentificationHistory> history = tr.getHistory();
                               for (Iterator it = history.iterator(); it.hasNext();) {
                                   IdentificationHistory historyItem = (IdentificationHistory) it.next();
                                   if (historyItem.getType() == IdentificationHistoryType.RECEIVED) {
                                       return "";
                                   }
                               }
                               return "";
                           }
                       }),
            new Column("", null,
                       new Column.ValuePrinter() {
                           // Blank column with an empty heading; its search cell holds the search
                           // button added in getSearchRow.
                           public String printValue(IdentificationTransaction tr, LabelResource labels) {
                               return "";
                           }
                       })
    };

    /**
     * Trims text input and turns blank input into null, so a blank caller id or history field sets
     * the property to null instead of an empty string; a null value prints as empty text.
     */
    private static class NullEatingFormatter implements Formatter {
        public Object stringToValue(String s, EditorResources editorResources) throws FormatterException {
            if (s == null)
                return null;

            s = s.trim();
            if (s.length() > 0)
                return s;
            return null;
        }

        public String valueToString(Object o, EditorResources editorResources) throws FormatterException {
            return o != null ? o.toString() : "";
        }
    }

    /**
     * Runs once before any request; a failure while loading the template or building the editors
     * is rethrown as ServletException, so the servlet is not put into service.
     */
    public void init(ServletConfig cfg) throws ServletException {
      super.init(cfg);
      searchFieldContext = new GUIContext();
      try {
          PropertySetter modelPropertySetter = new IntrospectionPropertySetter(SearchConditions.class);
          this.searchFieldTemplate = Template.load(this.getClass()
                  .getResourceAsStream("searchFieldTemplate.html"), "ISO-8859-1");

          // fields
          ModelModifier modelModifier;
          TextEditor editor;
          // Each block registers one field under its property name, which is also the Column
          // search id that getSearchRow looks up.
          if (true) {
              String propertyName = IdentificationTransactionList.SEARCH_ID;
              modelModifier = new PropertyBasedModelModifier(propertyName, modelPropertySetter);
              Formatter formatter = new Formatter() {
                  public Object stringToValue(String s, EditorResources ed) throws FormatterException {
                      // Id parsing is lenient: blank or non-numeric text gives null, and because
                      // the text is not trimmed, " 12" also gives null, while "12" gives 12L.
                      if (s == null || s.trim().length() == 0)
                          return null;
                      try {
                          return new Long(s);
                      } catch (NumberFormatException nfe) {
                          return null;
                      }
                  }

                  public String valueToString(Object o, EditorResources ed) throws FormatterException {
                      if (o == null)
                          return "";
                      else
                          return o.toString();
                  }
              };
              editor = new TextEditor(this.searchFieldTemplate);
              editor.setSize(10);
              editor.setFormatter(formatter);

              searchFieldContext.addFieldInfo(new FieldInfo(propertyName, null, modelModifier, editor));
          }
          if (true) {
              String callerid = IdentificationTransactionList.SEARCH_CALLER_ID;
              modelModifier = new PropertyBasedModelModifier(callerid, modelPropertySetter);
              editor = new TextEditor(this.searchFieldTemplate);
              editor.setFormatter(new NullEatingFormatter());
              editor.setSize(10);
              searchFieldContext.addFieldInfo(new FieldInfo(callerid, null, modelModifier, editor));
          }

          if (true) {
              String history = IdentificationTransactionList.SEARCH_IDENTIFICATION_HISTORY;
              modelModifier = new PropertyBasedModelModifier(history, modelPropertySetter);
              editor = new TextEditor(this.searchFieldTemplate);
              editor.setFormatter(new NullEatingFormatter());
              editor.setSize(15);
              searchFieldContext.addFieldInfo(new FieldInfo(history, null, modelModifier, editor));
          }

      }
      catch (Exception e) {
        throw new ServletException("Exception initializing IdentificationTransactionList GUI elements", e);
      }
    }

    /**
     * Registers PAGE with the initial value 0 and ACTION with ACTION_LIST, so a request without
     * act, such as a pager link, lists rather than searches.
     */
    public void initParameters(ParameterManager pm) {

        pm.addParameter(PAGE, 1, new Integer(0));
        pm.addParameter(ACTION, 1, new Integer(ACTION_LIST));

    }

    /**
     * Admin tab module
     */
    public String getModule(HttpServletRequest request) {
        return "payment";
    }

    /**
     * Admin tab set ID
     */
    public int getTabSetId() {
        return 12;
    }

    /**
     * Admin tab ID
     */
    public int getTabId() {
        return 2;
    }

    public void addJavaScript(Head head, ParameterManager parameters, HttpServletRequest request, DBModel model, String language) throws Exception {
        // Defines doSearch(), which the search button calls: it sets the hidden act input of the
        // first form to ACTION_SEARCH (1) and submits that form.
        Script script =
            new Script().setType("text/javascript").setLanguage("JavaScript1.2").
            addElement("function doSearch() { \n" +
                       "  document.forms[0]." + ACTION + ".value=" + ACTION_SEARCH + "; \n" +
                       "  document.forms[0].submit(); \n" +
                       "}");
        head.addElement(script);
    }

    public ParameterManager getParameters(HttpServletRequest request, HttpServletResponse response, DBModel model, int storageType) throws Exception {
        // Parameters are built from this request alone, whereas IdentificationTransactionView
        // binds its parameters to the session.
        ParameterManager pm = new ParameterManager(this, request);
        return pm;
    }

    public ConcreteElement makeThePage(ParameterManager pm, HttpServletRequest request, HttpServletResponse response, DBModel model, String language) throws Exception {
        LabelResource labels = new LabelResource(this, language);
        IdentificationManager manager = ManagerFactoryLocator.getManagerFactory(request).getIdentificationManager();

        try {
            // A fresh SearchConditions backs the editors on every request; commitFields runs only
            // when act equals ACTION_SEARCH, so a plain list or pager request does not apply the
            // editor values.
            SearchConditions conditions = new SearchConditions();
            Map searchFields = searchFieldContext.makeFields(conditions, labels, request);

            if (pm.getInt(ACTION) == ACTION_SEARCH) {
                searchFieldContext.commitFields(searchFields);
            }

            int resultSize = manager.getResultSize(conditions);
            // Example: 25 matches give ceil(2.5) = 3 pages, and a requested page 5 is clamped to
            // 2, giving offset 20 and up to 10 rows; with 0 matches, pages is 0, so start first
            // drops to -1 and is then raised to 0.
            int pages = (int) Math.ceil(resultSize / 10.0);
            int start = pm.getInt(PAGE);
            if (start >= pages)
                start = pages - 1;
            if (start < 0)
                start = 0;

            List<IdentificationTransaction> subResult = manager.getSubResult(start * RESULTS_PER_PAGE,
                                                                   RESULTS_PER_PAGE,
                                                                   conditions);

            TableTool tableTool = new TableTool();
            tableTool.setZebra(true);
            Table table = tableTool.getInnerTable();
            table.setWidth("100%").addElement(getTitleRow(labels, tableTool))
                 .addElement(getSearchRow(searchFields, tableTool, labels));

            for (IdentificationTransaction tr : subResult)
                table.addElement(getTransactionRow(tr, labels, tableTool));

            // Count over all transactions, shown next to the filtered count in the result message.
            int totalTransactions = manager.getTotalNumberOfTransactions();

            // Exactly one match picks the singular message; both patterns get {0} as the match
            // count and {1} as the total.
            String searchResultMsg = labels.getLabel( resultSize == 1 ? "identification_1searchResult" : "identification_searchResult");

            String searchResultStr = MessageFormat.format(searchResultMsg,
                                              new Integer[] {new Integer(resultSize),
                                                             new Integer(totalTransactions)});

            // Rendered to a string once, so the same pager can go both above and below the table.
            String pager = createPager(pages, start).toString();

            // The hidden act input is reset to ACTION_LIST on every render, and the page parameter
            // is echoed as a hidden input, so a search post carries the page along.
            Form form =
                new Form("IdentificationTransactionList", "POST", "application/x-www-form-urlencoded").
                addElement(new Table().setWidth("100%").addElement(new TR().addElement(new TD().addElement(searchResultStr)))).
                addElement(new BR()).addElement(new P().setAlign("center").addElement(pager)).
                addElement(tableTool.getOuterTable(table).setWidth("100%")).
                addElement(new P().setAlign("center").addElement(pager)).
                addElement(new Input("HIDDEN", ACTION, ACTION_LIST)).
                addElement(pm.getInput("HIDDEN", PAGE));
            return form;
        }
        finally {

        }
    }

    private SearchConditions getConditions(HttpServletRequest request) {
        HttpSession session = request.getSession();

        SearchConditions conditions =
            (SearchConditions) session.getAttribute(CONDITIONS_SESSION_NAME);

        if (conditions == null) {
            conditions = new SearchConditions();
            session.setAttribute(CONDITIONS_SESSION_NAME, conditions);
        }

        return conditions;
    }

    /**
     * One bold heading cell for each column, in the order of the columns array.
     */
    private TR getTitleRow(LabelResource labels, TableTool tableTool) {
        TR titleRow = tableTool.getHeaderRow();
        for (int i = 0; i < columns.length; i++) {
            titleRow.addElement(new TD().addElement(new B(columns[i].getTitle(labels))));
        }
        return titleRow;
    }

    /**
     * Builds the second header row, with one cell per column; a column whose search id has no
     * field gets a non-breaking space, and the last cell also holds the search button that calls
     * doSearch().
     */
    private TR getSearchRow(Map searchFields, TableTool tableTool, LabelResource labels) {
        TR searchRow = tableTool.getSecondHeaderRow();
        for (int i = 0; i < columns.length; i++) {
            TD searchCell = new TD();
            Field field = (Field) searchFields.get(columns[i].getSearchFieldId());
            if (field == null) {
                searchCell.addElement("&#160;");
            }
            else {
                searchCell.addElement(field.getEditor());
            }
            if (columns.length - 1 == i) {
                Input button = new Input("BUTTON", "serchBtn", labels.getLabel("search"));
                button.setOnClick("doSearch()");
                searchCell.addElement(button);
                searchCell.setAlign("right");
            }
            searchRow.addElement(searchCell);
        }
        return searchRow;
    }

    /**
     * One cell per column holding that column's printed HTML, so every data row has as many cells
     * as the heading rows.
     */
    private TR getTransactionRow(IdentificationTransaction tr, LabelResource labels, TableTool tableTool) {
        TR row = tableTool.getRow();
        for (int i = 0; i < columns.length; i++) {
            row.addElement(new TD().addElement(columns[i].printValue(tr, labels)));
        }
        return row;
    }

    /**
     * Builds "<< 1 | 2 | 3 >>" with zero-based page values but one-based labels; the active page
     * is bold and the arrows are plain text at either end. Example: pages 3 and active 0 give a
     * plain "<< ", a bold 1, links to page=1 and page=2 labelled 2 and 3, and a " >>" link to
     * page=1. With 0 pages, only the two plain arrows appear.
     */
    private ElementContainer createPager(int pages, int active) {
        ElementContainer result = new ElementContainer();

        if (active > 0)
            result.addElement(new A().setHref("IdentificationTransactionList?" + PAGE + "=" + (active - 1)).
                              addElement("<< "));
        else
            result.addElement("<< ");

        for (int i = 0; i < pages; i++) {

            if (i != 0)
                result.addElement(" | ");

            if (i == active)
                result.addElement(new B(String.valueOf(i+1)));
            else
                result.addElement(new A().setHref("IdentificationTransactionList?" + PAGE + "=" + i).
                                  addElement(String.valueOf(i+1)));

        }

        if (active < (pages - 1))
            result.addElement(new A().setHref("IdentificationTransactionList?" + PAGE + "=" + (active + 1)).
                              addElement(" >>"));
        else
            result.addElement(" >>");

        return result;
    }
}
