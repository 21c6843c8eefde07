/*
 * Runs the ELogi exchange as a background job when the model's ELogi configuration is in use. Each
 * run uploads every unprocessed ELogi order through one ELogiSender and, for each order sent,
 * fires a processed event and marks the order processed. It then downloads and parses incoming
 * messages and, for each returned receipt, fires a sent event and deletes the order's ELogi
 * record. fetchProductData separately uploads a listing of all products, and both paths read FTP
 * settings through getFTPData in the order the sender's login expects.
 */
package jalnotia.integrations.elogi;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import jalnotia.event.ELogiOrderProcessedEvent;
import jalnotia.event.ELogiOrderSentEvent;
import jalnotia.event.EventInvoker;
import jalnotia.integrations.elogi.domain.ELogi;
import jalnotia.integrations.elogi.domain.ELogiManager;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.DBModel;
import jalnotia.workspace.Persister;
import jalnotia.workspace.background.BackgroundJob;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * ELogiWorker sends orders and receives receipts. Works through FTP.
 */
public class ELogiWorker implements BackgroundJob {

    private static final Logger logger = Logger.getLogger(ELogiWorker.class);

    /**
     * Names of the incoming message types that ELogiSender.getReceipts handles.
     */
    protected static final String SALDO = "SALDO";
    protected static final String KUITTI = "KUITTI";
    protected static final String PALAUT = "PALAUT";

    /** Create a new ELogiWorker
     */
    public ELogiWorker() {
    }

    /**
     * Sends waiting orders and fetches receipts if ELogi is in use.
     */
    public void doWork(ManagerFactory mngFactory) {
        Persister persister = mngFactory.getPersister();

        DBModel model = persister.getModel();
        // Nothing runs unless the configuration marks ELogi in use, and errors from the run are
        // logged, not passed to the caller.
        boolean eLogi = new ELogiConfiguration(model).getInUse();
        if (eLogi) {
            ELogiSender sender = new ELogiSender();
            OrderSession orderSession = persister.getOrderSession();
            try {
                sendOrdersAndGetReceipts(sender, persister.getDatabase(), orderSession);
            } catch (Exception e) {
                logger.error("In run: Error while sending orders and receiving receipts", e);
            }
        }
    }


    /**
     * Synchronized on the worker. Products whose values cannot be built are logged and left out,
     * and the whole listing goes out in one upload named from the first product's id value.
     */
    public synchronized void fetchProductData(DBModel model) {

        ProductSession session = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        List productList = session.loadAllProducts();
        Iterator iter = productList.iterator();
        ELogiSender sender = new ELogiSender();
        Vector vector = new Vector();
        Hashtable values = new Hashtable();

        while (iter.hasNext()) {
            Product product = (Product)iter.next();
            if (product != null) {
                try {
                    values = ELogiProduct.getValues(product, model);
                    vector.addElement(values);

                } catch (Exception e) {
                    logger.error("In fetchProductData(). Main cause:", e);

                }
            }
        }
        String[] ftpData = getFTPData(model);
        sender.setProducts(vector);
        sender.sendViaFTP(ftpData);
    }

    /**
     * The array order is host, port, user, password, as ELogiSender's login reads it; a missing or
     * empty port becomes 21.
     */
    private synchronized String[] getFTPData(DBModel model) {
        String[] ftpData = new String[4];
        ELogiConfiguration configuration = new ELogiConfiguration(model);
        ftpData[0] = configuration.getFTPHost();
        ftpData[1] = configuration.getFTPPort();
        if (ftpData[1] == null || ftpData[1].equals("")) {
            ftpData[1] = "21";
        }
        ftpData[2] = configuration.getFTPUser();
        ftpData[3] = configuration.getFTPPassword();
        return ftpData;
    }

    private void sendOrdersAndGetReceipts(ELogiSender sender, String database, OrderSession orderSession) throws Exception {

        String[] ftpData = getFTPData(orderSession.getDBModel());

        ELogiManager eLogiManager = ManagerFactoryLocator.getManagerFactory().getELogiManager();
        Collection eLogiOrders = eLogiManager.getNotProcessed();
        // The one sender is reused, so each setOrder replaces the previous template before its
        // upload.
        for (Iterator iter = eLogiOrders.iterator(); iter.hasNext();) {
            ELogi eLogi = (ELogi) iter.next();
            if (eLogi != null) {
                try {

                    logger.debug(
                        "ELogiWorker / run(): An order seems to hang around for "
                            + database + "!");

                    Hashtable values =
                        ELogiOrder.getValues(eLogi.getOrder(),
                            orderSession.getDBModel());

                    sender.setOrder(values);

                    sender.sendViaFTP(ftpData);

                    // wasSent reflects the sendViaFTP call just above; on failure the order stays
                    // unprocessed and is picked up again on a later run.
                    if (sender.wasSent()) {
                        EventInvoker.getInstance().invokeEvent(
                            new ELogiOrderProcessedEvent(
                                orderSession.getDBModel().getDatabaseName(),
                                eLogi.getOrder().getId()));
                        eLogi.setProcessed(true);
                    }
                } catch (Exception e) {
                    logger.error("In run: Error while fetching order", e);
                }
            }
        }

        Hashtable receipts[] = null;
        // Receipts are fetched even if uploads failed; if nothing was downloaded, getReceipts
        // returns null and the loop below is skipped.
        sender.getViaFTP(ftpData);

        receipts = sender.getReceipts(orderSession.getDBModel());
        if (receipts != null) {
            for (int i = 0; i < receipts.length; i++) {
                try {
                    logger.debug(
                        "ELogiWorker / run(): Received receipt for " + database
                            + "!");

                    // A receipt whose order lookup fails is logged and skipped, which leaves its
                    // ELogi record in place.
                    Order order = ELogiOrder.getOrder(receipts[i], orderSession);
                    EventInvoker.getInstance().invokeEvent(
                        new ELogiOrderSentEvent(
                            orderSession.getDBModel().getDatabaseName(),
                                order.getId()));

                    eLogiManager.delete(eLogiManager.getByOrderId(order.getId()));

                } catch (Exception e) {
                    logger.error(
                        "In run: Error while receiving receipt", e);
                }
            }
        }
    }
}
