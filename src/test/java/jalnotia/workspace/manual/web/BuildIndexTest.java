/*
 * Writes a two-chapter manual XML into a temporary folder and runs BuildIndex.main on it twice.
 * The two runs differ only in the target directory, whose last name is en or fi. Each index is
 * then searched through SearchIndex. The English index finds a word's chapter by its xmlfile and
 * headerid fields. An inflected Finnish word matches only in the Finnish index.
 */
package jalnotia.workspace.manual.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.lucene.search.Hits;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The manual's search index: built by the BuildIndex tool, searched as the Manual pages do. */
public class BuildIndexTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void builtIndexFindsChaptersAndFinnishStemsWords() throws Exception {
        File manual = dir.newFile("simpleManual.xml");
        FileOutputStream out = new FileOutputStream(manual);
        // Each chapter carries the xmlfile and headerid that a hit is checked by, and the text is
        // written as UTF-8 bytes.
        out.write(("<simpleManual>"
                + "<chapter><xmlfile>orders.xml</xmlfile><headerid>o1</headerid><title>Tilaukset</title>"
                + "<text>Order list: kaikki tilaukset</text></chapter>"
                + "<chapter><xmlfile>products.xml</xmlfile><headerid>p1</headerid><title>Tuotekortti</title>"
                + "<text>Product price: tuotteen hinta</text></chapter></simpleManual>").getBytes("UTF-8"));
        // The stream is closed before BuildIndex opens the file.
        out.close();
        String en = new File(dir.getRoot(), "index/en").getPath();
        String fi = new File(dir.getRoot(), "index/fi").getPath();
        BuildIndex.main(new String[] { manual.getPath(), en });
        BuildIndex.main(new String[] { manual.getPath(), fi });

        Hits hits = new SearchIndex(en, "price", "en").performSearch();
        // "price" occurs only in the products chapter, so exactly one hit is expected.
        assertEquals(1, hits.length());
        assertEquals("products.xml", hits.doc(0).get("xmlfile"));
        assertEquals("p1", hits.doc(0).get("headerid"));
        // "hinnat" (prices) finds "hinta" (price) only through the Finnish stemmer.
        hits = new SearchIndex(fi, "hinnat", "fi").performSearch();
        assertEquals(1, hits.length());
        // The same word in the English index finds nothing, which shows the Finnish hit is not a
        // plain word match.
        assertEquals(0, new SearchIndex(en, "hinnat", "en").performSearch().length());
    }
}
