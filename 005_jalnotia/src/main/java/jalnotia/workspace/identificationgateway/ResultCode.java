package jalnotia.workspace.identificationgateway;

/**
 * Enumeration containing all possible result codes returned by the identification gateway
 * The constructor receives a string which is sent to the caller application during the call
 * @see Enum
 * 
 */

public enum ResultCode {
	OK ("OK"),
	UNKNOWN_ORGANIZATION ("unknown_organization"),
	MISSING_CHECK_KEY ("missing_check_key"),
	FAILED_MAC ("failed_mac"),
	TRANSACTION_NOT_FOUND ("transaction_not_found"),
	UNKNOWN_IDENTIFICATION_PROVIDER ("unknown_provider");
	
	private String code;
	
	ResultCode(String code_str){
		this.code = code_str;
	}
	
	public String getResultCode(){
		return this.code;
	}

}
