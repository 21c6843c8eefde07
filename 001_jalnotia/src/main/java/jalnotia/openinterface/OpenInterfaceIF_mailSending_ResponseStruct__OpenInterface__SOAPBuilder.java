/*
 * Fills in the single result member of a mail-sending response when the response serializer finds
 * that member's value still pending. The response object is passed in through setInstance, and
 * setMember then sets the result on it.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPBuilder
   implements SOAPInstanceBuilder
{
  private OpenInterfaceIF_mailSending_ResponseStruct _instance;
  private String result;

  /**
   * This has to match the index the response serializer passes to registerWithMemberState.
   */
  private static final int myRESULT_INDEX = 0;

  public void setResult (String value) {
    this.result = value;
  }

  public OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPBuilder () {
  }

  /**
   * Returns one gate value for index 0 only; any other index throws IllegalArgumentException.
   */
  public int memberGateType (int index) {
    switch (index) {
    case myRESULT_INDEX:
      return 6;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void construct () {
  }

  /**
   * Only index 0 is valid, and it sets the result on the instance given earlier by setInstance. A
   * value that is not a String gives a ClassCastException, and checked exceptions are wrapped in a
   * DeserializationException.
   */
  public void setMember (int index, Object value) {
    try {
      switch (index) {
      case myRESULT_INDEX:
        ((OpenInterfaceIF_mailSending_ResponseStruct)_instance).setResult((String)value);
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

  public void initialize () {
  }

  public void setInstance (Object instance) {
    _instance = (OpenInterfaceIF_mailSending_ResponseStruct)instance;
  }

  public Object getInstance () {
    return _instance;
  }
}
