/*
 * Maps each product property constant to a camel-case property name and back. Each constant's
 * constructor stores its name in one shared static map, and forPropertyName reads that map for the
 * reverse lookup. The map is filled while the enum class initializes, before any caller can reach
 * forPropertyName, so every constant is already registered by the time a lookup runs.
 */
package jalnotia.products.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of properties of a Product, each mapped to its property name.
 */
public enum ProductProperty {
	
	// information
	
	ITEM_CODE("itemCode"),
	NAME("name"),
	PRICE("price"),
	VAT_CATEGORY("vatCategory"),
	WEIGHT("weight"),
	HEIGHT("height"),
	WIDTH("width"),
	DEPTH("depth"),
	PURCHASE_PRICE("purchasePrice"),
	UNIT_PRICE("unitPrice"),
	UNIT_TYPE("unitType"),
	PACKET_SIZE("packetSize"),
	DEFAULT_AMOUNT("defaultAmount"),
	MIN_AMOUNT("minAmount"),
	MAX_AMOUNT("maxAmount"),
	AMOUNT_FACTOR("amountFactor"),
	
	CREATED("created"),
	LAST_MODIFIED("lastModified"),
	MODIFIER("modifier"),
	
	VISIBLE("visible"),
	
	PACKET_TYPE("packetType"),
	
	// Supplier fields
	SUPPLIER_ID("supplierId"),
	SUPPLIER_NAME("supplierName"),
	SUPPLIER_ITEM_CODE("supplierItemCode"),
	
	// Manufacturer fields
	MANUFACTURER_ID("manufacturerId"),
	MANUFACTURER_NAME("manufacturerName"),
	MANUFACTURER_ITEM_CODE("manufacturerItemCode"),		
	
	// pictures
	PICTURE1_UPLOAD("picture1Upload"),
	/**
	 * Each numbered picture slot 1 to 5 has the same three entries: an upload, a reference URL and
	 * alt text.
	 */
	PICTURE1_REFERENCE_URL("picture1ReferenceURL"),
	PICTURE1_ALT("picture1Alt"),
		
	PICTURE2_UPLOAD("picture2Upload"),
	PICTURE2_REFERENCE_URL("picture2ReferenceURL"),
	PICTURE2_ALT("picture2Alt"),
		
	PICTURE3_UPLOAD("picture3Upload"),
	PICTURE3_REFERENCE_URL("picture3ReferenceURL"),
	PICTURE3_ALT("picture3Alt"),
		
	PICTURE4_UPLOAD("picture4Upload"),
	PICTURE4_REFERENCE_URL("picture4ReferenceURL"),
	PICTURE4_ALT("picture4Alt"),
		
	PICTURE5_UPLOAD("picture5Upload"),
	PICTURE5_REFERENCE_URL("picture5ReferenceURL"),
	PICTURE5_ALT("picture5Alt"),
	
	// Files
	FILE1_UPLOAD("file1Upload"),
	/**
	 * Each numbered file slot 1 to 5 has the same three entries, with link text in place of alt
	 * text.
	 */
	FILE1_REFERENCE_URL("file1ReferenceURL"),
	FILE1_LINK_TEXT("file1LinkText"),
		
	FILE2_UPLOAD("file2Upload"),
	FILE2_REFERENCE_URL("file2ReferenceURL"),
	FILE2_LINK_TEXT("file2LinkText"),
		
	FILE3_UPLOAD("file3Upload"),
	FILE3_REFERENCE_URL("file3ReferenceURL"),
	FILE3_LINK_TEXT("file3LinkText"),
		
	FILE4_UPLOAD("file4Upload"),
	FILE4_REFERENCE_URL("file4ReferenceURL"),
	FILE4_LINK_TEXT("file4LinkText"),
		
	FILE5_UPLOAD("file5Upload"),
	FILE5_REFERENCE_URL("file5ReferenceURL"),
	FILE5_LINK_TEXT("file5LinkText"),
	
	// titles, slogans and free texts
	
	TITLE1("title1"),
	TITLE2("title2"),		
	TITLE3("title3"),
	TITLE4("title4"),
		
	SLOGAN1("slogan1"),
	SLOGAN2("slogan2"),
	SLOGAN3("slogan3"),	
	SLOGAN4("slogan4"),
		
	TEXT_INFO1("textInfo1"),
	TEXT_INFO2("textInfo2"),
	TEXT_INFO3("textInfo3"),
	TEXT_INFO4("textInfo4"),		
		
	// open fields
		
	OPEN_FIELD1("openField1"),
	OPEN_FIELD2("openField2"),
	OPEN_FIELD3("openField3"),
	OPEN_FIELD4("openField4"),
	OPEN_FIELD5("openField5"),
	OPEN_FIELD6("openField6"),
	OPEN_FIELD7("openField7"),
	OPEN_FIELD8("openField8"),
	OPEN_FIELD9("openField9"),
	OPEN_FIELD10("openField10"),
	OPEN_FIELD11("openField11"),
	OPEN_FIELD12("openField12"),
	OPEN_FIELD13("openField13"),
	OPEN_FIELD14("openField14"),
	OPEN_FIELD15("openField15"),
	OPEN_FIELD16("openField16"),
	OPEN_FIELD17("openField17"),
	OPEN_FIELD18("openField18"),
	OPEN_FIELD19("openField19"),
	OPEN_FIELD20("openField20");
	
	// member variables and machinery
	
	private String propertyName;
	
	ProductProperty(String propertyName) {
		this.propertyName = propertyName;
		// Registration runs once per constant. If two constants used the same name string, the
		// later put would replace the earlier entry, so only one constant would be found for that
		// name.
		getPropertyForNameMap().put(propertyName, this);
	}
	
	// the map is created lazily because enum constants are constructed before static fields are initialized
	private synchronized Map<String, ProductProperty> getPropertyForNameMap(){
		if (ProductProperty.propertyForName == null) {
			ProductProperty.propertyForName = new HashMap<String, ProductProperty>();
		}
		return ProductProperty.propertyForName;
	}
	
	/**
	 * This field has no initializer. An initializer would run after all constants are built and
	 * replace the filled map with an empty one.
	 */
	private static Map<String, ProductProperty> propertyForName;
	
	public String getPropertyName() {
		return this.propertyName;
	}
	
	/**
	 * Matching is exact and case-sensitive: "price" yields PRICE, while "Price" or any name no
	 * constant uses yields null.
	 */
	public static ProductProperty forPropertyName(String propertyName){
		return ProductProperty.propertyForName.get(propertyName);
	}
}
