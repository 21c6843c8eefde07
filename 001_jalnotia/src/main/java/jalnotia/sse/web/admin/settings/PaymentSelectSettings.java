/*
 * Builds and processes the admin page for payment methods. doGet renders a form of the active
 * methods with editable code, name, cost, VAT category and internal/external flags, plus remove
 * and up/down controls, unless a plugin's payment container replaces the GUI. doPost first
 * renumbers positions, then reads the numeric action from the form, hands it to doSomething and
 * redirects back to the page. Row fields are named by a prefix plus the row index, while hidden
 * position fields are named by payment id. Input errors travel back as an nfError query parameter
 * that doGet shows in a JavaScript alert.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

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
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Settings for payment choices
 */
public class PaymentSelectSettings extends Adminhouse {

	/**
	 * Used only to record position values in a MOVE request that fail to parse.
	 */
	private static Logger logger =  Logger.getLogger(PaymentSelectSettings.class);
		
	/**
	 * Name length limit: the maxlength of each name input in makeThePage, and the point past which
	 * doSomething truncates a submitted name.
	 */
	private static final int TABLE_Payment_COLUMN_Name_WIDTH = 255;
	public static final String ACTION = "action";
	public static final String REMOVE_ID = "removeid";
   public static final String NEW_PAYMENT_ID = "new";
   /**
    * Field prefixes from PAYMENT_IDS to EXTRA get the row index appended, so row 2's cost arrives
    * as paymentcost2. PAYMENT_IDS carries the editable payment code, not the payment id.
    */
   public static final String PAYMENT_IDS = "paymentid";
	public static final String PAYMENT_NAMES = "paymentnames";
	public static final String PAYMENT_VAT = "paymentvat";
   public static final String PAYMENT_COST = "paymentcost";
	public static final String INTRA = "paymentintra";
	public static final String EXTRA = "paymentextra";
	/**
	 * Checkboxes whose mere presence in the request turns the matching list flag on.
	 */
	public static final String SHOW_COST = "show_payment_cost";
	public static final String SHOW_VAT = "show_payment_vat";
	public static final String VAT_LABEL = "payment_vat_label";
	public static final String COST_LABEL = "payment_cost_label";
	public static final String PAYMENT_SELECT_SETTINGS_FORM = "PaymentSelectSettingsForm";
	
	/**
	 * Action codes sent in the action parameter and tested by doSomething. doPost also falls back
	 * to CANCEL when the parameter is missing or not an integer, and CANCEL only redirects.
	 */
	final static int CANCEL = 0;
	final static int MOVE = 1;
	final static int REMOVE = 2;
   final static int NEW = 3;
   final static int OK = 4;
   final static String NOTE_DELIMITER = "\u00ef\u00bf\u00bd";
	final static String PAYMENT_PARAMETER = "payment";

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		HttpSession session = getSession(req, res, "payment","payment");
		
		String lang = (String)session.getAttribute("sse.admin.lang");
		Payment[] payments = null;
		try {
				
				PaymentProvider provider = PaymentProvider.getInstance(null);
            payments = provider.getPaymentMethods();
				
				int position = 1;
				
				// Disables methods that are no longer active unless their type is CUSTOM, and
				// numbers the rest from 1 in array order. For example, four methods where only the
				// second is inactive and not custom get positions 1, 3 and 4 → 1, 2, 3.
				for (int i=0; i < payments.length; i++) {
					
					// If the payment method has become inactive we can disable it
					if(!payments[i].isActive() && !payments[i].getType().equals("CUSTOM")) {
						payments[i].disable();
					}
					else {
						payments[i].setPosition(position);
						position++;
					}
					
				}
				
            /* Get active payments */
            payments = provider.getPaymentMethods(PaymentProvider.ACTIVE);

            /* What to do with the payment methods */
            String actionStr = req.getParameter(ACTION);
            // An empty or unparseable action leaves this at CANCEL, so such a request ends in the
            // plain redirect below.
            int action = CANCEL;
            if ( actionStr != null && !actionStr.equals("") ) {
                try {
                    action = Integer.parseInt(actionStr);
                } catch (NumberFormatException nfe) {}
                if ( action != CANCEL ) {
                    try {
                        // A NumberFormatException raised for a bad cost or VAT category is turned
                        // into a redirect carrying its message, so the alert appears on the
                        // reloaded page.
                        doSomething(action, payments, req, null, lang, provider);
                    } catch (NumberFormatException nfe) {
                        // String.valueOf turns a null message into text, since URLEncoder.encode
                        // would fail on null. This redirect commits the response, so the default
                        // redirect at the end is skipped.
                        res.sendRedirect(BuildConstants.getAdminRoot() + "PaymentSelectSettings?nfError=" + URLEncoder.encode(String.valueOf(nfe.getMessage()), "UTF-8"));
                    }
                }
            }

		} catch (Exception e) {
			// Any other failure from the provider or the managers is rethrown wrapped, and no
			// redirect is sent.
			throw new WorkspaceExceptionWrapper(e);
		}
				

		// A second sendRedirect on an already committed response would throw
		// IllegalStateException, hence the check.
		if (!res.isCommitted()) {
			res.sendRedirect(BuildConstants.getAdminRoot() + "PaymentSelectSettings");
		}	
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		HttpSession session = getSession(req, res, "payment","payment");
		
		String lang = (String)session.getAttribute("sse.admin.lang");
		Payment[] payments = null;
		Html html = new Html();

		res.setContentType(getContentType());
		PrintWriter out = res.getWriter();
		Script noteScript = null;
		PluginServiceLocator locator = PluginServiceLocator.getInstance();
		PaymentContainer pContainer = locator.getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());
		// When the plugin's container does not use the GUI, only a notice is shown and no form is
		// built.
		if (!pContainer.useGUIInterface()) {
			ElementContainer content = new ElementContainer()
					.addElement(new BR())
					.addElement(new BR())
					.addElement(new B()
							.addElement("Payment subsystem replaced by an overriding plugin. Payments are modified through the plugins possible configuration files."))
					.addElement(new BR()).addElement(new BR());
			
			html = new Html()
					.addElement(getHead())
					.addElement(getBody().addElement(getCardTable(session, 1, 1, content, PAYMENT_PARAMETER)));
			Doctype doctype = new Doctype.Html40Transitional();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
		} 

		else {

			try {

				PaymentProvider provider = PaymentProvider.getInstance(null);
				
				if(req.getParameter("nfError") != null) {
					
					noteScript = new Script().setType("text/javascript").setLanguage("JavaScript");
					// The text comes from the query string, so it is escaped before going inside
					// the alert's double-quoted literal, followed by a localized hint.
					noteScript.addElement("alert(\"" + escapeJsString(req.getParameter("nfError")) + " " + getLabel("should_be_positive_double", lang) + "\");\n");
				}
				ElementContainer content = makeThePage(provider, lang, null);
				Body body = getBody();
				if(noteScript != null) body.addElement(noteScript);

            /* Get active payments */
            try {
				   payments = provider.getPaymentMethods(PaymentProvider.ACTIVE);
            } catch (Exception e1) {}

				
				// SubmitToMain points the form at the frame named main before calling Submit.
				// removePayment asks for confirmation, stores the id in the removeid hidden field
				// and submits REMOVE. The confirm label has its single quotes escaped because it
				// sits inside a single-quoted literal.
				html.addElement(
					getHead()
						.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2").setSrc(BuildConstants.getHTMLRoot() + "open.js"))
						.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.2")
							.addElement(
								"function SubmitToMain(value) {\n"
									+"  document.forms[0].target='main';\n"
									+"  Submit(value);\n"
									+"}\n"
							 		+"function removePayment(qt) {\n"
                                    +"  if(confirm('" + Utils.replace(getLabel("remove_payment_confirm", lang), "'", "\\'") + "')) {\n"
									+"    document.forms[0]." + REMOVE_ID + ".value=qt;\n"
									+"    SubmitToMain("+REMOVE+");\n"
									+"  }\n"
									+"}\n")
							)
						)
					.addElement(
							body
							.addElement(getCardTable(session, 1, 1, content, PAYMENT_PARAMETER))
					);
			} catch (Exception e) {
				throw new WorkspaceExceptionWrapper(e);
			}

			Doctype doctype = new Doctype.Html40Transitional();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
		}

		out.flush();
		out.close();
	}

	/* Escapes text for use inside a double-quoted JavaScript string in a script element */
	private static String escapeJsString(String value) {
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again; a"b becomes a\"b.
		String escaped = Utils.replace(value, "\\", "\\\\");
		escaped = Utils.replace(escaped, "\"", "\\\"");
		escaped = Utils.replace(escaped, "\r", "\\r");
		escaped = Utils.replace(escaped, "\n", "\\n");
		// Replacing < keeps a value such as </script> from closing the surrounding script element.
		return Utils.replace(escaped, "<", "\\x3C");
	}
	
	/* Does the action */
	void doSomething(int action, Payment[] payments, HttpServletRequest req,
        DBModel model, String lang, PaymentProvider provider) throws Exception {

        // Stays -1 for every action except REMOVE.
        String removeId = "-1";
		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		
        if ( action == REMOVE ) {
           removeId = req.getParameter(REMOVE_ID);
        }

        if ( action == MOVE ) {
            // Reads each row's hidden position_<id> value. A row whose position dropped is swapped
            // with the array element before it, keeping array order in step. Example: rows at 2
            // and 3 after an up click get 3 and 2; the second row's value fell, so the two
            // elements trade places.
            for (int i=0; i<payments.length; i++) {
                boolean switchThisAndThePrevious = false;
                try {
                    int newPosition = Integer.parseInt(req.getParameter("position_" + payments[i].getPaymentId()));
                    if (newPosition != payments[i].getPosition()) {
                        if ( newPosition < payments[i].getPosition() ) {
                            switchThisAndThePrevious = true;
                        }
                        payments[i].setPosition(newPosition);
                    }
                } catch (NumberFormatException nfe) {
                   // The row keeps its old position and is not swapped.
                   logger.error("Trying to parse numbers from request", nfe);
                }
                if ( switchThisAndThePrevious ) {
                    Payment tmp = payments[i];
                    payments[i] = payments[i-1];
                    payments[i-1] = tmp;
                }
            }
        }
        if ( action == OK ) {
            // Field suffixes are row indexes from makeThePage, so this relies on
            // getPaymentMethods(PaymentProvider.ACTIVE) returning the same order as when the form was rendered.
            for (int i=0; i<payments.length; i++) {
                /* Check for the new name */
                String name = req.getParameter(PAYMENT_NAMES+i);
                String paymentCode = req.getParameter(PAYMENT_IDS + i);
                String costValue;
                // A missing cost counts as 0.0. A negative or unparseable cost raises a
                // NumberFormatException; rows before it have already had their setters called.
                double cost = 0.0;
                costValue = req.getParameter(PAYMENT_COST+i);
                try {
					 if (costValue !=null)
						  cost = Double.parseDouble(costValue);
					 if (cost<0) throw new NumberFormatException();
                } catch (NumberFormatException nfe) {
					 // The message names the payment and quotes the raw input; doPost turns it
					 // into the nfError redirect.
					 throw new NumberFormatException(payments[i].getName() + " " + getLabel("PaymentSettings_note", lang) + " " + 
													 getLabel("payment_price", lang) + " '" + req.getParameter(PAYMENT_COST+i) + "' ");
                }
 
                 Long vatCategoryId = null;
                 VatCategory vatCategory = null;
                 // A missing or non-numeric VAT id leaves vatCategoryId null, which fails the
                 // check below.
                 if (req.getParameter(PAYMENT_VAT+i) != null) {
                     try {
                         vatCategoryId = Long.parseLong(req.getParameter(PAYMENT_VAT+i));
                     } catch (NumberFormatException nfe) {
                     }
                 }
                 if (vatCategoryId != null) {
                     ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
                     vatCategory = manager.getVatCategory(vatCategoryId);
                 }

                 // Each row must resolve to an existing VAT category, or processing stops with an
                 // error that doPost reports the same way as a bad cost.
                 if (vatCategory == null) {
                     throw new NumberFormatException(payments[i].getName() + " " +
                                                     getLabel("mvc_action_failure", lang));
                 }
                     // Applied before the name and code check below, so the category is set even
                     // on rows missing those fields.
                     payments[i].setVatCategory(vatCategory);

					 boolean intra = false;
					 boolean extra = false;
					 // Browsers omit unchecked checkboxes, so presence alone means checked.
					 if(req.getParameter(INTRA+i) != null) {
						 intra = true;
					 }
					 if(req.getParameter(EXTRA+i) != null) {
						 extra = true;
					 }
					 
                // Name, code, cost and flags are only written when both the name and the code were
                // submitted.
                if (name != null && paymentCode != null) {
                    // Shortens names over the width limit, matching the input's maxlength.
                    if (TABLE_Payment_COLUMN_Name_WIDTH < name.length()) {
                        name = name.substring(0, TABLE_Payment_COLUMN_Name_WIDTH - 1);
                    }				
                    payments[i].setPaymentCode(paymentCode);
                    payments[i].setPaymentData(name, null, cost, true);
						// The external flag is passed first, the internal flag second.
						payments[i].setStatus(extra, intra);
                }
            }
				

            // These list-level flags are set on every OK, so unchecked boxes switch them off.
            paymentManager.setCostIncludedInPaymentList(req.getParameter(SHOW_COST) != null);
            paymentManager.setVatIncludedInPaymentList(req.getParameter(SHOW_VAT) != null);
				// Labels are left unchanged when their fields are absent from the request.
				if (req.getParameter(VAT_LABEL) != null) {
					paymentManager.setVatLabel(req.getParameter(VAT_LABEL));
				}
				if (req.getParameter(COST_LABEL) != null) {
					paymentManager.setCostLabel(req.getParameter(COST_LABEL));
				}
         }
         if (action == REMOVE && payments.length > 0) {
            Payment[] allPayments = provider.getPaymentMethods(PaymentProvider.ACTIVE);
            Payment [] newPayments = new Payment[allPayments.length -1];
            int ni = 0;
            // A CUSTOM method matching removeId is deleted through the payment manager. Any other
            // type gets its default name back and is disabled.
            for (int i=0; i<payments.length; i++) {
                if (payments[i].getPaymentId().equals(removeId)) {
                    if(payments[i].getType().equals("CUSTOM")) {
                        PaymentManager manager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
                        manager.delete(payments[i]);
                    } else {
                        payments[i].setName(payments[i].getDefaultName());
                        payments[i].disable();
                    }
                } else {
                    payments[ni++] = payments[i];
                }
            }
            payments = newPayments;
				
				
				// Re-reads all methods and renumbers them with the same rule as doPost, so
				// positions close up again. Three kept methods at 1, 3 and 4 become 1, 2 and 3.
				payments = provider.getPaymentMethods();
				
				int position = 1;
				
				for (int i=0; i < payments.length; i++) {
					
					// If the payment method has become inactive we can disable it
					if(!payments[i].isActive() && !payments[i].getType().equals("CUSTOM")) {
						payments[i].disable();
					}
					else {
						payments[i].setPosition(position);
						position++;
					}
					
				}

        }
	}

	/**
	 * Builds the form with one table row per active method, a table of list settings, and
	 * New/OK/Cancel buttons. Field names use the row index so doSomething can read them back in
	 * the same order.
	 */
	ElementContainer makeThePage(PaymentProvider provider, String lang,
        DBModel model) throws Exception {
		TableTool tt = new TableTool();
		tt.setZebra(true);
		
		Payment[] payments = null;

		PaymentManager paymentManager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();
		// Turned into y/n strings that decide the initial state of the two list checkboxes.
		String showCost = paymentManager.isCostIncludedInPaymentList() ? "y" : "n";
		String showVat = paymentManager.isVatIncludedInPaymentList() ? "y" : "n";
		
		/* Get active payments */
    	payments = provider.getPaymentMethods(PaymentProvider.ACTIVE);

		String[] headers = {
			getLabel("payment_code", lang),
			getLabel("payment_name", lang),
			getLabel("payment_type", lang),
			getLabel("payment_price", lang),
			getLabel("vatsettings_vatcategory", lang),
			getLabel("internal_external", lang),
			getLabel("remove", lang),
			getLabel("move", lang)
        };

		Table innerTable = tt.getInnerTable()
			.setWidth("100%")
			.addElement(tt.getHeaderRow(headers));
		
		for (int i=0; i<payments.length; i++) {
			
			TD upDownCell = new TD();
			// The first row gets only a down arrow and the last only an up arrow. A middle row
			// gets both, separated by a line break.
			if ( i > 0 ) {
				upDownCell.addElement(getSwitchButton("arrow_up_button", payments[i-1], payments[i]));
				if ( i < payments.length-1 ) {
					upDownCell.addElement(new BR());
				}
			}
			if ( i < payments.length-1 ) {
				upDownCell.addElement(getSwitchButton("arrow_down_button", payments[i], payments[i+1]));
			}

				boolean intra = payments[i].isInternal();
				boolean extra = payments[i].isExternal();
			
			
         // One option per VAT category, valued by its id for Long.parseLong in doSomething. The
         // payment's current category is preselected by equals.
         Select vatCategorySelect = new Select().setName(PAYMENT_VAT + i);
         ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
         // The array is sized from one call to getVatCategories and filled by iterating a second
         // call, once per row.
         Option[] vatCategorySelectOptions = new Option[manager.getVatCategories().size()];
         int index = -1;
         for ( VatCategory vatCategory : manager.getVatCategories()) {
            index++;
            vatCategorySelectOptions[index] =
                    new Option(vatCategory.getId().toString()).
                    addElement(Utils.htmlentities(vatCategory.getName()));
            if ( vatCategory.equals(payments[i].getVatCategory()) ) {
                vatCategorySelectOptions[index].setSelected(true);
            }
         }
         vatCategorySelect.addElement(vatCategorySelectOptions);


			innerTable.addElement(	
					tt.getRow()
					.addElement(new TD()
						.addElement( new Input("TEXT", PAYMENT_IDS+i, Utils.htmlentities(payments[i].getPaymentCode()==null ? "" : payments[i].getPaymentCode())).setSize(15).setMaxlength(40)))
						.addElement(new TD()
						.addElement(new Input("TEXT", PAYMENT_NAMES+i, Utils.htmlentities(payments[i].getName())).setSize(25).setMaxlength(TABLE_Payment_COLUMN_Name_WIDTH)))
                        .addElement(new TD()
						.addElement(payments[i].getType() + " (" + payments[i].getDefaultName() + ") "))
						.addElement(new TD()
						.addElement( new Input("TEXT", PAYMENT_COST+i, payments[i].getCost()).setSize(5)))
														
						.addElement( new TD().addElement(vatCategorySelect))
							.addElement(new TD().addElement(new Input().setType("CHECKBOX").setName(INTRA+i).setChecked(intra)).addElement(new Input().setType("CHECKBOX").setName(EXTRA+i).setChecked(extra)))
															
						.addElement(
                            new TD().setAlign("center")
                            .addElement(new A().setHref("javascript:removePayment('"
                                                        + payments[i].getPaymentId()
                                                        + "')")
                                        .addElement(new IMG()
                                                    .setSrc(HtmlRoot +
                                                            getLabel("remove_button_url", lang))
                                                    .setBorder(0)))
                            .addElement(
                                new Input("HIDDEN",
                                          "position_" + payments[i].getPaymentId(),
                                          payments[i].getPosition()))
                            )
					    .addElement(upDownCell)
                    );


		}
		
		// Controls whether cost and VAT appear in the payment list, and the labels used there; the
		// OK branch of doSomething reads them back.
		Table checkBoxTable= new Table()
			.addElement(new TR()
				.addElement(new TD().addElement(new Input("CHECKBOX", SHOW_COST, "1").setChecked(showCost!=null&&showCost.equals("y"))))
				.addElement(new TD().addElement(getLabel("show_cost_in_payment_list", lang)).addElement("&#160;").addElement(getLabel("label",lang)))
				.addElement(new TD().addElement(new Input("TEXT", COST_LABEL, TextUtils.getNullAsEmpty(Utils.htmlentities(paymentManager.getCostLabel())))))
				
				.addElement(new TR()
					.addElement(new TD().addElement(new Input("CHECKBOX", SHOW_VAT, "1").setChecked(showVat!=null&&showVat.equals("y"))))
					.addElement(new TD().addElement(getLabel("show_vat_in_payment_list", lang)).addElement("&#160;").addElement(getLabel("label", lang)))
					.addElement(new TD().addElement(new Input("TEXT", VAT_LABEL, TextUtils.getNullAsEmpty(Utils.htmlentities(paymentManager.getVatLabel())))))
					));
		
		
		// Opens a separate window to create a payment instead of submitting this form.
		Input newButton = new Input("BUTTON", "newpayment","    "+getLabel("create_new_payment",lang)+"    ");
      newButton.setOnClick("openSimpleWindow('new_payment', 'P636', 530, 350)");

		Input okButton = new Input("BUTTON", "ok","    "+getLabel("ok_button",lang)+"    ");
		// OK submits code 4, which saves every row. Cancel submits 0, which doPost only answers
		// with a redirect.
		okButton.setOnClick("SubmitToMain("+OK+")");
		
		Input cancelButton = new Input("BUTTON", "ok","    "+getLabel("cancel_button",lang)+"    ");
		cancelButton.setOnClick("SubmitToMain("+CANCEL+")");
		
		Table buttonTable = new Table()
			.setBorder(0)
			.setWidth("90%")
			.addElement(new TR()
				.addElement(new TD().setAlign("left").addElement(newButton))
				.addElement(new TD().setAlign("right").addElement(okButton).addElement("&#160;").addElement(cancelButton))
			);
		
		
      // The hidden action and removeid fields are blank here and are set by the page's scripts
      // before submission.
      Form form = new Form("PaymentSelectSettings?", "POST", "application/x-www-form-urlencoded")
			.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
			.setName(PAYMENT_SELECT_SETTINGS_FORM)
			.addElement(new Input("HIDDEN", ACTION, ""))
			.addElement(new Input("HIDDEN", REMOVE_ID, ""))
			.addElement(new BR())
			.addElement(buttonTable)
			.addElement(new HR())
			.addElement(tt.getOuterTable(innerTable).setWidth("100%"))
			.addElement(new BR())
			.addElement(checkBoxTable)
			.addElement(new HR())
			.addElement(buttonTable.toString());

		form.addElement(new Input("HIDDEN", PAYMENT_PARAMETER, ""));
		
		return new ElementContainer()
			.addElement(form);
	}
	
	/**
	 * Builds an arrow link whose script swaps the position values of two neighbouring rows and
	 * submits MOVE.
	 */
	A getSwitchButton(String buttonName, Payment goingDown, Payment goingUp) {
          // goingDown receives goingUp's position and the reverse. For positions 2 and 3, the up
          // arrow leaves them at 3 and 2.
          String switchScript = "document.forms[0].position_" + goingDown.getPaymentId() +
                  ".value=\'" + goingUp.getPosition() + "\';" +
                  "document.forms[0].position_" + goingUp.getPaymentId() +
                  ".value=\'" + goingDown.getPosition() + "\';" +
                  "SubmitToMain(" + MOVE + ")";
          return new A()
             .setHref("javascript:" + switchScript)
             .addElement(new IMG()
					.setBorder(0)
					.setSrc(HtmlRoot + "pics/"+buttonName+".gif"));
	}


}
