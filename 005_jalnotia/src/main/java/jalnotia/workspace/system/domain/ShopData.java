/*
 * Holds one shop's name, address, contact, account and firm details as a mutable bean on top of
 * AbstractIdentifiable. Callers fill it through the setters and read it either through the typed
 * getters or by field name through getValue, which turns every value into a string for text
 * output.
 */
package jalnotia.workspace.system.domain;

import java.util.HashMap;
import java.util.Map;

import jalnotia.domain.AbstractIdentifiable;

/**
 * Shop data.
 * 
 * For any shop data field x you can use the value with
 * 'getValue' method.
 *
 */
public class ShopData extends AbstractIdentifiable {
	private String account1;
	private String account2;
	private String address;
	private String addressSpecifier;
	private String city;
	private String country;
	private String email1;
	private String email2;
	private String email4;
	/**
	 * Boxed Long, so it may be null; getValue turns it into text with toString, for example 12
	 * becomes "12".
	 */
	private Long employees;
	private String fax1;
	private String fax2;
	private String field;
	private Long firmId;
	private String logoUrl; // shop's logo's url
	private String lyCode;
	private String name;
	private String name2;
	private String postalCode;
	private String postOffice;
	private String puh1;
	private String puh2;
	private String sale;
	private String www;
	
	/**
	 * Leaves all fields declared here at null, so until a setter runs, their getters return null
	 * and getValue returns "".
	 */
	protected ShopData() {}
	
	/**
	 * Delegates to the no-argument constructor and then sets only the name; every other field
	 * declared here stays null.
	 */
	public ShopData(String name) {
		this();
		setName(name);
	}

	public String getAccount1() {
		return account1;
	}

	public String getAccount2() {
		return account2;
	}

	public String getAddress() {
		return address;
	}

	public String getAddressSpecifier() {
		return addressSpecifier;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail1() {
		return email1;
	}

	public String getEmail2() {
		return email2;
	}

	public String getEmail4() {
		return email4;
	}

	public Long getEmployees() {
		return employees;
	}

	public String getFax1() {
		return fax1;
	}

	public String getFax2() {
		return fax2;
	}

	public String getField() {
		return field;
	}

	public Long getFirmId() {
		return firmId;
	}
	
	public String getLogoUrl() {
		return this.logoUrl;
	}

	public String getLyCode() {
		return lyCode;
	}

	public String getName() {
		return name;
	}

	public String getName2() {
		return name2;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPostOffice() {
		return postOffice;
	}

	public String getPuh1() {
		return puh1;
	}

	public String getPuh2() {
		return puh2;
	}

	public String getSale() {
		return sale;
	}
	
	/**
	 * Builds a fresh map from the getters on each call, so the result always reflects current
	 * field values. Keys are the exact, case-sensitive field names: getValue("city") returns the
	 * city, but getValue("City") returns "". A field added to the class must also get a put here,
	 * or it always reads as "".
	 */
	public String getValue(String valueName){
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("account1", getAccount1());
		values.put("account2", getAccount2());
		values.put("address", getAddress());
		values.put("addressSpecifier", getAddressSpecifier());
		values.put("city", getCity());
		values.put("country", getCountry());
		values.put("email1", getEmail1());
		values.put("email2", getEmail2());
		values.put("email4", getEmail4());
		values.put("employees", getEmployees());
		values.put("fax1", getFax1());
		values.put("fax2", getFax2());
		values.put("field", getField());
		values.put("firmId", getFirmId());
		values.put("logoUrl", getLogoUrl());
		values.put("lyCode", getLyCode());
		values.put("name", getName());
		values.put("name2", getName2());
		values.put("postalCode", getPostalCode());
		values.put("postOffice", getPostOffice());
		values.put("puh1", getPuh1());
		values.put("puh2", getPuh2());
		values.put("sale", getSale());
		values.put("www", getWww());
		
		// An unknown key and a known key holding null both end in the empty-string branch, so
		// callers cannot tell a misspelled name from an unset field. For a set value, toString
		// gives its text, for example firmId 7 becomes "7".
		if (values.containsKey(valueName) && values.get(valueName) != null) {
			return values.get(valueName).toString();
		} else {
			return "";
		}
	}

	public String getWww() {
		return www;
	}

	public void setAccount1(String account1) {
		this.account1 = account1;
	}

	public void setAccount2(String account2) {
		this.account2 = account2;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressSpecifier(String addressSpecifier) {
		this.addressSpecifier = addressSpecifier;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public void setEmail4(String email4) {
		this.email4 = email4;
	}

	/**
	 * Accepts null, which getValue("employees") later reports as "".
	 */
	public void setEmployees(Long employees) {
		this.employees = employees;
	}

	public void setFax1(String fax1) {
		this.fax1 = fax1;
	}

	public void setFax2(String fax2) {
		this.fax2 = fax2;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * Accepts null, which getValue("firmId") later reports as "".
	 */
	public void setFirmId(Long firmId) {
		this.firmId = firmId;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public void setLyCode(String lyCode) {
		this.lyCode = lyCode;
	}

	/**
	 * Also called from the name constructor, so any rule added here applies at construction too.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setPostOffice(String postOffice) {
		this.postOffice = postOffice;
	}

	public void setPuh1(String puh1) {
		this.puh1 = puh1;
	}

	public void setPuh2(String puh2) {
		this.puh2 = puh2;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}
	
	public void setWww(String www) {
		this.www = www;
	}
}
