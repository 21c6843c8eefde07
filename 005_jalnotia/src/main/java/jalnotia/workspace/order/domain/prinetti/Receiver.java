/*
 * Receiver address block of eleven text inputs. Name, street, city and country code are required
 * and the rest are optional. Some defaults are order-answer tokens and others are empty, and each
 * getter returns one input's stored text.
 */
package jalnotia.workspace.order.domain.prinetti;

public class Receiver extends TemplateData {

    /**
     * Map keys for the fields; getters pair with them by field, e.g. getPostalCode reads POST_NUM
     * and getAddressSpec reads ADDR_SPEC.
     */
    public static final String CODE = "receiver_code_sender_system";
    public static final String NAME = "receiver_name";
    public static final String NAME2 = "receiver_name2";
    public static final String ADDR = "receiver_street_address";
    public static final String POST_ADDR = "receiver_post_address";
    public static final String ADDR_SPEC = "receiver_address_specifier";
    public static final String POST_NUM = "receiver_post_number";
    public static final String CITY = "receiver_city";
    public static final String COUNTRY_CODE = "receiver_country_code";
    public static final String PHONE = "receiver_phone_number";
    public static final String VAT = "receiver_vat_code";
    
    public static final String NAME_OF_BLOCK = "receiversBlock";
    
    public Receiver() {
        
        // The sender-system code, second name, post address, address specifier and VAT code start
        // empty.
        prinettiData.put(CODE, new PropertyInput(false, "", PropertyInput.Type.TEXT));
        // Required name defaults to the $order_answer_name_and_surname$ token, and getName returns
        // it as is until a value replaces it.
        prinettiData.put(NAME, new PropertyInput(true, "$order_answer_name_and_surname$", PropertyInput.Type.TEXT));
        prinettiData.put(NAME2, new PropertyInput(false, "", PropertyInput.Type.TEXT));
        prinettiData.put(ADDR, new PropertyInput(true, "$order_answer_street$", PropertyInput.Type.TEXT));
        prinettiData.put(POST_ADDR, new PropertyInput(false, "", PropertyInput.Type.TEXT));
        prinettiData.put(ADDR_SPEC, new PropertyInput(false, "", PropertyInput.Type.TEXT));
        // Postal code and phone start with token defaults, yet their required flag is false.
        prinettiData.put(POST_NUM, new PropertyInput(false, "$order_answer_postal_code$", PropertyInput.Type.TEXT));
        prinettiData.put(CITY, new PropertyInput(true, "$order_answer_city$", PropertyInput.Type.TEXT));
        // Country code uses a COUNTRY_CODE key here, while Sender names the same kind of key
        // COUNTRY.
        prinettiData.put(COUNTRY_CODE, new PropertyInput(true, "$order_answer_country_code$", PropertyInput.Type.TEXT));
        prinettiData.put(PHONE, new PropertyInput(false, "$order_answer_phone$", PropertyInput.Type.TEXT));
        prinettiData.put(VAT, new PropertyInput(false, "", PropertyInput.Type.TEXT));
    }
   
    public String getCode(){
        return getPrinettiData().get(CODE).getValue();
    }
    public String getName(){
        return getPrinettiData().get(NAME).getValue();
    }
    public String getName2(){
        return getPrinettiData().get(NAME2).getValue();
    }
    public String getStreetAddress(){
        return getPrinettiData().get(ADDR).getValue();
    }
    public String getPostAddress(){
        return getPrinettiData().get(POST_ADDR).getValue();
    }
    public String getAddressSpec(){
        return getPrinettiData().get(ADDR_SPEC).getValue();
    }
    public String getPostalCode(){
        return getPrinettiData().get(POST_NUM).getValue();
    }
    public String getCity(){
        return getPrinettiData().get(CITY).getValue();
    }
    public String getCountryCode(){
        return getPrinettiData().get(COUNTRY_CODE).getValue();
    }
    public String getPhone(){
        return getPrinettiData().get(PHONE).getValue();
    }
    public String getVatCode(){
        return getPrinettiData().get(VAT).getValue();
    }

}
