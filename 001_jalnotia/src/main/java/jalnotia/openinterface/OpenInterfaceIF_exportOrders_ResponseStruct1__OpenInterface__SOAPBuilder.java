/*
 * Sets the pending result member of an exportOrders response struct once its value becomes
 * available during SOAP deserialization. setInstance must supply the struct before setMember is
 * called, otherwise _instance is null. setMember then hands the value to setResult.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrders_ResponseStruct1 _instance;
    private ExportResult result;
    private final static int myRESULT_INDEX = 0;

    public void setResult(ExportResult value) {
        this.result = value;
    }

    /**
     * Only index 0 exists. It reports gate type 6, and any other index throws
     * IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case myRESULT_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * A value that is not an ExportResult fails the cast with ClassCastException, which is
     * rethrown unchanged.
     */
    public void setMember(int index, Object value) {
        try {
            switch (index) {
                case myRESULT_INDEX:
                    this._instance.setResult((ExportResult) value);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex2) {
            throw new DeserializationException(new LocalizableExceptionAdapter(ex2));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object obj) {
        this._instance = (OpenInterfaceIF_exportOrders_ResponseStruct1) obj;
    }

    public Object getInstance() {
        return this._instance;
    }
}
