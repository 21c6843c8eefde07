/*
 * Exposes a shop's data to templates under fixed webshop_* variable names. The constructor reads
 * each ShopData getter once and stores the result in a synchronized map. getValue answers from
 * that map by calling toString on the stored value, and getValues hands out the map itself.
 */
package jalnotia.workspace.system.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jalnotia.workspace.system.domain.ShopData;
import jalnotia.workspace.view.util.TemplateFiller;

public class ShopDataValueSource extends TemplateFiller {

    private ShopData shopData;
    
    /**
     * Collections.synchronizedMap synchronizes each single call, but the containsKey-then-get pair
     * in getValue is two separate steps.
     */
    private Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public ShopDataValueSource(ShopData shopData) {
        this.setShopData(shopData);
        
        values.put("webshop_account_1", this.getShopData().getAccount1());
        values.put("webshop_account_2", this.getShopData().getAccount2());
        values.put("webshop_address", this.getShopData().getAddress());
        values.put("webshop_address_specifier", this.getShopData().getAddressSpecifier());
        values.put("webshop_city", this.getShopData().getCity());
        values.put("webshop_country_code", this.getShopData().getCountry());
        values.put("webshop_email_1", this.getShopData().getEmail1());
        values.put("webshop_email_2", this.getShopData().getEmail2());
        values.put("webshop_email_3", this.getShopData().getEmail4());
        values.put("webshop_employees", this.getShopData().getEmployees());
        values.put("webshop_fax_1", this.getShopData().getFax1());
        values.put("webshop_fax_2", this.getShopData().getFax2());
        values.put("webshop_field", this.getShopData().getField());
        values.put("webshop_firmId", this.getShopData().getFirmId());
        values.put("webshop_logoUrl", this.getShopData().getLogoUrl());
        
        values.put("webshop_vat_code", this.getShopData().getLyCode());
        values.put("webshop_name", this.getShopData().getName());
        values.put("webshop_name_2", this.getShopData().getName2());
        values.put("webshop_postal_code", this.getShopData().getPostalCode());
        values.put("webshop_post_office", this.getShopData().getPostOffice());
        values.put("webshop_phone_number_1", this.getShopData().getPuh1());
        values.put("webshop_phone_number_2", this.getShopData().getPuh2());
        values.put("webshop_sale", this.getShopData().getSale());
        
        values.put("webshop_www", this.getShopData().getWww());
    }

    public String getValue(String variable) throws Exception {
        
        try {
            if (!values.containsKey(variable)) {
                return null;
            }
            
            // A key stored with a null value passes containsKey, then toString throws; the catch
            // turns that into null, the same answer as for an unknown variable.
            return values.get(variable).toString(); 
        } catch (NullPointerException e) {
            return null;
        }
       
    }
    
    private void setShopData(ShopData shopData) {
        this.shopData = shopData;
    }

    /**
     * Returns the live map, not a copy, so a caller writing to it changes what getValue answers.
     */
    public Map<String, Object> getValues() {
        return this.values;
    }
    
    private ShopData getShopData() {
        return shopData;
    }
}
