package jalnotia.sse.paymentgateway;

public class SOAPCallException extends Exception {

    /**
     * Creates a new instance of <code>SOAPCallException</code> without detail message.
     */
	public SOAPCallException() {
    }


    /**
     * Constructs an instance of <code>SOAPCallException</code> with the specified detail message.
     * @param msg the detail message.
     */

	public SOAPCallException(String msg) {
        super(msg);
    }


	public SOAPCallException(Throwable cause) {
		super(cause);
	}

	public SOAPCallException(String msg, Throwable cause) {
		super(msg, cause);
	}


}
