/*
 * Fills in a mail-sending request object whose members could not all be set while the request
 * serializer was reading it. The serializer registers this builder with the deserialization state
 * whenever a member's value is still pending. The object to fill arrives through setInstance, and
 * each value arrives later through setMember with the member's index. setMember writes straight
 * into that object, so setInstance has to come first.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder
   implements SOAPInstanceBuilder
{
  /**
   * Target object that setMember writes into; it stays null until setInstance is called.
   */
  private OpenInterfaceIF_mailSending_RequestStruct _instance;
  private LoginInfo LoginInfo_1;
  private String String_2;
  private String String_3;
  private String String_4;
  private String String_5;

  /**
   * These indices have to match the ones the request serializer passes to registerWithMemberState,
   * because setMember uses them to pick the setter.
   */
  private static final int myLOGININFO_1_INDEX = 0;
  private static final int mySTRING_2_INDEX = 1;
  private static final int mySTRING_3_INDEX = 2;
  private static final int mySTRING_4_INDEX = 3;
  private static final int mySTRING_5_INDEX = 4;

  public void setLoginInfo_1 (LoginInfo value) {
    this.LoginInfo_1 = value;
  }

  public void setString_2 (String value) {
    this.String_2 = value;
  }

  public void setString_3 (String value) {
    this.String_3 = value;
  }

  public void setString_4 (String value) {
    this.String_4 = value;
  }

  public void setString_5 (String value) {
    this.String_5 = value;
  }

  public OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder () {
  }

  /**
   * Returns the same gate value for all five indices 0 to 4, and throws IllegalArgumentException
   * for any other index.
   */
  public int memberGateType (int index) {
    switch (index) {
    case myLOGININFO_1_INDEX:
      return 6;
    case mySTRING_2_INDEX:
      return 6;
    case mySTRING_3_INDEX:
      return 6;
    case mySTRING_4_INDEX:
      return 6;
    case mySTRING_5_INDEX:
      return 6;
    default:
      throw new IllegalArgumentException();
    }
  }

  public void construct () {
  }

  /**
   * Routes a resolved value to the matching setter by index; for example, setMember(2, "x") calls
   * setString_3("x") on the target instance.
   */
  public void setMember (int index, Object value) {
    try {
      switch (index) {
      case myLOGININFO_1_INDEX:
        ((OpenInterfaceIF_mailSending_RequestStruct)_instance).setLoginInfo_1((LoginInfo)value);
        break;
      case mySTRING_2_INDEX:
        ((OpenInterfaceIF_mailSending_RequestStruct)_instance).setString_2((String)value);
        break;
      case mySTRING_3_INDEX:
        ((OpenInterfaceIF_mailSending_RequestStruct)_instance).setString_3((String)value);
        break;
      case mySTRING_4_INDEX:
        ((OpenInterfaceIF_mailSending_RequestStruct)_instance).setString_4((String)value);
        break;
      case mySTRING_5_INDEX:
        ((OpenInterfaceIF_mailSending_RequestStruct)_instance).setString_5((String)value);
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

  /**
   * The cast rejects any object that is not a mail-sending request struct with a
   * ClassCastException.
   */
  public void setInstance (Object instance) {
    _instance = (OpenInterfaceIF_mailSending_RequestStruct)instance;
  }

  public Object getInstance () {
    return _instance;
  }
}
