/*
 * Represents the empty result of closeIterator and carries no fields.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_closeIterator_ResponseStruct {

    public OpenInterfaceIF_closeIterator_ResponseStruct() {
    }

}
