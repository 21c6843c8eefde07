/*
 * Shows the status of one payment transaction, chosen by the TranID request parameter. The view
 * loads the transaction and asks the payment configured under the "luottokunta" key for a check
 * XML document about it. Before any request it requires a non-blank merchant reference and XML
 * password. When the document's primary and secondary return codes are both zero, order and
 * payment details go into the "docBlock" block; every other outcome writes one localized message
 * into "errorMsgBlock". All user-facing text comes from the LabelValueSource built from the
 * request.
 */
package jalnotia.workspace.order.view;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import jalnotia.sse.payment.LuottokuntaPayment;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public final class LuottakuntaCheckTransactionView extends TemplateView
{

  private static Logger logger = Logger.getLogger(LuottakuntaCheckTransactionView.class);

  /**
   * Name of the request parameter that carries the transaction id.
   */
  public static String TRANSID = "TranID";
  /**
   * Raw TranID value of the call in progress; fillTemplate sets it before reading it.
   */
  private String TransId;
  /**
   * ISO 4217 numeric currency code for the euro; an amount in this currency is labelled "EUR", any
   * other shows its numeric code.
   */
  private static final int EURCURRENCY = 978;


  @Override
  protected void fillTemplate(HttpServletRequest request, Template template)
  {

    LabelValueSource lvs = LabelValueSource.create(request);

    // Only a missing parameter is caught below; a non-numeric value reaches Long.parseLong outside
    // any try block, so its NumberFormatException leaves this method.
    TransId = request.getParameter(TRANSID);

    if (TransId == null)
    {
      Template ErrorBlock = template.getBlock("errorMsgBlock");
      ErrorBlock.setVariable("errorMsg", "TranID " + lvs.getValue("label.parameter_is_not_found_invalid") + "<br>"
          + "<br>");
      ErrorBlock.write();
      return;
    }

    // The pattern "0.00" with '.' forces two decimals and a dot whatever the server locale, e.g.
    // 25.5 becomes "25.50".
    DecimalFormat df = getDecimalFormat("0.00", '.');
    PaymentTransaction transaction = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession()
        .loadTransaction(Long.parseLong(TransId));
    LuottokuntaPayment runXML = new LuottokuntaPayment();
    Document doc = null;

    PaymentManager manager = ManagerFactoryLocator.getManagerFactory().getPaymentManager();

    // runXML requests the check document and payment supplies the merchant settings; both come
    // from the same getPayment lookup.
    runXML = (LuottokuntaPayment) manager.getPayment("luottokunta");
    LuottokuntaPayment payment = (LuottokuntaPayment) manager.getPayment("luottokunta");

    // With a blank merchant reference no request is made; the empty-id message is shown instead.
    if (payment.getMerchant_rn() != null && payment.getMerchant_rn().trim().length() != 0)
    {
      // With a blank XML password no request is made; the empty-password message is shown instead.
      if (payment.getXmlpassword() != null && payment.getXmlpassword().trim().length() != 0)
      {
        // -2 marks "not read": if the fetch or parse fails, the codes stay -2 and fall into the
        // error branch, where they select the default message.
        int primarycode = -2;
        int secondarycode = -2;

        try
        {
          // A failed request, a missing return-code element (item(0) is then null) or a
          // non-integer code all throw into the catch below, which only logs.
          doc = runXML.getCheckXml(transaction);
          primarycode = Integer.parseInt(doc.getElementsByTagName("primaryReturnCode").item(0).getTextContent());        
          secondarycode = Integer.parseInt(doc.getElementsByTagName("secondaryReturnCode").item(0).getTextContent());
        }
        
        catch (Exception ex)
        {
          String msg = "Could not get the xml document.";
          logger.warn(msg, ex);
        }
        
        // Success means both return codes are zero.
        if (primarycode == 0 && secondarycode == 0)
        {
                  
          // Even on success the document may lack an order event; the
          // "label.luottokunta_error_0_0" message covers that case.
          if (doc.getElementsByTagName("orderEventType").item(0) != null)
          {
            int currency = Integer.parseInt(doc.getElementsByTagName("amountCurrency").item(0).getTextContent());
            // amount is given in cents
            double amount = (Integer.parseInt(doc.getElementsByTagName("amountValue").item(1).getTextContent()) / 100.0);

            Template docBlock = template.getBlock("docBlock");
            lvs.fillTemplate(docBlock);

            // The event type text gets "ED" appended and a leading space.
            docBlock.setVariable("status", " " + doc.getElementsByTagName("orderEventType").item(0).getTextContent()
                + "ED");
            // Round-tripping through int drops leading zeros, e.g. "00123" is shown as "123".
            docBlock.setVariable("orderId",
                "" + Integer.parseInt(doc.getElementsByTagName("orderID").item(0).getTextContent()));
            docBlock.setVariable("orderCreationDate", ""
                + doc.getElementsByTagName("orderEventDate").item(0).getTextContent() + "   "
                + doc.getElementsByTagName("orderEventTime").item(0).getTextContent());
                  
            if (currency == EURCURRENCY)
            {               
               docBlock.setVariable("amountTotal", "" +  df.format(amount) + " " + "EUR");
            }    
            else
            {           
               // For a non-EUR currency the numeric code from the first amountCurrency element is
               // printed after the amount.
               docBlock.setVariable("amountTotal", "" +  df.format(amount) + " " + Integer.parseInt(doc.getElementsByTagName("amountCurrency").item(0).getTextContent()) );
            }      

            docBlock.setVariable("orderDesc",
                "" + Utils.nl2br(doc.getElementsByTagName("orderDescription").item(0).getTextContent()));
            docBlock.setVariable("paymentEventType",
                "" + doc.getElementsByTagName("orderEventType").item(0).getTextContent());
            // The second orderEventDate/orderEventTime pair supplies the payment event's
            // timestamp, while the first pair fills orderCreationDate.
            docBlock.setVariable("orderEventDate", ""
                + doc.getElementsByTagName("orderEventDate").item(1).getTextContent() + "   "
                + doc.getElementsByTagName("orderEventTime").item(1).getTextContent());

         
            if (currency == EURCURRENCY)
            {           
               docBlock.setVariable("amountTotal2", "" +  df.format(amount) + " " + "EUR");
            }    
            else
            {             
               // amountTotal2 repeats the same amount; for a non-EUR currency it prints the code
               // from the second amountCurrency element, while the EUR test still uses the first.
               docBlock.setVariable("amountTotal2", "" +  df.format(amount) + " " + Integer.parseInt(doc.getElementsByTagName("amountCurrency").item(1).getTextContent()) );
            }      
                  
            docBlock.write();
              
            
          }
          
          else
          {
            Template ErrorBlock = template.getBlock("errorMsgBlock");
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_0_0") + "<br>"
                + "<br>");
            ErrorBlock.write();
          }
        }
        else
        {
          Template ErrorBlock = template.getBlock("errorMsgBlock");
          // Each listed secondary code has its own label key ending in that code; any other value,
          // including the -2 sentinel, gets the default message.
          switch (secondarycode)
          {

          case 116:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_116") + "<br>"
                + "<br>");
            break;
          }
          case 117:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_117") + "<br>"
                + "<br>");
            break;
          }
          case 161:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_161") + "<br>"
                + "<br>");
            break;
          }
          case 194:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_194") + "<br>"
                + "<br>");
            break;
          }
          case 301:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_301") + "<br>"
                + "<br>");
            break;
          }
          case 303:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_303") + "<br>"
                + "<br>");
            break;
          }
          case 305:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_305") + "<br>"
                + "<br>");
            break;
          }
          case 306:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_306") + "<br>"
                + "<br>");
            break;
          }
          case 307:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_307") + "<br>"
                + "<br>");
            break;
          }
          case 311:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_311") + "<br>"
                + "<br>");
            break;
          }
          case 312:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_312") + "<br>"
                + "<br>");
            break;
          }
          case 1301:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_1301") + "<br>"
                + "<br>");
            break;
          }
          case 1302:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_1302") + "<br>"
                + "<br>");
            break;
          }
          case 1404:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_1404") + "<br>"
                + "<br>");
            break;
          }
          case 1901:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_1901") + "<br>"
                + "<br>");
            break;
          }
          case 2900:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_2900") + "<br>"
                + "<br>");
            break;
          }
          case 3002:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_3002") + "<br>"
                + "<br>");
            break;
          }
          default:
          {
            ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_default") + "<br>"
                + "<br>");
            break;
          }
          }

          // The raw codes are added only when both are positive, so the -2 sentinels and a zero
          // primary code are never printed.
          if (primarycode > 0 && secondarycode > 0)
          {
            ErrorBlock.setVariable("errorPrimeCode", "Xml error primary code: " + primarycode + "<br>");
            ErrorBlock.setVariable("errorSecondCode", "Xml error secondary code: " + secondarycode + "<br>");
          }

          ErrorBlock.write();
        }
      }
      else
      {
        Template ErrorBlock = template.getBlock("errorMsgBlock");
        ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_empty_password") + "<br>"
            + "<br>");
        ErrorBlock.write();
      }
    }
    else
    {
      Template ErrorBlock = template.getBlock("errorMsgBlock");
      ErrorBlock.setVariable("errorMsg", lvs.getValue("label.luottokunta_error_empty_id") + "<br>" + "<br>");
      ErrorBlock.write();
    }

  }

  /**
   * Builds a DecimalFormat from the pattern and replaces only the decimal separator.
   * getDecimalFormatSymbols returns a copy, so the changed symbols must be set back on the format
   * to take effect.
   */
  private DecimalFormat getDecimalFormat(String format, char decimalSeparator)
  {

    DecimalFormat df = new DecimalFormat(format);
    DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
    symbols.setDecimalSeparator(decimalSeparator);

    df.setDecimalFormatSymbols(symbols);
    return df;
  }

}
