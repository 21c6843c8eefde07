/*
 * Answers the identification gateway's provider-listing request. It checks the requested
 * organization, loads the active identification methods from the manager and turns each one into
 * an IdentificationMethodInfo. The reply is an ordered map holding a result code and the provider
 * list. Any exception raised along the way is rethrown wrapped in IdentificationException.
 */
package jalnotia.workspace.identificationgateway;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.workspace.Organization;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;

public class GetIdentificationProviders {

	/**
	 * Collects the reply; toMap puts Code before IdentificationProviders, and the LinkedHashMap
	 * keeps that insertion order.
	 */
	private static class Result {

		String code = "";
		List providers = new LinkedList();

		public Result() {
		}

		public LinkedHashMap toMap() {
			LinkedHashMap resultParamList = new LinkedHashMap();
			resultParamList.put("Code", code);
			resultParamList.put("IdentificationProviders", providers);
			return resultParamList;
		}
	}

	public static LinkedHashMap getIdentificationProviders(LinkedHashMap params, IdentificationManager iManager) throws IdentificationException {

		Result result = new Result();
		String organization = (String) params.get("Organization");

		try {
			// An unknown organization returns at once with the unknown-organization code and an
			// empty provider list.
			if (!Organization.exists(organization)) {
				result.code = ResultCode.UNKNOWN_ORGANIZATION.getResultCode();
				return result.toMap();
			}

			List identificationMethods = iManager.loadActiveMethods();
			String buttonUrlBase = ShopEngine.getClientURL(DBModel.getInstance(organization)) + "pics/payment/";
			Iterator iter = identificationMethods.iterator();
			while (iter.hasNext()) {
				Identification method = (Identification) iter.next();
				IdentificationMethodInfo info = new IdentificationMethodInfo();
				info.setDescription(method.getDescription());
				info.setName(method.getName());
				info.setProviderID(method.getCode());
				// The icon URL joins the client URL, "pics/payment/" and the button name; for
				// example, button x.gif gives the client URL followed by pics/payment/x.gif. A
				// null button gives an empty string.
				info.setIconURL(method.getButton() != null ? (buttonUrlBase + method.getButton()) : "");
				result.providers.add(info);
			}

			result.code = ResultCode.OK.getResultCode();
			return result.toMap();

		} catch (Exception e) {
			throw new IdentificationException(e);
		}
	}

}
