/*
 * Exercises ELogiConfigurator through one AdminSession that both tests share, so settings,
 * products and order rows persist in its database from step to step. The first test posts the
 * common page (settings 0) and the FTP page (settings 1) one after the other, then reads both
 * back. The second test starts an embedded Apache FtpServer whose user home holds s and u, and
 * points the FTP settings at it. It then uploads products with action 2 and runs ELogiWorker
 * several times, once per stage: sending the order, reading a receipt and a stock file, and
 * reading two return files. Every file is written and read as ISO-8859-1.
 */
package jalnotia.integrations.elogi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.integrations.elogi.ELogiWorker;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The eLogi configurator saves its common settings and, on its server page, the FTP settings;
 * saving one page keeps the other's values. With the settings pointing at an FTP server, the product
 * transfer button and the eLogi worker send their files (product.txt, order.txt) to its directory
 * "s", and the worker reads eLogi's replies in the same layout from "u".
 */
public class ELogiConfiguratorTest {

    /**
     * Created once for the class; every request, update and query below goes through its database,
     * so the second test starts from whatever settings the first one saved.
     */
    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("elogitest");
    }

    /**
     * Runs once after both tests and releases what the session set up.
     */
    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    @Test
    public void commonAndFtpSettingsAreSaved() throws Exception {
        // Only the common fields are posted here; trigger id 2 and language fi are checked later
        // as selected options.
        admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "1",
            "settings", "0", "elogi_in_use", "on", "elogi_seller_id", "S-42", "elogi_language", "fi",
            "elogi_order_status_trigger_id", "2");
        // The FTP page is saved second, so the GET at the end shows whether this save left the
        // common values in place.
        String page = admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator",
            "action", "1", "settings", "1", "elogi_ftp_host", "ftp.shop.test", "elogi_ftp_port", "2121",
            "elogi_ftp_user", "elogi", "elogi_ftp_pass", "secret").toString();
        // The reply to a save is the FTP page itself, refilled with the four posted values.
        assertTrue(page, page.contains("value='ftp.shop.test'")
            && page.contains("value='2121'") && page.contains("value='elogi'") && page.contains("value='secret'"));
        // A GET without a settings parameter renders the common page; the checked box and selected
        // options prove the FTP save did not clear them.
        page = admin.request(AdminSession.init(new ELogiConfigurator()), "GET", "ELogiConfigurator").toString();
        assertTrue(page, page.contains("<input checked name='elogi_in_use'") && page.contains("value='S-42'")
            && page.contains("<option selected value='fi'>") && page.contains("<option selected value='2'>"));
    }

    @Test
    public void productsAndOrdersGoByFtpAndRepliesComeBack() throws Exception {
        // A fresh temporary home per run, so listing s and u sees only files made by this test.
        File home = Files.createTempDirectory("elogiftp").toFile();
        File s = new File(home, "s"), u = new File(home, "u");
        s.mkdir();
        u.mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the listener pick a free port; the port actually bound is read back after
        // the server starts and is posted as the FTP port.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("elogi");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission the uploads into s would be refused, and the worker could not
        // remove the files it reads from u, which the empty-directory check later relies on.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        // The cast gives access to getListener, which is needed to read the bound port.
        DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
        server.start();
        try {
            admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "1",
                "settings", "0", "elogi_in_use", "on", "elogi_language", "fi");
            String port = "" + server.getListener("default").getPort();
            // The password is deliberately wrong, so the first product transfer is refused by the
            // server.
            admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "1",
                "settings", "1", "elogi_ftp_host", "localhost", "elogi_ftp_port", port, "elogi_ftp_user", "elogi",
                "elogi_ftp_pass", "wrong");
            // Two products in group Shop/Tools, both taking the first VAT category the manager
            // returns; their item codes are what the stock and return files refer to.
            admin.transaction(() -> {
                ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
                jalnotia.products.domain.ProductGroup group = pSession.createGroupByPath("Shop/Tools");
                for (String code : new String[] {"HAM-1", "SAW-1"}) {
                    Product p = new Product(ManagerFactoryLocator
                        .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
                    p.setItemCode(code);
                    p.setName(code.equals("SAW-1") ? "Saw" : "Claw hammer");
                    group.addProduct(p);
                    pSession.save(p);
                }
                // The group is updated after the products are added to it, so the saved group
                // includes both of them.
                pSession.update(group);
            });
            // a refused login is logged by the sender; the page is shown as always
            String page = admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator",
                "action", "2", "settings", "0").toString();
            // The page still offers the transfer button, and s is empty: the refused login
            // produced no upload.
            assertTrue(page, page.contains("name='elogi_products_transfer'") && s.list().length == 0);
            // Only the password is posted; host, port and user must survive from the previous FTP
            // save for the next transfer to reach the server.
            admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "1",
                "settings", "1", "elogi_ftp_pass", "secret");
            admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "2",
                "settings", "0");
            // The product file is the only file in s at this point; it is kept as a template for
            // the stock file built below.
            String products = new String(Files.readAllBytes(s.listFiles()[0].toPath()), "ISO-8859-1");
            // The file name and records are checked only by prefix, content and trailer, not byte
            // for byte.
            assertTrue(products, s.list()[0].startsWith("TUOTE") && products.contains("\nALKU;L")
                && products.contains("\nTUOTE;1;HAM-1;\nNIMI;Claw hammer;\n") && products.endsWith("\nLOPPU;12;\n"));

            // an order waiting for eLogi, of Anna Aho: two hammers on invoice
            admin.update("insert into AnswerCollection(id) values (1)",
                "insert into Ordr(id, orderNumber, paymentMethod, total, deliveryCost, deliveryVat, paymentCost,"
                    + " paymentVat, interestCost, interestRate, creationTime, cancelled, currPrimaryCode, currSecondaryCode,"
                    + " currPrimaryLabel, currPrimaryDecimals, currSecondaryDecimals, currPrimaryRoundingDecimals,"
                    + " currSecondaryRoundingDecimals, currRelation, currClientFormat, currAdminFormat)"
                    + " values (1, 1001, 'invoice', 25, 0, 0, 0, 0, 0, 0, now(), false, 'EUR', 'EUR', 'EUR', 2, 2, 2, 2, 1, 0, 0)",
                "insert into Answer(typeId, value, position, questionVersionId, collectionId) values (1, 'Anna', 0, 1, 1)",
                "insert into Answer(typeId, value, position, questionVersionId, collectionId) values (1, 'Aho', 1, 2, 1)",
                "insert into Basket(orderId, itemCode, productName, quantity, price, weight, totalweight, vat, total)"
                    + " values (1, 'HAM-1', 'Claw hammer', 2, 12.5, 0, 0, 24, 25)",
                "insert into ELogi(orderId, processed) values (1, false)");
            // The worker finds the unprocessed ELogi row and uploads the order next to the product
            // file.
            admin.transaction(() -> new ELogiWorker().doWork(ManagerFactoryLocator.getManagerFactory()));
            // The name filter picks the order out of s, which also still holds the product file.
            File sent = s.listFiles((dir, name) -> name.startsWith("MYTIL"))[0];
            String order = new String(Files.readAllBytes(sent.toPath()), "ISO-8859-1");
            assertTrue(order, order.contains("\nALKU;1;MYTIL;fi;EUR;\n") && order.contains("\nASIAKAS;Anna Aho;")
                && order.contains("\nMAKSU;6;") && order.contains("\nTUOTE;1;HAM-1;\n") && order.contains("\nMAARA;2;\n")
                && order.endsWith("\nLOPPU;13;\n"));
            // The query joins columns with commas and ends each row with a semicolon; "t" is the
            // processed flag read back as true.
            assertEquals("t;", admin.query("select processed from ELogi"));

            // eLogi's receipt of the order with its tracking code, and the stock of the products
            Files.write(new File(u, "KUITTI1").toPath(), order.replace(";MYTIL;", ";KUITTI;")
                .replaceFirst("\nTOIVI;([^;]*);([^;]*);", "\nTOIVI;$1;$2;TRACK-7").getBytes("ISO-8859-1"));
            // The stock file reuses the product file, with its record type changed and each
            // product's HALYTYS line replaced by an amount of 7 with unit kpl.
            Files.write(new File(u, "SALDO1").toPath(), products.replace(";TUOTE;\n", ";SALDO;\n")
                .replaceAll("HALYTYS;[^\n]*", "MAARA;7;kpl;").getBytes("ISO-8859-1"));
            // One run reads both the receipt and the stock file from u.
            admin.transaction(() -> new ELogiWorker().doWork(ManagerFactoryLocator.getManagerFactory()));
            // Every reply read from u is removed once handled.
            assertEquals(0, u.list().length);
            // The tracking code inserted into the receipt's TOIVI record ends up as the order's
            // followUp.
            assertEquals("TRACK-7;", admin.query("select followUp from Ordr"));
            // After the receipt, the order no longer waits in ELogi.
            assertEquals("", admin.query("select id from ELogi"));
            // Both products take amount 7 and unit kpl from the stock file, in item-code order
            // HAM-1 then SAW-1.
            assertEquals("7,kpl;7,kpl;", admin.query("select amount, unitType from Product order by itemCode"));
            // the customer sends the order back: its amounts go back to stock
            Files.write(new File(u, "PALAUT1").toPath(), order.replace(";MYTIL;", ";PALAUT;").getBytes("ISO-8859-1"));
            admin.transaction(() -> new ELogiWorker().doWork(ManagerFactoryLocator.getManagerFactory()));
            // The returned order adds its quantity of 2 back: HAM-1 goes from 7 to 9, and SAW-1
            // stays at 7.
            assertEquals("9;7;", admin.query("select amount from Product order by itemCode"));
            // a returned option choice (its own item code) gets its amount back as well
            admin.update("insert into ProductOption(id, name, productId, position) select 1, 'Size', id, 0 from Product"
                + " where itemCode = 'SAW-1'", "insert into ProductOptionChoice(value, priceChange, itemCodeChange,"
                + " optionAmount, optionId, position) values ('L', '0', 'SAW-1-L', 5, 1, 0)");
            // The same return, but naming the choice's own item code SAW-1-L instead of HAM-1.
            Files.write(new File(u, "PALAUT2").toPath(), order.replace(";MYTIL;", ";PALAUT;").replace(";HAM-1;", ";SAW-1-L;")
                .getBytes("ISO-8859-1"));
            admin.transaction(() -> new ELogiWorker().doWork(ManagerFactoryLocator.getManagerFactory()));
            // The choice's own amount goes from 5 to 7; the products' amounts are not what this
            // checks.
            assertEquals("7;", admin.query("select optionAmount from ProductOptionChoice"));
        } finally {
            // The server is stopped first so it holds no files while they are removed.
            server.stop();
            // File.delete removes only empty directories, so the files go first, then s and u,
            // then the home.
            for (File dir : new File[] {s, u}) {
                for (File f : dir.listFiles()) f.delete();
                dir.delete();
            }
            home.delete();
        }
    }
}
