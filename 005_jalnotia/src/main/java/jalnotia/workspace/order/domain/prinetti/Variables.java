/*
 * Holds lookup tables that map carrier codes to label key strings, for additional services,
 * contents types, parcel types, return instructions and services, all kept in static synchronized
 * maps. The maps start empty and are filled by the instance initializer, so they hold entries only
 * once some Variables object has been constructed. Each later construction puts the same pairs
 * again and leaves the contents unchanged.
 */
package jalnotia.workspace.order.domain.prinetti;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Variables {

	public static Map<String, String> additionalServices = Collections.synchronizedMap(new HashMap<String, String>());
	public static Map<String, String> contents = Collections.synchronizedMap(new HashMap<String, String>());
	public static Map<String, String> parcelCodes = Collections.synchronizedMap(new HashMap<String, String>());
	public static Map<String, String> returnInstructions = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Unlike the other maps this one is a LinkedHashMap, so iterating services follows insertion
	 * order from 2101 through to 5007 instead of hash order.
	 */
	public static Map<String, String> services = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	
	{
		// This is an instance initializer, not a static one: it runs on every new Variables(),
		// before the constructor body, and writes into the static maps. Each map is separate, so a
		// code such as E can mean one label in contents and another in returnInstructions.
		additionalServices.put("3104", "label.prinetti_additional_service_0");
		additionalServices.put("3105", "label.prinetti_additional_service_1");
		additionalServices.put("3108", "label.prinetti_additional_service_2");
		additionalServices.put("3109", "label.prinetti_additional_service_3");
		additionalServices.put("3115", "label.prinetti_additional_service_4");
		additionalServices.put("3116", "label.prinetti_additional_service_5");
		additionalServices.put("3117", "label.prinetti_additional_service_6");
		additionalServices.put("3118", "label.prinetti_additional_service_7");
		additionalServices.put("3119", "label.prinetti_additional_service_8");
		contents.put("D", "label.prinetti_contents_0");
		contents.put("S", "label.prinetti_contents_1");
		contents.put("G", "label.prinetti_contents_2");
		contents.put("M", "label.prinetti_contents_3");
		contents.put("E", "label.prinetti_contents_4");
		parcelCodes.put("PC", "label.prinetti_parcel_0");
		parcelCodes.put("PU", "label.prinetti_parcel_1");
		parcelCodes.put("ZPF", "label.prinetti_parcel_2");
		parcelCodes.put("ZPE", "label.prinetti_parcel_3");
		parcelCodes.put("ZPT", "label.prinetti_parcel_4");
		parcelCodes.put("CG", "label.prinetti_parcel_5");
		returnInstructions.put("H", "label.prinetti_return_0");
		returnInstructions.put("L", "label.prinetti_return_1");
		returnInstructions.put("E", "label.prinetti_return_2");
		services.put("2101", "label.prinetti_service_0");
		services.put("2102", "label.prinetti_service_1");
		services.put("2103", "label.prinetti_service_2");
		services.put("2104", "label.prinetti_service_3");
		services.put("2143", "label.prinetti_service_4");
		services.put("2144", "label.prinetti_service_5");
		services.put("2145", "label.prinetti_service_6");
		services.put("2013", "label.prinetti_service_7");
		services.put("2017", "label.prinetti_service_8");
		services.put("2015", "label.prinetti_service_9");
		services.put("2317", "label.prinetti_service_10");
		services.put("2318", "label.prinetti_service_11");
		services.put("5007", "label.prinetti_service_12");
	}
}
