/*
 * Carries no data; it has only a public no-argument constructor.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_getVersion_RequestStruct {
    public OpenInterfaceIF_getVersion_RequestStruct() {
    }

}
