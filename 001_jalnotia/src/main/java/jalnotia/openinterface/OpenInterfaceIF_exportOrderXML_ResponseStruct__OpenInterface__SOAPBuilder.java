/*
 * Lets the JAX-RPC runtime finish an exportOrderXML response struct whose result was still pending
 * during deserialization. setInstance supplies the struct and must come first, then setMember with
 * index 0 stores the result on it. construct and initialize do nothing.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrderXML_ResponseStruct _instance;
    private ExportResult result;
    private static final int myRESULT_INDEX = 0;

    public OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPBuilder() {
    }

    public void setResult(ExportResult result) {
        this.result = result;
    }

    /**
     * Only index 0 exists, and it reports gate type 6; any other index throws
     * IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch(memberIndex) {
            case 0:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * A value that is not an ExportResult fails with ClassCastException, which passes through
     * unchanged; a checked exception would be wrapped in a DeserializationException.
     */
    public void setMember(int memberIndex, Object value) {
        try {
            switch(memberIndex) {
                case 0:
                    this._instance.setResult((ExportResult)value);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object _instance) {
        this._instance = (OpenInterfaceIF_exportOrderXML_ResponseStruct)_instance;
    }

    public Object getInstance() {
        return this._instance;
    }
}
