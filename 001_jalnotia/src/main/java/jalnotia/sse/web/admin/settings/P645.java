package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Configuration interface for the Osuuspankki (OKO) duedate payment module.
 * 
 */
public class P645 extends Adminhouse implements ParameterInitializer {
    private static Logger logger = Logger.getLogger(P645.class);

    /**
     * The request field names carry the op_ prefix. The values live in the payment's parameter map
     * under the bare keys "MYYJA", "TARKISTE" and "ERAPVM".
     */
    final static String ACTION = "action";
    final static String MYYJA = "op_myyja";
    final static String TARKISTE = "op_tarkiste";
    final static String DESCRIPTION = "op_description";
    final static String ERAPVM = "op_erapvm";

    public void initParameters(ParameterManager pm) {
	pm.addParameter(ACTION, 1);
	pm.addParameter(MYYJA, 0);
	pm.addParameter(TARKISTE, 0);
	pm.addParameter(DESCRIPTION, 0);
	pm.addParameter(ERAPVM, 0);
    }

    /** doPost method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to post.
     *
     * @param req the Servlet class representing the incoming HTTP request
     * @param res a Servlet class representing the data to send to the client
     * @throws ServletException on error
     * @throws IOException on error
     */
    public void doPost(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) throws javax.servlet.ServletException, IOException {
	// POST is routed through doGet, which checks the method itself and saves before it renders.
	doGet(req, res);
    }

    /** doGet method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to get.
     *
     * @param req the Servlet class representing the incoming HTTP request
     * @param res a Servlet class representing the data to send to the client
     * @throws ServletException on error
     * @throws IOException on error
     */
    public void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) throws javax.servlet.ServletException, IOException {
	HttpSession session = getSession(req, res, "payment", "payment");
	String lang = (String)session.getAttribute("sse.admin.lang");
	Payment payment = null;
	Map parameters = new HashMap();
	ParameterManager reqParameters = new ParameterManager(this, req);
	
	// Response specs to output
	res.setContentType(getContentType());
	PrintWriter out = res.getWriter();
	
	// Update parameters before they are written on the 
	// form again
	if (req.getMethod().equals("POST"))
	    doPost(reqParameters, null);
	try{
	    PaymentProvider provider = PaymentProvider.getInstance(null); //get db free on this purpose
	    payment = provider.getPaymentMethod("okoduedate", "");
	} catch (Exception e) {
	    logger.error("Can't initialize OKO duedate payment method", e);
	}
	// When the method has no parameter map, the empty map is kept, so every input renders as "".
	if(payment != null && payment.getParameters()!=null)
	    parameters = payment.getParameters();
	
	// Create form
	Element content = new BR().addElement(new Table().setBorder(0).setWidth("100%")
					.addElement(new TR()
						    .addElement(new TD()
								.addElement(getLabel("osuuspankki_merchant", lang))
								.addElement(new BR())
								.addElement(new Input("TEXT", MYYJA, 
										      parameters.get("MYYJA")==null ? "":(String)parameters.get("MYYJA")).setSize(15))
								)
						    )
					.addElement(new TR()
						    .addElement(new TD()
								.addElement(getLabel("osuuspankki_check_key", lang))
								.addElement(new BR())
								.addElement(new Input("TEXT", TARKISTE, 
										      parameters.get("TARKISTE")==null ? "":(String)parameters.get("TARKISTE")).setSize(60))
								)
						    )
					.addElement(new TR()
						    .addElement(new TD()
								.addElement(getLabel("osuuspankki_duedate", lang))
								.addElement(new BR())
								.addElement(new Input("TEXT", ERAPVM, 
										      parameters.get("ERAPVM")==null ? "":(String)parameters.get("ERAPVM")).setSize(6))
								)
						    )
					)
	    .addElement(new HR())
	    .addElement(getButtonTable(lang));
	
	// The form posts back to P645. The hidden action input is sent empty, and values change only
	// when ACTION reads as 1.
	Html html = new Html().addElement(getHead()).addElement(
	    getBody().addElement(new Form("P645", "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).addElement(getCardTable(session, 2, 6, content, "payment")).addElement(new Input("hidden", "action", "")))
	    );
	// Webpage
	Doctype doctype = new Doctype.Html40Transitional();
	// Output order is doctype, then html, then the timestamp. The writer is closed afterwards, so
	// nothing can be written after this.
	out.println(doctype.toString());
	out.println(html.toString());
	out.println(timestamp());
	out.flush();
	out.close();
	
    }

    /**
     * The method id is fixed to "okoduedate". The model is passed straight to
     * PaymentProvider.getInstance.
     */
    public void doPost(ParameterManager reqParameters, DBModel model) {
	savePaymentParameters("okoduedate", reqParameters, model);
    }

    /**
     * Save Osuuspankki DUEDATE parameters sent via HTTP POST request.
     * @param paymentId id of the payment method
     * @param manager request parameters
     * @param model database model
     */

    private void savePaymentParameters(String paymentId, ParameterManager manager, DBModel model) {
	Payment payment = null;
	Map parameters = new HashMap();
	try{
	    PaymentProvider provider = PaymentProvider.getInstance(model);
	    payment = provider.getPaymentMethod(paymentId, "");
	} catch (Exception e) {
	    logger.error("Error when initializing OKO duedate payment", e);
	}
	if(payment != null && payment.getParameters()!=null)
	    parameters = payment.getParameters();
	// Any ACTION other than 1 leaves the parameter map untouched.
	if (manager.getInt(ACTION) == 1) {
	    try {
		
		// A missing or empty input removes the key instead of storing "". For example, submitting
		// a blank op_erapvm deletes ERAPVM, and the next render shows an empty field through the
		// null check.
		if (manager.getString(ERAPVM) != null &&
		    !manager.getString(ERAPVM).equals("")) {
		    
		    parameters.put("ERAPVM", manager.getString(ERAPVM));
		} else {
		    parameters.remove("ERAPVM");
		}
		
		if (manager.getString(TARKISTE) != null &&
		    !manager.getString(TARKISTE).equals("")) {
		    
		    parameters.put("TARKISTE", manager.getString(TARKISTE));
		} else {
		    parameters.remove("TARKISTE");
		}
		if (manager.getString(MYYJA) != null &&
		    !manager.getString(MYYJA).equals("")) {
		    
		    parameters.put("MYYJA", manager.getString(MYYJA));
		} else {
		    parameters.remove("MYYJA");
		}
		
	    } catch (Exception e) {
		// Failures are logged and swallowed, so the caller never sees that an update failed.
		logger.error("Error in update of OKO duedate parameters!", e);
	    }
	}
    }
    
}
