/*
 * Builds a StickStructure from a table of cell names keyed by index strings and sends its first
 * mouse listener a press and a release to act out a drag. With cells 1 and 2 selected, the test
 * expects palette cell 3, dropped right of the empty second row, to appear exactly once in the
 * definition, rows split by newlines and cells by bars.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import org.junit.Test;

public class StickStructureTest {

  @Test
  public void paletteCellDroppedIntoAnEmptyRowIsPlacedOnce() {
    Hashtable<String, String> cells = new Hashtable<String, String>();
    String[] names = {"(empty)", "Name", "Price", "Picture", "Buy"};
    for (int i = 0; i < names.length; i++)
      cells.put("" + i, names[i]);
    StickStructure structure = new StickStructure(null, 450, 250, 2, cells, new int[] {100, 40, 30, 60, 30});
    structure.setSelectedCells(new String[] {"1", "2"});
    MouseListener listener = structure.getMouseListeners()[0];
    // the first palette cell (Picture) is dragged onto the right part of the empty second row
    listener.mousePressed(new MouseEvent(structure, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 100, 1, false));
    listener.mouseReleased(new MouseEvent(structure, MouseEvent.MOUSE_RELEASED, 0, 0, 400, 55, 1, false));
    assertEquals("1|2|\n|3", structure.getStickDefinition());
  }
}
