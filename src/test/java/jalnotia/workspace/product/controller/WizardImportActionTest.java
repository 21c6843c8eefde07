package jalnotia.workspace.product.controller;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;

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
            admin.upload(controller, "product_wizardImport", "csvfile", "products.csv",
                "PRODUCT_ITEMCODE;PRODUCT_NAME;PRODUCT_PRICE;PRODUCT_VAT_CATEGORY\nW-1;Wrench;9.90;Normal\nW-2;Pliers;7.50;Normal\n",
                "page", "1", "nextPage", "1", "button", "1");
            admin.request(controller, "POST", "product_wizardImport", "page", "1", "nextPage", "2", "button", "2",
                "encoding", "UTF-8");
            admin.request(controller, "POST", "product_wizardImport", "page", "2", "nextPage", "3", "rootGroup", "");
            String page = admin.request(controller, "POST", "product_wizardImport", "page", "3", "nextPage", "5").toString();
            assertTrue(page, page.contains("<p>2 products were imported.</p>"));
        } finally {
            admin.drop();
        }
    }
}
