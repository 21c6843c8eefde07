/*
 * mariaDbShop sets six static jdbc_ fields of OperatorDefaults to the MySQL properties, creates an
 * AdminSession and with it the organization, then restores the old values in finally. The first
 * two tests run the SmallBusinessUpgrade and RecoverProductsWithoutParents mains on such a
 * database and compare AdminSession.query text. The third test uses a default session and runs one
 * page upgrade on a direct connection. Each test drops its database in finally.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.installer2.executable.RecoverProductsWithoutParents;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * An organization made on MariaDB (as .ci/run sets it up) by CreateOrganization with the MySQL
 * operator settings (jalnotia/conf/operator_MySQL.properties, put into OperatorDefaults for the
 * creation only), then SmallBusinessUpgrade's main, which connects as root without a password.
 */
public class SmallBusinessUpgradeTest {

    private AdminSession mariaDbShop(String prefix) throws Exception {
        Properties mysql = new Properties();
        mysql.load(getClass().getResourceAsStream("/jalnotia/conf/operator_MySQL.properties"));
        // Records each field with its old value as it is changed; if a lookup throws, only the
        // fields changed so far are restored.
        Map<Field, Object> saved = new LinkedHashMap<Field, Object>();
        try {
            for (String key : new String[] {"protocol", "host", "port", "user", "password", "drivers"}) {
                // The property "jdbc.host" goes into the field "jdbc_host"; a property the file
                // lacks sets the field to null.
                Field field = OperatorDefaults.class.getDeclaredField("jdbc_" + key);
                field.setAccessible(true);
                saved.put(field, field.get(null));
                field.set(null, mysql.getProperty("jdbc." + key));
            }
            // The constructor gets its database handle and runs CreateOrganization while the MySQL
            // values are set; the values are restored before the session is returned.
            return new AdminSession(prefix);
        } finally {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        }
    }

    @Test
    public void organizationOnMariaDbKeepsOneCustomerGroup() throws Exception {
        AdminSession shop = mariaDbShop("mysqltest");
        try {
            // set after the operator database's upgrades (upgrade/operator/) have run
            assertEquals("111012;", shop.query("SELECT version FROM DatabaseVersion"));
            // Two groups are inserted, and customer 1 gets Wholesale both as primary group and as
            // its one membership.
            shop.update("INSERT INTO CustomerGroup (name, themeId) VALUES ('Retail', 1), ('Wholesale', 1)",
                "INSERT INTO Customer (id, customerNumber, primaryGroupId) SELECT 1, 'C-1', id FROM CustomerGroup WHERE name='Wholesale'",
                "INSERT INTO CustomerCustomerGroup (customerId, groupId) SELECT 1, id FROM CustomerGroup WHERE name='Wholesale'");

            SmallBusinessUpgrade.main(new String[] {shop.database});

            // In query's format, one row with a null value reads "Retail,null;", and the empty
            // string below means CustomerCustomerGroup has no rows.
            assertEquals("Retail,null;", shop.query("SELECT name, themeId FROM CustomerGroup"));
            assertEquals("C-1,null;", shop.query("SELECT customerNumber, primaryGroupId FROM Customer"));
            assertEquals("", shop.query("SELECT * FROM CustomerCustomerGroup"));
        } finally {
            shop.drop();
        }
    }

    @Test
    public void secondRecoveryPutsTheNewOrphansIntoItsOwnGroup() throws Exception {
        AdminSession shop = mariaDbShop("recoverytest");
        try {
            // P1 and P2 exist before the first recovery, and P3 is added only before the second.
            shop.update("INSERT INTO Product (itemCode, name, vatCategoryId) VALUES ('P1', 'One', 1), ('P2', 'Two', 1)");
            RecoverProductsWithoutParents.main(new String[] {shop.database});
            shop.update("INSERT INTO Product (itemCode, name, vatCategoryId) VALUES ('P3', 'Three', 1)");
            RecoverProductsWithoutParents.main(new String[] {shop.database});

            // Ordered by itemCode, so the rows always come in the order P1, P2, P3; P3's parent
            // group name differs from that of the first run's products.
            assertEquals("P1,recovery,Lost and Found;P2,recovery,Lost and Found;P3,recovery,Lost and Found-1;",
                shop.query("SELECT p.itemCode, g.name, r.name FROM Product p JOIN ProductGroupAssociation a ON a.pid = p.id"
                + " JOIN ProductGroup g ON g.id = a.gid JOIN ProductGroup r ON r.id = g.parent ORDER BY p.itemCode"));
        } finally {
            shop.drop();
        }
    }

    @Test
    public void passwordRecoveryPagesGetTheirElements() throws Exception {
        // on the local PostgreSQL: a theme without the password recovery and password sent pages
        AdminSession shop = new AdminSession("pwpagetest");
        try {
            // The elements of those pages are deleted first, then the pages themselves.
            shop.update("DELETE FROM Elements WHERE pageId IN (SELECT id FROM Page WHERE typeId IN (19, 22))",
                "DELETE FROM Page WHERE typeId IN (19, 22)");
            // A direct connection from the default handle, outside any AdminSession transaction,
            // closed in finally.
            Connection con = DatabaseAccess.getDatabaseHandle().getConnection(shop.database);
            try {
                new PasswordRecoveryPageUpgrade_19024().execute(con);
            } finally {
                con.close();
            }
            // One row per remaining page type, joined with its element's type; the left join would
            // show a page without an element as "null".
            assertEquals("19,28;22,30;", shop.query("SELECT p.typeId, e.TypeID FROM Page p LEFT JOIN Elements e"
                + " ON e.pageId = p.id WHERE p.typeId IN (19, 22) ORDER BY p.typeId"));
        } finally {
            shop.drop();
        }
    }
}
