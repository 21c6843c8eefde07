/*
 * Inserts two IP rules into a new organization, asks IPRule.isAdminAllowed about three addresses
 * inside one transaction, and asserts the results after it commits; the database is dropped in
 * finally.
 */
package jalnotia.workspace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalnotia.sse.DBModel;

/**
 * The admin's IP rules of a new organization, in RuleID order, the first matching rule deciding:
 * 127.0.0.1 allowed, every other address denied.
 */
public class IPRuleTest {

    @Test
    public void anAddressNoRuleCanBeComparedWithIsNotAllowedPastADenyingRule() throws Exception {
        final AdminSession admin = new AdminSession("ipruletest");
        try {
            admin.update("insert into IPRule (IPAddress, SubnetMask, Allow) values ('127.0.0.1', '255.255.255.255', '1')",
                "insert into IPRule (IPAddress, SubnetMask, Allow) values ('0.0.0.0', '0.0.0.0', '0')");
            // The lambda can only capture effectively final variables, so it writes its results
            // into this array.
            final boolean[] allowed = new boolean[3];
            admin.transaction(() -> {
                DBModel model = DBModel.getInstance(admin.database);
                allowed[0] = IPRule.isAdminAllowed("127.0.0.1", model);
                allowed[1] = IPRule.isAdminAllowed("192.168.1.5", model);
                // The IPv6 loopback address, written out in full.
                allowed[2] = IPRule.isAdminAllowed("0:0:0:0:0:0:0:1", model);
            });
            assertTrue(allowed[0]);
            assertFalse(allowed[1]);
            assertFalse("an IPv6 address", allowed[2]);
        } finally {
            admin.drop();
        }
    }
}
