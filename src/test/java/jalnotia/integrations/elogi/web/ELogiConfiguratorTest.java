package jalnotia.integrations.elogi.web;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * The eLogi configurator saves its common settings and, on its server page, the FTP settings;
 * saving one page keeps the other's values.
 */
public class ELogiConfiguratorTest {

    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("elogitest");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    @Test
    public void commonAndFtpSettingsAreSaved() throws Exception {
        admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator", "action", "1",
            "settings", "0", "elogi_in_use", "on", "elogi_seller_id", "S-42", "elogi_language", "fi",
            "elogi_order_status_trigger_id", "2");
        String page = admin.request(AdminSession.init(new ELogiConfigurator()), "POST", "ELogiConfigurator",
            "action", "1", "settings", "1", "elogi_ftp_host", "ftp.shop.test", "elogi_ftp_port", "2121",
            "elogi_ftp_user", "elogi", "elogi_ftp_pass", "secret").toString();
        assertTrue(page, page.contains("value='ftp.shop.test'")
            && page.contains("value='2121'") && page.contains("value='elogi'") && page.contains("value='secret'"));
        page = admin.request(AdminSession.init(new ELogiConfigurator()), "GET", "ELogiConfigurator").toString();
        assertTrue(page, page.contains("<input checked name='elogi_in_use'") && page.contains("value='S-42'")
            && page.contains("<option selected value='fi'>") && page.contains("<option selected value='2'>"));
    }
}
