package jalnotia.sse.web.client;

/**
 * Exception to be thrown when plugin module validation fails.
 **/
public class PreOrderPluginValidationException extends PreOrderValidationException {
    private static final long serialVersionUID = -7968041321093749418L;

    public PreOrderPluginValidationException() {
        super();
    }

    public PreOrderPluginValidationException(String message) {
        super(message);
    }
}
