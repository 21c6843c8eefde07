/*
 * Tests the template engine by building templates from text, setting variables and writing blocks,
 * then comparing the rendered string. Text holds $name$ variables and #block ... #endblock
 * sections. Each write() of a block adds one filled copy of it to its parent, and written() writes
 * the top template before reading toString(). The cases cover nested repetition, #breakpoint
 * separators, value filters, missing and duplicate block names, and filling from a ValueSource.
 */
package jalnotia.tools.template;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import jalnotia.sse.client.valuesource.DateValueSource;

/** The template rules the pages and mails are filled by. */
public class TemplateTest {

  /**
   * write() renders the current state and toString() returns the result, so every output assertion
   * needs both calls in this order.
   */
  private static String written(Template t) {
    t.write();
    return t.toString();
  }

  @Test
  public void variablesAreSetOnTheirOwnBlockAndEmptyWhenUnset() throws Exception {
    Template t = Template.createTemplate("Hi $name$, $product.item-code$ costs $5 ($unset$) $name$");
    t.setVariable("name", "Ann");
    // A null value does not erase the earlier one: the output still shows Ann.
    t.setVariable("name", null);
    // A name the template does not contain is ignored without error.
    t.setVariable("nosuch", "x");
    // The source's null answers leave name and unset as they were.
    t.setVariablesFromSource(new ValueSource() {
      public String getValue(String variable) {
        return variable.equals("product.item-code") ? "A-1" : null;
      }
    });
    // '$5' stays literal text, $unset$ renders empty, and both occurrences of $name$ get the same
    // value.
    assertEquals("Hi Ann, A-1 costs $5 () Ann", written(t));

    Template inner = Template.createTemplate("$x$\n#block b\n[$x$]\n#endblock\n");
    inner.setVariable("x", "top");
    inner.getBlock("b").write();
    // A value set on the top template does not reach block b, which prints [] for the same name,
    // and the directive lines leave no trace in the output.
    assertEquals("top\n[]\n", written(inner));
  }

  @Test
  public void nestedBlocksRepeatPerWriteAndDirectiveLinesGo() throws Exception {
    Template t = Template.createTemplate(
        "<table>\n#block row \n<tr class=$c$>\n#block cell\n<td>$v$</td>\n#endblock\n</tr>\n#endblock \n"
        + "#block never\nnot shown\n#endblock\n</table>");
    // The copy is taken before anything is set; the later assertions show it keeps none of the
    // original's values or written rows.
    Template copy = t.copyStructure();
    Template row = t.getBlock("row");
    Template cell = row.getBlock("cell");
    // A global value reaches nested blocks, so every row gets class=g although only the top
    // template set it.
    t.setGlobalVariable("c", "g");
    // Row r writes r cells, so the first row gets one cell and the second two; each row.write()
    // takes the cells written since the previous one.
    for (int r = 1; r <= 2; r++) {
      for (int c = 1; c <= r; c++) {
        cell.setVariable("v", r + "." + c);
        cell.write();
      }
      row.write();
    }
    // Trailing spaces after '#block row' and '#endblock' still work as directives, and the
    // never-written block adds nothing.
    assertEquals("<table>\n<tr class=g>\n<td>1.1</td>\n</tr>\n<tr class=g>\n<td>2.1</td>\n<td>2.2</td>\n</tr>\n</table>",
        written(t));
    // a written value is cleared, and the copy shares nothing with the filled template
    cell.write();
    // The previous write cleared v, so this unclaimed copy of cell renders with an empty value.
    assertEquals("<td></td>\n", cell.toString());
    copy.getBlock("row").write();
    // The copy's row has an empty class and no cells, because the global value and the written
    // rows stayed with the original.
    assertEquals("<table>\n<tr class=>\n</tr>\n</table>", written(copy));

    Template list = Template.createTemplate("#block list\n$n$\n#breakpoint 2 <br>\n#endblock\n");
    for (int i = 1; i <= 5; i++) {
      list.getBlock("list").setVariable("n", "" + i);
      list.getBlock("list").write();
    }
    // The breakpoint text comes before every second write after the first: five writes put <br>
    // before 3 and before 5.
    assertEquals("1\n2\n<br>3\n4\n<br>5\n", written(list));
  }

  @Test
  public void escapeFilterAppliesToValuesSetWhileItIsOn() throws Exception {
    Template t = Template.createTemplate("$a$ $b$\n#block inner\n$a$\n#endblock\n");
    // The filter escapes values as they are set, on the template and on its block alike.
    t.setValueFilter(new HtmlEscapeValueFilter());
    t.setVariable("a", "<b>\"&\"</b>");
    t.getBlock("inner").setVariable("a", "x<y");
    t.getBlock("inner").write();
    // Turning the filter off leaves the values already set escaped, while b, set afterwards, stays
    // raw.
    t.setValueFilter(null);
    t.setVariable("b", "<i>");
    assertEquals("&lt;b&gt;&quot;&amp;&quot;&lt;/b&gt; <i>\nx&lt;y\n", written(t));
  }

  @Test
  public void missingBlockIsAnEmptyStandIn() {
    Template t = Template.createTemplate("a\n#block p\n1\n#endblock\n#block p\n2\n#endblock\nb");
    // An unknown name still gives a template, and its setVariable and write calls change nothing
    // in the output.
    Template missing = t.getBlock("nosuch");
    missing.setVariable("x", "y");
    missing.write();
    assertNull(t.getBlockOnlyIfExist("nosuch"));
    assertTrue(t.getBlocks("nosuch").isEmpty());
    assertEquals(2, t.getBlocks("p").size());
    // Two blocks share the name p; writing only the second one puts 2 between a and b and leaves
    // out 1.
    t.getBlocks("p").get(1).write();
    assertEquals("a\n2\nb", written(t));
  }

  @Test
  public void projectValueSourceFillsTagsAndSynonyms() throws Exception {
    Template t = Template.createTemplate("$date_year$/$currentYear$ $unknown_tag$");
    t.setVariable("unknown_tag", "kept");
    // DateValueSource fills both date_year and currentYear; unknown_tag, which it does not fill,
    // keeps the value set beforehand.
    t.setVariablesFromSource(new DateValueSource());
    String year = new SimpleDateFormat("yyyy").format(new Date());
    assertEquals(year + "/" + year + " kept", written(t));
  }
}
