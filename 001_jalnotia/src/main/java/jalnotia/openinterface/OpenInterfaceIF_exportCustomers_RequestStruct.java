/*
 * Holds the two inputs of the exportCustomers request, the LoginInfo and the CustomerCriteria, as
 * a plain bean that the matching SOAP serializer fills on read and reads on write.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_exportCustomers_RequestStruct {
    /**
     * Either field may stay null, because the serializer sets only the members whose elements
     * actually appear in the message.
     */
    protected LoginInfo LoginInfo_1;
    protected CustomerCriteria CustomerCriteria_2;
    
    public OpenInterfaceIF_exportCustomers_RequestStruct() {
    }
    
    public OpenInterfaceIF_exportCustomers_RequestStruct(LoginInfo LoginInfo_1, CustomerCriteria CustomerCriteria_2) {
	this.LoginInfo_1 = LoginInfo_1;
	this.CustomerCriteria_2 = CustomerCriteria_2;
    }
    
    public LoginInfo getLoginInfo_1() {
	return LoginInfo_1;
    }
    
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
	this.LoginInfo_1 = LoginInfo_1;
    }
    
    public CustomerCriteria getCustomerCriteria_2() {
	return CustomerCriteria_2;
    }
    
    public void setCustomerCriteria_2(CustomerCriteria CustomerCriteria_2) {
	this.CustomerCriteria_2 = CustomerCriteria_2;
    }
}
