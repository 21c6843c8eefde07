/*
 * Parses menu-file text with SimpleParser and checks how entities, nested records, strings and
 * ints are read back by keyword index. Keywords are numbered by their position in WORDS, so menu
 * is 0, width 1, item 3, text 5, cardtable 7, notdropdown 9 and title 10. Each readEntity()
 * returns the next top-level entity, and null at the end. Malformed input and required values that
 * are missing throw ParseException.
 */
package jalnotia.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;

import org.junit.Test;

/** The menu file format the admin menus and tab sets are read from. */
public class SimpleParserTest {

  private static final String[] WORDS = {"menu", "width", "xpos", "item", "zone", "text", "link", "cardtable", "card", "notdropdown", "title"};

  private static SimpleParser parser(String text) throws Exception {
    return new SimpleParser(WORDS, new ByteArrayInputStream(text.getBytes("UTF-8")));
  }

  @Test
  public void readsEntitiesRecordsStringsAndInts() throws Exception {
    SimpleParser p = parser("# a menu\nlabelresource \"bundle\" \"fi\"\n"
        + "menu { title \"Tuotteet \\\"A\\\"\" cardtable 3 xpos -5\n"
        + "  item { text \"list\" link \"P010\" zone \"product\" }\n"
        + "  item { text \"more\" menu { item { text \"sub\" } } } }\n"
        + "menu{notdropdown cardtable 404}");
    SimpleParser.Entity e = p.readEntity();
    // labelresource is not in WORDS, so its entity gets keyword -1 and still carries its two
    // strings.
    assertEquals(-1, e.getKeyword());
    assertArrayEquals(new String[] {"bundle", "fi"}, e.getStringArray());

    SimpleParser.Record menu = p.readEntity().getRecord();
    // The escaped quotes come back as plain quotes; passing true makes the value required.
    assertEquals("Tuotteet \"A\"", menu.getString(10, true));
    // cardtable can be read through its entity as well as through the record.
    assertEquals(3, menu.getEntityByKeyword(7, false).getInt());
    assertEquals(-5, menu.getInt(2));
    assertFalse(menu.isSet(9));
    SimpleParser.Record[] items = menu.getRecords(3);
    assertEquals(2, items.length);
    assertEquals("P010", items[0].getString(6, false));
    // A missing optional string or record gives null, while a required one throws, as the second
    // test shows.
    assertNull(items[1].getString(4, false));
    assertNull(items[0].getRecord(0, false));
    assertEquals("sub", items[1].getRecord(0, true).getRecords(3)[0].getString(5, true));
    // A keyword that does not occur at all gives null here, not an empty array.
    assertNull(menu.getRecords(8));

    SimpleParser.Record hidden = p.readEntity().getRecord();
    // notdropdown is a flag with no value, and the 404 that follows belongs to cardtable.
    assertTrue(hidden.isSet(9));
    assertEquals(404, hidden.getInt(7));
    assertNull(p.readEntity());
  }

  @Test
  public void errorsAreParseExceptions() throws Exception {
    SimpleParser.Record menu = parser("menu { title \"x\" }").readEntity().getRecord();
    // getInt on the missing width and a required getString on the missing text must both throw
    // ParseException.
    for (int kw : new int[] {1, 5}) {
      try {
        if (kw == 1) menu.getInt(kw); else menu.getString(kw, true);
        fail();
      } catch (ParseException expected) {
      }
    }
    // An unclosed brace, a string with no keyword before it, and an unclosed string must each fail
    // somewhere while the entities are read.
    for (String bad : new String[] {"menu { item { }", "\"no keyword\"", "menu \"x"}) {
      try {
        SimpleParser p = parser(bad);
        while (p.readEntity() != null) ;
        fail(bad);
      } catch (ParseException expected) {
      }
    }
    try {
      // A null stream is refused when the parser is constructed.
      new SimpleParser(WORDS, (InputStream) null);
      fail();
    } catch (NullPointerException expected) {
    }
  }
}
