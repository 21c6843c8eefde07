/*
 * Renders and updates the admin settings for the "itransact" payment method: vendor id, merchant
 * name, which payment kinds are accepted and which card brands are offered. doGet builds an HTML
 * 4.0 form from the method's parameter map, after first passing a POST to the two-argument doPost.
 * When action is 1, that method writes trimmed text values and a "1" or "0" flag per checkbox into
 * the same map. Failures to load or update the method are only logged, and the page then renders
 * from whatever map is at hand, possibly empty.
 */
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
import org.apache.ecs.html.A;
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
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Itransact (Credit cards payment method) settings
 */
public class P631 extends Adminhouse implements ParameterInitializer
{

	private static Logger      logger = Logger.getLogger( P631.class );

	// Parameters related to this form
	static final String ACTION = "action";
	/**
	 * Field names that are also keys in the method's parameter map; each checkbox key holds "1" or
	 * "0".
	 */
	static final String VENDOR_ID = "vendor_id";
	static final String MERNAME = "mername";
	static final String ACCEPTCHECKS = "acceptchecks";
	static final String ACCEPTCARDS = "acceptcards";
	static final String ACCEPTEFT = "accepteft";
	/**
	 * Card brand flags, shown as checkboxes under the available-cards heading.
	 */
	static final String VISA = "visaimage";
	static final String MASTERCARD = "mcimage";
	static final String AMERICANEXP = "ameximage";
	static final String DISCOVER = "discimage";
	static final String DINNERS = "dinerimage";

	/**
	 * Defines the form parameters
	 */
	public void initParameters( ParameterManager pm )
	{
		pm.addParameter( ACTION		   , 1 );
		pm.addParameter( VENDOR_ID     ,       0);
		pm.addParameter( MERNAME	   ,       0);
		pm.addParameter( ACCEPTCHECKS  ,       0);
		pm.addParameter( ACCEPTCARDS   ,       0);
		pm.addParameter( ACCEPTEFT     ,       0);
		pm.addParameter( VISA          ,       0);
		pm.addParameter( MASTERCARD    ,       0);
		pm.addParameter( AMERICANEXP   ,       0);
		pm.addParameter( DISCOVER      ,       0);
		pm.addParameter( DINNERS       ,       0);
	}

	/*
	 * Delegates to doGet, which processes posted parameters.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException
	{
		doGet( req, res );
	}	

	public void doGet(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException
	{
		HttpSession session = getSession( req, res, "payment", "payment" );
        String lang = (String) session.getAttribute( "sse.admin.lang" );
		Payment payment = null;
		Map<String, String> parameters = new HashMap<String, String>();
		ParameterManager reqParameters = new ParameterManager( this, req );

		res.setContentType( getContentType() );
		PrintWriter out = res.getWriter();

		// The update runs before the method is loaded below, so the form shows the map as left by
		// doPost; no DBModel is passed and no redirect follows.
		if ( req.getMethod().equals( "POST" ) )
			doPost( reqParameters, null );

		try
		{
			PaymentProvider provider = PaymentProvider.getInstance(null);
			payment = provider.getPaymentMethod("itransact", "");
		}
		catch (Exception e)
		{
			// The error is logged but not rethrown; payment stays null and the check below keeps
			// the empty map, so the form renders blank.
			logger.error("Can't initialize ITransactPayment method", e); 
		}

		if (payment != null && payment.getParameters() != null)
		{
			parameters = payment.getParameters();
		}

		// Each checkbox posts "1" when ticked and starts ticked only when the stored value is
		// exactly "1"; a missing or "0" entry leaves it clear.
		Input allowEft = new Input().setType("CHECKBOX").setName(ACCEPTEFT).setValue("1").setChecked("1".equals(parameters.get(ACCEPTEFT)));
		Input acceptChecks = new Input().setType("CHECKBOX").setName(ACCEPTCHECKS).setValue("1").setChecked("1".equals(parameters.get(ACCEPTCHECKS)));
		Input acceptCards = new Input().setType("CHECKBOX").setName(ACCEPTCARDS).setValue("1").setChecked("1".equals(parameters.get(ACCEPTCARDS)));
		Input masterCard = new Input().setType("CHECKBOX").setName(MASTERCARD).setValue("1").setChecked("1".equals(parameters.get(MASTERCARD)));
		Input visaCard = new Input().setType("CHECKBOX").setName(VISA).setValue("1").setChecked("1".equals(parameters.get(VISA)));
		Input americanexpCard = new Input().setType("CHECKBOX").setName(AMERICANEXP).setValue("1").setChecked("1".equals(parameters.get(AMERICANEXP)));
		Input dinnersCard = new Input().setType("CHECKBOX").setName(DINNERS).setValue("1").setChecked("1".equals(parameters.get(DINNERS)));
		Input discoverCard = new Input().setType("CHECKBOX").setName(DISCOVER).setValue("1").setChecked("1".equals(parameters.get(DISCOVER)));
	
		// Text values are escaped with Utils.htmlentities; the last row links to the provider's
		// support login, opening in a new window.
		Element content = new BR().addElement(
			new Table().setBorder(0).setWidth("80%")
			.addElement(new TR().addElement(new TD().addElement(getLabel("itransact_vendor_id", lang)).addElement(new BR()).addElement(new Input("TEXT",VENDOR_ID,(parameters.get(VENDOR_ID) == null ? "" :  Utils.htmlentities(parameters.get(VENDOR_ID)))).setSize(15))))
			.addElement(new TR().addElement(new TD().addElement(getLabel("itransact_mername", lang)).addElement(new BR()).addElement(new Input("TEXT",MERNAME,(parameters.get(MERNAME) == null ? "" :  Utils.htmlentities(parameters.get(MERNAME)))).setSize(35))).addElement(new TD().addElement("&#160;").addElement(new BR()).addElement("&#160;")))
			.addElement(new TR().addElement(new TD().addElement(acceptChecks).addElement("&#160;").addElement(getLabel("itransact_acceptchecks", lang)).addElement(new BR()).addElement(acceptCards).addElement("&#160;").addElement(getLabel("itransact_acceptcards", lang))).addElement(new TD().addElement(allowEft).addElement("&#160;").addElement(getLabel("itransact_allowreg", lang)).addElement(new BR()).addElement("&#160;")))
			.addElement(new TR().addElement(new TD().setAlign("left").addElement(getLabel("itransact_cards_available", lang)).addElement(new BR()).addElement(visaCard).addElement("&#160;" + getLabel("itransact_visa", lang)).addElement(new BR()).addElement(masterCard).addElement("&#160;" + getLabel("itransact_mastercard", lang)).addElement(new BR()).addElement(discoverCard).addElement("&#160;" + getLabel("itransact_discovercard", lang)).addElement(new BR()).addElement(dinnersCard).addElement("&#160;" + getLabel("itransact_dinnerscard", lang)).addElement(new BR()).addElement(americanexpCard).addElement("&#160;" + getLabel("itransact_americanexpcard", lang)).addElement(new BR())))
			.addElement(new TR().addElement(new TD().addElement(getLabel("itransact_administration", lang)).addElement(new BR()).addElement(new A().setTarget("_blank").setHref("https://secure.itransact.com/support/login.html").addElement("https://secure.itransact.com/support/login.html"))))
		).addElement(new HR()).addElement(getButtonTable(lang));

		// The hidden action input, empty here, is read as ACTION by doPost, which acts only when
		// it equals 1.
		Html html = new Html().addElement(getHead()).addElement(
				getBody().addElement(
					new Form("P631", "POST", "application/x-www-form-urlencoded").setAcceptCharset( WorkspaceDefaults.getCharsetWWW() ).addElement(
						getCardTable( session, 4, 1, content, "payment" )
					).addElement(new Input("hidden","action",""))
				)
		);

		Doctype doctype = new Doctype.Html40Transitional();

		out.println( doctype.toString() );
		out.println( html.toString() );
		out.println( timestamp() );
		out.flush();
		out.close();
	}

	/**
	 * Writes the form values into the itransact method's parameter map. Nothing is sent to the
	 * response here; doGet renders the page afterwards. If the method fails to load or has no
	 * parameters, the updates go into a local empty map that is dropped on return.
	 */
	public void doPost(ParameterManager reqParameters, DBModel db)
	{
		Payment payment = null;
		Map<String, String> parameters = new HashMap<String, String>();

		try
		{
			PaymentProvider provider = PaymentProvider.getInstance(db);
			payment = provider.getPaymentMethod("itransact", "");
		}
		catch (Exception e)
		{
			// Logged only, so the update below still runs against the empty local map.
			logger.error("Error initializing ITransactPayment", e);
		}

		if (payment != null && payment.getParameters() != null)
		{
			parameters = payment.getParameters();
		}

		// Any other action value leaves the map as loaded.
		if ( reqParameters.getInt( ACTION ) == 1 )
		{
			try
			{
				// A blank vendor id or name is removed from the map; other values are trimmed, so
				// "  ABC " becomes "ABC".
				if ((reqParameters.getString( VENDOR_ID ) != null) && !reqParameters.getString( VENDOR_ID ).equals(""))
				{
					parameters.put(VENDOR_ID, reqParameters.getString( VENDOR_ID ).trim());
				}
				else
				{
					parameters.remove(VENDOR_ID);
				}	

				if ((reqParameters.getString( MERNAME ) != null) && !reqParameters.getString( MERNAME ).equals(""))
				{
					parameters.put(MERNAME, reqParameters.getString( MERNAME ).trim());
				}
				else
				{
					parameters.remove(MERNAME);
				}	

				// Every flag is written on each save, so unticking a box stores "0" instead of
				// keeping an earlier "1"; a box counts as ticked when wasGiven reports its field
				// as present.
				parameters.put(ACCEPTCHECKS, reqParameters.wasGiven( ACCEPTCHECKS ) ? "1" : "0"); 
				parameters.put(ACCEPTCARDS, reqParameters.wasGiven( ACCEPTCARDS ) ? "1" : "0"); 
				parameters.put(ACCEPTEFT, reqParameters.wasGiven( ACCEPTEFT ) ? "1" : "0"); 
				parameters.put(VISA, reqParameters.wasGiven( VISA ) ? "1" : "0"); 
				parameters.put(MASTERCARD, reqParameters.wasGiven( MASTERCARD ) ? "1" : "0"); 
				parameters.put(AMERICANEXP, reqParameters.wasGiven( AMERICANEXP ) ? "1" : "0"); 
				parameters.put(DINNERS, reqParameters.wasGiven( DINNERS ) ? "1" : "0"); 
				parameters.put(DISCOVER, reqParameters.wasGiven( DISCOVER ) ? "1" : "0"); 
			}
			catch (Exception e)
			{
				// Logged and swallowed; any flags already put stay in the map.
				logger.error("Error in update of ITransactPayment parameters!", e);
			}
		}
	}

}
