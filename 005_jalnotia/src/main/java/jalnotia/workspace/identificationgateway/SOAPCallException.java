/*
 * Checked exception for rejected SOAP calls. processMessage copies its message into the fault
 * string returned to the client.
 */
package jalnotia.workspace.identificationgateway;

/**
 * Exception for errors in SOAP command call.
 *
 */ 
public class SOAPCallException extends Exception{
	public SOAPCallException(){
		
	}
	
	public SOAPCallException(String message){
		super(message);
	}
	
	public SOAPCallException(Throwable cause){
		super(cause);
	}
	
	public SOAPCallException(String message, Throwable cause){
		super(message, cause);
	}
}
