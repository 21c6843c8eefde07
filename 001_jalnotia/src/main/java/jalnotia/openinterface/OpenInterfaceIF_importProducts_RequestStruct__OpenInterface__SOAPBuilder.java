/*
 * Collects the members of a request struct that the SOAP runtime could not finish during
 * deserialization, and writes them into the struct once they resolve. The request serializer
 * creates one builder per struct, lazily, and registers it only with indexes 0, 1 and 3, the same
 * indexes memberGateType and setMember accept. setInstance must be called before setMember,
 * because setMember writes through _instance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPBuilder
    implements SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importProducts_RequestStruct _instance;
    
    /**
     * These fields and their setters hold values on the builder itself. setMember bypasses them
     * and writes straight to the instance.
     */
    private jalnotia.openinterface.LoginInfo LoginInfo_1;
    private java.lang.String String_2;
    private int int_3;
    private java.lang.String[] arrayOfString_4;
    private boolean boolean_5;
    private boolean boolean_6;
    
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int myINT_3_INDEX = 2;
    private static final int myARRAYOFSTRING_4_INDEX = 3;
    private static final int myBOOLEAN_5_INDEX = 4;
    private static final int myBOOLEAN_6_INDEX = 5;
    
    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    public void setString_2(java.lang.String String_2) {
        this.String_2 = String_2;
    }
    
    public void setInt_3(int int_3) {
        this.int_3 = int_3;
    }
    
    public void setArrayOfString_4(java.lang.String[] arrayOfString_4) {
        this.arrayOfString_4 = arrayOfString_4;
    }
    
    public void setBoolean_5(boolean boolean_5) {
        this.boolean_5 = boolean_5;
    }
    
    public void setBoolean_6(boolean boolean_6) {
        this.boolean_6 = boolean_6;
    }
    
    /**
     * Returns 6 for each accepted index. Indexes 2, 4 and 5 belong to the int and boolean members,
     * which the serializer never defers, and throw IllegalArgumentException here.
     */
    public int memberGateType(int index) {
        switch (index) {
            case 0:
                return 6;
            case 1:
                return 6;
            case 3:
                return 6;
        }
        throw new IllegalArgumentException();
    }
    
    public void construct() {
        
    }
    
    /**
     * RuntimeExceptions pass through unchanged, including ClassCastException from a value of the
     * wrong type and IllegalArgumentException for an unknown index. Checked exceptions are wrapped
     * in a DeserializationException.
     */
    public void setMember(int index, Object value) {
        try {
            switch (index) {
                case 0:
                    _instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo)value);
                    return;
                case 1:
                    _instance.setString_2((java.lang.String)value);
                    return;
                case 3:
                    _instance.setArrayOfString_4((java.lang.String[])(java.lang.String[])value);
                    return;
            }
            throw new IllegalArgumentException();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new DeserializationException(
                new LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
        
    }
    
    public void setInstance(Object instance) {
        _instance = (OpenInterfaceIF_importProducts_RequestStruct)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
