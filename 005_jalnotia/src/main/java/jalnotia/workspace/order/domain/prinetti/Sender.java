/*
 * Sender address block of ten text inputs, matching Receiver without the sender-system code field.
 * Every default is a webshop token, and each getter returns one input's stored text.
 */
package jalnotia.workspace.order.domain.prinetti;

public class Sender extends TemplateData {

    public static final String NAME = "sender_name";
    public static final String NAME2 = "sender_name2";
    public static final String ADDR = "sender_street_address";
    public static final String POST_ADDR = "sender_post_address";
    public static final String ADDR_SPEC = "sender_address_specifier";
    public static final String POST_NUM = "sender_post_number";
    public static final String CITY = "sender_city";
    public static final String COUNTRY = "sender_country_code";
    public static final String PHONE = "sender_phone_number";
    public static final String VAT = "sender_vat_code";

    /**
     * Block name for this group, distinct from the receiver's receiversBlock.
     */
    public static final String NAME_OF_BLOCK = "sendersBlock";

    public Sender() {
        // Required inputs are name, street address, city and country; the other six are optional
        // though all start with a token.
        prinettiData.put(NAME, new PropertyInput(true, "$webshop_name$", PropertyInput.Type.TEXT));
        prinettiData.put(NAME2, new PropertyInput(false, "$webshop_name_2$", PropertyInput.Type.TEXT));
        prinettiData.put(ADDR, new PropertyInput(true, "$webshop_address$", PropertyInput.Type.TEXT));
        prinettiData.put(POST_ADDR, new PropertyInput(false, "$webshop_post_office$", PropertyInput.Type.TEXT));
        prinettiData.put(ADDR_SPEC, new PropertyInput(false, "$webshop_address_specifier$", PropertyInput.Type.TEXT));
        // Postal code is stored under POST_NUM and read back by getPostalCode.
        prinettiData.put(POST_NUM, new PropertyInput(false, "$webshop_postal_code$", PropertyInput.Type.TEXT));
        prinettiData.put(CITY, new PropertyInput(true, "$webshop_city$", PropertyInput.Type.TEXT));
        prinettiData.put(COUNTRY, new PropertyInput(true, "$webshop_country_code$", PropertyInput.Type.TEXT));
        // Phone defaults to the first webshop phone token, $webshop_phone_number_1$.
        prinettiData.put(PHONE, new PropertyInput(false, "$webshop_phone_number_1$", PropertyInput.Type.TEXT));
        prinettiData.put(VAT, new PropertyInput(false, "$webshop_vat_code$", PropertyInput.Type.TEXT));
    }

    /**
     * Returns the stored text, which is the $webshop_name$ token until replaced.
     */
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
        // Reads the COUNTRY key, whose value is sender_country_code.
        return getPrinettiData().get(COUNTRY).getValue();
    }
    public String getPhone(){
        return getPrinettiData().get(PHONE).getValue();
    }
    public String getVatCode(){
        return getPrinettiData().get(VAT).getValue();
    }
}
