package jalnotia.sse.web.admin.product;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * Two organizations in one program (one SessionFactory): each one's root groups list (P011) shows
 * its own root groups, and a new root group as soon as it is made, by plain SQL or by the group tree (P013).
 */
public class RootGroupsTest {

    private static String rootGroups(AdminSession admin) throws Exception {
        return admin.request(new P011()::doGet, "GET", "P011").toString();
    }

    @Test
    public void rootGroupsStayInTheirOrganizationAndShowAtOnce() throws Exception {
        AdminSession a = new AdminSession("rootgroupa");
        AdminSession b = new AdminSession("rootgroupb");
        try {
            assertFalse(rootGroups(a).contains("Alpha tools"));
            // a root group written by plain SQL shows at once, in its own organization alone
            a.update("insert into productgroup (name, visible, infotextvisible, productamount, position)"
                + " values ('Alpha tools', true, false, 0, 1)");
            assertTrue(rootGroups(a).contains("Alpha tools"));
            assertFalse(rootGroups(b).contains("Alpha tools"));
            b.request(new P013()::doPost, "POST", "P013", "command", "add", "folderName", "Beta garden", "focus", "");
            assertTrue(rootGroups(b).contains("Beta garden"));
            assertFalse(rootGroups(a).contains("Beta garden"));
        } finally {
            a.drop();
            b.drop();
        }
    }
}
