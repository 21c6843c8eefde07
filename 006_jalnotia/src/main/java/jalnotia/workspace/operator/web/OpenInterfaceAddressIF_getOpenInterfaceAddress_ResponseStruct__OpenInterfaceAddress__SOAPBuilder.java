/*
 * Holds a getOpenInterfaceAddress response struct whose result member arrived late during SOAP
 * decoding, and sets that member once the value is known. setInstance must be called before
 * setMember, which writes straight into that struct; construct and initialize do nothing.
 */
package jalnotia.workspace.operator.web;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPBuilder implements SOAPInstanceBuilder {
  
  public OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPBuilder() {  
  }
  private OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct _instance;
  private String result;
  private static final int myRESULT_INDEX = 0;
  
  public void setResult(String value) {
      this.result = value;
  }
  
  /**
   * Only member index 0 exists; any other index is rejected.
   */
  public int memberGateType(int memberIndex) {
    switch (memberIndex) {
      case 0:
        return 6;
      default:
        throw new IllegalArgumentException();
    }
  }
  
  public void construct() {
  }
  
  /**
   * Index 0 maps to the result member; other indexes throw.
   */
  public void setMember(int index, Object memberValue) {
    try {
      switch (index) {
        case 0:
          _instance.setResult(((String)memberValue));
          break;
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
  
  public void setInstance(Object obj) {
    _instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct) obj;
  }
  
  public Object getInstance() {
    return _instance;
  }
}
