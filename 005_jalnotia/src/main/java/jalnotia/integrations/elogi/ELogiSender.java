/*
 * Builds ELogi text messages from templates, moves them to and from an FTP server, and applies
 * received messages to the order and product data. setProducts or setOrder fills the template and
 * picks the remote file name, and sendViaFTP must follow to upload the result into directory s.
 * getViaFTP downloads the files in directory u into the unparsed list and deletes them on the
 * server, and getReceipts must follow to parse them: KUITTI entries become receipt tables, SALDO
 * entries overwrite stock amounts and PALAUT entries add returned stock and fire an order cancel
 * event. Both transfers share one success flag, which wasSent reads.
 */
package jalnotia.integrations.elogi;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import jalnotia.event.ELogiCustomerOrderCancelEvent;
import jalnotia.event.EventInvoker;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.DBModel;
import jalnotia.tools.template.Template;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ELogiSender {

    /**
     * The category is the ELogiWorker class name under the ElogiLogger prefix, so this class logs
     * under a category apart from the worker's own logger.
     */
    private static Logger ElogiLogger = Logger.getLogger("ElogiLogger." + ELogiWorker.class.getName());
    private static final String CHARSET = "ISO-8859-1";
    /**
     * Bounds the transfer retry loops; at 1, each transfer makes a single attempt.
     */
    private static final int MAX_TRIES = 1;

    /**
     * Message built by the last setProducts or setOrder call; sendViaFTP uploads its text.
     */
    private Template template;
    /**
     * Upload name, TUOTE or MYTIL followed by the id value; it stays null if the input had no id
     * key.
     */
    private String remoteFile;
    /**
     * Shared by getViaFTP and sendViaFTP, so wasSent reports whichever transfer ran last.
     */
    private boolean success = false;
    /**
     * Raw contents of downloaded files, filled by getViaFTP and emptied by getReceipts.
     */
    private LinkedList unparsed = new LinkedList();

    /**
     * Loads the named template as a resource located next to this class, decoded with the
     * workspace web charset.
     */
    private Template loadTemplate(String name) {
        Template t = Template.load(this.getClass().getResource(name),
            WorkspaceDefaults.getCharsetWWW());
        return t;
    }

    /**
     * Each element is a Hashtable whose product key holds a Hashtable of String fields; its other
     * keys are message-level values. The vector is emptied as it is read, so the caller's vector
     * is empty afterwards.
     */
    public void setProducts(Vector product) {
        template = loadTemplate("product.txt");
        int productCount = product.size();
        // Product blocks are numbered from 1 in input order and get that number in the product-num
        // variable.
        int row = 1;

        // Only the first element supplies message-level values and the TUOTE file name; later
        // elements contribute just their product block.
        boolean start = true;
        while (!product.isEmpty()) {
            Hashtable hash = (Hashtable) product.get(0);
            product.removeElementAt(0);
            Enumeration e = hash.keys();

            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                if (key.equals("product")) {
                    Hashtable productData = (Hashtable) hash.get(key);
                    Template productBlock = template.getBlock(key);
                    Enumeration f = productData.keys();

                    while (f.hasMoreElements()) {
                        String productKey = (String) f.nextElement();
                        // Newlines in field values become spaces, so each value stays on a single
                        // line.
                        productBlock.setVariable(productKey,
                            ((String) productData.get(productKey)).replaceAll("\n", " "));
                    }
                    productBlock.setVariable("product-num", String.valueOf(row).replaceAll("\n", " "));
                    row++;
                    // Written once per product, so the block appears once for each element.
                    productBlock.write();
                } else if (start) {
                    // Top-level values are set as given, without the newline replacement used for
                    // product fields.
                    template.setVariable(key, (String) hash.get(key));
                    if (key.equals("id"))
                        remoteFile = "TUOTE" + (String) hash.get(key);                    
                }
            }
            start = false;
        }

        // The count is a base of 4 plus 4 per product; for example, 3 products give 16.
        template.setVariable("count", String.valueOf(4 + 4 * productCount));
        template.write();
    }

    /**
     * Expects String values for every key except product, which holds an array of Hashtables with
     * String values. Any other value type fails with a ClassCastException that is not caught here.
     */
    public void setOrder(Hashtable order) {
        template = loadTemplate("order.txt");
        ElogiLogger.debug("ELogiSender / setOrder(): Generating template ...");
        int productCount = 0;

        Enumeration e = order.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key.equals("product")) {
                Hashtable[] products = (Hashtable[]) order.get(key);
                productCount = products.length;
                for (int i = 0; i < products.length; i++) {
                    // A fresh block is taken, filled and written for each array element.
                    Template productBlock = template.getBlock(key);
                    Enumeration f = products[i].keys();

                    while (f.hasMoreElements()) {
                        String productKey = (String) f.nextElement();
                        productBlock.setVariable(productKey,
                                ((String) products[i].get(productKey)).replaceAll("\n", " "));
                    }
                    productBlock.write();
                }
            } else {
                template.setVariable(key, ((String) order.get(key)).replaceAll("\n", " "));
            }

            // Checked for every key because Hashtable enumeration order is unspecified; only the
            // id key sets the MYTIL file name.
            if (key.equals("id"))
                remoteFile = "MYTIL" + (String) order.get(key);            
        }

        // The count is a base of 9 plus 4 per product; for example, 2 products give 17.
        template.setVariable("count", String.valueOf(9 + 4 * productCount));
        template.write();
    }

    /**
     * Parses every stored entry by its message type, then clears the list. Only KUITTI data
     * produces receipt tables, and the result is null when no entry had that type; SALDO and
     * PALAUT entries are written to storage here and add nothing to the result.
     */
    Hashtable[] getReceipts(DBModel model) {

        // These lists span all entries, so the array built at the last KUITTI entry also holds the
        // receipts of every earlier KUITTI entry.
        Vector ids = new Vector();
        Vector deliveryids = new Vector();
        Vector dates = new Vector();
        Vector times = new Vector();
        String[] unparsed_id;
        String[] unparsed_delivery_id;
        String[] unparsed_date;
        Hashtable[] receipt = null;

        ElogiLogger.debug("ELogiSender / getReceipts(): Parsing receipt ...");

        for ( int i=0; i < unparsed.size(); i++ ) {
        	
            String entry = (String)unparsed.get(i);
            // Splitting on the LOPPU line leaves the text after the final LOPPU as the last
            // element, which the loops below skip.
            String[] blocks = entry.split("\nLOPPU;");
       
            String[] message_id = null;
            // Only the ALKU fields of the last complete block that has them survive the loop. Each
            // entry is expected to hold at least one such block, whose second field is the message type.
            for (int m=0; m < blocks.length-1; m++) {
                String[] alku = blocks[m].split("\nALKU;");
                if (alku.length > 1)
                    message_id = alku[1].split(";");
            }

            // An entry without a readable type is logged in full and skipped.
            if (message_id == null || message_id.length < 2) {
                ElogiLogger.error("In getReceipts(): Error parsing message type! Parse this manually:" + entry);
                continue;
            }
            String messageType = message_id[1];

            if (messageType.startsWith("KUITTI")) {
                    try {
                        // For each block, ALKU field 0 is the id, PAIVAT fields 0 and 1 are the
                        // date and time, and TOIVI field 2 is the follow-up value. A block missing
                        // one of these lines throws, which ends this entry's loop but keeps what
                        // was already collected.
                        for (int j=0; j < blocks.length-1; j++) {
                            unparsed_id = blocks[j].split("\nALKU;")[1].split(";");
                            unparsed_date = blocks[j].split("\nPAIVAT;")[1].split(";");
                            unparsed_delivery_id = blocks[j].split("\nTOIVI;")[1].split(";");
                            String follow_up = unparsed_delivery_id[2];
                            String time = unparsed_date[1];
                            ids.add(unparsed_id[0]);
                            deliveryids.add(follow_up);
                            dates.add(unparsed_date[0]);
                            times.add(time);
                        }

                    } catch (Exception e) {
                        ElogiLogger.error("In getReceipts(): "
                            + "Error parsing receipts! Parse this (completely or partly) manually:" + entry + " Main cause:", e);
                    }
                    // Rebuilt at each KUITTI entry from the shared lists, which stay equal in
                    // length because a block adds to all four only after every field has parsed.
                    receipt = new Hashtable[ids.size()];

                    for (int f = 0; f < receipt.length; f++) {
                        receipt[f] = new Hashtable();
                        receipt[f].put("id", ids.get(f));
                        receipt[f].put("follow_up", deliveryids.get(f));
                        receipt[f].put("date_long", dates.get(f));
                        receipt[f].put("time", times.get(f));
                    }
            }

            // SALDO sets stock to the reported amount instead of adding to it.
            if (messageType.startsWith("SALDO")) {
                List list = new LinkedList();
                ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
                try {
                    String[] saldo_products = null;
                    String[] saldo_product_counts = null;
                    // Re-split by line: a TUOTE line gives the item code in field 1, and the line
                    // two below it is MAARA, with the amount in field 0 and the unit type in field
                    // 1.
                    blocks = entry.split("\n");

                    for (int j=0; j < blocks.length-1; j++) {
                        if (blocks[j].startsWith("TUOTE")) {
                            saldo_products = blocks[j].split("TUOTE;")[1].split(";");
                            saldo_product_counts = blocks[j+2].split("MAARA;")[1].split(";");

                            // The keyword search may return products other than the exact item
                            // code; the loop below keeps only exact matches.
                            List productList = new LinkedList(pSession.findWithKeyword(saldo_products[1], null));
                            List choiceList = null;

                            // Could this be a product option choice?
                            if (productList.size() == 0) {
                                List itemcodes = new LinkedList();
                                itemcodes.add(saldo_products[1]);
                                // When no product matches, each option choice with that item code
                                // has its amount replaced and is saved at once.
                                choiceList = pSession.loadProductOptionChoices(itemcodes);
                                while (!choiceList.isEmpty()) {
                                    ProductOptionChoice choice = (ProductOptionChoice)choiceList.get(0);
                                    // A non-numeric amount throws here and jumps to the catch,
                                    // which skips updateProducts for the whole entry while choices
                                    // already saved stay saved.
                                    choice.setOptionAmount(new Integer(saldo_product_counts[0]));
                                    pSession.save(choice);
                                    choiceList.remove(0);
                                }
                            }

                            while (!productList.isEmpty()) {
                                Product product = (Product)productList.get(0);
                                if (product.getItemCode().equals(saldo_products[1])) { // Itemcode identified with the plain keyword
                                    product.setUnitType(saldo_product_counts[1]);
                                    InventoryStatus inventory = product.getInventory();
                                    inventory.setAmount(new Integer(saldo_product_counts[0]));
                                    product.setInventory(inventory);
                                    product.setLastModified(new java.util.Date());
                                    list.add(product);
                                }
                                productList.remove(0);
                            }
                        }
                    }
                    // Matched products are saved together, once per entry.
                    pSession.updateProducts(list);

                } catch (Exception e) {
                    ElogiLogger.error("In getReceipts(): "
                            + "Error parsing products saldo receipts! Parse this manually:" + entry + " Main cause:", e);
                }
            }


            // This is an exact equality check, unlike the prefix checks above.
            if (messageType.equals("PALAUT")) {
                List list = new LinkedList();
                ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
                OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();

                String[] customer_product = null;
                String[] customer_product_count = null;
                String[] order_info = null;

                try {
                    blocks = entry.split("\n");
                    for (int j=0; j < blocks.length-1; j++) {

                        // Get order id from the ALKU line
                        if (blocks[j].startsWith("ALKU")) {
                            // Field 0 of the ALKU line is the order id used after the loop; a
                            // later ALKU line replaces an earlier one.
                            order_info = blocks[j].split("ALKU;")[1].split(";");
                        }

                        // Receipt of a changed customer order including only removed products
                        if (blocks[j].startsWith("TUOTE")) {
                            customer_product = blocks[j].split("TUOTE;")[1].split(";");

                            customer_product_count = null;
                            // In this message type the MAARA line is three lines below TUOTE; the
                            // bounds check stops a short message from reading past the end.
                            if (j+3 < blocks.length && blocks[j+3].startsWith("MAARA")) { // Take count and add to inventory
                                customer_product_count = blocks[j+3].split("MAARA;")[1].split(";");
                            }
                            if (customer_product_count == null) {
                                ElogiLogger.error("In getReceipts(): Returned amount not found! Parse this manually:" + blocks[j]);
                                // A product without an amount is logged and skipped, and parsing
                                // continues with the next line.
                                continue;
                            }

                            List productList = new LinkedList(pSession.findWithKeyword(customer_product[1], null));
                            List choiceList = null;

                            // Could this be a product option choice?
                            if (productList.size() == 0) {
                                List itemcodes = new LinkedList();
                                itemcodes.add(customer_product[1]);
                                choiceList = pSession.loadProductOptionChoices(itemcodes);
                            
                                while (!choiceList.isEmpty()) {
                                    ProductOptionChoice choice = (ProductOptionChoice)choiceList.get(0);
                                    // The returned count is added to the choice's amount, as for
                                    // products; a missing amount counts as 0.
                                    int currentAmount = (choice.getOptionAmount() == null ? 0 : choice.getOptionAmount().intValue());
                                    choice.setOptionAmount(new Integer(currentAmount + Integer.parseInt(customer_product_count[0])));
                                    pSession.save(choice);
                                    choiceList.remove(0);
                                }
                            }

                            // Sorting out options and multiple product keywords here
                            while (!productList.isEmpty()) {
                                Product product = (Product)productList.get(0);

                                // Only exact item code matches gain the returned amount. For
                                // example, stock 5 and a returned count of 2 give 7, and a missing
                                // stock amount counts as 0.
                                if (product != null && product.getItemCode().equals(customer_product[1])) { // Itemcode identified with the real keyword
                                    InventoryStatus inventory = product.getInventory();
                                    int currentAmount = (inventory.getAmount() == null ? 0 : inventory.getAmount().intValue());
                                    inventory.setAmount(new Integer(currentAmount + Integer.parseInt(customer_product_count[0])));
                                    
                                    product.setInventory(inventory);
                                    product.setLastModified(new java.util.Date());
                                    list.add(product);
                                }
                                productList.remove(0);
                            }
                        }
                    }
                    // Stock is saved before the order is looked up, so the stock changes persist
                    // even if the order id is missing or unknown.
                    pSession.updateProducts(list);

                    // If no ALKU line was read, order_info is null, and the resulting exception is
                    // logged by the handler below.
                    Order order = oSession.loadOrder(new Long(order_info[0]));
                    // The cancel event fires only when the order is found, and it is tagged with
                    // the model's database name.
                    if (order != null)
                        EventInvoker.getInstance().invokeEvent(new ELogiCustomerOrderCancelEvent(model.getDatabaseName(), order.getId()));
                        
                } catch (Exception ex) {
                    ElogiLogger.error("In getReceipts(): "
                            + "Error parsing customer order cancel receipt! Parse this manually:" + entry + " Main cause:", ex);
                }
            }
        }
        // Entries are cleared whether or not they parsed; failed ones survive only in the error
        // log.
        unparsed.clear();
        return receipt;
    }

    public boolean wasSent() {
        return success;
    }

    /**
     * ftpData holds host, port, user and password in that order. Each file in directory u whose
     * name neither starts with OK nor equals l is stored as ISO-8859-1 text in unparsed and then
     * deleted from the server.
     */
    public boolean getViaFTP(String[] ftpData) {
        FTPClient ftpClient = null;
        int tries;
        ElogiLogger.debug("ELogiSender / getViaFTP(): Starting FTP transfer ...");
        for (tries = 0; tries < MAX_TRIES; tries++) {
            try {
                ftpClient = loginFTP(ftpData);
                ftpClient.chdir("u");

                String[] files = ftpClient.dir();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].startsWith("OK") && !files[i].equals("l")) {
                        unparsed.add(new String(ftpClient.get(files[i]), "ISO-8859-1"));
                        ElogiLogger.debug("ELogiSender / getViaFTP(): File content ... " + new String(ftpClient.get(files[i])));
                        // A file is deleted only after its content is stored, so a failure partway
                        // leaves the earlier files already in unparsed.
                        ftpClient.delete(files[i]);
                    }
                }
                ElogiLogger.debug("ELogiSender / getViaFTP(): FTP transfer completed!");
                success = true;
                break;
            } catch (Exception e) {
                try {
                    ElogiLogger.error("In getViaFTP (host: " + ftpData[0] + ")", e);
                    success = false;
                } catch (Exception anotherE) {
                }
            } finally {
                // Errors on quit are ignored, so they cannot change the result.
                try {
                    if (ftpClient != null)
                        ftpClient.quit();
                } catch (Exception anotherE) {
                }
            }
        }
        return success;
    }

    /**
     * Uploads the current template into directory s under remoteFile. setOrder or setProducts must
     * run first; otherwise the null template throws and the transfer is logged as failed.
     */
    public boolean sendViaFTP(String[] ftpData) {

        FTPClient ftpClient = null;
        int tries;
        ElogiLogger.debug("ELogiSender / sendViaFTP(): Starting FTP transfer ...");
        for (tries = 0; tries < MAX_TRIES; tries++) {
            try {
                ftpClient = loginFTP(ftpData);
                ftpClient.chdir("s");

                // Send the generated template as the remote file
                ftpClient.put(template.toString().getBytes("ISO-8859-1"), remoteFile, false);

                ElogiLogger.debug("ELogiSender / sendViaFTP(): FTP transfer completed! - " + remoteFile);
                success = true;
                break;
            } catch (Exception e) {
                try {
                    ElogiLogger.error("In sendViaFTP: Error sending data via ftp (host: " +
                            ftpData[0] + ")", e);
                    success = false;
                } catch (Exception anotherE) {
                }
            } finally {
                try {
                    if (ftpClient != null)
                        ftpClient.quit();
                } catch (Exception anotherE) {
                }
            }
        }
        return success;
    }

    /**
     * Writer adapter that sends each written chunk to ElogiLogger at info level, one record per
     * write call; flush and close do nothing.
     */
    private class ELogiLogWriter extends Writer {

        public ELogiLogWriter() {
        }

        public void flush() {
        }

        public void close() {
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            String msg = new String(cbuf, off, len);
            ElogiLogger.info(msg);
        }
    }

    /**
     * Connects to ftpData[0] on the numeric port in ftpData[1], logs in with ftpData[2] and
     * ftpData[3], then switches to passive mode and ASCII transfers. A non-numeric port throws a
     * NumberFormatException to the caller.
     */
    private FTPClient loginFTP(String[] ftpData) throws Exception {
        FTPClient ftpClient = new FTPClient(ftpData[0], Integer.parseInt(ftpData[1]));

        ftpClient.setTimeout(20000); // 20 seconds
        ftpClient.debugResponses(false);
        ftpClient.login(ftpData[2], ftpData[3]);
        ftpClient.setConnectMode(FTPConnectMode.PASV);
        ftpClient.setType(FTPTransferType.ASCII);
        return ftpClient;
    }
}
