/*
 * Checks how ColorFormater.getColor reads colour texts: a six-digit hex code with surrounding
 * spaces and a colour name give the matching Color, while an unknown name, a three-digit code and
 * a blank text give null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class ColorFormaterTest {

  @Test
  public void validAndBadColours() {
    ColorFormater formater = new ColorFormater();
    assertEquals(new Color(255, 128, 0), formater.getColor(" #FF8000 "));
    assertEquals(new Color(255, 165, 0), formater.getColor("Orange"));
    assertNull(formater.getColor("nosuchcolour"));
    assertNull(formater.getColor("#FFF"));
  }

  @Test
  public void blankColourIsNoColour() {
    // a colour parameter of spaces only, as left by a cleared field
    assertNull(new ColorFormater().getColor("   "));
  }
}
