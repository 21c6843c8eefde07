package jalnotia.sse.paymentgateway;

import java.util.LinkedHashMap;

import jalnotia.sse.payment.PaymentException;

/**
* Interface to classes handling specific payment gateway commands
*/

public interface PaymentCommand {
	LinkedHashMap execute(LinkedHashMap commandParams) throws PaymentException;
	String getCommandName();
	String getResponseName();
	String getQuerySchema();
	String getResponseSchema();
}
