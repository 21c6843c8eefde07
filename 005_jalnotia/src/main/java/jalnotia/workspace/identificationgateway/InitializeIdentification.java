package jalnotia.workspace.identificationgateway;

import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

import jalnotia.workspace.Organization;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;

public class InitializeIdentification{
	private static Logger logger = Logger.getLogger(InitializeIdentification.class);
	private static class Result{
		private final static Long NO_TRANSACTION = new Long(-1);
		String code;
		Long identificationId;
		
		//default values for return params
		public Result(){
			code="";
			identificationId = NO_TRANSACTION;
		}
		
		public LinkedHashMap toMap(){
			// Return parameters in the order defined by xml schema
			LinkedHashMap resultParamList = new LinkedHashMap();
			resultParamList.put("Code", code); //required
			resultParamList.put("IdentificationId", identificationId);//required
			return resultParamList;
		}		
	}
	/**
	 * Initializes an identification transaction.
	 * 
	 * 	<xs:element name="InitializeIdentification">
			<xs:complexType>
				<xs:sequence>
					<xs:element name="Organization" type="xs:string"/> 
					<xs:element name="CallerId" type="xs:string"/> 
					<xs:element name="ProviderId" type="xs:string"/>
					<xs:element name="ReturnURL" type="xs:string"/>
				</xs:sequence>
			</xs:complexType>
		</xs:element>
	 * @param params
	 * @return
	 * @throws IdentificationException
	 */
	public static LinkedHashMap initializeIdentification(LinkedHashMap params, IdentificationManager iManager) throws IdentificationException{
		Identification identificationMethod = null;
		IdentificationTransaction it = null;
		Long identificationId = new Long(-1);
		String organization = null;
		//result container
		Result result = new Result();
		try{
			do
			{					
				organization = (String) params.get("Organization");
				if(!Organization.exists(organization)){
					// Unknown organization
					result.code = ResultCode.UNKNOWN_ORGANIZATION.getResultCode();
					break;
				}
				String identificationMethodCode = (String) params.get("ProviderId");
				try{
					identificationMethod = iManager.loadMethodByCode(identificationMethodCode);
					if (!identificationMethod.isActive())
					{
						identificationMethod = null;
					}
				}catch(Exception pmnae){
					logger.error("Unknown identification provider!:["+identificationMethodCode+"]",pmnae);
					identificationMethod = null;
				}
				if(identificationMethod == null){
					logger.error("Unknown identification provider!:["+identificationMethodCode+"]");
					result.code = ResultCode.UNKNOWN_IDENTIFICATION_PROVIDER.getResultCode();
					break;
				}
								
				// now create the identification transaction in the database and set all the data to data bean
				// and return the transaction id
				it = IdentificationTransaction.create();
				it.setCallerId( (String)params.get("CallerId") );
				it.setIdentificationMethod( identificationMethodCode );
				it.setReturnUrl( (String) params.get("ReturnURL") );
				
				iManager.saveTransaction(it);

				identificationId = it.getId();

				result.code = ResultCode.OK.getResultCode();
				result.identificationId = identificationId;
				
			}while(false);//do not loop becouse there is only one possible return.
			return result.toMap();
		}catch (Exception ie)
		{
			throw new IdentificationException(ie);
		}
	}
}
