/*
 * Builds CSV from records with CSVParser and parses it back into the same records, covering a
 * quoted delimiter, doubled quotes and an embedded newline. CSVGuess must infer the delimiter and
 * field count from that output. An unclosed quote makes parseAll return null, while CSVReader
 * throws CSVFormatException with the number of the failing record.
 */
package jalnotia.util;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

import jalnotia.sse.util.CSVGuess;
import jalnotia.util.csv.CSVFormatException;
import jalnotia.util.csv.CSVReader;

/** The CSV that the exports write and the imports read back. */
public class CSVParserTest {

  @Test
  public void exportedRecordsReadBackAndTheImportGuessesTheFormat() {
    String[][] records = {
        { "ITEMCODE", "NAME", "PRICE" },
        { "A1", "Hat; \"red\"", "10,50" },
        { "A2", "two\nlines", "" } };
    CSVParser parser = new CSVParser(';');
    String csv = parser.buildAll(records);
    // A field containing the delimiter or a quote is enclosed in quotes, and its own quotes are
    // doubled.
    assertTrue(csv, csv.contains("A1;\"Hat; \"\"red\"\"\";10,50\n"));
    assertArrayEquals(records, parser.parseAll(csv));
    // CRLF record ends, plus a trailing one, parse to the same records; the newline inside the
    // quoted field stays LF so that field still compares equal.
    assertArrayEquals(records, parser.parseAll(csv.replace("\n", "\r\n").replace("two\r\nlines", "two\nlines") + "\r\n"));

    CSVGuess guess = new CSVGuess(new char[] { ',', ';' }, new char[] { '"' }, csv);
    assertEquals(';', guess.delim(0));
    assertEquals(3, guess.fields(0));

    // A quote equal to the delimiter turns quoting off.
    assertArrayEquals(new String[][] { { "\"a", "b\"" } }, new CSVParser(',', ',').parseAll("\"a,b\""));
  }

  @Test
  public void unclosedQuoteIsAFormatErrorOfItsRecord() throws Exception {
    assertNull(new CSVParser().parseAll("a,b\n\"c,d\n"));

    CSVReader reader = new CSVReader(new StringReader("a,b\n\nc,\"d\n"));
    assertArrayEquals(new String[] { "a", "b" }, reader.nextRecord());
    // hasNext() is true even though the rest cannot be parsed, so the error only appears on
    // nextRecord().
    assertTrue(reader.hasNext());
    try {
      reader.nextRecord();
      fail();
    } catch (CSVFormatException e) {
      assertEquals(2, e.getRecord());
    }
  }
}
