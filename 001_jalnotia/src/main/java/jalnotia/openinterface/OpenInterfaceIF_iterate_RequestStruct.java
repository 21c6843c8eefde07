/*
 * Holds the three arguments of an iterate request: login info, a string and an int. The
 * no-argument constructor leaves the references null and int_3 at 0, to be filled through the
 * setters.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_iterate_RequestStruct {
	
	protected LoginInfo LoginInfo_1;
	protected String String_2;
	protected int int_3;
	
	public OpenInterfaceIF_iterate_RequestStruct() {
		
	}
	
	public OpenInterfaceIF_iterate_RequestStruct(LoginInfo _LoginInfo_1, String _String_2, int _int_3) {
		LoginInfo_1 = _LoginInfo_1;
		String_2 = _String_2;
		int_3 = _int_3;
	}
	
	public LoginInfo getLoginInfo_1() {
		return LoginInfo_1;
	}
	
	public void setLoginInfo_1(LoginInfo value) {
		LoginInfo_1 = value;
	}
	
	public String getString_2() {
		return String_2;
	}
	
	public void setString_2(String value) {
		String_2 = value;
	}
	
	public int getInt_3() {
		return int_3;
	}
	
	public void setInt_3(int value) {
		int_3 = value;
	}
}
