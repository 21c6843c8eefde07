/*
 * Drives the customer export wizard page by page to get a CSV of the one customer made in setup,
 * then sends an edited copy with one extra row through the import wizard and checks the customer
 * list. One AdminSession holds the organization for the class: it is created with the customer
 * before the test and dropped after. Each wizard object is reused across its requests, and the
 * test sends its pages in rising order, each step building on the previous one.
 */
package jalnotia.workspace.customer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * The customer CSV wizards: CustomerExport writes the chosen columns of the customers, and
 * CustomerImport (a multipart upload) adds the customers of such a file, or updates them by number.
 */
public class CustomerCsvTest {

    private static AdminSession admin;

    @BeforeClass
    public static void organizationWithACustomer() throws Exception {
        admin = new AdminSession("customercsvtest");
        // Creates customer number 1 with exactly the values the export assertion below expects, so
        // the two must change together.
        admin.request(admin.controller(), "POST", "Customer_createCustomer.do", "number", "1", "accountLogin", "matti",
            "accountPassword", "pw", "accountPasswordConfirm", "pw", "first_name", "Matti", "name", "Virtanen",
            "street", "Tie 1", "postal_code", "02100", "city", "Espoo", "email", "matti@example.com");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    private static String list() throws Exception {
        // Returns the customer list page as text; the test reads it only after the import.
        return admin.request(admin.controller(), "GET", "Customer_customerList.do").toString();
    }

    @Test
    public void exportedCustomersComeBackByImport() throws Exception {
        CustomerExport export = AdminSession.init(new CustomerExport());
        admin.request(export, "GET", "CustomerExport");
        // Page 2 sets the delimiter, which is why the expected CSV below is separated by
        // semicolons.
        admin.request(export, "POST", "CustomerExport", "page", "2", "delim", ";");
        // question columns go by the question's type id: 12 first name, 0 surname, 1 street, 2 postal
        // code, 3 city, 8 e-mail (the questions an update must have, as they are required)
        admin.request(export, "POST", "CustomerExport", "page", "3", "bcolumns", "CUSTOMER_NUMBER", "bcolumns", "LOGIN",
            "bcolumns", "PASSWORD", "acolumns", "12", "acolumns", "0", "acolumns", "1", "acolumns", "2",
            "acolumns", "3", "acolumns", "8");
        // Carriage returns are removed so the comparison holds whatever line ending the export
        // writes.
        String csv = admin.request(export, "GET", "CustomerExport", "page", "4").toString().replace("\r", "");
        // The header follows the order in which the columns were chosen: the three b-columns
        // first, then the question columns.
        assertEquals("CUSTOMER_NUMBER;LOGIN;PASSWORD;FIRST_NAME;NAME;STREET;POSTAL_CODE;CITY;EMAIL\n"
            + "1;matti;pw;Matti;Virtanen;Tie 1;02100;Espoo;matti@example.com\n", csv);

        // a new customer (number 2) and a change to customer 1
        String file = csv.replace("Espoo", "Vantaa") + "2;liisa;pw2;Liisa;Laine;Katu 2;33100;Tampere;liisa@example.com\n";
        CustomerImport importer = AdminSession.init(new CustomerImport());
        admin.request(importer, "GET", "CustomerImport");
        // The file travels as the multipart field "file" on page 2; the later steps are multipart
        // requests too, so each carries an empty "none" field.
        admin.upload(importer, "CustomerImport", "file", "customers.csv", file, "page", "2");
        String page = admin.upload(importer, "CustomerImport", "none", "", "", "page", "3", "delim", ";",
            "quotation", "\"").toString();
        assertTrue(page, page.contains("Update existing customers"));
        // Columns are mapped by position, col0 to col8, to the same names the export header used.
        page = admin.upload(importer, "CustomerImport", "none", "", "", "page", "4", "col0", "CUSTOMER_NUMBER",
            "col1", "LOGIN", "col2", "PASSWORD", "col3", "FIRST_NAME", "col4", "NAME", "col5", "STREET",
            "col6", "POSTAL_CODE", "col7", "CITY", "col8", "EMAIL").toString();
        assertTrue(page, page.contains("Rows that can be imported (2)"));
        // The procedure update_and_insert lets row 1 update the customer with number 1 and row 2
        // add a new one.
        page = admin.upload(importer, "CustomerImport", "none", "", "", "page", "5", "procedure", "update_and_insert")
            .toString();
        assertTrue(page, page.contains("The customers have been imported."));

        page = list();
        // Vantaa present and Espoo absent shows that row 1 changed the existing customer instead
        // of adding a second one.
        assertTrue(page, page.contains("liisa") && page.contains("Tampere") && page.contains("Vantaa")
            && !page.contains("Espoo"));
    }
}
