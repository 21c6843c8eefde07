/*
 * Each test creates its own organization and drops it in finally. The tests upload a CSV to the
 * product import wizard and move it through its pages in a fixed order. The upload stays on page
 * 1, a second post sets the encoding and moves to page 2, and page 2 sets the root group and moves
 * to 3. The last post goes from page 3 to page 5 and returns the result page. One test imports two
 * plain rows. One imports a row with an option that has no choices. One updates a product with a
 * bad option price and checks the product keeps its option.
 */
package jalnotia.workspace.product.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The product import wizard (product_importFileUpload): a CSV of two new products is uploaded, read,
 * checked and imported, and the last page tells how many products were imported.
 */
public class WizardImportActionTest {

    @Test
    public void lastPageTellsHowManyProductsWereImported() throws Exception {
        AdminSession admin = new AdminSession("wizardimporttest");
        try {
            ControllerServlet controller = admin.controller();
            // The file goes in the csvfile field as products.csv. The post names page 1 as both
            // the current and the next page, so the wizard stays on page 1.
            admin.upload(controller, "product_wizardImport", "csvfile", "products.csv",
                "PRODUCT_ITEMCODE;PRODUCT_NAME;PRODUCT_PRICE;PRODUCT_VAT_CATEGORY\nW-1;Wrench;9.90;Normal\nW-2;Pliers;7.50;Normal\n",
                "page", "1", "nextPage", "1", "button", "1");
            admin.request(controller, "POST", "product_wizardImport", "page", "1", "nextPage", "2", "button", "2",
                "encoding", "UTF-8");
            admin.request(controller, "POST", "product_wizardImport", "page", "2", "nextPage", "3", "rootGroup", "");
            // The wizard jumps from page 3 to page 5.
            String page = admin.request(controller, "POST", "product_wizardImport", "page", "3", "nextPage", "5").toString();
            assertTrue(page, page.contains("<p>2 products were imported.</p>"));
        } finally {
            admin.drop();
        }
    }

    /**
     * Same steps as the first test, with the CSV given by the caller. Any exception from the
     * servlet passes through to the caller.
     */
    private static String importFile(AdminSession admin, String csv) throws Exception {
        ControllerServlet controller = admin.controller();
        admin.upload(controller, "product_wizardImport", "csvfile", "products.csv", csv,
            "page", "1", "nextPage", "1", "button", "1");
        admin.request(controller, "POST", "product_wizardImport", "page", "1", "nextPage", "2", "button", "2",
            "encoding", "UTF-8");
        admin.request(controller, "POST", "product_wizardImport", "page", "2", "nextPage", "3", "rootGroup", "");
        return admin.request(controller, "POST", "product_wizardImport", "page", "3", "nextPage", "5").toString();
    }

    @Test
    public void aRowWithAnOptionWithoutChoicesFailsAloneAndTheOtherRowIsImported() throws Exception {
        AdminSession admin = new AdminSession("wizardimporttest");
        try {
            String page = importFile(admin, "PRODUCT_ITEMCODE;PRODUCT_NAME;PRODUCT_PRICE;PRODUCT_VAT_CATEGORY;PRODUCT_OPTIONS\n"
                + "W-1;Wrench;9.90;Normal;\nW-2;Pliers;7.50;Normal;Size\n");
            assertTrue(page, page.contains("<p>1 products were imported.</p>"));
        } finally {
            admin.drop();
        }
    }

    @Test
    public void anUpdateRowWithAWrongOptionPriceKeepsTheOptionsOfTheProduct() throws Exception {
        AdminSession admin = new AdminSession("wizardimporttest");
        try {
            String header = "PRODUCT_ITEMCODE;PRODUCT_NAME;PRODUCT_PRICE;PRODUCT_VAT_CATEGORY;PRODUCT_OPTIONS\n";
            // The first import creates W-1 with one option, Size.
            String page = importFile(admin, header + "W-1;Wrench;9.90;Normal;Size:S,0,##M,0,\n");
            assertTrue(page, page.contains("<p>1 products were imported.</p>"));
            Exception refused = null;
            try {
                // The same item code makes this row an update of W-1, and its option price "x" is
                // not a number. The exception is caught so the test can go on to check the stored
                // product.
                importFile(admin, header + "W-1;Wrench;9.90;Normal;Size:S,x,\n");
            } catch (Exception e) {
                refused = e;
            }
            assertNotNull("the row with the wrong option price was imported", refused);
            // The lambda hands the count back through a one-element array because it cannot assign
            // a local variable.
            final int[] options = new int[1];
            admin.transaction(() -> options[0] = ManagerFactoryLocator.getManagerFactory().getPersister()
                .getProductSession().loadProductByItemCode("W-1").getOptions().size());
            // The refused update left W-1 with its one option.
            assertEquals(1, options[0]);
        } finally {
            admin.drop();
        }
    }
}
