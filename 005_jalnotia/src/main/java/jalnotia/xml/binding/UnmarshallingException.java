/*
 * Records the XML line and column where unmarshalling failed and appends them to the message. The
 * position comes from a SAXParseException cause or a Locator, and -1 marks it as unknown.
 */
package jalnotia.xml.binding;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class UnmarshallingException extends Exception
{
	int line;
	int column;
	
	public UnmarshallingException() {
		super();
		line = -1;
		column = -1;
	}
	
	public UnmarshallingException(String message) {
		super(message);
		line = -1;
		column = -1;
	}
	
	/**
	 * Only a SAXParseException cause supplies a position; any other cause leaves it at -1.
	 */
	public UnmarshallingException(String message, Throwable cause) {
		super(message, cause);
		if (cause instanceof SAXParseException) {
			line = ((SAXParseException) cause).getLineNumber();
			column = ((SAXParseException) cause).getColumnNumber();
		} else {
			line = -1;
			column = -1;
		}
	}
	
	public UnmarshallingException(String message, Locator locator, Throwable cause) {
		super(message, cause);
		if (locator != null) {
			line = locator.getLineNumber();
			column = locator.getColumnNumber();
		} else {
			line = -1;
			column = -1;
		}
	}
	
	public int getLineNumber() {
		return line;
	}
	
	public int getColumnNumber() {
		return column;
	}

	public String getMessage() {
		String str = super.getMessage();
		if (line != -1) {
			str += " (XML line: " + line + ", column: " + column + ")";
		}
		return str;
	}
	
	
}
