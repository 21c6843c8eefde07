/*
 * Builds the consignment part of a shipment request as a DOM element tree. The constructor stores
 * its nineteen arguments through private setters, and getElement reads them back to assemble a
 * Shipment.Consignment root in the document it gets from XMLTransformer.createDocument. The header
 * values go straight under the root as text children, and a cash block is added only for one fixed
 * service code. The package data goes under a nested Consignment.Parcel element. Up to three
 * AdditionalService objects build their own elements, and getElement copies those into its
 * document. Nothing is cached, so each call builds a new tree from the current field values.
 */
package jalnotia.workspace.order.domain.prinetti.client.requestpart;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;

public class Parcel extends XMLRequestElement {

	/* Root attributes */
	String service;
	String contentCode;
	String returnCode;
	String invoiceNo;
	String totalSum;
	
	/**
	 * These are the inputs of the cash block: addServiceCode decides whether the block is written,
	 * and the three cash values fill its specifiers in the order account, amount, reference.
	 */
	String addServiceCode;
	String cashAccount;
	String cashAmmount;
	String cashReference;
	String addInfo;
	
	/**
	 * Package data is written under Consignment.Parcel. Weight and volume are copied as given, and
	 * their units come from fixed attributes.
	 */
	String packageType;
	String weight;
	String volume;
	String contents;
	/**
	 * Any of the three slots may be null. A null slot adds nothing, and a non-null one contributes
	 * at most one Parcel.ParcelService child.
	 */
	AdditionalService addService;
	AdditionalService addService2;
	AdditionalService addService3;
	/**
	 * This value is optional and is written only when it has non-blank text.
	 */
	String returnService;

    /**
     * This becomes the first child of the consignment root.
     */
    String reference;
	
	/**
	 * Stores every argument as given, with no checks or conversions. All formatting and every
	 * decision about what to include happens later, in getElement.
	 */
	public Parcel(	String service,
					String contentCode,
					String returnCode,
					String invoiceNo,
					String totalSum,
					String addServiceCode,
					String cashAccount,
					String cashAmmount,
					String cashReference,
					String addInfo,
					String packageType,
					String weight,
					String volume,
					String contents,
					AdditionalService addService,
					AdditionalService addService2,
					AdditionalService addService3,
					String returnService,
					String reference){

		setService(service);
		setContentCode(contentCode);
		setReturnCode(returnCode);
		setInvoiceNo(invoiceNo);
		setTotalSum(totalSum);
	   	
		setAddServiceCode(addServiceCode);
	   	setCashAccount(cashAccount);
	   	setCashAmmount(cashAmmount);
	   	setCashReference(cashReference);
	   	
		setAddInfo(addInfo);
		
		setPackageType(packageType);
		setWeight(weight);
		setVolume(volume);
		setContents(contents);
		
		setAddService(addService);
		setAddService2(addService2);
		setAddService3(addService3);
		
		setReturnService(returnService);
		
        setReference(reference);
	}

	@Override
	public Element getElement() throws ParserConfigurationException {

		/* Create base document & element */
		Document doc = XMLTransformer.createDocument();
		
		// The children are appended in a fixed order, and that becomes their order in the output
		// XML: reference, product, content code, return instruction, invoice number, merchandise
		// value, then the optional cash block, additional info and the parcel.
		Element root = doc.createElement("Shipment.Consignment");
		
		/* Add root to document */
		doc.appendChild(root);
		
		/* Create Element 'Consignment.Reference' text */
        Element referenceElem = doc.createElement("Consignment.Reference");
        // These six header elements are written whatever their values, including empty ones.
        referenceElem.setTextContent(getReference());
        root.appendChild(referenceElem);
		
		/* Create Element 'Consignment.Product' */
		Element productElem = doc.createElement("Consignment.Product");
		// The service field is what fills Consignment.Product.
		productElem.setTextContent(getService());
		root.appendChild(productElem);
		
		/* Create Element 'Consignment.Contentcode' */
		Element contentCodeElem = doc.createElement("Consignment.Contentcode");
		contentCodeElem.setTextContent(getContentCode());
		root.appendChild(contentCodeElem);
		
		/* Create Element 'Consignment.ReturnInstruction' */
		Element returnCodeElem = doc.createElement("Consignment.ReturnInstruction");
		returnCodeElem.setTextContent(getReturnCode());
		root.appendChild(returnCodeElem);
		
		/* Create Element 'Consignment.Invoicenumber' */
		Element invoiceElem = doc.createElement("Consignment.Invoicenumber");
		invoiceElem.setTextContent(getInvoiceNo());
		root.appendChild(invoiceElem);
		
		/* Create Element 'Consignment.Merchandisevalue' */
		Element totalElem = doc.createElement("Consignment.Merchandisevalue");
		totalElem.setTextContent(getTotalSum());
		root.appendChild(totalElem);
		
		/* If additional service is cash on delivery */
		if(addServiceCode.equals("3101"))
		{
			// The match is exact string equality, so "3101" opens the block while " 3101" or
			// "03101" do not. The block sits between Merchandisevalue and AdditionalInfo.
			Element cashOnDelivery = doc.createElement("Consignment.AdditionalService");
			root.appendChild(cashOnDelivery);
			
			/* Create Element 'AdditionalService.ServiceCode' */
			Element serviceCode = doc.createElement("AdditionalService.ServiceCode");
			// The service code written here is the same addServiceCode string that passed the
			// check.
			serviceCode.setTextContent(getAddServiceCode());
			cashOnDelivery.appendChild(serviceCode);
			
			/* Create Element 'AdditionalService.Specifier' and attribute 'account' */
			Element specifier = doc.createElement("AdditionalService.Specifier");
			// All three specifiers share one tag and are told apart only by their name attribute.
			// The cash values are written as text, unchanged.
			specifier.setAttribute("name", "account");
			specifier.setTextContent(getCashAccount());
			cashOnDelivery.appendChild(specifier);
			
			/* Create Element 'AdditionalService.Specifier' and attribute 'amount' */
			Element specifier2 = doc.createElement("AdditionalService.Specifier");
			specifier2.setAttribute("name", "amount");
			specifier2.setTextContent(getCashAmmount());
			cashOnDelivery.appendChild(specifier2);
			
			/* Create Element 'AdditionalService.Specifier' and attribute 'reference' */
			Element specifier3 = doc.createElement("AdditionalService.Specifier");
			specifier3.setAttribute("name", "reference");
			specifier3.setTextContent(getCashReference());
			cashOnDelivery.appendChild(specifier3);
		}
		
		/* Create Element 'Consignment.AdditionalInfo'->'AdditionalInfo.Text' */
		Element addInfoElem = doc.createElement("Consignment.AdditionalInfo");
		// The wrapper is appended to the root before its text child is attached. The wrapper and
		// AdditionalInfo.Text are written even when addInfo is empty.
		root.appendChild(addInfoElem);
	
		Element infoElem = doc.createElement("AdditionalInfo.Text");
		infoElem.setTextContent(getAddInfo());
		
		addInfoElem.appendChild(infoElem);
		
		/* Create Element 'Consignment.Parcel' and attribute 'type'*/
		Element parcelElem = doc.createElement("Consignment.Parcel");
		// The type attribute is a fixed literal, so every consignment built here carries exactly
		// one parcel, of type normal.
		parcelElem.setAttribute("type", "normal");
		root.appendChild(parcelElem);
		
		/* Create Element 'Parcel.Packagetype' */
		Element packageTypeElem = doc.createElement("Parcel.Packagetype");
		packageTypeElem.setTextContent(getPackageType());
		parcelElem.appendChild(packageTypeElem);
		
		/* Create Element 'Parcel.Weight' and attribute 'unit' */
		Element weightElem = doc.createElement("Parcel.Weight");
		// Units are fixed attributes. A weight of "2.5" comes out as Parcel.Weight with unit="kg"
		// and text 2.5, and volume works the same way with unit m3. The values themselves are not
		// converted.
		weightElem.setAttribute("unit", "kg");
		weightElem.setTextContent(getWeight());
		parcelElem.appendChild(weightElem);
		
		/* Create Element 'Parcel.Volume' and attribute 'unit' */
		Element volumeElem = doc.createElement("Parcel.Volume");
		volumeElem.setAttribute("unit", "m3");
		volumeElem.setTextContent(getVolume());
		parcelElem.appendChild(volumeElem);
		
		/* Create Element 'Parcel.Contents' */
		Element contentsElem = doc.createElement("Parcel.Contents");
		contentsElem.setTextContent(getContents());
		parcelElem.appendChild(contentsElem);
		
		// The three slots are handled the same way, in the order 1, 2, 3, and each independently,
		// so a skipped slot does not stop the later ones. Their elements follow Parcel.Contents.
		if(getAddService() != null)
		{
		/* Create Element 'Parcel.ParcelService' */
			// The element belongs to the service's own document. importNode copies it into this
			// document, because appending a node from another document raises a DOM
			// WRONG_DOCUMENT_ERR.
			Element additionalServiceElem = getAddService().getElement();
		// AdditionalService.getElement returns null when its code parsed to zero or less, which
		// includes an empty or null code string and a negative one such as "-1". The catch exists
		// for that case, so such a service adds nothing instead of failing the whole consignment.
		try {
			parcelElem.appendChild(doc.importNode(additionalServiceElem, true));
		} catch (NullPointerException e){
			/* Service without a valid code is left out */
		}
		}
		
		if(getAddService2() != null)
		{
		/* Create Element 'Parcel.ParcelService' */
		Element additionalService2Elem = getAddService2().getElement();
		try {
			parcelElem.appendChild(doc.importNode(additionalService2Elem, true));
		} catch (NullPointerException e){
			/* Service without a valid code is left out */
		}
		}

		if(getAddService3() != null)
		{
		/* Create Element 'Parcel.ParcelService' */
		Element additionalService3Elem = getAddService3().getElement();
		try {
			parcelElem.appendChild(doc.importNode(additionalService3Elem, true));
		} catch (NullPointerException e){
			/* Service without a valid code is left out */
		}
		}
		
		/* Create Element 'Parcel.ReturnService' for not null fields */
		if(getReturnService() != null && !getReturnService().trim().equals(""))
		{
			// The blank test trims the value, but the text is written untrimmed: " 12 " passes and
			// is written as " 12 ", while "   " is skipped.
			Element returnServiceElem = doc.createElement("Parcel.ReturnService");
			returnServiceElem.setTextContent(getReturnService());
			parcelElem.appendChild(returnServiceElem);
		
		}
		
	 // The returned root still belongs to doc, so a caller that places it in another document has
	 // to import it first, as is done above for the service elements.
	 return root;
	}

	private void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}

	private void setAddService(AdditionalService addService) {
		this.addService = addService;
	}
	
	private void setAddService2(AdditionalService addService2) {
		this.addService2 = addService2;
	}
		
	private void setAddService3(AdditionalService addService3) {
		this.addService3 = addService3;
	}

	private void setCashAccount(String cashAccount) {
		this.cashAccount = cashAccount;
	}
	
	private void setCashAmmount(String cashAmmount) {
		this.cashAmmount = cashAmmount;
	}
	
	private void setCashReference(String cashReference) {
		this.cashReference = cashReference;
	}
	
	private void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}
	
	private void setContents(String contents) {
		this.contents = contents;
	}

	private void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	private void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	private void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	private void setReturnService(String returnService) {
		this.returnService = returnService;
	}

	private void setService(String service) {
		this.service = service;
	}
	
	private void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}

	private void setVolume(String volume) {
		this.volume = volume;
	}
	
	private void setWeight(String weight) {
		this.weight = weight;
	}

	private void setAddServiceCode(String addServiceCode) {
		this.addServiceCode = addServiceCode;
	}

	private String getReference() {
        return reference;
    }

    private void setReference(String reference) {
        this.reference = reference;
    }

    private String getAddInfo(){
		return addInfo;
	}
	
	private AdditionalService getAddService() {
		return addService;
	}
	
	private AdditionalService getAddService2() {
		return addService2;
	}
	
	private AdditionalService getAddService3() {
		return addService3;
	}
	
	private String getAddServiceCode() {
		return addServiceCode;
	}
	
	private String getCashAccount() {
		return cashAccount;
	}
	
	private String getCashAmmount() {
		return cashAmmount;
	}
	
	private String getCashReference() {
		return cashReference;
	}
	
	private String getContentCode() {
		return contentCode;
	}
	
	private String getContents() {
		return contents;
	}
	
	private String getInvoiceNo() {
		return invoiceNo;
	}
	
	private String getPackageType() {
		return packageType;
	}
	
	private String getReturnCode() {
		return returnCode;
	}

	private String getReturnService() {
		return returnService;
	}

	private String getService() {
		return service;
	}

	private String getTotalSum() {
		return totalSum;
	}
	
	private String getVolume() {
		return volume;
	}
	
	private String getWeight() {
		return weight;
	}

}
