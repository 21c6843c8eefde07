/*
 * Attaches a fault's detail to its SOAPFaultInfo once that detail has been deserialized. The fault
 * serializer registers this builder when the detail value is pending. The runtime supplies the
 * fault through setInstance and the detail through setMember, and initialize copies the detail
 * onto the fault.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPBuilder
  implements SOAPInstanceBuilder
{
  private SOAPFaultInfo instance = null;
  private Object detail;
  /**
   * Stays -1 until setMember is called, and initialize only acts on 0, so calling initialize first
   * does nothing.
   */
  private int index = -1;

  private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 0;

  /**
   * Returns the same value whatever index is passed.
   */
  public int memberGateType (int index) {
    return 18;
  }

  public void construct () {
  }

  /**
   * Only records the index and detail; the fault is not changed until initialize runs.
   */
  public void setMember (int index, Object detail) {
    this.index = index;
    this.detail = detail;
  }

  /**
   * Only index 0 copies the detail onto the fault; any other recorded index leaves the fault
   * unchanged.
   */
  public void initialize () {
    switch (index) {
    case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
      instance.setDetail(detail);
      break;
    }
  }

  public void setInstance (Object instance) {
    this.instance = (SOAPFaultInfo)instance;
  }

  public Object getInstance () {
    return instance;
  }
}
