/*
 * Renders the admin list of payment transactions as a paged, zebra-striped table, with a row of
 * column titles and a row of search boxes above the data. The static columns array drives all
 * three row builders: each Column pairs a label key, an optional search field id and a
 * ValuePrinter that turns a transaction into HTML. Search conditions live in the HTTP session and
 * are bound to the editors built in init. makeThePage commits them only when the doSearch script
 * posted the form, then runs the search and shows one page of ten results between two copies of
 * the pager.
 */
package jalnotia.sse.web.admin.payment;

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
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.PaymentTransactionSearch;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.template.Template;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PaymentTransactionList extends SimpleAdminServlet implements ParameterInitializer {
	
	/**
	 * Each search id is also passed as the property name to PropertyBasedModelModifier in init,
	 * and as the search field id of a column.
	 */
	public static final String SEARCH_ID = "id";
	public static final String SEARCH_ORDER_ID = "orderId";
	public static final String SEARCH_CALLER_ID = "callerId";
	public static final String SEARCH_REFERENCE = "reference";
	public static final String SEARCH_INFO = "info";
	
	public static final String PAGE = "page";
	/**
	 * Request parameter holding ACTION_LIST or ACTION_SEARCH; doSearch sets it to ACTION_SEARCH,
	 * while the hidden field and pager links leave it at the list value.
	 */
	public static final String ACTION = "act";
	
	public static final int ACTION_LIST = 0;
	public static final int ACTION_SEARCH = 1;
	
	/**
	 * Session attribute key under which the per-user search conditions are stored.
	 */
	private static final String CONDITIONS_SESSION_NAME = "paymenttransactionlist.conditions";
	
	/**
	 * Page size used both to count pages and to choose the slice offset.
	 */
	private static final int RESULTS_PER_PAGE = 10;
	
	/**
	 * One table column: its title, the search field shown in the search row (null for none) and
	 * how to print a transaction's cell.
	 */
	public static class Column {
		
		String labelKey;
		String searchFieldId;
		ValuePrinter valuePrinter;
		
		public abstract static class ValuePrinter {
			
			public abstract String printValue(PaymentTransaction transaction, LabelResource labels);
			
		}
		
		public Column(String labelKey, String searchFieldId, ValuePrinter valuePrinter) {
			this.labelKey = labelKey;
			this.searchFieldId = searchFieldId;
			this.valuePrinter = valuePrinter;
		}
		
		/**
		 * Falls back to the raw key when the label resource has no text for it.
		 */
		public String getTitle(LabelResource labels) {
			String label = labels.getLabel(labelKey);
			return label != null ? label : labelKey;
		}
		
		public String getSearchFieldId() {
			return searchFieldId;
		}
		
		public String printValue(PaymentTransaction transaction, LabelResource labels)  {
			String value = valuePrinter.printValue(transaction, labels);
			return value != null ? value : null;
		}
		
	}
	
	/**
	 * Column order here fixes the order of title, search and data cells; the last column also
	 * carries the search button.
	 */
	private static Column[] columns = new Column[] {
		new Column("paytr_id", SEARCH_ID, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				String trId = transaction.getId().toString();
				// The id is the link text and the trid parameter of the detail page.
				return "<a href=\"PaymentTransactionView?trid=" + trId + "\">" + trId + "</a>";
			}
		  }
		),
		new Column("paytr_callerId", SEARCH_CALLER_ID, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return Utils.htmlentities(transaction.getCallerId());
			}
		  }
		),
		new Column("ORDER_ID", SEARCH_ORDER_ID, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return Utils.htmlentities(transaction.getOrderId());
			}
		  }
		),
		new Column("reference_number", SEARCH_REFERENCE, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return Utils.htmlentities(transaction.getReference());
			}
		  }
		),
		new Column("payment", null, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return Utils.htmlentities(transaction.getPaymentMethod());
			}
		  }
		),
		new Column("sum", null, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return String.valueOf(transaction.getTotalCost());
			}
		  }
		),
		new Column("currency", null, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				return Utils.htmlentities(transaction.getCurrencyCode());
			}
		  }
		),
		new Column("paytr_payerInfo", SEARCH_INFO, new Column.ValuePrinter() {
			// Builds a three-line address block: first and last name, then street and zip with
			// city, then country code. Each part is HTML-escaped and null parts are skipped, but
			// both line breaks after the name and city lines are always added.
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				PayerInfo info = transaction.getPayerInfo();
				if (info == null) {
					return "";
				} else {
					StringBuffer buffer = new StringBuffer();
					if (info.getFirstName() != null) {
						buffer.append(Utils.htmlentities(info.getFirstName())).append("&#160;");
					}
					if (info.getLastName() != null) {
						buffer.append(Utils.htmlentities(info.getLastName()));
					}
					buffer.append("<br>");
					if (info.getStreet() != null) {
						buffer.append(Utils.htmlentities(info.getStreet())).append("<br>");
					}
					if (info.getZipCode() != null) {
						buffer.append(Utils.htmlentities(info.getZipCode())).append("&#160;");
					}
					if (info.getCity() != null) {
						buffer.append(Utils.htmlentities(info.getCity()));
					}
					buffer.append("<br>");
					if (info.getCountryCode() != null) {
						buffer.append(Utils.htmlentities(info.getCountryCode()));
					}
					return buffer.toString();
				}

			}
		  }
		),
		new Column("paytr_status", null, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels) {
				PaymentTransaction.Status status = transaction.getStatus();
	            // Looks up the text under "paytr_status_" plus the status label, the same key
	            // scheme the stats page uses.
	            return status != null ? labels.getLabel("paytr_status_" + status.getLabel()) : "";
		  	}
		  }
		),
		new Column("created", null, new Column.ValuePrinter() {
			public String printValue(PaymentTransaction transaction, LabelResource labels){
	            Date time = transaction.getTime();
	            if (time == null) return "";
	            // The shared SimpleDateFormat is not thread-safe and servlet requests run
	            // concurrently, so access is serialized.
	            synchronized (dateFormat) {
	                return dateFormat.format(time);
	            }
			}
		  }
		)
	};
	
	/**
	 * Holds the five search editors; makeThePage binds them to the session conditions.
	 */
	GUIContext searchFieldContext;
	
	Template searchFieldTemplate;
	
	/**
	 * Used only when the created column prints a value, which happens after class initialization,
	 * so its place after columns does not matter.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * All five search editors share one loaded template and one introspection setter for the
	 * Conditions class. Any failure, such as a missing template resource, is rethrown as a
	 * ServletException and the servlet does not start.
	 */
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		
		searchFieldContext = new GUIContext();
		
		try {

			PropertySetter propertySetter = new IntrospectionPropertySetter(PaymentTransactionSearch.Conditions.class);

			searchFieldTemplate = Template.load(getClass().getResourceAsStream("searchFieldTemplate.html"), "ISO-8859-1");
			
			TextEditor idEditor = new TextEditor(searchFieldTemplate);
			idEditor.setSize(10);
			searchFieldContext.addFieldInfo(new FieldInfo(
				SEARCH_ID,
				null /* label */,
				new PropertyBasedModelModifier(SEARCH_ID, propertySetter),
				idEditor
			));

			TextEditor callerIdEditor = new TextEditor(searchFieldTemplate);
			callerIdEditor.setSize(10);
			searchFieldContext.addFieldInfo(new FieldInfo(
				SEARCH_CALLER_ID,
				null /* label */,
				new PropertyBasedModelModifier(SEARCH_CALLER_ID, propertySetter),
				callerIdEditor
			));

			TextEditor orderIdEditor = new TextEditor(searchFieldTemplate);
			orderIdEditor.setSize(10);
			searchFieldContext.addFieldInfo(new FieldInfo(
				SEARCH_ORDER_ID,
				null /* label */,
				new PropertyBasedModelModifier(SEARCH_ORDER_ID, propertySetter),
				orderIdEditor
			));

			TextEditor referenceEditor = new TextEditor(searchFieldTemplate);
			referenceEditor.setSize(10);
			searchFieldContext.addFieldInfo(new FieldInfo(
				SEARCH_REFERENCE,
				null /* label */,
				new PropertyBasedModelModifier(SEARCH_REFERENCE, propertySetter),
				referenceEditor
			));

			TextEditor infoEditor = new TextEditor(searchFieldTemplate);
			infoEditor.setSize(10);
			searchFieldContext.addFieldInfo(new FieldInfo(
				SEARCH_INFO,
				null /* label */,
				new PropertyBasedModelModifier(SEARCH_INFO, propertySetter),
				infoEditor
			));

		} catch (Exception e) {
			throw new ServletException("Exception initializing PaymentTransactionList GUI elements", e);
		}
	}
	
	/**
	 * Both page and action default to 0, so a plain request shows the first page without
	 * committing a search.
	 */
	public void initParameters(ParameterManager pm) {
		pm.addParameter(PAGE, 1, new Integer(0));
		pm.addParameter(ACTION, 1, new Integer(0));
	}
	
	public String getModule(HttpServletRequest req) {
		return "payment";
	}
	
	public int getTabSetId() {
		return 7;
	}
	
	public int getTabId() {
		return 1;
	}
	
	public void addJavaScript(Head head, ParameterManager parameters, HttpServletRequest req, DBModel model, String lang)  throws Exception {
		// doSearch addresses document.forms[0], so it relies on the list form being the first form
		// on the page.
		head.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").addElement(
			"function doSearch() { \n" +
			"  document.forms[0]." + ACTION + ".value=" + ACTION_SEARCH + "; \n" +
			"  document.forms[0].submit(); \n}"
		));
	}
	
	public ParameterManager getParameters(HttpServletRequest req, HttpServletResponse res, DBModel model, int requestType) throws Exception {
		ParameterManager parameters = new ParameterManager(this, req);
		return parameters;
	}
	
	/**
	 * Builds the whole page body for one request; the order matters because the search fields must
	 * be committed into the conditions before those conditions are handed to the search.
	 */
	public ConcreteElement makeThePage(ParameterManager parameters, HttpServletRequest req, HttpServletResponse res, DBModel model, String lang) throws Exception {
		LabelResource labels = new LabelResource(this, lang);
		
		PaymentTransactionSearch.Conditions conditions = getConditions(req);

		// The fields are built around the session's conditions object, so a committed change is
		// written into that shared object.
		Map searchFields = searchFieldContext.makeFields(conditions, labels, req);
		
		// Only a doSearch submission commits the edited values; pager links and list requests keep
		// the conditions already in the session.
		if (parameters.getInt(ACTION) == ACTION_SEARCH) {
			searchFieldContext.commitFields(searchFields);
		}
		
		PaymentSession paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
		PaymentTransactionSearch search = paySession.createTransactionSearch();
		search.setConditions(conditions);

		int resultSize = search.getResultSize();
		// Example: 25 results give ceil(2.5) = 3 pages, numbered 0 to 2.
		int pages = (int)Math.ceil(resultSize / (double)RESULTS_PER_PAGE);
		int currentPage = parameters.getInt(PAGE);
        // Clamps an out-of-range page to the last page. With no results pages is 0, so this gives
        // -1 and the next line raises it to 0, and the slice starts at offset 0.
        if (currentPage >= pages) currentPage = pages - 1;
        if (currentPage < 0) currentPage = 0;
		// Fetches only the current slice: page 2 with ten per page asks for ten results starting
		// at offset 20.
		List results = search.getSubResult(currentPage * RESULTS_PER_PAGE, RESULTS_PER_PAGE);

		TableTool tt = new TableTool();
		tt.setZebra(true);
		Table transactionTable = tt.getInnerTable();
		transactionTable.setWidth("100%").
			addElement(getTitleRow(labels, tt)).
			addElement(getSearchRow(searchFields, tt, labels));
		
		Iterator it = results.iterator();
		while (it.hasNext()) {
			PaymentTransaction transaction = (PaymentTransaction)it.next();
			transactionTable.addElement(getTransactionRow(transaction, labels, tt));
		}

		// The total comes from the payment session without the search conditions and is shown as
		// the second value of the message.
		int totalTransactions = paySession.getTotalNumberOfTransactions();
		// Picks the singular message pattern for exactly one result; the pattern gets the match
		// count as {0} and the total as {1}.
		String pattern = labels.getLabel(resultSize == 1 ? "paytr_1searchResult" : "paytr_searchResult");
		String searchResultMessage = MessageFormat.format(pattern, new Object[] { new Integer(resultSize), new Integer(totalTransactions) });

		// The pager is rendered once to a string so the same markup can be placed above and below
		// the table.
		String pager = createPager(pages, currentPage).toString();
		return new Form("PaymentTransactionList", "POST", "application/x-www-form-urlencoded")
			.addElement(new Table().setWidth("100%")
					.addElement(new TR().addElement(new TD().addElement(searchResultMessage))))
			.addElement(new BR())
			.addElement(new P().setAlign("center")
					.addElement(pager))
			.addElement(tt.getOuterTable(transactionTable).setWidth("100%"))
			.addElement(new P().setAlign("center")
					.addElement(pager))
			.addElement(new Input("HIDDEN", ACTION, ACTION_LIST))
			.addElement(parameters.getInput("HIDDEN", PAGE))
			;
	}
	
	/**
	 * The conditions object is created once per HTTP session and stored by reference, so later
	 * commits into it persist without being stored again.
	 */
	private PaymentTransactionSearch.Conditions getConditions(HttpServletRequest req) {
        HttpSession session = req.getSession();
        PaymentTransactionSearch.Conditions conditions = (PaymentTransactionSearch.Conditions)
        	session.getAttribute(CONDITIONS_SESSION_NAME);
        if (conditions == null) {
            conditions = new PaymentTransactionSearch.Conditions();
            session.setAttribute(CONDITIONS_SESSION_NAME, conditions);
        }
        return conditions;
	}

	private TR getTitleRow(LabelResource labels, TableTool tt) {
		TR titleRow = tt.getHeaderRow();
		for (int i = 0; i < columns.length; i++) {
			titleRow.addElement(new TD().addElement(new B(columns[i].getTitle(labels))));
		}
		return titleRow;
	}
	
	/**
	 * A column whose id finds no field in the map gets a non-breaking space instead of an editor.
	 */
	private TR getSearchRow(Map searchFields, TableTool tt, LabelResource labels) {
		TR searchRow = tt.getSecondHeaderRow();
		for (int i = 0; i < columns.length; i++) {
			TD searchCell = new TD();
			Field searchField = (Field)searchFields.get(columns[i].getSearchFieldId());
			if (searchField == null) {
				searchCell.addElement("&#160;");
			} else {
				searchCell.addElement(searchField.getEditor());
			}
            // The last cell also gets the search button, which calls doSearch.
            if (columns.length-1 == i) {
                Input searchButton = new Input("BUTTON", "serchBtn", labels.getLabel("search"));
                searchButton.setOnClick("doSearch()");
                searchCell.addElement(searchButton);
                searchCell.setAlign("right");
            }
            searchRow.addElement(searchCell);
		}
		return searchRow;
	}
	
	private TR getTransactionRow(PaymentTransaction transaction, LabelResource labels, TableTool tt) {
		TR transactionRow = tt.getRow();
		for (int i = 0; i < columns.length; i++) {
			transactionRow.addElement(new TD().addElement(columns[i].printValue(transaction, labels)));
		}
		return transactionRow;
	}

	/**
	 * Builds "<< 1 | 2 | 3 >>" with the current page bold and unlinked. Pages are 0-based in links
	 * but shown 1-based. Example: with 3 pages and current page 1, "<<" links to page=0, "2" is
	 * bold and ">>" links to page=2. With 0 pages, both arrows are plain text and no numbers
	 * appear.
	 */
	private ElementContainer createPager(int pages, int currentPage) {
	    ElementContainer pager = new ElementContainer();
	    if (currentPage > 0) {
	        pager.addElement(new A().setHref(
	            "PaymentTransactionList?page=" + (currentPage - 1)
	        ).addElement("<< "));
	    } else {
	        pager.addElement("<< ");
	    }
	    for (int i = 0; i < pages; i++) {
	        if (i != 0) {
	            pager.addElement(" | ");
	        }
	        if (i == currentPage) {
	            pager.addElement(new B(String.valueOf(i + 1)));
	        } else {
	            pager.addElement(new A().setHref(
	                "PaymentTransactionList?page=" + i
	            ).addElement(String.valueOf(i + 1)));
	        }
	    }
	    if (currentPage < pages - 1) {
	        pager.addElement(new A().setHref(
	            "PaymentTransactionList?page=" + (currentPage + 1)
	        ).addElement(" >>"));
	    } else {
            pager.addElement(" >>");
	    }
	    return pager;
	}
	
}
