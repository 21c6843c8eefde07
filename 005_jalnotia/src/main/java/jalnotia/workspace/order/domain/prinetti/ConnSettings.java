/*
 * Connection settings block of seven inputs: five required text fields and two optional
 * checkboxes, all starting empty. Some getters return the text as stored, others parse it to int.
 */
package jalnotia.workspace.order.domain.prinetti;

public class ConnSettings extends TemplateData {

    public static final String CHECKSUM = "prinetti_checksum";
    public static final String ECHANNEL_CODE = "prinetti_echannel_code";
    public static final String SOURCE_SYSTEM_CODE = "prinetti_source_system_code";
    public static final String TEST_INDICATOR = "prinetti_test_indicator";
    public static final String CONTRACT_ID = "prinetti_contract_id";
    public static final String ACTIVATED = "prinetti_activated";
    public static final String KEY = "prinetti_key";

    public ConnSettings() {
        // Put order, not declaration order, sets iteration order in the linked map: contract id
        // first, checksum last.
        prinettiData.put(CONTRACT_ID, new PropertyInput(true, "", PropertyInput.Type.TEXT));
        prinettiData.put(SOURCE_SYSTEM_CODE, new PropertyInput(true, "", PropertyInput.Type.TEXT));
        prinettiData.put(ECHANNEL_CODE, new PropertyInput(true, "", PropertyInput.Type.TEXT));
        prinettiData.put(KEY, new PropertyInput(true, "", PropertyInput.Type.TEXT));
        prinettiData.put(ACTIVATED, new PropertyInput(false, "", PropertyInput.Type.CHECK));
        prinettiData.put(TEST_INDICATOR, new PropertyInput(false, "", PropertyInput.Type.CHECK));
        prinettiData.put(CHECKSUM, new PropertyInput(true, "", PropertyInput.Type.TEXT));
    }

    public String getChecksum(){
        return getPrinettiData().get(CHECKSUM).getValue();
    }
    public int getEChannelCode(){
        // Integer.parseInt throws NumberFormatException on non-numeric text, the empty default
        // included, so a number must be stored first; getEChannelCodeAsString avoids parsing.
        return Integer.parseInt(getPrinettiData().get(ECHANNEL_CODE).getValue());
    }
    public String getEChannelCodeAsString(){
        return getPrinettiData().get(ECHANNEL_CODE).getValue();
    }
    public String getKey(){
        return getPrinettiData().get(KEY).getValue();
    }
    public String getSourceSystemCodeAsString(){
        return getPrinettiData().get(SOURCE_SYSTEM_CODE).getValue();
    }
    public int getSourceSystemCode(){
        // Same parsing rule as getEChannelCode; getSourceSystemCodeAsString returns the raw text.
        return Integer.parseInt(getPrinettiData().get(SOURCE_SYSTEM_CODE).getValue());
    }

    public int getTestIndicator(){
        // Test indicator is a checkbox but is parsed as an int, so it needs numeric text such as
        // "1"; it has no string variant.
        return Integer.parseInt(getPrinettiData().get(TEST_INDICATOR).getValue());
    }

    public String getContractId(){
        return getPrinettiData().get(CONTRACT_ID).getValue();
    }
}
