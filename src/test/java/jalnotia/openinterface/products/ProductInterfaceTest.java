/*
 * Imports the same product twice into a new organization through ProductInterface, changing only
 * its option choices, and then reads back the stored choice rows. importProducts puts the choice
 * elements into the %s inside choices of XML and runs the import in an admin transaction. The
 * finally block drops the organization even when an assertion fails.
 */
package jalnotia.openinterface.products;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import jalnotia.openinterface.ImportResult;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The product import of the open interface (ProductInterface) on a new organization.
 */
public class ProductInterfaceTest {

    /**
     * One product, A-1, in group /Products, with one option "Colour" whose choices are filled in
     * on each call.
     */
    private static final String XML = "<products><product itemCode=\"A-1\"><name>Chair</name><price>49.0</price>"
            + "<groups><group path=\"/Products\"/></groups><options><option name=\"Colour\"><choices>%s</choices></option>"
            + "</options></product></products>";

    private ImportResult importProducts(AdminSession admin, String choices) throws Exception {
        // A lambda can only capture effectively final locals, so the result is passed out through
        // a one-element array.
        final ImportResult[] result = new ImportResult[1];
        admin.transaction(() -> result[0] = new ProductInterface().importProducts(
                new ByteArrayInputStream(String.format(XML, choices).getBytes("UTF-8")), 0, false, false, null, true,
                ManagerFactoryLocator.getManagerFactory()));
        return result[0];
    }

    @Test
    public void newChoiceTakesTheItemCodeOfADroppedChoice() throws Exception {
        AdminSession admin = new AdminSession("pitest");
        try {
            importProducts(admin, "<choice value=\"Red\" itemCode=\"A-1-R\"/>");
            ImportResult result = importProducts(admin, "<choice value=\"Crimson\" itemCode=\"A-1-R\"/>");
            assertEquals("[]", result.getWarnings().toString());
            // After the second import one row is left: the new value Crimson holding the item code
            // A-1-R of the Red choice it replaced. query returns each row's columns joined by
            // commas, and each row ends with a semicolon.
            assertEquals("Crimson,A-1-R;", admin.query("SELECT Value, ItemCodeChange FROM ProductOptionChoice"));
        } finally {
            admin.drop();
        }
    }
}
