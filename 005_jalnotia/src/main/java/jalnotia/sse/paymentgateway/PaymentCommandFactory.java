/*
 * Maps payment gateway command names to PaymentCommand objects. Four anonymous commands each
 * delegate execute to one static handler and report the command name, the response element name
 * and the query and response XSD file names; a static block registers them in a map keyed by
 * command name, which getCommand looks up. requiresItems tells callers whether a command reads the
 * Items part of the message.
 */
package jalnotia.sse.paymentgateway;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.sse.payment.PaymentException;

public class PaymentCommandFactory {

  /**
   * Executing forwards the parameter map unchanged to the handler and returns its map; the other
   * methods return constant names.
   */
  private static final PaymentCommand getPaymentProviders = new PaymentCommand() {
    public LinkedHashMap execute(LinkedHashMap commandParams) throws PaymentException {
      return GetPaymentProviders.getPaymentProviders(commandParams);
    };

    public String getCommandName() {
      return "GetPaymentProviders";
    };

    public String getResponseName() {
      return "GetPaymentProvidersResponse";
    };

    public String getQuerySchema() {
      return "GetPaymentProviders_query.xsd";
    }

    public String getResponseSchema() {
      return "GetPaymentProviders_response.xsd";
    }

  };

  private static final PaymentCommand initializePurchase = new PaymentCommand() {
    public LinkedHashMap execute(LinkedHashMap commandParams) throws PaymentException {
      return InitializePurchase.initializePurchase(commandParams);
    };

    public String getCommandName() {
      return "InitializePurchase";
    };

    public String getResponseName() {
      return "InitializePurchaseResponse";
    };

    public String getQuerySchema() {
      return "InitializePurchase_query.xsd";
    }

    public String getResponseSchema() {
      return "InitializePurchase_response.xsd";
    }

  };

  private static final PaymentCommand completePurchase = new PaymentCommand() {
    public LinkedHashMap execute(LinkedHashMap commandParams) throws PaymentException {
      return CompletePurchase.completePurchase(commandParams);
    };

    public String getCommandName() {
      return "CompletePurchase";
    };

    public String getResponseName() {
      return "CompletePurchaseResponse";
    };

    public String getQuerySchema() {
      return "CompletePurchase_query.xsd";
    }

    public String getResponseSchema() {
      return "CompletePurchase_response.xsd";
    }

  };

  private static final PaymentCommand checkOrder = new PaymentCommand() {
    public LinkedHashMap execute(LinkedHashMap commandParams) throws PaymentException {
      return CheckOrder.checkOrder(commandParams);
    };

    public String getCommandName() {
      return "CheckOrder";
    };

    public String getResponseName() {
      return "CheckOrderResponse";
    };

    public String getQuerySchema() {
      return "CheckOrder_query.xsd";
    }

    public String getResponseSchema() {
      return "CheckOrder_response.xsd";
    }

  };

  /**
   * Declared after the four command fields and before the static block; static initializers run in
   * textual order, so each command exists and the map is created before registration.
   */
  private static final Map commands = new HashMap();

  static {
    commands.put(getPaymentProviders.getCommandName(), getPaymentProviders);
    commands.put(initializePurchase.getCommandName(), initializePurchase);
    commands.put(completePurchase.getCommandName(), completePurchase);
    commands.put(checkOrder.getCommandName(), checkOrder);
  }

  /**
   * An unregistered or null name, or one differing in case such as "checkorder", finds no entry
   * and raises SOAPCallException.
   */
  public static PaymentCommand getCommand(String commandName) throws SOAPCallException {
    PaymentCommand c = (PaymentCommand)commands.get(commandName);
    if (c == null) {
      throw new SOAPCallException("Unknown PaymentGateway API command " + commandName);
    }
    return c;
  }

  // The only command that uses the <Items> part of the SOAP message.
  public static boolean requiresItems(PaymentCommand command) {
    // Compares by identity, which works because getCommand only hands out the four instances
    // stored in the map.
    return (command == initializePurchase);
  }

}
