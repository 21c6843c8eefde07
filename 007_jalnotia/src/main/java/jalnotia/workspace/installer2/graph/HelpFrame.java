/*
 * Builds a fixed-size, non-resizable help window that shows a text file in a read-only monospaced
 * text area inside a scroll pane, then centers itself on the screen. Any read failure is printed,
 * and the area stays empty. The constructor does not make the window visible.
 */
package jalnotia.workspace.installer2.graph;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jalnotia.workspace.installer2.Installer;

/**
 * User interface for help.
 */
public class HelpFrame extends JFrame {
  private static final Dimension IKKUNAN_OLETUSKOKO = new Dimension(620, 400);
  private static final String DOCUMENTATION_PATH = "documentation_path";
  private static final String INSTALL_TEXT = "install_text";

  public static final String HELP = "help";

  //All labels such as questions text for the dialog are passed as a
  //parameter.
  public HelpFrame(Installer installer) {
    super(installer.getLabel(HELP));

    JTextArea text = new JTextArea(25, 82);
    text.setFont(new Font("Courier", Font.PLAIN, 11));
    text.setEditable(false);
    BufferedReader reader = null;
    try {
      // The path is relative to the working directory. For example, labels "doc" and "INSTALL"
      // give ../../doc/INSTALL.
      FileInputStream in = new FileInputStream("../../"
                           + installer.getLabel(DOCUMENTATION_PATH)
                           + "/"
                           + installer.getLabel(INSTALL_TEXT));
      reader = new BufferedReader(new InputStreamReader(in));
      StringBuffer rawData = new StringBuffer();
      String line;
      line = reader.readLine();
      while (line != null) {
        // readLine strips line terminators, so "\n" is appended back to every line, including the
        // last.
        rawData.append(line + "\n");
        line = reader.readLine();
      }
      text.setText(rawData.toString());
    } catch (Exception e) {e.printStackTrace();}
    finally {
      // The reader stays null if opening the file failed, and closing it also closes the
      // underlying stream.
      if (reader != null) {
        try { reader.close(); } catch (Exception e) {e.printStackTrace();}
      }
    }

    JScrollPane scrollPane = new JScrollPane(text);
    JPanel panel = new JPanel();
    panel.add(scrollPane);

    getContentPane().add(panel);

    setSize(IKKUNAN_OLETUSKOKO);
    setResizable(false);

    //Get the size of the screen, for centering the frame.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnsize = toolkit.getScreenSize();

    //Position the frame in the center of the screen.
    Point point = new Point((int)(scrnsize.getWidth()/2 - IKKUNAN_OLETUSKOKO.getWidth()/2),
                (int)(scrnsize.getHeight()/2 - IKKUNAN_OLETUSKOKO.getHeight()/2));
    // For example, a 1024x768 screen gives the origin (202, 184).
    setLocation(point);
  }
}
