/*
 * Parses the three deployment descriptors under WEB_INF and checks that each declared servlet,
 * filter and listener class loads and has the right type. For each init-param whose name starts
 * with "config/", it loads the named module file through ModuleXMLDAO and again as a plain DOM.
 * The paths of that module's view and action mappings are collected under the rest of the
 * parameter name. Afterwards, every link "Module_path" entry in the listed menu resources must
 * name a collected module whose mappings include that path. The helpers check and text only read
 * the parsed documents, and the only shared state is the local paths map.
 */
package jalnotia.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalnotia.data.xml.ClassLoaderStreamFactory;
import jalnotia.mvc.data.xml.ModuleXMLDAO;
import jalnotia.mvc.domain.Module;

/**
 * The three web applications' descriptors (administration, operator login, shop) name classes that
 * exist, the controller's module files load, and the menu links to controller paths reach a mapping
 * of their module.
 */
public class WebApplicationTest {

    /**
     * The path is relative to the working directory, so the test has to run from the directory
     * that holds 001_jalnotia.
     */
    private static final String WEB_INF = "001_jalnotia/src/main/webapp/WEB-INF/";

    @Test
    public void descriptorsModulesAndMenusFitTogether() throws Exception {
        // Maps a module key, e.g. "Customer" taken from "config/Customer", to the path attributes
        // of that module's view and action mappings.
        Map<String, Set<String>> paths = new HashMap<String, Set<String>>();
        for (String name : new String[] {"web.xml", "operator-web.xml", "client-web.xml"}) {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(WEB_INF + name));
            check(d, "servlet-class", Servlet.class);
            check(d, "filter-class", Filter.class);
            check(d, "listener-class", ServletContextListener.class);
            NodeList params = d.getElementsByTagName("init-param");
            for (int i = 0; i < params.getLength(); i++) {
                String param = text((Element) params.item(i), "param-name");
                // Only parameters named config/... point at module files; any other init-param is
                // skipped.
                if (param.startsWith("config/")) {
                    String file = text((Element) params.item(i), "param-value");
                    // Only the first module the DAO yields is used; an empty result makes next()
                    // throw NoSuchElementException.
                    Module module = new ModuleXMLDAO(new ClassLoaderStreamFactory(file)).load().iterator().next();
                    // The menu resource is looked up by the module's getName(), not by the
                    // parameter name.
                    assertNotNull("menu of " + param, getClass().getResource("/jalnotia/sse/" + module.getName() + ".menu"));
                    // The same file is read again as plain XML so that the path attributes of its
                    // mappings can be read directly.
                    Document moduleXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                        getClass().getResourceAsStream("/jalnotia/data/xml/" + file));
                    Set<String> mapped = new HashSet<String>();
                    for (String tag : new String[] {"view-mapping", "action-mapping"}) {
                        NodeList list = moduleXml.getElementsByTagName(tag);
                        for (int j = 0; j < list.getLength(); j++) {
                            mapped.add(((Element) list.item(j)).getAttribute("path"));
                        }
                    }
                    // substring(7) drops the seven characters of "config/", so "config/Customer"
                    // is stored under "Customer"; if a later descriptor uses the same key, its set
                    // replaces the earlier one.
                    paths.put(param.substring(7), mapped);
                }
            }
        }
        // At least the Customer module must have been found among the config/ parameters of the
        // three descriptors.
        assertTrue(paths.containsKey("Customer"));
        // Group 1 is the module key (letters only) and group 2 the mapping path (letters and
        // dots): link "Customer_Edit.do" gives "Customer" and "Edit.do".
        Pattern link = Pattern.compile("link \"([A-Za-z]+)_([A-Za-z.]+)\"");
        for (String menu : new String[] {"product", "order", "crm", "marketing", "visual", "payment", "system", "main"}) {
            InputStream in = getClass().getResourceAsStream("/jalnotia/sse/" + menu + ".menu");
            // With the \A delimiter, next() returns the whole resource as one string, so links are
            // found across line breaks.
            Matcher m = link.matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (m.find()) {
                // The assertion message is the whole matched link text, so a failure names the
                // link that has no mapping.
                assertTrue(m.group(), paths.containsKey(m.group(1)) && paths.get(m.group(1)).contains(m.group(2)));
            }
        }
    }

    /**
     * Loads each class named in the tag without initialising it (second argument false) and
     * asserts it is a subtype of type, using the class name as the message; an absent class fails
     * the test with ClassNotFoundException.
     */
    private static void check(Document d, String tag, Class<?> type) throws Exception {
        NodeList classes = d.getElementsByTagName(tag);
        for (int i = 0; i < classes.getLength(); i++) {
            String name = classes.item(i).getTextContent().trim();
            assertTrue(name, type.isAssignableFrom(Class.forName(name, false, WebApplicationTest.class.getClassLoader())));
        }
    }

    /**
     * Returns the trimmed text of the first descendant with the tag; the element must contain that
     * tag, otherwise item(0) is null and the call throws.
     */
    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
