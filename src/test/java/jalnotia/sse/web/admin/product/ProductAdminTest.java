/*
 * Drives the product administration servlets end to end against an organization that is created in
 * organization() before each test and dropped in drop() after it, so no test sees another's
 * groups, products or settings. Pages are fetched through admin.request or admin.upload with
 * alternating parameter names and values, and the HTML or CSV they return is checked with string
 * tests. Direct ProductSession reads and writes run inside admin.transaction lambdas. Results
 * leave those lambdas through one-element arrays, because a lambda can only capture effectively
 * final locals.
 */
package jalnotia.sse.web.admin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.file.FileDownloader;
import jalnotia.file.FileKeeper;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.products.domain.productresult.QueryProductResult;
import jalnotia.sse.export.RecordImporter;
import jalnotia.sse.export.ResultSetExporter;
import jalnotia.util.CSVParser;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The product administration on a new organization (PostgreSQL as .ci/run starts it): groups made
 * in the group tree (P013), a product made and saved on its card (P024), the product list of the
 * group (ProductListFrame), and the product CSV export read back by the import in update mode; a
 * picture uploaded on the card of a new product and its thumbnail; the CSV import of new products.
 */
public class ProductAdminTest {

    /**
     * Replaced for every test; all requests, transactions and the raw SQL in groupId go to its
     * database.
     */
    private AdminSession admin;

    @Before
    public void organization() throws Exception {
        admin = new AdminSession("producttest");
    }

    /**
     * JUnit runs this after a failing test as well, so a failed assertion still drops the
     * organization.
     */
    @After
    public void drop() throws Exception {
        admin.drop();
    }

    /**
     * Returns the id of the first row the database gives for this group name, read over plain
     * JDBC; it must run inside admin.transaction, as it does in the first test.
     */
    private Long groupId(String name) throws Exception {
        java.sql.Connection c = DatabaseTransactionManager.getConnectionHackForDBModel(admin.database);
        // The connection is closed in finally, so a query error does not leave it open.
        try {
            java.sql.PreparedStatement st = c.prepareStatement("select id from productgroup where name = ?");
            st.setString(1, name);
            java.sql.ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getLong(1);
        } finally {
            c.close();
        }
    }

    /**
     * Fetched anew on each call from the global manager factory, so callers use it only inside a
     * transaction.
     */
    private ProductSession products() {
        return ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
    }

    @Test
    public void groupsProductCardListAndCsvRoundTrip() throws Exception {
        // the tree's "new root group" and "new group" buttons post to P013
        admin.request(new P013()::doPost, "POST", "P013", "command", "add", "folderName", "Shop", "focus", "");
        // Slot 0 holds the root group Shop and slot 1 its child Tools; both are filled from
        // transactions.
        final Long[] ids = new Long[2];
        // P013 takes only a name, so the new root group's id has to be read back by that name.
        admin.transaction(() -> ids[0] = groupId("Shop"));
        // A focus set to Shop's id makes Tools a child of Shop; an empty focus, as in the request
        // before, makes a root group.
        String redirect = admin.request(new P013()::doPost, "POST", "P013", "command", "add", "folderName", "Tools",
            "focus", "" + ids[0]).location;
        assertEquals("/workspace.admin_smallbusiness_20090212165945/P013?focus=" + ids[0] + "&command=add", redirect);
        // Tools is Shop's only child, so it is at index 0.
        admin.transaction(() -> ids[1] = ((ProductGroup) products().loadGroup(ids[0]).getChildGroups().get(0)).getId());

        // "New product" opens the card, which makes the product; the card's save posts View7
        String card = admin.request(new P024()::doGet, "GET", "P024", "group_id", "" + ids[1]).toString();
        // The check accepts either quote style for the name input of the card.
        assertTrue(card, card.contains("name=\"name\"") || card.contains("name='name'"));
        final Long[] pid = new Long[1];
        // The GET of the card made this product in Tools, and it is the group's only product at
        // this point.
        admin.transaction(() -> pid[0] = products().loadGroup(ids[1]).getProducts().get(0).getId());
        // submitted_page and shown_page 7 name the card page being saved; itemCode, name and price
        // are the fields that are saved.
        String saved = admin.request(new P024()::doPost, "POST", "P024", "product_id", "" + pid[0],
            "group_id", "" + ids[1], "submitted_page", "7", "shown_page", "7", "action", "", "itemCode", "HAM-1",
            "name", "Claw hammer", "price", "12.50").toString();
        assertTrue(saved, saved.contains("The product was saved."));

        // a duplicate item code is refused on the card and nothing is saved
        admin.transaction(() -> {
            // NAIL-1 is made directly in the session so that the card has a second product to try
            // the taken code HAM-1 on.
            ProductSession pSession = products();
            ProductGroup tools = pSession.loadGroup(ids[1]);
            Product other = new Product(ManagerFactoryLocator
                .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
            other.setItemCode("NAIL-1");
            tools.addProduct(other);
            pSession.save(other);
            // The group is updated after the product is saved so that the link between them is
            // kept.
            pSession.update(tools);
        });
        final Long[] nail = new Long[1];
        admin.transaction(() -> nail[0] = products().loadProductByItemCode("NAIL-1").getId());
        // This reuses HAM-1 on NAIL-1's card, so the save must be refused and NAIL-1 keeps its
        // code.
        String refused = admin.request(new P024()::doPost, "POST", "P024", "product_id", "" + nail[0],
            "group_id", "" + ids[1], "submitted_page", "7", "shown_page", "7", "action", "", "itemCode", "HAM-1")
            .toString();
        assertTrue(refused, refused.contains("The item code is empty or already in use"));

        // the list of the group shows the product
        String list = admin.request(new ProductListFrame()::doGet, "GET", "ProductListFrame", "group", "" + ids[1])
            .toString();
        // "Products: 2" counts the hammer and the nail, which confirms that the refused save made
        // no extra product.
        assertTrue(list, list.contains("HAM-1") && list.contains("Claw hammer") && list.contains("Products: 2"));

        // the export is read back by the import (update mode): the price changes, and a row
        // without an ID makes a new product
        final String[] csv = new String[1];
        // The export is asked for on Shop but also carries the products of its child Tools: one
        // header row and two product rows give the 3 rows checked next.
        admin.transaction(() -> csv[0] = new ResultSetExporter(';', '"', "en").exportProducts(products(), "" + ids[0]));
        final String[][] rows = new CSVParser(';', '"').parseAll(csv[0]);
        assertEquals(3, rows.length);
        assertEquals(ResultSetExporter.PRODUCT_FIELD_AMOUNT, rows[0].length);
        // The importer's accepted field names must match the export's column count, or the columns
        // built below would not line up with the row cells.
        final String[] fields = ((String[]) RecordImporter.accept.keySet().toArray(new String[0]));
        assertEquals(ResultSetExporter.PRODUCT_FIELD_AMOUNT, fields.length);
        admin.transaction(() -> {
            String[] columns = new String[rows[0].length];
            for (int i = 1; i <= columns.length; i++) {
                // Keys in the bundle are 1-based, so column 0 takes "1_field", and only the part
                // before the first comma is kept as the column name.
                columns[i - 1] = java.util.ResourceBundle.getBundle("jalnotia.sse.export.import").getString(i + "_field").split(",")[0];
            }
            // The export's row order is not relied on; the hammer row is chosen by its item code
            // in cell 1.
            String[] ham = rows[1][1].equals("HAM-1") ? rows[1] : rows[2];
            ham[3] = "15.0";
            // The clone keeps the hammer row's edited cells, and changing it leaves the hammer row
            // as it is.
            String[] copy = ham.clone();
            copy[1] = "HAM-2";
            // Emptying cell 105 leaves the copy without an ID, so in update mode it becomes a new
            // product.
            copy[105] = "";
            List toUpdate = new LinkedList();
            RecordImporter importer = new RecordImporter();
            ProductSession pSession = products();
            for (String[] row : new String[][] {ham, copy}) {
                // check gets clones of the row and the columns, so nothing it does to its arrays
                // reaches the arrays passed to commit.
                assertTrue(RecordImporter.check(row.clone(), columns.clone(), pSession, "en", "update"));
                // commit collects the changed products in toUpdate; they are written together by
                // updateProducts after the loop.
                importer.commit(row, columns.clone(), pSession, "en", "update", "admin", toUpdate);
            }
            pSession.updateProducts(toUpdate);
        });
        admin.transaction(() -> {
            assertEquals(15.0, products().loadProductByItemCode("HAM-1").getPrice(), 0.001);
            Product made = products().loadProductByItemCode("HAM-2");
            assertNotNull(made);
            // The new product takes its group from the path cell it copied from the hammer row.
            assertEquals("/Shop/Tools", made.getParents().iterator().next().getPath());
        });
    }

    @Test
    public void theSearchFromAGroupListsTheFoundProductOnce() throws Exception {
        final Long[] group = new Long[1];
        admin.transaction(() -> {
            ProductSession pSession = products();
            ProductGroup tools = pSession.createGroupByPath("Shop/Tools");
            Product p = new Product(ManagerFactoryLocator
                .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
            p.setItemCode("MILL-1");
            p.setName("Salt & Pepper mill");
            tools.addProduct(p);
            pSession.save(p);
            pSession.update(tools);
            group[0] = tools.getId();
        });
        String list = admin.request(new ProductListFrame()::doGet, "GET", "ProductListFrame", "group", "" + group[0],
            "visual", "search", "keyword", "Salt & Pepper").toString();
        // The keyword contains '&', and the list must report exactly one hit, not zero.
        assertTrue(list, list.contains("Products: 1") && !list.contains("Products: 0"));
        // The first and last positions of "Products: " are equal only when the page shows the
        // count once.
        assertEquals(list, list.indexOf("Products: "), list.lastIndexOf("Products: "));
    }

    @Test
    public void aPictureUploadedOnTheCardOfANewProductGetsItsThumbnail() throws Exception {
        final Long[] ids = new Long[2];
        admin.transaction(() -> {
            ProductSession pSession = products();
            ids[0] = pSession.createGroupByPath("Shop/Tools").getId();
            // Scaling of picture 1 with a thumbnail width of 20 is what the downloaded thumbnail
            // is checked against at the end.
            ProductSettings settings = pSession.loadSettings();
            settings.setUseScalingPicture1(true);
            settings.setThumbnailWidthPicture1(20);
            pSession.update(settings);
        });
        // "New product" makes a product without pictures; the pictures tab's Upload of picture 1
        admin.request(new P024()::doGet, "GET", "P024", "group_id", "" + ids[0]);
        // The new product is the only one in Tools.
        admin.transaction(() -> ids[1] = products().loadGroup(ids[0]).getProducts().get(0).getId());
        // The stored name is the product id followed by the field name: product 7 would give
        // "7picture1Upload.png".
        final String name = ids[1] + "picture1Upload.png";
        try {
            // The uploaded content is the text "picture", not an image; group_id 0 and pages 3
            // post the pictures tab with Upload action 1.
            String card = admin.upload(AdminSession.init(new P024()), "P024", "picture1Upload_fl", "pic.png",
                "picture", "action", "1", "product_id", "" + ids[1], "group_id", "0", "shown_page", "3",
                "submitted_page", "3", "picture1Upload_ctn", "pld").toString();
            assertTrue(card, card.contains("productpics/" + name) && card.contains("productpicsthumb/" + name));
            // the picture as a PNG; its thumbnail is made when it is first asked for
            admin.transaction(() -> {
                // The stored file is overwritten with a real 40×30 TYPE_INT_RGB PNG so that a
                // thumbnail can be scaled from it.
                java.io.OutputStream out = FileKeeper.getInstance(admin.database).getFile("productpics", name)
                    .getOutputStream();
                ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", out);
                out.close();
            });
            // Asking FileDownloader for the productpicsthumb path is what first makes the
            // thumbnail.
            byte[] thumb = admin.request(AdminSession.init(new FileDownloader()), "GET",
                "FileDownloader/productpicsthumb/" + name).bytes.toByteArray();
            // 40 pixels wide scaled to the set width gives 20.
            assertEquals(20, ImageIO.read(new java.io.ByteArrayInputStream(thumb)).getWidth());
        } finally {
            // The organization's file directory is removed even on failure, because dropping the
            // organization does not remove it.
            org.apache.commons.io.FileUtils.deleteDirectory(
                new java.io.File(WorkspaceDefaults.getFileManagerRootDirectory(), admin.database));
        }
    }

    @Test
    public void aPagedSearchShowsEachProductOfTwoGroupsOnItsOwnPage() throws Exception {
        // the search of the product list (ProductListFrame), pages of one product: each product is
        // in two groups, so the search's join gives it two rows
        admin.transaction(() -> {
            // Both products are in both groups, so the search's join yields two rows for each of
            // them.
            ProductSession pSession = products();
            ProductGroup tools = pSession.createGroupByPath("Shop/Tools");
            ProductGroup sale = pSession.createGroupByPath("Shop/Sale");
            for (String code : new String[] {"AXE-1", "SAW-1"}) {
                Product p = new Product(ManagerFactoryLocator
                    .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
                p.setItemCode(code);
                p.setName(code);
                tools.addProduct(p);
                sale.addProduct(p);
                pSession.save(p);
            }
            pSession.update(tools);
            pSession.update(sale);
        });
        admin.transaction(() -> {
            // With a page size of 1 the two products make 2 pages, not 4, so the pages count
            // products rather than joined rows.
            QueryProductResult result = products().pagedFindWithKeyword("-1", new LinkedList(), false);
            result.setPageSize(1);
            assertEquals(2, result.pageAmount());
            result.setPageNumber(2);
            assertEquals(1, result.list().size());
            // Page 2 holds the second product, SAW-1, with AXE-1 on page 1.
            assertEquals("SAW-1", result.list().get(0).getItemCode());
        });
    }

    @Test
    public void aSearchInTheVatCategoryMatchingTwoRatesFindsTheProduct() throws Exception {
        // the searched properties of the product settings (P025) include the VAT category; the
        // keyword "4" matches the rates 24 and 14
        admin.update("insert into VatCategory (name, defaultRegionId) values ('Reduced', 1)",
            "insert into Vat (rate, vatCategoryId, vatRegionId) select 14, id, 1 from VatCategory where name = 'Reduced'",
            "insert into VatCategory (name, defaultRegionId) values ('General', 1)",
            "insert into Vat (rate, vatCategoryId, vatRegionId) select 24, id, 1 from VatCategory where name = 'General'");
        // The raw inserts above add the categories Reduced (14) and General (24) in region 1
        // before the settings limit search to the VAT category.
        admin.transaction(() -> {
            ProductSession pSession = products();
            ProductSettings settings = pSession.loadSettings();
            settings.setSearchedProperties(new java.util.HashSet<String>(java.util.Arrays.asList("vatCategory")));
            pSession.update(settings);
            ProductGroup tools = pSession.createGroupByPath("Shop/Tools");
            // Only General gets a product, so Reduced's rate 14 also matches "4" but has nothing
            // to find.
            for (Object category : ManagerFactoryLocator.getManagerFactory().getProductManager().getVatCategories()) {
                if (((jalnotia.workspace.product.domain.VatCategory) category).getName().equals("General")) {
                    Product p = new Product((jalnotia.workspace.product.domain.VatCategory) category, pSession);
                    p.setItemCode("SAW-1");
                    tools.addProduct(p);
                    pSession.save(p);
                }
            }
            pSession.update(tools);
        });
        admin.transaction(() -> {
            // The product must be found once even though two rates match the keyword.
            List<Product> found = products().pagedFindWithKeyword("4", new LinkedList(), false).list();
            assertEquals(1, found.size());
            assertEquals("SAW-1", found.get(0).getItemCode());
        });
    }

    @Test
    public void csvImportOfTwoNewProductsOfOneGroupAddsBoth() throws Exception {
        // The group exists before the import, so the Path cell of both rows names the same group.
        admin.transaction(() -> products().createGroupByPath("Shop/Tools"));
        // Products > Import: the file, its format, the columns of new products, the check, the import (the
        // products are saved after all rows, so the group takes each new product along until then)
        Import importer = AdminSession.init(new Import());
        // The same Import object serves every step in order: the opening GET, then the file, the
        // format, the column mapping and the final Next.
        admin.request(importer, "GET", "Import");
        // Two rows of five ';'-separated cells with no header row.
        admin.upload(importer, "Import", "csvfile", "two.csv",
            "Shop/Tools;SAW-1;Saw;12.5;Normal\nShop/Tools;AXE-1;Axe;20.0;Normal\n", "next", "Next");
        // No file is sent on this step; it sets the delimiter and the quote character for the file
        // already uploaded.
        admin.upload(importer, "Import", "none", "", "", "delim", ";", "quote", "\"", "next", "Next");
        // newrec imports the rows as new products, and col0 to col4 give the field of each cell
        // position.
        String page = admin.upload(importer, "Import", "none", "", "", "radio", "newrec", "col0", "Path",
            "col1", "ProductItemCode", "col2", "Name", "col3", "Price", "col4", "VatCategory", "next", "Next").toString();
        assertTrue(page, page.contains("These rows have errors and are not imported: (0)"));
        page = admin.upload(importer, "Import", "none", "", "", "next", "Next").toString();
        assertTrue(page, !page.contains("errors"));
        admin.transaction(() -> {
            // The path names the group made at the start, and both imported products are in it.
            List<Product> tools = products().createGroupByPath("Shop/Tools").getProducts();
            assertEquals(2, tools.size());
            assertEquals("SAW-1", tools.get(0).getItemCode());
            // The products keep the file's order, so the axe is second, with its price of 20.0.
            assertEquals(20.0, tools.get(1).getPrice(), 0.001);
        });
    }

    @Test
    public void aFileOfEmptyLinesStaysOnTheUploadPageOfTheImport() throws Exception {
        Import importer = AdminSession.init(new Import());
        admin.request(importer, "GET", "Import");
        // A file with nothing but line breaks gives no rows, so the wizard shows the upload field
        // again instead of moving on.
        String page = admin.upload(importer, "Import", "csvfile", "empty.csv", "\n\n", "next", "Next").toString();
        assertTrue(page, page.contains("name='csvfile'"));
    }

    @Test
    public void aNewProductOfTheCsvImportIsModifiedByTheImportingUser() throws Exception {
        admin.transaction(() -> {
            List list = new LinkedList();
            // The "admin" passed to commit is the importing user, and the test expects it as the
            // new product's modifier.
            new RecordImporter().commit(new String[] {"Shop/Tools", "SAW-1", "Saw", "12.5", "Normal"},
                new String[] {"Path", "ProductItemCode", "Name", "Price", "VatCategory"}, products(), "en", "newrec",
                "admin", list);
            products().updateProducts(list);
        });
        final String[] modifier = new String[1];
        admin.transaction(() -> modifier[0] = products().loadProductByItemCode("SAW-1").getModifier());
        assertEquals("admin", modifier[0]);
    }

    @Test
    public void anUpdateRowWithAMalformedOptionsCellKeepsTheOptionsOfTheProduct() throws Exception {
        admin.transaction(() -> {
            List list = new LinkedList();
            new RecordImporter().commit(new String[] {"Shop/Tools", "SAW-1", "Saw", "Normal", "Size:S,0,##M,0,##$$"},
                new String[] {"Path", "ProductItemCode", "Name", "VatCategory", "Options"}, products(), "en", "newrec",
                "admin", list);
            products().updateProducts(list);
        });
        final String[] csv = new String[1];
        // The export is read back as a row of the full layout, so the update below sends every
        // column.
        admin.transaction(() -> csv[0] = new ResultSetExporter(';', '"', "en").exportProducts(products(), "-1"));
        final String[] row = new CSVParser(';', '"').parseAll(csv[0])[1];
        final String[] columns = new String[row.length];
        for (int i = 1; i <= columns.length; i++) {
            columns[i - 1] = java.util.ResourceBundle.getBundle("jalnotia.sse.export.import").getString(i + "_field").split(",")[0];
        }
        // Guards the cell index used next: cell 92 must be the Options column.
        assertEquals("Options", columns[92]);
        // the options cell without its choices
        row[92] = "Size";
        final Object[] refused = new Object[1];
        admin.transaction(() -> {
            // The ImportException is caught inside the lambda so the transaction ends normally and
            // the test can check afterwards that it was thrown.
            try {
                new RecordImporter().commit(row, columns, products(), "en", "update", "admin", new LinkedList());
            } catch (jalnotia.sse.export.ImportException e) {
                refused[0] = e;
            }
        });
        assertNotNull("the malformed row was imported", refused[0]);
        final int[] options = new int[1];
        // The refused row must leave the product's one option in place.
        admin.transaction(() -> options[0] = products().loadProductByItemCode("SAW-1").getOptions().size());
        assertEquals(1, options[0]);
    }

    @Test
    public void aClonedOptionChoiceHasItsOwnPriceChange() throws Exception {
        // Changing the clone's price rule must not change the original's "+2".
        ProductOptionChoice choice = new ProductOptionChoice("L", "+2", "P1-L");
        ((ProductOptionChoice) choice.clone()).getPriceChange().setRule("+5");
        assertEquals("+2", choice.getPriceChange().getRule());
    }

    @Test
    public void contractPricesAreUploadedOnlyWhenTheWholeFileIsRightAndDownloaded() throws Exception {
        // A single GUI object serves both uploads.
        final ContractPricingGUI gui = AdminSession.init(new ContractPricingGUI());
        final jalnotia.util.LabelResource labels = new jalnotia.util.LabelResource(
            jalnotia.workspace.view.util.WorkspaceLabelProvider.INSTANCE, "en");
        // A temporary file is written twice, once for each upload, and is removed when the JVM
        // exits.
        final java.io.File file = java.io.File.createTempFile("contracts", ".csv");
        file.deleteOnExit();
        // Keeps the handled request so the message attributes it got can be read after the call.
        final HttpServletRequest[] req = new HttpServletRequest[1];
        // a contract naming both a pricing contract group and a customer spoils the whole file
        java.nio.file.Files.write(file.toPath(), ("ITEMCODE,CUSTOMERGROUPID,PRICERULEGROUP,CUSTOMERID,PRICERULE\n"
            + "HAM-1,,GOLD,,-10%\nHAM-1,,GOLD,1001,15.5\n").getBytes("ISO-8859-1"));
        // The handler takes the GUI's model for the request, points it at the file and parses it;
        // in this first file row 3 names both GOLD and customer 1001.
        admin.request((request, res) -> {
            req[0] = request;
            ContractPricingGUIModel model = (ContractPricingGUIModel) gui.getModifiedObject(null, req[0], null, labels);
            model.setFile(file);
            model.parse();
        }, "POST", "ContractPricingGUI");
        // A single bad row refuses the whole file, and the error message names the row counted
        // with the header as row 1.
        assertEquals("[Errors were found in the file; nothing was saved:, Row 3: a contract can name only one of: "
            + "pricing contract group, customer group or customer]",
            "" + req[0].getAttribute("jalnotia.tools.ui.web.ServletMessageBox.errors"));
        // The second file has no header row; each of its rows names only one of the group or the
        // customer, so both are saved.
        java.nio.file.Files.write(file.toPath(), ("HAM-1,,GOLD,,-10%\nHAM-1,,,1001,15.5\n").getBytes("ISO-8859-1"));
        admin.request((request, res) -> {
            req[0] = request;
            ContractPricingGUIModel model = (ContractPricingGUIModel) gui.getModifiedObject(null, req[0], null, labels);
            model.setFile(file);
            model.parse();
        }, "POST", "ContractPricingGUI");
        assertEquals("[2 pricing contracts were saved.]",
            "" + req[0].getAttribute("jalnotia.tools.ui.web.ServletMessageBox.notices"));
        // Carriage returns are stripped, so the download is compared without regard to its
        // line-end style, with the header row first.
        String csv = admin.request(new ContractPricingDownload()::doGet, "GET", "ContractPricingDownload").toString();
        assertEquals("ITEMCODE,CUSTOMERGROUPID,PRICERULEGROUP,CUSTOMERID,PRICERULE\n"
            + "HAM-1,,GOLD,,-10%\nHAM-1,,,1001,15.5\n", csv.replace("\r", ""));
    }

    @Test
    public void vatRatesAndTheExportWizardOfTheProductModule() throws Exception {
        // The first module read from product.xml supplies the handler for the product_ requests
        // below.
        final jalnotia.mvc.domain.Module module = new jalnotia.mvc.data.xml.ModuleXMLDAO(
            new jalnotia.data.xml.ClassLoaderStreamFactory("product.xml")).load().iterator().next();
        module.setPath("/product_");
        // the VAT page posts the rate of each category in each region
        admin.request(module::handleRequest, "POST", "product_modifyVats", "vatCategory.1\u00a4\u00a4vatRegion.1", "24");
        // The parameter name joins category 1 and region 1 with two '¤' characters, and the page
        // shows the posted 24 back as 24.0.
        String vat = admin.request(module::handleRequest, "GET", "product_vatSettings").toString();
        assertTrue(vat, vat.contains("name=\"vatCategory.1\u00a4\u00a4vatRegion.1\" value=\"24.0\""));

        // the export wizard: settings, then the file of all products
        admin.transaction(() -> {
            ProductSession pSession = products();
            ProductGroup group = pSession.createGroupByPath("Shop/Tools");
            Product p = new Product(ManagerFactoryLocator
                .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
            p.setItemCode("SAW-1");
            p.setName("Saw");
            group.addProduct(p);
            pSession.save(p);
            pSession.update(group);
        });
        // Page 1 of the wizard takes the encoding and the delimiter; an empty groupName counts all
        // products, which is the single saw.
        String count = admin.request(module::handleRequest, "POST", "product_wizardExport", "page", "1", "nextPage", "2",
            "encoding", "UTF-8", "delim", ";", "groupName", "").toString();
        assertTrue(count, count.contains("Products to export: 1"));
        // Moving from page 2 to page 3 returns the file itself; the saw's price is 0.0 because
        // none was set.
        String csv = admin.request(module::handleRequest, "POST", "product_wizardExport", "page", "2", "nextPage", "3")
            .toString();
        assertTrue(csv, csv.startsWith("PATH;PRODUCT_ITEMCODE;PRODUCT_NAME;"));
        assertTrue(csv, csv.contains("\nShop/Tools;SAW-1;Saw;0.0;"));
    }
}
