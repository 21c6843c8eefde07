/*
 * A block of three optional select inputs for additional service codes, all offering the same
 * option map and starting empty; each getter returns the current value of one input.
 */
package jalnotia.workspace.order.domain.prinetti;

public class AdditionalService extends TemplateData{
    public static final String PARCEL_SERVICE_1 = "parcel_service_code_1";
    public static final String PARCEL_SERVICE_2 = "parcel_service_code_2";
    public static final String PARCEL_SERVICE_3 = "parcel_service_code_3";
    
    /**
     * Block name; the three keys above are the map keys, filled in this order.
     */
    public static final String NAME_OF_BLOCK = "addServ";
    
    public AdditionalService(){
        prinettiData.put(PARCEL_SERVICE_1, new PropertyInput(false, "", PropertyInput.Type.SELECT, Variables.additionalServices));
        prinettiData.put(PARCEL_SERVICE_2, new PropertyInput(false, "", PropertyInput.Type.SELECT, Variables.additionalServices));
        prinettiData.put(PARCEL_SERVICE_3, new PropertyInput(false, "", PropertyInput.Type.SELECT, Variables.additionalServices));
    }

    public String getAddService1() {
        // Reads the live map, so a value set through getPrinettiData shows up here.
        return getPrinettiData().get(PARCEL_SERVICE_1).getValue();
    }

    public String getAddService2(){
        return getPrinettiData().get(PARCEL_SERVICE_2).getValue();
    }
    
    public String getAddService3(){
        return getPrinettiData().get(PARCEL_SERVICE_3).getValue();
    }
}
