/*
 * Holds an ExportResult under construction while SOAP deserialization completes deferred members.
 * setInstance supplies the object being built, and setMember later writes each resolved member
 * into it by index.
 */
package jalnotia.openinterface;

public class ExportResult__OpenInterface__SOAPBuilder implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    /**
     * Must be set through setInstance before setMember is called; otherwise setMember throws
     * NullPointerException.
     */
    private jalnotia.openinterface.ExportResult _instance;
    
    /**
     * These fields are written only by the setters below. setMember never reads them and writes to
     * _instance instead.
     */
    private java.lang.Long lastUpdateLogId;
    private int resultSize;
    private java.lang.String xml;
    
    public ExportResult__OpenInterface__SOAPBuilder() {
    }
    
    public void setLastUpdateLogId(java.lang.Long lastUpdateLogId) {
        this.lastUpdateLogId = lastUpdateLogId;
    }
    
    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }
    
    public void setXml(java.lang.String xml) {
        this.xml = xml;
    }
    
    /**
     * Recognizes only LAST_UPDATE_LOG_ID_INDEX and XML_INDEX. Any other index, including
     * RESULT_SIZE_INDEX, throws IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case LAST_UPDATE_LOG_ID_INDEX:
                return 6;
            case XML_INDEX:
                return 6;
        }
        throw new java.lang.IllegalArgumentException();
    }
    
    public void construct() {
    }
    
    public void setInstance(java.lang.Object obj) {
        this._instance = (jalnotia.openinterface.ExportResult)obj;
    }
    
    /**
     * Unchecked exceptions, such as a ClassCastException from a wrong value type or an
     * IllegalArgumentException for an unknown index, are rethrown unchanged. Checked exceptions
     * are wrapped in DeserializationException.
     */
    public void setMember(int index, java.lang.Object toBeSet) {
        try {
            switch (index) {
                case LAST_UPDATE_LOG_ID_INDEX:
                    _instance.setLastUpdateLogId((java.lang.Long)toBeSet);
                    return;
                case XML_INDEX:
                    _instance.setXml((java.lang.String)toBeSet);
                    return;
            }
            throw new java.lang.IllegalArgumentException();
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }
    
    /**
     * Must equal the serializer's index constants, because the serializer registers pending
     * members with these numbers.
     */
    private static final int LAST_UPDATE_LOG_ID_INDEX = 0;
    
    
    private static final int RESULT_SIZE_INDEX = 1;
    
    
    private static final int XML_INDEX = 2;
    
    
    public void initialize() {
    }
    
    public java.lang.Object getInstance() {
        return _instance;
    }
}
