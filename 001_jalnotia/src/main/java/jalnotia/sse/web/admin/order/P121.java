package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariator;
import jalnotia.products.domain.productresult.QueryProductResult;
import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P121 extends Adminhouse implements ParameterInitializer {
	
	static final String HEADER_COLOR = "#A0A0A0";

	/**
	 * These names are shared by initParameters, the form fields, getProductList and the generated
	 * JavaScript, so renaming one means renaming it everywhere.
	 */
	static final String ORDER = "order";
	static final String ACTION = "todo";
	static final String SUBMENU = "dropdown_parameter";
	static final String MAINGROUPSMENU = "mainrootgroupsmenu";
	static final String PRODUCTLISTFORM = "product_list_form";
	static final String SEARCHFIELD = "search_field";
	static final String ENUMSIZE = "enum_size";
	static final String KEY = "key";
	static final String PAGE_NR = "pagenr";

/**
 * Both group menus default to -1, which doGet reads as no selection, and PAGE_NR defaults to 0.
 */
public void initParameters(ParameterManager pm) {
	
		pm.addParameter(ORDER, 4);
		pm.addParameter(ACTION, 0);
		pm.addParameter(SUBMENU, 4, new Long(-1));
		pm.addParameter(MAINGROUPSMENU, 4, new Long(-1));
		pm.addParameter(SEARCHFIELD, 0);
		pm.addParameter(ENUMSIZE, 1);
		pm.addParameter(KEY, 0 );
		pm.addParameter(PAGE_NR, 1, new Integer(0));
		
	}

/**
 * POST uses the same code as GET, and the add branch checks the method itself.
 */
public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}

public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	
	HttpSession session = getSession(req, res, null, ORDER);
	String lang = (String)(session.getAttribute("sse.admin.lang"));
	boolean reload = false;
	
	ParameterManager parameters = new ParameterManager(this, req);
	
	// A -1 from the menu means no selection and becomes null, which the later branches test for.
	Long selectedRootID = parameters.getLong(MAINGROUPSMENU) != -1 ? new Long(parameters.getLong(MAINGROUPSMENU)) : null;	
	Long selectedGroupID = parameters.getLong(SUBMENU) != -1 ? new Long(parameters.getLong(SUBMENU)) : null;
	
	ElementContainer container = new ElementContainer();
	
	try {
		Persister pers = ManagerFactoryLocator.getManagerFactory().getPersister();
		OrderSession oSession = pers.getOrderSession();
		DBModel model = pers.getModel();
		// The order's id is written into the hidden ORDER field and into every script URL, so each
		// postback targets the same order.
		Order order = oSession.loadOrder(new Long(parameters.getLong(ORDER)));
		
		//form
		Form form = new Form("P121", "POST", "application/x-www-form-urlencoded")
		.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
		.setName(PRODUCTLISTFORM)
		.addElement(new Input("HIDDEN", ORDER, order.getId().toString()))
		.addElement(new Input("HIDDEN", PAGE_NR, ""))
		.addElement(new Input("HIDDEN", ACTION, "").addElement(FormToken.getTokenParameterHtml(req)));
				
		//product hierarchy UI
		ProductGUITool guiTool = new ProductGUITool();
		
		//available root products
		Select mainmenu=guiTool.productRootGroups(
			getLabel("choose_main_group", lang), selectedRootID, model.getDatabaseName(), lang)
			.setName(MAINGROUPSMENU);
			
		mainmenu.setOnChange("browseGroups(); return false;");
		
		Input searchButton = new Input("BUTTON","search_btn",getLabel("search_products", lang));
		searchButton.setOnClick("searchProducts(); return false;");
		
		Input addButton = new Input("BUTTON","add_btn",getLabel("add_products_to_order", lang));
		addButton.setOnClick("addProduct();");
		
		Table table = new Table()
			.setWidth("100%")
			.setBorder(0)
			.addElement(
				new TR()
					.addElement(
						new TD()
							.setAlign("left")
							.addElement(getLabel("here_choose_main_group", lang))
							.addElement(new BR())
							.addElement(mainmenu)
					)
					.addElement(
						new TD()
							.setAlign("right")	
							.addElement(getLabel("search_with_keyword_text", lang))
							.addElement(new BR())
							.addElement(new Input("TEXT", SEARCHFIELD, "").setSize(20))
					)
					.addElement(
						new TD()
							.setAlign("left")
							.addElement(new BR())
							.addElement(searchButton)
							.addElement(addButton)
					)
				);
		container.addElement(table);
		
		// 2nd row: product group UI
		if(selectedRootID != null) {
				// This row is shown only once a root group is chosen, and selectedGroupID keeps
				// the previous choice selected.
				Select groupSelect = guiTool.productGroupsDropDown(3,
				getLabel("choose_product_group", lang), 
				selectedRootID, 
				selectedGroupID,
				model.getDatabaseName(), 
				false,
				lang
				);
				
			groupSelect.setOnChange("browseGroups(); return false;");
			
			table.addElement(
				new TR()
				.addElement(
					new TD()
						.addElement(getLabel("here_choose_product_group", lang))
						.addElement(new BR())
						.addElement(groupSelect)
				)
			
				.addElement(
					new TD()	
					.setAlign("right")
					.addElement(new BR())
					.addElement("")
				)
			);
		}
		
		//try to add product
		ProductSession pSession = pers.getProductSession();
		if(parameters.getString(ACTION).equals("addproduct") && req.getMethod().equals("POST")) {
			FormToken.controlForm(req, res);
			// ENUMSIZE is the row count written by getProductList, whose rows are indexed 0 to n-1
			// in the field names addBox_i and product_i. For example, if three rows are listed and
			// row 1 is ticked, only addBox_1 is present and product_1 gives that row's product id.
			int length = parameters.getInt(ENUMSIZE);
			if(length > 0) {
				for(int i=0; i < length ; i++) {
					if(req.getParameter("addBox_" + i) != null) {
						String idStr = req.getParameter("product_" + i);
						Long id = null;
						try {
						    // A missing or non-numeric id leaves id null, so that row is skipped.
						    id = new Long(idStr);
						} catch (NumberFormatException fne) {
							//id stays null
						}
						if(id != null) {
							Product product = pSession.loadProduct(id);
											    
							//Get product options from the wanted Product in another counting loop.
							//Create an array of the amount, w/e its value is.
							String[] prOptions=null;
							// The empty loop counts consecutive parameters named
							// <productId>option0, option1 and so on, stopping at the first gap.
							// For product 42 with 42option0 and 42option1 present, j is 2 and
							// prOptions holds those two values. With none, prOptions stays null.
							int j;
							//Number of options
							for(j=0;(req.getParameter((product.getId() + "option" + j)) != null); j++);
														
							if(j>0) {
								prOptions = new String[j];

								//And create the array
								for(int k=0; k < prOptions.length;k++) {
									// TODO: Check parameter type.
									prOptions[k] = req.getParameter(product.getId() + "option" + k);
								}
							}
							
							// The quantity comes from addAmount_<productId>. It stays 1 when that
							// parameter is missing or not a number, since parseInt throws
							// NumberFormatException for both.
							int quantity = 1;
							try {
								//TODO: Check parameter type.
								quantity = Integer.parseInt(req.getParameter("addAmount_" + product.getId()));
							} catch (NumberFormatException nfe) {
								//quantity stays one
							}
							
							//TODO: Check to see if the product found with the given id, with theese options exists.
							//Should pSession.loadProduct throw an exception when unnable to find the product?
							
							oSession.addToOrderedBasket(product, order, prOptions, quantity);
							// Order statistics are recomputed after each added product, not once
							// per request.
							StatisticsManager sm = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
							sm.updateOrder(order);
							
							// This makes the body's onload refresh the opener window, so it shows
							// the changed order.
							reload = true;
							
							// The customer's statistics are refreshed only if the order has a
							// customer number and that customer can be found.
							if (order.getCustomerId() != null) {
								CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
								Customer customer = customerManager.getCustomerByNumber(order.getCustomerId());
								if (customer != null) customer.setStatistics(oSession.getStatistics(customer.getNumber()));
							}
						}
					}
				}
			}
		}
		
		//may override selected root/group
		if (parameters.wasGiven(KEY) 
				&& !parameters.getString(ACTION).equals("search") 
				&& !parameters.getString(ACTION).equals("browsegroups")
		) {
			parameters.setParameter(ACTION, "search");
			parameters.setParameter(SEARCHFIELD, parameters.getString(KEY));
		}
		
		// 3rd row: product listing
		String hiddenKey = null;
		QueryProductResult result = null;
		if(parameters.getString(ACTION).equals("search")) {
			// A search clears the group selection, so a search result takes the place of a group
			// listing.
			selectedRootID = null;
			selectedGroupID = null;
			hiddenKey = parameters.getString(SEARCHFIELD);
		
			// no keyword given: list all products
			if(parameters.getString(SEARCHFIELD).equals("")
					|| (parameters.getString(SEARCHFIELD)) == null) {
				// An empty keyword lists all products.
				result = pSession.pagedLoadAllProducts();	
			} else {
				result = pSession.pagedFindWithKeyword(parameters.getString(SEARCHFIELD), Collections.EMPTY_LIST, true);
			}
		} else if(selectedRootID != null && selectedGroupID != null 
					&& !parameters.getString(ACTION).equals("search")) {
			// A group is listed only when both a root and a group are selected. Otherwise result
			// stays null and no product rows are shown.
			ProductGroup group = pSession.loadGroup(selectedGroupID);
			result = pSession.pagedGroupList(group);
		}
		
		// paginate only when showing a list
		int pageNumber = 1;
		if (result != null) {
			// max amount of items to show without pagination
			int paginationTreshold = 200;
			// Pages hold 200 items, and pageNumber is read back from the result after setting, so
			// prevPage and nextPage are built from the number the result uses.
			result.setPageSize(paginationTreshold);
			result.setPageNumber(parameters.getInt(PAGE_NR));
			pageNumber = result.getPageNumber();
		}
		// The customer stays null when the order has none. The ProductVariator built from it
		// supplies the price shown for each product.
		Customer customer = null;
		if (order.getCustomerId() != null) {
			CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
			customer = customerManager.getCustomerByNumber(order.getCustomerId());
		}
		CurrencyFormat cf = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		ProductVariator variator = new ProductVariator(customer, null, cf, pers);
		// getProductList also receives the keyword so that it can write the KEY field used for
		// replay.
		container.addElement(getProductList(result, variator, lang, hiddenKey));
		
		form.addElement(container);
		
		Body body = getBody();

		String titleText = getLabel("product_add_into_order", lang);
		String menuPath = getLabel("orders", lang) + " - " + getLabel("change_order", lang) + " - " + titleText;
		
		body.addElement(
				getOneCard(titleText, form, menuPath, "addpProductToOrder", lang)
			);
		
		if (reload) {
			// This runs only after a product was added. It points the opener at P120 and reloads
			// it.
			body.setOnLoad(
					  "window.opener.location.href= '" + AdminRoot + "P120';\n"
					  + "window.opener.location.reload();\n"
					  + "return false;"
			);
		}
			
		// Each function sets one field and resubmits to P121?order=<id> in the same window. The
		// prevPage and nextPage page numbers are fixed into the script when the page is rendered.
		Html html = new Html()
		.addElement(
			getHead().addElement(
				new Script().setType("text/javascript").setLanguage("JavaScript").addElement(
					  "function browseGroups(){\n"
					+ "  with(document." + PRODUCTLISTFORM + "){\n"
					+ "    " + ACTION + ".value='browsegroups';\n"
					+ "    action=\"P121?" + ORDER + "=" + order.getId() + "\";\n"
					+ "    target=\"_self\";\n"
					+ "    submit();\n"
					+ "  }\n"
					+ "  return false;\n"
					+ "}\n\n"
					+ ""
					+ "function searchProducts(){\n"
 					+ "  with(document." + PRODUCTLISTFORM + "){\n"
					+ "    " + ACTION + ".value='search';\n"
					+ "    action=\"P121?" + ORDER + "=" + order.getId() + "\";\n"
					+ "    target=\"_self\";\n"
					+ "    submit();\n"
					+ "  }\n"
					+ "  return false;\n"
					+ "}\n\n"
					+ "function prevPage(){\n"
					+ "  with(document." + PRODUCTLISTFORM + "){\n"
					+ "    " + PAGE_NR + ".value='" + (pageNumber-1) + "';\n"
					+ "    action=\"P121?" + ORDER + "=" + order.getId() + "\";\n"
					+ "    target=\"_self\";\n"
					+ "    submit();\n"
					+ "  }\n"
					+ "  return false;\n"
					+ "}\n\n"
					+ "function nextPage(){\n"
					+ "  with(document." + PRODUCTLISTFORM + "){\n"
					+ "    " + PAGE_NR + ".value='" + (pageNumber+1) + "';\n"
					+ "    action=\"P121?" + ORDER + "=" + order.getId() + "\";\n"
					+ "    target=\"_self\";\n"
					+ "    submit();\n"
					+ "  }\n"
					+ "  return false;\n"
					+ "}\n\n"
					+ "function addProduct(){\n"
					+ "  with(document." + PRODUCTLISTFORM + "){\n"
					+ "    " + ACTION + ".value='addproduct';\n"
					+ "    action=\"P121?" + ORDER + "=" + order.getId() + "\";\n"
					+ "    target=\"_self\";\n"
					+ "    submit();\n"
					+ "  }\n"
					+ "  return false;\n"
					+ "}\n\n"
					+ ""
				)
			)
		)
		.addElement(body);
		
		Doctype doctype = new Doctype.Html40Transitional();
		
		res.setContentType(getContentType());
	
		PrintWriter out = res.getWriter();
		
		// The doctype, the html and the timestamp are printed as separate lines instead of through
		// an ECS Document.
		out.println(doctype.toString());
		out.println(html.toString());
		out.println(timestamp());
		
		out.flush();
		out.close();
		
	} catch (Exception e){
		// Any failure, including a token failure, is rethrown wrapped in
		// WorkspaceExceptionWrapper.
		throw new WorkspaceExceptionWrapper(e);
	}
}
	
	/**
	 * Builds the optional paging bar and a product table whose field names are what doGet reads on
	 * addproduct.
	 */
	private ElementContainer getProductList(QueryProductResult result, ProductVariator variator, String lang, String hiddenKey) throws Exception {
		CurrencyFormat cf = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
		ElementContainer content = new ElementContainer();
		TableTool tt = new TableTool();
		tt.setZebra(true);


		// The paging links are shown only when there is more than one page. They call prevPage and
		// nextPage, which doGet generated with the current page number.
		if(result != null && result.pageAmount() > 1) {
			// paging links
			A prevPage;
			prevPage = new A().setHref("javascript: prevPage();").addElement("<<");
			A nextPage;
			nextPage = new A().setHref("javascript: nextPage();").addElement(">>");

			content.addElement(
				new Table()
					.setWidth("80%")
					.setAlign("center")
					.addElement(
						new TR()
							.addElement(new TH()
								.setAlign("center")	
								.addElement(prevPage)
								.addElement(" " + result.getPageNumber() + "/" + result.pageAmount() + " ")
								.addElement(nextPage)
							)		
					)
			);
		}
		Table prodTable = tt.getInnerTable()
			.setWidth("100%")
			.setBorder(0)
			.setAlign("center");
		
		//headerrow
		TR header_row = tt.getHeaderRow();
		
		TD cellNro = new TD()
		.addElement(new B().addElement(getLabel("product_number",lang)));
		
		TD cellName = new TD()
		.addElement(new B().addElement(getLabel("product_name",lang)));
		
		TD cellOptions = new TD()
		.setColSpan(8)
		.addElement(new B().addElement(getLabel("product_options",lang)));
		
		TD cellPrice = new TD()
		.addElement(new B().addElement(getLabel("product_price",lang)));
		
		TD cellAmount = new TD()
		.addElement(new B().addElement(getLabel("product_quantity",lang)));
		
		TD cellCheck = new TD()
		.addElement(new B().addElement("&nbsp;"));
		
		// The header cells are added in the same order as each row's cells: checkbox, number,
		// name, options (8 columns), quantity and price.
		header_row.addElement(cellCheck);
		header_row.addElement(cellNro);
		header_row.addElement(cellName);
		header_row.addElement(cellOptions);
		header_row.addElement(cellAmount);
		header_row.addElement(cellPrice);
		
		prodTable.addElement(header_row);
					
		//product rows
		int f=0;
		// ENUMSIZE tells doGet how many addBox_/product_ indexes to check, and it is written only
		// when there are rows.
		if(result != null && result.size() > 0) {
			prodTable.addElement(
					new Input().setType("HIDDEN").setName(ENUMSIZE).setValue(result.size())
			);
			
			// The keyword is stored so that a later paging or add request can repeat this search.
			if (hiddenKey != null) {
				prodTable.addElement(
						new Input().setType("HIDDEN").setName(KEY).setValue(Utils.htmlentities(hiddenKey))
				);
			}
			
			//all products
			for(Iterator iterator = result.list().iterator(); iterator.hasNext();) {
				Product product = (Product)iterator.next();

				TR row;

				// The checkbox and hidden id are named by row index f, while the quantity field is
				// named by product id, matching how doGet looks each one up.
				Input checkbox = new Input().setType("CHECKBOX").setName("addBox_" + f).setValue("1");
				Input amountField = new Input().setType("TEXT").setSize("5").setName("addAmount_" + product.getId().toString()).setValue("1");

				row = tt.getRow();
				row.addElement(new TD().addElement(
						new Input().setType("HIDDEN").setName("product_" + f).setValue(product.getId().toString())
				).addElement(checkbox));
				row.addElement(new TD().addElement(product.getItemCode()));
				row.addElement(new TD().addElement(product.getName()));
				row.addElement(
					new TD().setColSpan(8).addElement(ProductListPrinter.getDropDowns(product, false, cf))
				);
				row.addElement(new TD().addElement(amountField));
				row.addElement(new TD().addElement(cf.format(CurrencyFormat.SIDE_ADMIN, variator.getPrice(product))));

				prodTable.addElement(row);
				// f counts the rows, so the last index is ENUMSIZE-1 when every listed product has
				// its row.
				f++;
			}
			
			content.addElement(tt.getOuterTable(prodTable).setAlign("center").setWidth("100%"));
			content.addElement(new BR());
			
		}
		// When result is null or empty, only the header table is returned.
		return  content;
	}
	
}
