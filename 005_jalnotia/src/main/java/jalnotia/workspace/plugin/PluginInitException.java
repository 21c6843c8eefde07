package jalnotia.workspace.plugin;

/**
 * An exception class signaling problems in initialisation of
 * plugin services.
 * 
 */
public class PluginInitException extends Exception {

	/**
	 * @param message the message
	 */
	public PluginInitException(String message) {
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause The exception causing this exception
	 */
	public PluginInitException(String message, Throwable cause) {
		// Keeps the cause so the reflection or I/O failure appears in the logged stack trace.
		super(message, cause);
	}
	
}
