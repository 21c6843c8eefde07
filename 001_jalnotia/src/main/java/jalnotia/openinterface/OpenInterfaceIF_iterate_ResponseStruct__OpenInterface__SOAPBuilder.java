/*
 * Finishes an iterate response struct whose result member could not be resolved during
 * deserialization. setInstance must be called before setMember, since setMember writes straight
 * into that instance through the struct's setResult.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPBuilder
    implements SOAPInstanceBuilder
{
    private OpenInterfaceIF_iterate_ResponseStruct instance;
    private jalnotia.openinterface.ExportResult result;

    private static final int RESULT_INDEX = 0;

    public void setResult(jalnotia.openinterface.ExportResult result) {
        this.result = result;
    }

    /**
     * Index 0 is the only member; any other index throws IllegalArgumentException here, as it does
     * in setMember.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case RESULT_INDEX:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * Runtime exceptions, including a ClassCastException when the member is not an ExportResult,
     * pass through unchanged; checked exceptions are wrapped in a DeserializationException.
     */
    public void setMember(int memberIndex, Object member) {
        try {
            switch (memberIndex) {
            case RESULT_INDEX:
                instance.setResult(
                    (jalnotia.openinterface.ExportResult)member);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(
                new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object instance) {
        this.instance = (OpenInterfaceIF_iterate_ResponseStruct)instance;
    }

    public Object getInstance() {
        return this.instance;
    }
}
