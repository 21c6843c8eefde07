package jalnotia.sse.web.admin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.export.RecordImporter;
import jalnotia.sse.export.ResultSetExporter;
import jalnotia.util.CSVParser;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The product administration on a new organization (PostgreSQL as .ci/run starts it): groups made
 * in the group tree (P013), a product made and saved on its card (P024), the product list of the
 * group (ProductListFrame), and the product CSV export read back by the import in update mode.
 */
public class ProductAdminTest {

    private String org;
    private DatabaseHandle db;
    private HttpSession session;
    private String servletPath = "";

    @Before
    public void organization() throws Exception {
        org = "producttest" + System.currentTimeMillis();
        db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        HttpServletRequestMock mock = new HttpServletRequestMock();
        session = (HttpSession) mock.getSession(true);
        session.setAttribute("sse.admin.user", "admin");
        session.setAttribute("sse.admin.database", org);
        session.setAttribute("sse.admin.lang", "en");
        FormToken.addTokenToSession(session);
    }

    @After
    public void drop() throws Exception {
        db.dropDatabase(org);
    }

    /** A form request of the admin session, as the browser posts it. */
    private HttpServletRequest request(final String method, String... params) {
        final HttpServletRequestMock mock = new HttpServletRequestMock();
        mock.setSession(session);
        mock.setParameter("workspace_admin_token", FormToken.getTokenFromSession((HttpServletRequest) mock.getMockRequest()));
        for (int i = 0; i < params.length; i += 2) {
            mock.setParameter(params[i], params[i + 1]);
        }
        final Object base = mock.getMockRequest();
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if (name.equals("setAttribute")) return attributes.put(args[0], args[1]);
                    if (name.equals("getAttribute")) return attributes.get(args[0]);
                    if (name.equals("removeAttribute")) return attributes.remove(args[0]);
                    if (name.equals("getMethod")) return method;
                    if (name.equals("getContentType")) return "application/x-www-form-urlencoded";
                    if (name.equals("getContentLength")) return 0;
                    if (name.equals("getServletPath")) return servletPath;
                    if (name.equals("getContextPath")) return "";
                    return m.invoke(base, args);
                }
            });
    }

    /** Runs the servlet call in a transaction of the organization; returns the page written. */
    private String call(Call call, final String[] redirect) throws Exception {
        final StringWriter page = new StringWriter();
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("sendRedirect")) redirect[0] = (String) args[0];
                    if (m.getName().equals("getWriter")) return new PrintWriter(page);
                    if (m.getName().equals("isCommitted")) return Boolean.FALSE;
                    return null;
                }
            });
        DatabaseTransactionManager.setupTransaction(org);
        try {
            call.run(res);
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
        return page.toString();
    }

    private interface Call {
        void run(HttpServletResponse res) throws Exception;
    }

    private Long groupId(String name) throws Exception {
        java.sql.Connection c = DatabaseTransactionManager.getConnectionHackForDBModel(org);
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

    private ProductSession products() {
        return ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
    }

    @Test
    public void groupsProductCardListAndCsvRoundTrip() throws Exception {
        final String[] redirect = new String[1];
        // the tree's "new root group" and "new group" buttons post to P013
        call(res -> new P013().doPost(request("POST", "command", "add", "folderName", "Shop", "focus", ""), res), redirect);
        final Long[] ids = new Long[2];
        // (the root groups' query is cached from the name check before the insert: read the id directly)
        call(res -> ids[0] = groupId("Shop"), redirect);
        call(res -> new P013().doPost(request("POST", "command", "add", "folderName", "Tools", "focus", "" + ids[0]), res), redirect);
        assertEquals("/workspace.admin_smallbusiness_20090212165945/P013?focus=" + ids[0] + "&command=add", redirect[0]);
        call(res -> ids[1] = ((ProductGroup) products().loadGroup(ids[0]).getChildGroups().get(0)).getId(), redirect);

        // "New product" opens the card, which makes the product; the card's save posts View7
        String card = call(res -> new P024().doGet(request("GET", "group_id", "" + ids[1]), res), redirect);
        assertTrue(card, card.contains("name=\"name\"") || card.contains("name='name'"));
        final Long[] pid = new Long[1];
        call(res -> pid[0] = ((Product) products().loadGroup(ids[1]).getProducts().get(0)).getId(), redirect);
        String saved = call(res -> new P024().doPost(request("POST", "product_id", "" + pid[0], "group_id", "" + ids[1],
            "submitted_page", "7", "shown_page", "7", "action", "", "itemCode", "HAM-1", "name", "Claw hammer",
            "price", "12.50"), res), redirect);
        assertTrue(saved, saved.contains("The product was saved."));

        // a duplicate item code is refused on the card and nothing is saved
        call(res -> {
            ProductSession pSession = products();
            ProductGroup tools = pSession.loadGroup(ids[1]);
            Product other = new Product((jalnotia.workspace.product.domain.VatCategory) ManagerFactoryLocator
                .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
            other.setItemCode("NAIL-1");
            tools.addProduct(other);
            pSession.save(other);
            pSession.update(tools);
        }, redirect);
        final Long[] nail = new Long[1];
        call(res -> nail[0] = products().loadProductByItemCode("NAIL-1").getId(), redirect);
        String refused = call(res -> new P024().doPost(request("POST", "product_id", "" + nail[0], "group_id", "" + ids[1],
            "submitted_page", "7", "shown_page", "7", "action", "", "itemCode", "HAM-1"), res), redirect);
        assertTrue(refused, refused.contains("The item code is empty or already in use"));

        // the list of the group shows the product
        String list = call(res -> new ProductListFrame().doGet(request("GET", "group", "" + ids[1]), res), redirect);
        assertTrue(list, list.contains("HAM-1") && list.contains("Claw hammer") && list.contains("Products: 2"));

        // the export is read back by the import (update mode): the price changes, and a row
        // without an ID makes a new product
        final String[] csv = new String[1];
        call(res -> csv[0] = new ResultSetExporter(';', '"', "en").exportProducts(products(), "" + ids[0]), redirect);
        final String[][] rows = new CSVParser(';', '"').parseAll(csv[0]);
        assertEquals(3, rows.length);
        assertEquals(ResultSetExporter.PRODUCT_FIELD_AMOUNT, rows[0].length);
        final String[] fields = ((String[]) RecordImporter.accept.keySet().toArray(new String[0]));
        assertEquals(ResultSetExporter.PRODUCT_FIELD_AMOUNT, fields.length);
        call(res -> {
            String[] columns = new String[rows[0].length];
            for (int i = 1; i <= columns.length; i++) {
                columns[i - 1] = java.util.ResourceBundle.getBundle("jalnotia.sse.export.import").getString(i + "_field").split(",")[0];
            }
            String[] ham = rows[1][1].equals("HAM-1") ? rows[1] : rows[2];
            ham[3] = "15.0";
            String[] copy = ham.clone();
            copy[1] = "HAM-2";
            copy[105] = "";
            List list2 = new LinkedList();
            RecordImporter importer = new RecordImporter();
            ProductSession pSession = products();
            for (String[] row : new String[][] {ham, copy}) {
                assertTrue(RecordImporter.check(row.clone(), columns.clone(), pSession, "en", "update"));
                importer.commit(row, columns.clone(), pSession, "en", "update", "admin", list2);
            }
            pSession.updateProducts(list2);
        }, redirect);
        call(res -> {
            assertEquals(15.0, products().loadProductByItemCode("HAM-1").getPrice(), 0.001);
            Product made = products().loadProductByItemCode("HAM-2");
            assertNotNull(made);
            assertEquals("/Shop/Tools", ((ProductGroup) made.getParents().iterator().next()).getPath());
        }, redirect);
    }

    @Test
    public void contractPricesAreUploadedOnlyWhenTheWholeFileIsRightAndDownloaded() throws Exception {
        final String[] redirect = new String[1];
        final ContractPricingGUI gui = new ContractPricingGUI();
        gui.init((javax.servlet.ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {javax.servlet.ServletConfig.class}, (proxy, m, args) -> null));
        final jalnotia.util.LabelResource labels = new jalnotia.util.LabelResource(
            jalnotia.workspace.view.util.WorkspaceLabelProvider.INSTANCE, "en");
        final java.io.File file = java.io.File.createTempFile("contracts", ".csv");
        file.deleteOnExit();
        final HttpServletRequest[] req = new HttpServletRequest[1];
        // a contract naming both a pricing contract group and a customer spoils the whole file
        java.nio.file.Files.write(file.toPath(), ("ITEMCODE,CUSTOMERGROUPID,PRICERULEGROUP,CUSTOMERID,PRICERULE\n"
            + "HAM-1,,GOLD,,-10%\nHAM-1,,GOLD,1001,15.5\n").getBytes("ISO-8859-1"));
        call(res -> {
            req[0] = request("POST");
            ContractPricingGUIModel model = (ContractPricingGUIModel) gui.getModifiedObject(null, req[0], null, labels);
            model.setFile(file);
            model.parse();
        }, redirect);
        assertEquals("[Errors were found in the file; nothing was saved:, Row 3: a contract can name only one of: "
            + "pricing contract group, customer group or customer]",
            "" + req[0].getAttribute("jalnotia.tools.ui.web.ServletMessageBox.errors"));
        java.nio.file.Files.write(file.toPath(), ("HAM-1,,GOLD,,-10%\nHAM-1,,,1001,15.5\n").getBytes("ISO-8859-1"));
        call(res -> {
            req[0] = request("POST");
            ContractPricingGUIModel model = (ContractPricingGUIModel) gui.getModifiedObject(null, req[0], null, labels);
            model.setFile(file);
            model.parse();
        }, redirect);
        assertEquals("[2 pricing contracts were saved.]",
            "" + req[0].getAttribute("jalnotia.tools.ui.web.ServletMessageBox.notices"));
        String csv = call(res -> new ContractPricingDownload().doGet(request("GET"), res), redirect);
        assertEquals("ITEMCODE,CUSTOMERGROUPID,PRICERULEGROUP,CUSTOMERID,PRICERULE\n"
            + "HAM-1,,GOLD,,-10%\nHAM-1,,,1001,15.5\n", csv.replace("\r", ""));
    }

    @Test
    public void vatRatesAndTheExportWizardOfTheProductModule() throws Exception {
        final String[] redirect = new String[1];
        final jalnotia.mvc.domain.Module module = (jalnotia.mvc.domain.Module) new jalnotia.mvc.data.xml.ModuleXMLDAO(
            new jalnotia.data.xml.ClassLoaderStreamFactory("product.xml")).load().iterator().next();
        module.setPath("/product_");
        // the VAT page posts the rate of each category in each region
        servletPath = "/product_modifyVats";
        call(res -> module.handleRequest(request("POST", "vatCategory.1\u00a4\u00a4vatRegion.1", "24"), res), redirect);
        servletPath = "/product_vatSettings";
        String vat = call(res -> module.handleRequest(request("GET"), res), redirect);
        assertTrue(vat, vat.contains("name=\"vatCategory.1\u00a4\u00a4vatRegion.1\" value=\"24.0\""));

        // the export wizard: settings, then the file of all products
        call(res -> {
            ProductSession pSession = products();
            ProductGroup group = pSession.createGroupByPath("Shop/Tools");
            Product p = new Product((jalnotia.workspace.product.domain.VatCategory) ManagerFactoryLocator
                .getManagerFactory().getProductManager().getVatCategories().iterator().next(), pSession);
            p.setItemCode("SAW-1");
            p.setName("Saw");
            group.addProduct(p);
            pSession.save(p);
            pSession.update(group);
        }, redirect);
        servletPath = "/product_wizardExport";
        String count = call(res -> module.handleRequest(request("POST", "page", "1", "nextPage", "2", "encoding", "UTF-8",
            "delim", ";", "groupName", ""), res), redirect);
        assertTrue(count, count.contains("Products to export: 1"));
        String csv = call(res -> module.handleRequest(request("POST", "page", "2", "nextPage", "3"), res), redirect);
        assertTrue(csv, csv.startsWith("PATH;PRODUCT_ITEMCODE;PRODUCT_NAME;"));
        assertTrue(csv, csv.contains("\nShop/Tools;SAW-1;Saw;0.0;"));
    }
}
