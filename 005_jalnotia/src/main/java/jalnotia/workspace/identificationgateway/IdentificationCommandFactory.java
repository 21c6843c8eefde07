/*
 * Maps gateway command names to two IdentificationCommand singletons. Each singleton passes
 * execution to a static handler and reports its response name and its query and response schema
 * file names. The static block registers each command under its own getCommandName value, so the
 * lookup keys match the names the commands report. getCommand throws SOAPCallException for a name
 * that is not registered, and requiresItems picks out the initialization command by identity.
 */
package jalnotia.workspace.identificationgateway;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;

public class IdentificationCommandFactory {
	
	private final static IdentificationCommand getIdentificationProviders = new IdentificationCommand() {
		public LinkedHashMap execute(LinkedHashMap commandParams, IdentificationManager iManager) throws IdentificationException {
			return GetIdentificationProviders.getIdentificationProviders(commandParams, iManager);
		}

		public String getCommandName() {
			return "GetIdentificationProviders";
		}
		public String getResponseName() {
			return "GetIdentificationProvidersResponse";
		}
		public String getQuerySchema() {
			return "GetIdentificationProviders_query.xsd";
		
		}
		public String getResponseSchema() {
			return "GetIdentificationProviders_response.xsd";
		}
	};

	private final static IdentificationCommand initializeIdentification = new IdentificationCommand() {
		public LinkedHashMap execute(LinkedHashMap commandParams, IdentificationManager iManager)	throws IdentificationException {
			return InitializeIdentification.initializeIdentification(commandParams, iManager);
		}

		public String getCommandName() {
			return "InitializeIdentification";
		}
		public String getResponseName() {
			return "InitializeIdentificationResponse";
		}
		public String getQuerySchema() {
			return "InitializeIdentification_query.xsd";
		
		}
		public String getResponseSchema() {
			return "InitializeIdentification_response.xsd";
		}
	};
	
	/**
	 * Filled once in the static initializer below and only read afterwards.
	 */
	private final static Map<String, IdentificationCommand> commands = new HashMap<String, IdentificationCommand>();
	static {
		commands.put(getIdentificationProviders.getCommandName(), getIdentificationProviders);
		commands.put(initializeIdentification.getCommandName(), initializeIdentification);
	}
	
	public static IdentificationCommand getCommand(String commandName) throws SOAPCallException {
		// Names must match exactly; a null, misspelled or differently cased name finds nothing and
		// leads to the exception.
		IdentificationCommand c = commands.get(commandName);
		if (c == null)
			throw new SOAPCallException("Unknown Identification Gateway API command " + commandName);
		
		return c;
	}
	
	public static boolean requiresItems(IdentificationCommand command) {
		// A reference comparison is enough because each command is one static instance; only
		// InitializeIdentification returns true.
		return (command == initializeIdentification);
	}
}
