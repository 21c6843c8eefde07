/*
 * Holds nothing: an invokeEvent response carries no members.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_invokeEvent_ResponseStruct {
}
