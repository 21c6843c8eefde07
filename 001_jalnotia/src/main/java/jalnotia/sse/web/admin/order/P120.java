package jalnotia.sse.web.admin.order;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.event.BasketDeletedEvent;
import jalnotia.event.BasketNameChangedEvent;
import jalnotia.event.BasketOptionsChangedEvent;
import jalnotia.event.BasketPriceChangedEvent;
import jalnotia.event.BasketQuantityChangedEvent;
import jalnotia.event.Event;
import jalnotia.event.EventInvoker;
import jalnotia.event.OrderDeliveryCostChangedEvent;
import jalnotia.event.OrderPaymentCostChangedEvent;
import jalnotia.integrations.elogi.ELogiConfiguration;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ECSElementPrinter;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.RefNumber;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatRegion;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.question.DeliveryMethodQuestion;
import jalnotia.workspace.question.domain.question.PaymentMethodQuestion;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class P120 extends Adminhouse implements ParameterInitializer {
	private static Logger logger = Logger.getLogger(P120.class);

	/**
	 * Reassigned at the start of every doGet to a short date format for the session language.
	 */
	DateFormat sdf;

	/**
	 * Request parameter carrying the order id. It is also written as a hidden field, so the POST
	 * resolves the same order the page showed.
	 */
	public static final String ORDER = "order";
	/**
	 * Name of the hidden field that the inline scripts set to remove_product or modify_order.
	 * readPosted chooses its branch from this value.
	 */
	public static final String ACTION = "todo";
	/**
	 * Hidden field that only the recalculateDeliveryCost script sets to 'true'. readPosted then
	 * replaces the typed delivery cost with one computed from the chosen method.
	 */
	public static final String RECALCULATE_DELIVERY_COST = "recalculate";

	public static final String ID_SESSION_NAME = "sse.admin.orderId";
	public static final String INDEX_SESSION_NAME = "sse.admin.orderIndex";

	/**
	 * Form name that every inline script refers to as document.order_modify_form. Renaming it here
	 * breaks all of the buttons.
	 */
	public static final String ORDERMODIFYFORM = "order_modify_form";

	// Coordinates & Dimensions
	private final static int PRODUCTLIST_W = 730;
	/**
	 * Together with the width, this is the pixel size passed to openSimpleWindow for the
	 * add-products pop-up.
	 */
	private final static int PRODUCTLIST_H = 650;

	// The possible actions
	public static final String ACT_CANCEL = "cancel";
	public static final String ACT_REMOVE_PRODUCT = "remove_product";
	public static final String ACT_SHOW_PRODUCTGROUPS = "show_productgroups";
	public static final String ACT_MODIFY_ORDER = "modify_order";

	/**
	 * Servlet name used as the form action, inside the generated scripts and in the redirect URL
	 * after a POST.
	 */
	static final String myName = "P120";
	static final int SIDE = 0;

	public void initParameters(ParameterManager pm) {
		pm.addParameter(ORDER, 4);
		pm.addParameter(ACTION, 0);
	}

	/**
	 * Initializes the servlet.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}


	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param req
	 * @param res
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// POST submissions share doGet's session and order lookup. doGet then detects the POST
		// method and delegates to readPosted.
		doGet(req, res);
	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param req
	 * @param res
	 * @exception ServletException
	 * @exception IOException
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Gets the admin session through the base class. The database name and language are read
		// from its attributes, and a null language would make the Locale constructor throw.
		HttpSession session = getSession(req, res, "order", ORDER);
		String database = (String) session.getAttribute("sse.admin.database");
		String lang = (String) session.getAttribute("sse.admin.lang");
		Locale locale = new Locale(lang);
		sdf = DateFormat.getDateInstance(DateFormat.SHORT, locale);

		// The DBModel for the session's database supplies the database name used for plugin
		// containers, events and the tracking configuration.
		DBModel model = DBModel.getInstance(database);

		// The container for whole content
		ElementContainer content = new ElementContainer();
		Form checkForm = null;

		// parse parameters
		ParameterManager parameters = new ParameterManager(this, req);

		// Any Throwable raised while building the page, including one from readPosted, is rethrown
		// wrapped in WorkspaceExceptionWrapper.
		try {
			OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();

			// The search parser is built from the localized and/or/no labels and passed to
			// P111.getOrder together with the parameters and session.
			SearchStringParser ssp = new SearchStringParser(getLabel("and", lang), getLabel("or", lang), this
					.getLabel("no", lang));

			// When no order is resolved, the else branch renders an empty form instead of the
			// editor.
			Order order = P111.getOrder(parameters, session, model, oSession, ssp);

			Form form = null;
			TableTool tt = new TableTool();
			tt.setZebra(true);

			if (order != null) {
				CurrencyFormat cf = order.getCurrencyFormat();
				// POST requests never render. readPosted applies the changes and redirects, and
				// returning here keeps any HTML from being written after the redirect.
				if (req.getMethod().equals("POST")) {
					readPosted(model, req, res, order, oSession);
					return;
				}

				Table dropDownTable = new Table();
				dropDownTable.addElement(new TR().addElement(new TD().addElement(new H2().addElement(getLabel("order", lang) + " #"
						+ order.getOrderNumber()))));

				// Payment-method drop down (Select)
				List methods = null;
				// A failure while loading payment methods is only logged. The drop-down then holds
				// just the empty '--' entry.
				try {
					PluginServiceLocator locator = PluginServiceLocator.getInstance();
					PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
					methods = pContainer.getAll();
				} catch (Exception e) {
					logger.error("Tried to get payment methods from DB", e);
				}
				// The select is named <orderId>_paymentMethod, for example 42_paymentMethod, which
				// is the key readPosted reads. Option values are payment ids, and the order's
				// current id is marked selected.
				Select paymentSelect = new Select(order.getId() + "_paymentMethod");
				// The empty option lets an admin clear the method. readPosted treats an empty
				// posted payment value as removing the method and zeroing its cost.
				paymentSelect.addElement(new Option("").addElement("--"));
				String selectedMethod = order.getPaymentMethod();

				if (methods != null) {
					Iterator iter = methods.iterator();
					while (iter.hasNext()) {
						Payment method = (Payment) iter.next();
						if (method != null) {
							paymentSelect.addElement(new Option(Utils.htmlentities(method.getPaymentId())).addElement(Utils.htmlentities(method
									.getName())).setSelected(selectedMethod != null && selectedMethod.equals(method.getPaymentId())));
						}
					}
				}

				// Reset before the delivery lookup so that the payment list is not iterated as
				// delivery methods if that lookup fails.
				methods = null;
				try {
					PluginServiceLocator locator = PluginServiceLocator.getInstance();
					DeliveryContainer dContainer = locator.getDeliveryContainer(model.getDatabaseName());
					methods = dContainer.getAll();
				} catch (Exception e) {
					logger.error("Tried to get delivery methods from DB", e);
				}

				Select deliverySelect = new Select(order.getId() + "_deliveryMethod");
				deliverySelect.addElement(new Option("").addElement("--"));
				// Delivery options use the method name as both value and label. The current method
				// is compared in entity-escaped form on both sides, so a name containing & still
				// matches itself.
				selectedMethod = Utils.htmlentities(order.getDeliveryMethod());

				// Falls back to an empty iterator so a failed delivery lookup still renders a
				// select with only the '--' entry.
				Iterator iter = methods != null ? methods.iterator() : new ArrayList().iterator();
				while (iter.hasNext()) {
					DeliveryMethod method = (DeliveryMethod) iter.next();
					if (method != null) {
						// Each option is converted to its HTML string before it is added to the
						// select.
						deliverySelect.addElement(ECSElementPrinter.elementToString(new Option(Utils.htmlentities(method.getName()))
								.addElement(Utils.htmlentities(method.getName())).setSelected(
										selectedMethod != null && selectedMethod.equals(Utils.htmlentities(method.getName())))));
					}
				}

				// TableTool initializations for reusability
				// The invoice table for products and delivery and payment cost
				tt.reset();
				// Nine column headings, matching the span of 9 given to the header row. The
				// basket, delivery and payment rows below each add exactly nine cells.
				String[] productHeaders = { getLabel("product_number", lang), getLabel("product_name", lang),
						getLabel("product_options", lang), getLabel("product_quantity", lang),
						getLabel("product_price", lang), getLabel("product_vat", lang),
						getLabel("price_plus_vat", lang), getLabel("product_total", lang),
						getLabel("total_plus_vat", lang) };
				Table innerProductTable = tt.getInnerTable().setWidth("100%").addElement(
						tt.getHeaderRow(getLabel("products_in_order", lang), 9)).addElement(
						tt.getSecondHeaderRow(productHeaders));
				// Totals sit in a separate borderless table, right-aligned under the product
				// table.
				Table totalTable = new Table().setBorder(0).setWidth("70%");

				// Any exception while building rows is logged, and the page still renders with the
				// rows added up to that point.
				try {
					// Totals are recomputed before basket and order amounts are read, so the
					// displayed sums reflect the current rows.
					order.calculateTotalCost();
					Iterator basketIt;
					Basket basket;
					Set baskets = order.getBaskets();
					basketIt = baskets.iterator();
					while (basketIt.hasNext()) {

						basket = (Basket) basketIt.next();

						String productName = basket.getProductName();
						String productOptions = "";

						List options = basket.getOptions();
						// Options are shown joined with '/'; for example, [Red, XL] becomes
						// Red/XL. readPosted splits the edited text on '/' to rebuild the list.
						if (options.size() > 0) {
							String optString = Utils.join((String[]) options.toArray(new String[options.size()]), "/");
							if (optString != null && !optString.equals("")) {
								productOptions = optString;
							}
						}

						// The checkbox is named removeProductBox_<basketId>. readPosted only tests
						// whether the parameter is present and ignores its value.
						Input checkbox = new Input().setType("CHECKBOX").setName("removeProductBox_" + basket.getId()).setValue("1").setChecked(
								false);

						// The editable inputs are named <basketId>_productName, _productOptions,
						// _amount and _priceWithVat. The net unit price, the VAT percent and both
						// totals are display-only. The price input shows the VAT-inclusive basket
						// price formatted in the primary currency.
						innerProductTable.addElement(tt.getRow().addElement(
								new TD().addElement("&#160;").addElement(checkbox).addElement("&nbsp;&nbsp;&nbsp;").addElement(
										Utils.htmlentities(basket.getItemCode()))).addElement(
								new TD().addElement("&#160;").addElement(
										new Input().setType("TEXT").setSize(25).setName(basket.getId() + "_productName").setValue(
												Utils.htmlentities(productName)))).addElement(
								new TD().addElement("&#160;").addElement(
										new Input().setType("TEXT").setSize(15).setName(basket.getId() + "_productOptions").setValue(
												Utils.htmlentities(productOptions)))).addElement(
								new TD().addElement("&#160;").addElement(
										new Input().setType("TEXT").setSize(5).setName(basket.getId() + "_amount").setValue(
												String.valueOf(basket.getQuantity())))).addElement(
								new TD().addElement("&#160;").addElement(cf.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, basket.getPriceWithoutVat())).addElement("&#160;").addElement(
										cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY))).addElement(
								new TD().addElement("&#160;").addElement(String.valueOf(basket.getVat())).addElement("&#160;").addElement("%")).addElement(
								new TD().addElement("&#160;").addElement(
										new Input().setType("TEXT").setSize(5).setName(basket.getId() + "_priceWithVat").setValue(
												cf.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, basket.getPrice()))).addElement("&#160;").addElement(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY))).addElement(
								new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, basket.getTotalWithoutVat()))).addElement(
								new TD().addElement("&#160;").addElement(cf.format(CurrencyFormat.SIDE_ADMIN, basket.getTotal()))));
					}

					Input recalculateButton;
					// The button submits only through the recalculateDeliveryCost script. The
					// returned false stops the browser's default handling of the click.
					recalculateButton = new Input().setType("BUTTON").setValue(getLabel("recalculate_delivery_cost", lang));
					recalculateButton.setOnClick("recalculateDeliveryCost(); return false;");

					// Delivery row: the select is embedded as HTML text next to the recalculate
					// button, the quantity is fixed at 1, and the editable <orderId>_deliveryCost
					// field holds the VAT-inclusive cost.
					innerProductTable.addElement(tt.getRow().addElement(new TD().addElement("&#160;")).addElement(
							new TD().addElement("&#160;").addElement(getLabel("delivery", lang) + ": " + deliverySelect.toString())
									.addElement("&#160;").addElement(recalculateButton)).addElement(new TD().addElement("&#160;")).addElement(
							new TD().addElement("&#160;").addElement("1")).addElement(
							new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCostWithoutVat()))).addElement(
							new TD().addElement("&#160;").addElement(String.valueOf(order.getDeliveryVat()) + " %")).addElement(
							new TD().addElement("&#160;").addElement(
									new Input().setType("TEXT").setSize(5).setName(order.getId() + "_deliveryCost").setValue(
											cf.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, order.getDeliveryCost()))).addElement("&#160;").addElement(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY))).addElement(
							new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCostWithoutVat()))).addElement(
							new TD().addElement("&#160;").addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getDeliveryCost()))));
					// Payment row, built like the delivery row but without a recalculate button.
					// Its editable field is <orderId>_paymentCost.
					innerProductTable.addElement(tt.getRow().addElement(new TD().addElement("&#160;")).addElement(
							new TD().addElement("&#160;").addElement(getLabel("payment", lang) + ": " + paymentSelect.toString())).addElement(
							new TD().addElement("&#160;")).addElement(new TD().addElement("&#160;").addElement("1")).addElement(
							new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getPaymentCostWithoutVat()))).addElement(
							new TD().addElement("&#160;").addElement(String.valueOf(order.getPaymentVat()) + " %")).addElement(
							new TD().addElement("&#160;").addElement(
									new Input().setType("TEXT").setSize(5).setName(order.getId() + "_paymentCost").setValue(
											cf.formatNumber(CurrencyFormat.CURRENCY_PRIMARY, order.getPaymentCost()))).addElement("&#160;").addElement(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY))).addElement(
							new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getPaymentCostWithoutVat()))).addElement(
							new TD().addElement("&#160;").addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getPaymentCost()))));

					TD eLogiTitleCell = new TD();
					TD eLogiLinkCell = new TD();
					// The follow-up title and tracking link appear only when ELogiConfiguration
					// reports it is in use for this database. The link is built from the session
					// language and the order's follow-up code and opens in a new window. Otherwise
					// both cells hold a non-breaking space so the row keeps four cells.
					if (new ELogiConfiguration(model).getInUse()) {
						eLogiTitleCell.setAlign("right").addElement(new B(getLabel("follow_up", lang)));
						eLogiLinkCell.addElement("&#160;").addElement(
								new A(
										"http://www.verkkoposti.com/e2/TrackinternetServlet?lang=" + lang.toLowerCase()
												+ "&LOTUS_hae=Hae&LOTUS_trackId=" + order.getFollowUp()).setTarget("_blank").addElement(
										new B(order.getFollowUp())));
					}
					else {
						eLogiTitleCell.addElement("&#160;");
						eLogiLinkCell.addElement("&#160;");
					}

					// The reference number is formatted through RefNumber only when the order has
					// one; otherwise the cell is empty.
					totalTable.addElement(new TR().addElement(
							new TD().setAlign("right").addElement(new B(getLabel("reference_number", lang)))).addElement(
							new TD().addElement("&#160;").addElement(
									order.getReferenceNumber() != null ? new RefNumber(order.getReferenceNumber(), true).toString() : "")).addElement(
							new TD().setAlign("right").addElement(new B(getLabel("totals", lang)))).addElement(
							new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getTotalCostWithoutVat())))).addElement(
							new TR().addElement(eLogiTitleCell).addElement(eLogiLinkCell).addElement(
									new TD().setAlign("right").addElement(new B(getLabel("product_vat_amount", lang)))).addElement(
									new TD().addElement("&#160;").addElement(cf.formatVatRelated(CurrencyFormat.SIDE_ADMIN, order.getTotalVat()))));
					// The interest row is added only for a positive interest cost, so orders
					// without interest show no such line.
					if (order.getInterestCost() > 0) {
						totalTable.addElement(new TR().addElement(
								new TD().setAlign("right").addElement(new B(getLabel("cumulated_interest", lang)))).addElement(
								new TD().addElement("&#160;").addElement(cf.format(CurrencyFormat.SIDE_ADMIN, order.getInterestCost()))));
					}

					// The label spans three columns, so the grand total lines up under the fourth
					// column of the rows above.
					totalTable.addElement(new TR().addElement(
							new TD().setColSpan(3).setAlign("right").addElement(new B(getLabel("total_sum", lang)))).addElement(
							new TD().addElement("&#160;").addElement(new B(cf.format(CurrencyFormat.SIDE_ADMIN, order.getTotal())))));
				} catch (Exception e) {
					logger.error("While making the product table", e);
				}
				Table productTable = tt.getOuterTable(innerProductTable).setWidth("100%");

				// Buttons
				Input addProductButton = new Input("BUTTON", "addproduct_btn", getLabel("choose_products_to_add", lang));
				// Opens P121 in a pop-up window with this order's id, for example P121?order=42,
				// sized PRODUCTLIST_W by PRODUCTLIST_H.
				addProductButton.setOnClick(
						"openSimpleWindow('new_invoice', 'P121?" + ORDER + "=" + order.getId() + "', " + PRODUCTLIST_W + "," + PRODUCTLIST_H + ")");

				Input cancelButton = new Input("BUTTON", "cancel_btn", getLabel("cancel_button", lang));
				// Cancel runs a client-side reset() call and does not submit the form.
				cancelButton.setOnClick("JavaScript:reset();");

				Input removeProductsButton = new Input("BUTTON", "remove_product_btn", getLabel("remove_selected_products", lang));
				removeProductsButton.setOnClick("removeProduct(); return false;");

				Input okButton = new Input("BUTTON", "ok_btn", getLabel("ok_button", lang));
				okButton.setOnClick("modifyOrder(); return false;");
				Table buttonTable = new Table().setBorder(0).setCellSpacing(5).setWidth("100%").addElement(
						new TR().addElement(
								new TD().setAlign("left").addElement("&#160;").addElement(removeProductsButton).addElement("&#160;").addElement(
										addProductButton).addElement("&#160;")).addElement(
								new TD().setAlign("right").addElement("&#160;").addElement(okButton).addElement("&#160;").addElement(cancelButton).addElement(
										"&#160;")));

				Table lowerTable = new Table().setBorder(0).setCellSpacing(5).setWidth("100%").addElement(
						new TR().addElement(
								new TD().setColSpan(2).addElement(productTable).addElement(new P().setAlign("right").addElement(totalTable))));

				content.addElement(dropDownTable);
				content.addElement(lowerTable);
				content.addElement(new HR());
				content.addElement(buttonTable);

				form = new Form(myName, "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName(
						ORDERMODIFYFORM).addElement(new Input("HIDDEN", "statusID", "")).addElement(
						new Input("HIDDEN", ORDER, order.getId().toString())).addElement(new Input("HIDDEN", ACTION, "")).addElement(
						new Input("HIDDEN", RECALCULATE_DELIVERY_COST, "")).addElement(content).addElement(FormToken.getTokenParameterHtml(req));
			}
			else {
				// With no order, only an empty form is placed in the card table.
				form = new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
			}

			Body body = getBody();
			if (checkForm != null)
				body.addElement(checkForm);

			Html html = new Html().addElement(
					getHead().addElement(
							new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot() + "open.js")).addElement(
							new Script()
									.setType("text/javascript")
									.setLanguage("JavaScript")
									.addElement(
											"function removeProduct(){\n"
													+ "with(document.order_modify_form){\n"
													+ "todo.value='remove_product';\n"
													+ "action = \""
													+ myName
													+ "\";\n"
													+ "target = \"_self\";\n"
													+ "submit();\n"
													+ "}\n"
													+ "return false;\n"
													+ "}\n"
													+ "\n"
													+ "function showProductGroups(){\n"
													+ "with(document.order_modify_form){\n"
													+ "todo.value='show_productgroups';\n"
													+ "action = \""
													+ myName
													+ "\";\n"
													+ "target = \"_self\";\n"
													+ "submit();\n"
													+ "}\n return false;\n"
													+ "}\n"
													+ "\n"
													+ "function modifyOrder(){\n"
													+ "with(document.order_modify_form){\n"
													+ "todo.value='modify_order';\n"
													+ "action = \""
													+ myName
													+ "\";\n"
													+ "target = \"_self\";\n"
													+ "submit();\n"
													+ "}\n"
													+ "return false;\n"
													+ "}\n"
													+ "\n"
													+ "function recalculateDeliveryCost(){\n"
													+ "with(document.order_modify_form){\n"
													+ "todo.value='modify_order';\n "
													+ "recalculate.value='true';\n"
													+ "action = \""
													+ myName
													+ "\";\n"
													+ "target = \"_self\";\n"
													+ "submit();\n"
													+ "}\n"
													+ "return false;\n"
													+ "}\n"
													+ "\n"))).addElement(body.addElement(getCardTable(session, 1, 3, form, ORDER)));

			// Writes an HTML 4.0 Transitional doctype and then the page, followed by the base
			// class timestamp after the closing html element.
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			Doctype doctype = new Doctype.Html40Transitional();

			out.println(doctype.toString());
			html.output(out);

			out.println(timestamp());
			out.flush();
			out.close();
		} catch (Throwable t) {
			throw new WorkspaceExceptionWrapper(t);
		}
	}

	/**
	 * Applies the posted changes (removed products or modified order rows,
	 * delivery and payment) to the order and redirects back to this page.
	 */
	public void readPosted(DBModel model, HttpServletRequest req, HttpServletResponse res, Order order, OrderSession oSession) throws Exception {
		// The posted form token is checked first, before any basket or order is touched.
		FormToken.controlForm(req, res);
		CurrencyFormat cf = order.getCurrencyFormat();
		String action = "";
		if (req.getParameter(ACTION) != null)
			action = req.getParameter(ACTION);

		EventInvoker invoker = EventInvoker.getInstance();

		// Removal branch: every basket whose checkbox was posted is deleted, and the other posted
		// fields are ignored.
		if (action.equals("remove_product")) {
			Set baskets = order.getBaskets();

			// Baskets to delete are collected first and removed afterwards, so the basket set is
			// not modified while it is being iterated.
			List<Basket> trash = new LinkedList<Basket>();

			Iterator basketIt = baskets.iterator();
			while (basketIt.hasNext()) {
				Basket basket = (Basket) basketIt.next();

				if (req.getParameter("removeProductBox_" + basket.getId()) != null) {
					// if there was a parameter, then this should be removed from baskets
					trash.add(basket);
				}
			}

			Iterator trashIt = trash.iterator();
			while (trashIt.hasNext()) {
				Basket doomed = (Basket) trashIt.next();
				// The deletion event is built while the basket is still in the order, then fired
				// after the set removal and the session delete.
				Event deletedEvent = new BasketDeletedEvent(model.getDatabaseName(), doomed);
				baskets.remove(doomed);
				oSession.delete(doomed);
				invoker.invokeEvent(deletedEvent);

			}

			// Totals are recomputed without the removed rows before the order is persisted and the
			// statistics are updated.
			order.calculateTotalCost();

			oSession.update(order);
			StatisticsManager sm = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
			sm.updateOrder(order);
		}
		else if (action.equals("modify_order")) {
			// Modify branch: each basket's four fields are compared with the posted values, and
			// only differing values are written, each followed by its own change event.
			Basket basket;
			Iterator i = order.getBaskets().iterator();
			while (i.hasNext()) {
				basket = (Basket) i.next();

				// The old values are captured before any setter runs, so each change event can
				// carry the previous value.
				String oldName = basket.getProductName();
				List oldOptionsList = basket.getOptions();
				int oldQuantity = basket.getQuantity();
				double oldPrice = basket.getPrice();

				if (req.getParameter(basket.getId() + "_productName") != null) {
					String name;
					// A failure reading a field or setting a changed name skips this basket's
					// remaining fields through continue. Changes already made to the basket stay
					// in place.
					try {
						name = req.getParameter(basket.getId() + "_productName");
					} catch (IllegalArgumentException e) {
						continue;
					}
					// An unchanged name causes no update and no event.
					if (!oldName.equals(name)) {
						try {
							basket.setProductName(name);
							oSession.update(basket);
							invoker.invokeEvent(new BasketNameChangedEvent(model.getDatabaseName(), basket, oldName));
						} catch (IllegalArgumentException e) {
							continue;
						}
					}
				}

				if (req.getParameter(basket.getId() + "_productOptions") != null) {
					List optionsList;
					try {
						String options = req.getParameter(basket.getId() + "_productOptions");
						String[] spiltOptions = Utils.split(options, "/");
						// Arrays.asList returns a fixed-size list. Changes are detected with
						// List.equals, which is order-sensitive, so Red/XL counts as different
						// from XL/Red.
						optionsList = Arrays.asList(spiltOptions);
					} catch (IllegalArgumentException e) {
						continue;
					}
					if (!oldOptionsList.equals(optionsList)) {
						try {
							basket.setOptions(optionsList);
							oSession.update(basket);
							invoker.invokeEvent(new BasketOptionsChangedEvent(model.getDatabaseName(), basket, oldOptionsList));
						} catch (IllegalArgumentException e) {
							continue;
						}
					}
				}

				if (req.getParameter(basket.getId() + "_amount") != null) {
					int quantity;
					try {
						// The quantity must parse as an int. For example, '3' against an old 2
						// updates; '0' or '-2' is ignored; and 'abc' skips the remaining fields of
						// this basket, including its price.
						quantity = Integer.parseInt(req.getParameter(basket.getId() + "_amount"));
					} catch (NumberFormatException e) {
						continue;
					}
					if (quantity > 0 && oldQuantity != quantity) {
						basket.setQuantity(quantity);
						oSession.update(basket);
						invoker.invokeEvent(new BasketQuantityChangedEvent(model.getDatabaseName(), basket, oldQuantity));
					}
				}

				if (req.getParameter(basket.getId() + "_priceWithVat") != null) {
					double price;
					try {
						// Parsed with Utils.parseDouble. A NumberFormatException skips the price
						// for this basket only.
						price = Utils.parseDouble(req.getParameter(basket.getId() + "_priceWithVat"));
					} catch (NumberFormatException e) {
						continue;
					}
					// Prices are compared after admin-side rounding, so reposting the formatted
					// price that was displayed does not count as a change. Only a different
					// rounded value updates the basket and fires a price event.
					if (cf.round(CurrencyFormat.SIDE_ADMIN, oldPrice) != cf.round(CurrencyFormat.SIDE_ADMIN, price)) {
						try {
							basket.setPrice(price);
							oSession.update(basket);
							invoker.invokeEvent(new BasketPriceChangedEvent(model.getDatabaseName(), basket, oldPrice));
						} catch (IllegalArgumentException e) {
						}
					}
				}

			}

			// The posted delivery name is resolved in the container for the manager factory's
			// database name. deliveryMethod stays null when the parameter is absent.
			String deliveryMethodName = req.getParameter(order.getId() + "_deliveryMethod");
			DeliveryMethod deliveryMethod = null;
			if (deliveryMethodName != null) {
				DeliveryContainer deliveryManager = PluginServiceLocator.getInstance().getDeliveryContainer(
						ManagerFactoryLocator.getManagerFactory().getDatabaseName());
				deliveryMethod = deliveryManager.getByName(deliveryMethodName);
			}

			String paymentMethodName = req.getParameter(order.getId() + "_paymentMethod");
			Payment paymentMethod = null;
			// The posted payment id is resolved the same way. An unavailable id leaves
			// paymentMethod null.
			if (paymentMethodName != null) {
				PaymentContainer paymentManager = PluginServiceLocator.getInstance().getPaymentContainer(
						ManagerFactoryLocator.getManagerFactory().getDatabaseName());
				try {
					paymentMethod = paymentManager.getPaymentById(paymentMethodName, null);
				} catch (PaymentMethodNotAvailableException e) {
				}
			}

			// OrderForm is filled from the order, so the VAT and cost calculations below see its
			// current data, such as the country code.
			OrderForm orderForm = new OrderForm();
			// setup data for the cost calculations
			orderForm.reset(order);

			// When a different delivery method was chosen, its VAT is recalculated for the
			// customer and the current baskets before the cost handling below.
			if (deliveryMethod != null && !deliveryMethod.getName().equals(order.getDeliveryMethod())) {
				CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
				Customer customer = customerManager.getCustomerByNumber(order.getCustomerId());
				order.setDeliveryVat(deliveryMethod.calculateVat(ManagerFactoryLocator.getManagerFactory().getDatabaseName(), paymentMethod,
						orderForm, new LinkedList<Basket>(order.getBaskets()), customer));
			}

			// For a newly chosen payment method, the VAT rate comes from its VAT category for the
			// region of the order's country. It falls back to the default region when there is no
			// country code or no matching region.
			if (paymentMethod != null && !paymentMethod.getId().equals(order.getPaymentMethod())) {
				ProductManager productManager = ManagerFactoryLocator.getManagerFactory().getProductManager();
				VatRegion vatRegion = null;
				if (orderForm.getCountryCode() != null) {
					vatRegion = productManager.getVatRegionByCountryCode(orderForm.getCountryCode());
				}

				if (vatRegion == null) {
					vatRegion = productManager.getDefaultVatRegion();
				}

				order.setPaymentVat(paymentMethod.getVatCategory().getVat(vatRegion).getRate());
			}

			// The current costs are kept so that later changes can be detected and reported
			// through cost-changed events.
			double oldDeliveryCost = order.getDeliveryCost();
			double oldPaymentCost = order.getPaymentCost();

			OrderAnswer paymentAnswer = null;
			// The type ids of the payment and delivery question types are taken from throwaway
			// instances. They identify which order answers record those choices, so those answers
			// can be updated along with the order.
			long paymentQID = new PaymentMethodQuestion("").getTypeId();
			OrderAnswer deliveryAnswer = null;
			long deliveryQID = new DeliveryMethodQuestion("").getTypeId();

			Answer answer;
			// If several answers share a type id, the last one iterated is the one used.
			Iterator answerIt = order.iterator();
			while (answerIt.hasNext()) {
				answer = (OrderAnswer) answerIt.next();
				if (answer.getQuestion().getTypeId().longValue() == paymentQID) {
					paymentAnswer = (OrderAnswer) answer;
				}
				if (answer.getQuestion().getTypeId().longValue() == deliveryQID) {
					deliveryAnswer = (OrderAnswer) answer;
				}
			}

			if (req.getParameter(order.getId() + "_deliveryCost") != null) {
				double deliveryCost;
				try {
					// A non-numeric cost throws NumberFormatException, which skips this whole
					// delivery block, including any change of method.
					deliveryCost = Utils.parseDouble(req.getParameter(order.getId() + "_deliveryCost"));
					PluginServiceLocator locator = PluginServiceLocator.getInstance();
					// If changed delivery methode, calculate cost and vat again
					String deliveryMethodFromRequest = req.getParameter(order.getId() + "_deliveryMethod");
					DeliveryContainer dContainer = null;
					DeliveryMethod dMethod = null;
					// The method handling runs only when the delivery select was posted.
					if (deliveryMethodFromRequest != null) {
						Customer customer = null;
						if (order.getCustomerId() != null) {
							CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
							customer = customerManager.getCustomerByNumber(order.getCustomerId());
						}

						String organization = ManagerFactoryLocator.getManagerFactory().getDatabaseName();

						PaymentContainer pContainer = null;
						// paymentMethod is reloaded from the order's stored payment id, replacing
						// the one looked up from the request. The delivery calculations therefore
						// use the payment method saved before this request.
						paymentMethod = null;
						if (organization != null) {
							pContainer = locator.getPaymentContainer(organization);
							if (pContainer != null && order.getPaymentMethod() != null && order.getPaymentMethod().length() > 0) {
								paymentMethod = pContainer.getPaymentById(order.getPaymentMethod(), null);
							}
						}

						List<Basket> listOfBaskets = new ArrayList<Basket>();
						if (order.getBaskets() != null) {
							listOfBaskets.addAll(order.getBaskets());
						}
						else {
							listOfBaskets = null;
						}
						// On a change of method, a name that does not resolve (including the empty
						// '--' choice) clears both method and code. Otherwise name and code come
						// from the resolved method, and the delivery answer receives the posted
						// name.
						if (order.getDeliveryMethod() == null || !order.getDeliveryMethod().equals(deliveryMethodFromRequest)) {
							if (deliveryMethod == null) {
								order.setDeliveryMethod(null);
								order.setDeliveryCode(null);
								if (deliveryAnswer != null) {
									deliveryAnswer.setValue(null);
								}
							}
							else {
								order.setDeliveryMethod(deliveryMethod.getName());
								order.setDeliveryCode(deliveryMethod.getCode());
								if (deliveryAnswer != null) {
									deliveryAnswer.setValue(deliveryMethodFromRequest);
								}
							}

							try {
								if (order.getDeliveryMethod() != null && organization != null) {
									dContainer = locator.getDeliveryContainer(organization);
									if (dContainer != null)
										dMethod = dContainer.getByName(order.getDeliveryMethod());
								}
							} catch (Exception e) {
								logger.error("Tried to get delivery methods from DB", e);
							}
						}

						// The delivery method is looked up again by the order's current name,
						// whether or not it changed.
						if (order.getDeliveryMethod() != null && organization != null) {
							dContainer = locator.getDeliveryContainer(organization);
							if (pContainer != null)
								dMethod = dContainer.getByName(order.getDeliveryMethod());
						}

						// Only with recalculate=true is the typed cost replaced: by the method's
						// calculated cost and VAT, or by zero for both when no method resolves.
						// Otherwise the cost the admin entered is kept.
						if (req.getParameter(RECALCULATE_DELIVERY_COST) != null
								&& req.getParameter(RECALCULATE_DELIVERY_COST).equals("true")) { // Delivery cost needs to be calculated again
							if (dMethod != null) {
								deliveryCost = dMethod.calculateCost(organization, paymentMethod, orderForm, listOfBaskets, customer);
								order.setDeliveryVat(dMethod.calculateVat(organization, paymentMethod, orderForm, listOfBaskets, customer));
								oSession.update(order);
							}
							else {
								deliveryCost = 0;
								order.setDeliveryVat(0);
							}
						}
					}
					// The cost is saved only when it differs from before and is not negative. For
					// example, an old 5.90 and a posted 7.50 updates the order and fires a
					// delivery cost event, while -1 is ignored.
					if (oldDeliveryCost != deliveryCost && deliveryCost >= 0) {
						order.setDeliveryCost(deliveryCost);
						order.calculateTotalCost();
						oSession.update(order);
						invoker.invokeEvent(new OrderDeliveryCostChangedEvent(model.getDatabaseName(), order.getOrderNumber()));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (req.getParameter(order.getId() + "_paymentCost") != null) {
				double paymentCost;
				try {
					paymentCost = Utils.parseDouble(req.getParameter(order.getId() + "_paymentCost"));
					// if paymentmethode changed use it's cost
					String paymentMethodFromRequest = req.getParameter(order.getId() + "_paymentMethod");
					// A posted method that differs from the stored one overrides the typed cost
					// with that method's cost from PaymentProvider. An empty selection clears the
					// method and its answer and sets the cost to 0.
					if (paymentMethodFromRequest != null
							&& (order.getPaymentMethod() == null || !order.getPaymentMethod().equals(paymentMethodFromRequest))) {
						if (paymentMethodFromRequest.length() == 0) {
							order.setPaymentMethod(null);
							if (paymentAnswer != null) {
								paymentAnswer.setValue(null);
							}
						}
						else {
							order.setPaymentMethod(paymentMethodFromRequest);
							if (paymentAnswer != null) {
								paymentAnswer.setValue(paymentMethodFromRequest);
							}
						}

						if (order.getPaymentMethod() != null) {
							paymentCost = PaymentProvider.getInstance(model).getPaymentMethod(order.getPaymentMethod()).getCost();
						}
						else {
							paymentCost = 0;
						}
					}
					// The same rule as for delivery applies: the cost is saved and an event fired
					// only when it changed and is not negative.
					if (oldPaymentCost != paymentCost && paymentCost >= 0) {
						order.setPaymentCost(paymentCost);
						order.calculateTotalCost();
						oSession.update(order);
						invoker.invokeEvent(new OrderPaymentCostChangedEvent(model.getDatabaseName(), order.getOrderNumber()));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// At the end of the modify branch, totals are recomputed and the order is persisted
			// even when nothing changed, and then the statistics are refreshed.
			order.calculateTotalCost();
			oSession.update(order);
			StatisticsManager sm = ManagerFactoryLocator.getManagerFactory().getStatisticsManager();
			sm.updateOrder(order);
			// Customer statistics are refreshed from the session only when the order has a
			// customer id and that customer is found by number.
			if (order.getCustomerId() != null) {
				CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
				Customer customer = customerManager.getCustomerByNumber(order.getCustomerId());
				if (customer != null) {
					customer.setStatistics(oSession.getStatistics(customer.getNumber()));
				}
			}
		}
		// Both branches, and any unrecognised action, end with a redirect back to this servlet, so
		// a browser reload repeats the GET rather than the POST.
		res.sendRedirect(AdminRoot + myName + "?");
	}

	/**
	 * Clean up resources
	 */
	@Override
	public void destroy() {
		super.destroy();
	}
}
