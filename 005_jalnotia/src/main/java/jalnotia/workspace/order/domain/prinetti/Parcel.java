/*
 * Parcel block of eleven inputs: selects for service, parcel code, contents and return options,
 * and text fields for contents text, extra info, invoice, trade value, weight and capacity. Each
 * getter returns one input's stored text.
 */
package jalnotia.workspace.order.domain.prinetti;

public class Parcel extends TemplateData {
    public static final String SERVICE = "parcel_service";
    public static final String PARCEL_CODE = "parcel_code";
    public static final String CONTENTS_CODE = "parcel_contents_code";
    public static final String CONTENTS_TEXT = "parcel_contents_text";
    public static final String RETURN_INSTRUCTION = "parcel_return_instruction_code";
    public static final String RETURN_SERVICE = "parcel_return_service_code";
    public static final String ADDIT_INFO = "parcel_additional_information";
    public static final String INVOICE = "parcel_invoice";
    public static final String TOTAL_SUM = "parcel_trade_value";
    public static final String WEIGHT = "parcel_weight";
    public static final String CAPACITY = "parcel_capacity";

    public static final String NAME_OF_BLOCK = "parcel";

    public Parcel(){
        // Main service and the return service further down draw on the same Variables.services
        // option map.
        prinettiData.put(SERVICE, new PropertyInput(true, "", PropertyInput.Type.SELECT, Variables.services));
        // Parcel code, return service and additional info are the only optional inputs; the other
        // eight are required.
        prinettiData.put(PARCEL_CODE, new PropertyInput(false, "", PropertyInput.Type.SELECT, Variables.parcelCodes));
        prinettiData.put(CONTENTS_CODE, new PropertyInput(true, "", PropertyInput.Type.SELECT, Variables.contents));
        // Contents text starts as a single space, not an empty string.
        prinettiData.put(CONTENTS_TEXT, new PropertyInput(true, " ", PropertyInput.Type.TEXT));
        prinettiData.put(RETURN_INSTRUCTION, new PropertyInput(true, "", PropertyInput.Type.SELECT, Variables.returnInstructions));
        prinettiData.put(RETURN_SERVICE, new PropertyInput(false, "", PropertyInput.Type.SELECT, Variables.services));
        prinettiData.put(ADDIT_INFO, new PropertyInput(false, "", PropertyInput.Type.TEXT));
        // Invoice and trade value default to order tokens; getInvoice and getTotalSum return these
        // tokens unchanged until a value is stored.
        prinettiData.put(INVOICE, new PropertyInput(true, "$order_id$", PropertyInput.Type.TEXT));
        prinettiData.put(TOTAL_SUM, new PropertyInput(true, "$order_total_no_currency$", PropertyInput.Type.TEXT));
        // Weight and capacity default to the text "0.0"; their getters return strings and do no
        // parsing.
        prinettiData.put(WEIGHT, new PropertyInput(true, "0.0", PropertyInput.Type.TEXT));
        prinettiData.put(CAPACITY, new PropertyInput(true, "0.0", PropertyInput.Type.TEXT));
    }
    
    public String getAdditionalInfo(){
        return getPrinettiData().get(ADDIT_INFO).getValue();
    }
    public String getContentsCode(){
        return getPrinettiData().get(CONTENTS_CODE).getValue();
    }
    public String getContentsText(){
        return getPrinettiData().get(CONTENTS_TEXT).getValue();
    }
    public String getInvoice(){
        return getPrinettiData().get(INVOICE).getValue();
    }
    public String getMainService(){
        return getPrinettiData().get(SERVICE).getValue();
    }
    /**
     * Reads TOTAL_SUM, whose key is parcel_trade_value.
     */
    public String getTotalSum(){
        return getPrinettiData().get(TOTAL_SUM).getValue();
    }


    public String getParcelCode(){
        return getPrinettiData().get(PARCEL_CODE).getValue();
    }
    public String getReturnInstruction(){
        return getPrinettiData().get(RETURN_INSTRUCTION).getValue();
    }
    /**
     * Reads RETURN_SERVICE, which starts empty and is not required.
     */
    public String getReturnServiceCode(){
        return getPrinettiData().get(RETURN_SERVICE).getValue();
    }
    public String getCapacity(){
        return getPrinettiData().get(CAPACITY).getValue();
    }
    public String getWeight(){
        return getPrinettiData().get(WEIGHT).getValue();
    }

}
