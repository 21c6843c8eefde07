package jalnotia.workspace.identificationgateway;

import java.util.LinkedHashMap;

import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;

/**
 * 
 * Implemented by anonymous classes acting as function objects, one per
 * identification gateway command.
 *
 */
public interface IdentificationCommand {

	/**
	 * Takes the request parameters and returns the response fields in their output order.
	 */
	public abstract LinkedHashMap execute(LinkedHashMap commandParams, IdentificationManager iManager) throws IdentificationException;
	/**
	 * Names and schema files identify this command's request and response messages.
	 */
	public abstract String getResponseName();
	public abstract String getCommandName();
	public abstract String getQuerySchema();
	public abstract String getResponseSchema();
}
