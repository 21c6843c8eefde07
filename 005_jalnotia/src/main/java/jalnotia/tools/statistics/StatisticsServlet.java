/*
 * Base servlet for statistics pages over a date range: each request builds a ParameterManager,
 * carries the start and end dates between requests through the session, asks the subclass for a
 * controls form and a results table, and wraps them in a card page with date-picker scripts.
 * initParameters declares the page, start and end parameters, defaulting to the last seven days as
 * dd.MM.yyyy strings, and replaces an unknown page id with the week summary. getTimePeriod turns
 * the two date strings back into a CustomTimePeriod, while the start and end buttons and hidden
 * fields let the JavaScript picker write dates back into the form.
 */
package jalnotia.tools.statistics;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.statistics.domain.ReportMode;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public abstract class StatisticsServlet extends Adminhouse
                                        implements ParameterInitializer
{
   /**
    * Button caption when no date is chosen; the page script writes the same text whenever a hidden
    * date field is empty.
    */
   public static final String DATE_NOT_SELECTED   = "      ...      ";
   public static final String PAGE                = "page";
   public static final String START               = "start";
   public static final String END                 = "end";
   public static final String START_BUTTON        = "startbtn";
   public static final String END_BUTTON          = "endbtn";

   /**
    * Page id used when the requested one matches no ReportMode.
    */
   public static final int    PAGE_DEFAULT        = ReportMode.WEEK_SUMMARY.getId();

   //------------ ParameterInitializer implementation ---------
   
   public void initParameters(ParameterManager pm)
   {
      Date now = new Date();
      // Now minus six days gives a seven-day range that counts today, e.g. a range ending on the
      // 10th starts on the 4th.
      Date weekBehind = new Date(now.getTime()-6*24*60*60*1000L);
      DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
      // The three shared parameters are registered first, because the checks and subclass hooks
      // that follow read them.
      pm.addParameter(PAGE, 1);
      pm.addParameter(START, 0, df.format(weekBehind));
      pm.addParameter(END, 0, df.format(now));
      initParameterValues(pm);
      initAdditionalParameters(pm);
   }

   /**
    * Empty hook; subclasses override it to register their own parameters after the shared ones.
    */
   public void initAdditionalParameters(ParameterManager pm)
   {
   }
   
   public void initParameterValues(ParameterManager pm)
   {
      // A page id for which ReportMode.get yields null is replaced by PAGE_DEFAULT, so later
      // lookups get a known mode.
      ReportMode m = ReportMode.get(pm.getInt(PAGE));
      if (m == null)
         pm.setParameter(PAGE, PAGE_DEFAULT);
   }
   
   //--------------- derivable functions -----------
   public abstract int cardTable();
   
   /**
    * Every page is served under the marketing module and no zone unless a subclass overrides
    * these.
    */
   public String getModule(ParameterManager parameters) { return "marketing"; }
   public String getZone() { return null; }
   public int getCardNumber(ParameterManager parameters)
   {
      // The page parameter doubles as the card number handed to getCardTable.
      return parameters.getInt(PAGE);
   }

   //---------------- standard processing method --------
   
	public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
   {
      // POST is handled exactly like GET.
      doGet(req, res);
   }

	public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
	{
      ParameterManager parameters = new ParameterManager(this, req);
      HttpSession session = getSession(req, res, "marketing", getZone());
      // The admin language stored in the session selects the labels for the controls, results and
      // status text.
      String lang = (String)session.getAttribute("sse.admin.lang");
      
      // Dates are restored from the session before the controls and results are built, since both
      // read START and END.
      initValueFromSession(req, parameters, START, "jalnotia.sse.statisticsServlet.START");
      initValueFromSession(req, parameters, END, "jalnotia.sse.statisticsServlet.END");
      
      try
      {
         // card contents
         ElementContainer cardContent = new ElementContainer();
         // Card body: a line break, the subclass's control form, then its results table.
         cardContent.addElement(new BR())
                    .addElement(getControls(parameters, lang))
                    .addElement(getResultsTable(parameters, lang));
         
         // setup page
         Document page = new Document().setDoctype(new Doctype.Html40Transitional())
         .setHtml(new Html()
            .addElement(getHead()
               .addElement(new Script()
                  .setType("text/javascript")
                  .setLanguage("JavaScript1.2")
                  .addElement(
                     "function callMeAfterSelectingDate(input) {\n"+
                     " if(document.form.start.value=='')\n"+
                     "   document.form.startbtn.value='"+DATE_NOT_SELECTED+"';\n"+
                     " else\n"+
                     "   document.form.startbtn.value=document.form.start.value;\n"+
                     " if(document.form.end.value=='')\n"+
                     "   document.form.endbtn.value='"+DATE_NOT_SELECTED+"';\n"+
                     " else\n"+
                     "   document.form.endbtn.value=document.form.end.value;\n"+
                     "}\n"+
                     "function handleDateControlClick(dateInput) {\n"+
                     "   openDateSelect('form', dateInput.name, '" + AdminRoot + "');\n" +
                     "}"))
               .addElement(new Script()
                  .setType("text/javascript")
                  .setLanguage("JavaScript1.2")
                  .setSrc(BuildConstants.getHTMLRoot()+"OpenDateSelect.js")))
            .addElement(getBody()
               .addElement(new Script()
                  .setType("text/javascript")
                  .setLanguage("JavaScript")
                  .addElement("statusIndicator_setStatus('"+
                     getLabel("status_loading_stats", lang)+"');"))
               .addElement(getCardTable(session, cardTable(),
                  getCardNumber(parameters), cardContent, "marketing"))));

         // out to client
  			res.setContentType(getContentType());
  			PrintWriter out = res.getWriter();
			// The rendered page is written first and a timestamp line after it; closing the writer
			// ends the response.
			out.println(page.toString());
			out.println(timestamp());
			out.flush();
			out.close();
      }
      catch (Exception e)
      {
         // Exceptions from the subclass builders or from output leave doGet only as a
         // WorkspaceExceptionWrapper.
         throw new WorkspaceExceptionWrapper(e);
      }
	}
   
   /**
    * A date given in the request is saved to the session; when it is absent, the saved value is
    * put back into the parameters, so a range chosen once stays in effect on later requests until
    * the user picks another.
    */
   private void initValueFromSession(HttpServletRequest req, ParameterManager parameters, String parameterName, String sessionParameterName)
   {
      if( parameters.wasGiven(parameterName) ) {
         req.getSession().setAttribute(sessionParameterName, parameters.getString(parameterName));
      }
      if( !parameters.wasGiven(parameterName) && req.getSession().getAttribute(sessionParameterName) != null ) {
         parameters.setParameter(parameterName, req.getSession().getAttribute(sessionParameterName).toString());
      }
   }
   
   //------------------Methods for subclasses-----------------
   
   public abstract Form getControls(ParameterManager parameters, String lang) throws Exception;
   
   public abstract Table getResultsTable(ParameterManager parameters, String lang) throws Exception;

   public ElementContainer getStartControls(ParameterManager parameters, String lang)
   {
      // The button shows the current start date, or the placeholder when it is empty; clicking it
      // opens the picker aimed at the hidden start field of the form named form.
      Input dateControl = new Input("BUTTON", START_BUTTON,
         parameters.getString(START).length() > 0 ?
         parameters.getString(START) : DATE_NOT_SELECTED);
      dateControl.setOnClick("handleDateControlClick(document.form."+START+")");
      return new ElementContainer().addElement(dateControl);
   }
   
   public ElementContainer getEndControls(ParameterManager parameters, String lang)
   {
      // Mirrors the start button but is bound to the hidden end field.
      Input dateControl = new Input("BUTTON", END_BUTTON,
        parameters.getString(END).length() > 0 ?
        parameters.getString(END) : DATE_NOT_SELECTED);
      dateControl.setOnClick("handleDateControlClick(document.form."+END+")");
      return new ElementContainer().addElement(dateControl);
   }

   /**
    * Subclasses build their controls on this form; its name and the start, end and page field
    * names must stay as they are, because the page script addresses document.form.start, end,
    * startbtn and endbtn.
    */
   public Form getControlsForm(ParameterManager parameters)
   {
      return new Form()
         .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
         .setName("form")
         .setMethod("GET")
         .setEncType("application/x-www-form-urlencoded")
         .addElement(parameters.getInput("HIDDEN", START))
         .addElement(parameters.getInput("HIDDEN", END))
         .addElement(parameters.getInput("HIDDEN", PAGE));
   }
   
   /**
    * Parses the dd.MM.yyyy strings into a CustomTimePeriod; an empty string, or one that does not
    * split into exactly three parts, leaves that side null and so open. A non-numeric part makes
    * parseInt throw NumberFormatException.
    */
   public static CustomTimePeriod getTimePeriod(ParameterManager parameters)
   {
      CustomTimePeriod period = new CustomTimePeriod();
      if( parameters.getString(START).length()!=0 )
      {
         String[] start = Utils.split(parameters.getString(START), ".");
         if( start.length == 3 ) {
            int[] dd = new int[3];
            for(int i=0;i<3;i++)
               dd[i] = Integer.parseInt(start[i]);
            // The parts come as day, month, year and are passed in reverse, e.g. 4, 3 and year y
            // give setStart(y, 3, 4), the 4th of March.
            period.setStart(dd[2], dd[1], dd[0]);
         }
      }
      if( parameters.getString(END).length()!=0 )
      {
         String[] end = Utils.split(parameters.getString(END), ".");
         if( end.length == 3 ) {
            int[] dd = new int[3];
            for(int i=0;i<3;i++)
               dd[i] = Integer.parseInt(end[i]);
            period.setEnd(dd[2], dd[1], dd[0]);
         }
      }
      return period;
   }
}
