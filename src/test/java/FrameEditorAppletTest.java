/*
 * Drives a FrameEditorApplet shown by AppletHost with parameters given as name=value strings,
 * calling its listeners directly instead of waiting for user input. The tests expect out-of-range
 * sizes to be replaced when a field loses focus, the reset button to restore the applet
 * parameters, and mode switches to leave the frame sizes as they were. Each test is skipped
 * without a display and disposes the host frame at the end.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.Assume;
import org.junit.Test;

public class FrameEditorAppletTest {

  @Test
  public void editAndReset() throws Exception {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    FrameEditorApplet editor = (FrameEditorApplet) AppletHost.show(new FrameEditorApplet(), new String[] {
        "width=400", "height=400", "leftframe_value=150", "topframe_value=20%", "bottomframe_value=60",
        "framemode_value=2", "framemode_label=Mode"});
    // The host frame is disposed in finally, so a failing assertion still closes the window.
    try {
      // The three texts are out of range or unreadable: the test expects 900 to become 800, 120%
      // to become 100%, and abc to become 0.
      editor.inputs[0].setText("900");
      editor.inputs[1].setText("120%");
      editor.inputs[2].setText("abc");
      // the field loses focus, as when the user moves on
      for (FocusListener listener : editor.inputs[0].getFocusListeners())
        listener.focusLost(new FocusEvent(editor.inputs[0], FocusEvent.FOCUS_LOST));
      // Only the first field's focus listeners are called, yet all three values are checked, so
      // one focus loss must bring every field into range.
      assertEquals("800", editor.getLeftFrame());
      assertEquals("100%", editor.getTopFrame());
      assertEquals("0", editor.getBottomFrame());

      // dispatchEvent delivers the action through the button's own event processing to its
      // listeners, unlike the direct listener calls above.
      editor.reset.dispatchEvent(new ActionEvent(editor.reset, ActionEvent.ACTION_PERFORMED, "Reset"));
      assertEquals("150", editor.getLeftFrame());
      assertEquals("20%", editor.getTopFrame());
      assertEquals("60", editor.getBottomFrame());
      assertEquals("2", editor.getFrameMode());
    } finally {
      ((Frame) editor.getParent()).dispose();
    }
  }

  @Test
  public void modeChangesKeepFrameSizes() throws Exception {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    FrameEditorApplet editor = (FrameEditorApplet) AppletHost.show(new FrameEditorApplet(), new String[] {
        "width=400", "height=400", "leftframe_value=400", "topframe_value=20%", "bottomframe_value=60",
        "framemode_value=1", "framemode_label=Mode"});
    try {
      // the user switches the frame mode back and forth
      for (int i = 0; i < 3; i++)
        for (ItemListener listener : editor.box2.getItemListeners())
          listener.itemStateChanged(new ItemEvent(editor.box2, ItemEvent.ITEM_STATE_CHANGED, editor.box2, ItemEvent.SELECTED));
      // After three rounds of SELECTED events on box2, the left size must still be 400, which
      // equals the applet width, and the top size 20% as given.
      assertEquals("400", editor.getLeftFrame());
      assertEquals("20%", editor.getTopFrame());
    } finally {
      ((Frame) editor.getParent()).dispose();
    }
  }
}
