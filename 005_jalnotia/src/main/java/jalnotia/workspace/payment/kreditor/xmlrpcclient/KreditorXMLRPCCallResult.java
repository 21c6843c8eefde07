package jalnotia.workspace.payment.kreditor.xmlrpcclient;

/**
 * An object holding the data returned from an XMLRPC call. 
 */
public class KreditorXMLRPCCallResult {
	private Object value;
	private Integer faultCode;
	private String faultString;
	
	/**
	 * @return Returns the faultCode.
	 */
	public Integer getFaultCode() {
		return faultCode;
	}
	/**
	 * @return Returns the faultString.
	 */
	public String getFaultString() {
		return faultString;
	}
	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}
	/**
	 * @param faultCode The faultCode to set.
	 */
	public void setFaultCode(Integer faultCode) {
		this.faultCode = faultCode;
	}
	/**
	 * @param faultString The faultString to set.
	 */
	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	/** Returns true if this call resulted in an error, that is if the
	 * fault code is set and non-zero.
	 */
	public boolean isError() {
		boolean isError = false;
		
		if (getFaultCode() != null) {
			isError = (getFaultCode().intValue() != 0);
		}
		
		return isError;
	}
	
	/** Generates a string encoding this call result object. */
	public String toString() {
		String outString = "XMLRPCCallResult -- ";
		
		if (getFaultCode() != null) {
			outString += "Fault code: " + getFaultCode();
			if (getFaultString() != null) {
				outString += " (" + getFaultString() + ")";
			} else {
				outString += " (<null>)";
			}
		} else {
			outString += "No Fault";
		}
		
		if (getValue() != null) {
			outString += " Value: " + getValue().toString();
		} else {
			outString += " Null Value:";
		}
		outString += " -- " + super.toString();
		
		return outString;
		
	}

}
