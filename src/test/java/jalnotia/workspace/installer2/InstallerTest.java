/*
 * Checks the text installer two ways: its licence question follows the locale and only "yes"
 * clears its error, and piped answers are read one line per question. Both tests point user.home
 * at a temporary folder and restore it in finally. The second test also swaps System.in and
 * restores it.
 */
package jalnotia.workspace.installer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalnotia.workspace.installer2.text.TextInstaller;

/** The licence step of the installer in the program's two languages (license_<language>.txt). */
public class InstallerTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so answers saved under it do
     * not carry from one test to the next.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void licenceTextFollowsTheLanguageAndOnlyYesAcceptsIt() throws Exception {
        String userHome = System.getProperty("user.home");
        // The installer keeps its answers in ~/.workspace.
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            // Each case pairs a language code with the word that follows the edition name in that
            // language's licence heading.
            String[][] cases = { { "en", "LICENCE" }, { "fi", "KÄYTTÖOIKEUS" } };
            for (String[] c : cases) {
                Installer installer = new TextInstaller(new Locale(c[0], "UTF-8"));
                Question licence = installer.getSteps()[Installer.LICENCE_STEP].getQuestions()[0];
                assertTrue(licence.getInstructions().startsWith("WORKSPACE SMALL BUSINESS EDITION - " + c[1]));
                // The same question takes an empty answer and then "yes", so the error must follow
                // the latest answer, not the first.
                licence.setAnswer("");
                assertNotNull(licence.getError());
                licence.setAnswer("yes");
                assertNull(licence.getError());
            }
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void pipedAnswersAfterThePauseGoToTheirOwnQuestions() throws Exception {
        String userHome = System.getProperty("user.home");
        InputStream in = System.in;
        System.setProperty("user.home", home.getRoot().getPath());
        // the colours answer, Enter at the pause, the licence answer, as a person types them
        System.setIn(new ByteArrayInputStream("no\n\nyes\n".getBytes()));
        try {
            TextInstaller installer = new TextInstaller(Locale.ENGLISH);
            // The test reads through the installer's own input field, got by reflection. A
            // BufferedReader reads ahead, so a second reader over System.in could find its lines
            // already taken.
            Field field = TextInstaller.class.getDeclaredField("input");
            field.setAccessible(true);
            BufferedReader input = (BufferedReader) field.get(installer);
            assertEquals("no", input.readLine());
            // Between the two reads, pressEnter must take exactly the blank line, or readLine
            // would return "" instead of "yes".
            installer.pressEnter(null);
            assertEquals("yes", input.readLine());
        } finally {
            System.setIn(in);
            System.setProperty("user.home", userHome);
        }
    }
}
