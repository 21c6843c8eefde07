/*
 * Finishes an exportOrders2 request object whose members were not available when its element was
 * read. The deserializer passes in the partly filled instance through setInstance, and each late
 * member then arrives by index through setMember, which sends it to the matching setter on that
 * instance. construct and initialize do nothing, since the instance already exists.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrders2_RequestStruct _instance;
    private LoginInfo LoginInfo_1;
    private OrderCriteria OrderCriteria_2;
    private String String_3;
    
    /**
     * These indexes must match those used in the request serializer: 0 for login info, 1 for order
     * criteria, 2 for the string.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int myORDERCRITERIA_2_INDEX = 1;
    private static final int mySTRING_3_INDEX = 2;
    
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    public void setOrderCriteria_2(OrderCriteria OrderCriteria_2) {
        this.OrderCriteria_2 = OrderCriteria_2;
    }
    
    public void setString_3(String String_3) {
        this.String_3 = String_3;
    }
    
    public OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder() {
    }
    
    /**
     * All three members return the same code; any other index throws IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case myLOGININFO_1_INDEX: 
                return 6;
            case myORDERCRITERIA_2_INDEX: 
                return 6;
            case mySTRING_3_INDEX: 
                return 6;
        }
        throw new IllegalArgumentException();
    }
    
    public void construct() {
    }
    
    /**
     * setInstance must be called first, or _instance is null and this throws NullPointerException.
     */
    public void setMember(int index, Object value) {
        try {
            switch (index) {
                case myLOGININFO_1_INDEX: 
                    _instance.setLoginInfo_1((LoginInfo)value);
                    return;
                case myORDERCRITERIA_2_INDEX: 
                    _instance.setOrderCriteria_2((OrderCriteria)value);
                    return;
                case mySTRING_3_INDEX: 
                    _instance.setString_3((String)value);
                    return;
            }
            throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object instance) {
        this._instance = (jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
