package jalnotia.workspace.installer2.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jalnotia.workspace.installer2.Question;

/**
 * Specially created panel which takes care of giving feedback to the
 * user while actual installation progresses.
 */
public class InstallationPanel extends InstallerPanel {

  //Area showing status messages.
  private JPanel area;

  public InstallationPanel(Question question, JButton key1, JButton key2, JButton key3, int position, int max) {
    super(question, key1, key2, key3, position, max);

    JPanel directory = new JPanel();
    directory.setBorder(BorderFactory.createLineBorder(Color.black));
    area = new JPanel();
    area.setLayout(new BoxLayout(area, BoxLayout.Y_AXIS));
    directory.add(area);
    // Fixed 405x200 area; min, max and preferred sizes are equal so layout cannot resize it.
    Dimension directorySize = new Dimension(405,200);
    directory.setMaximumSize(directorySize);
    directory.setPreferredSize(directorySize);
    directory.setMinimumSize(directorySize);
    directory.setAlignmentX(Component.CENTER_ALIGNMENT);

    createPanel(directory);
  }

  /**
   * Add the message for the area showing.
   *
   * @param message status about the installation, briefly explained
   */
  public void setMessage(String message) {
    // Each message is a new label and earlier ones stay, so the area shows a running log.
    JLabel msg = new JLabel(message);
    msg.setFont(new Font("Arial", Font.ITALIC, 12));
    area.add(msg);
    // 10-pixel vertical gap between messages.
    area.add(Box.createRigidArea(new Dimension(0,10)));
    //Probably need to add something so that we don't gonna clutter the
    //dialog. Maybe some scrolling? Or just delete all the previous ones?
    //What do you all think? Or... oh well.
    validate();
  }

  //Method not used by the InstallationPanel: returning just dummy stuff.
  public void getMyAnswer() {
  }

  //Method not used by the InstallationPanel: returning just dummy stuff.
  public boolean setMyAnswer() {
    // Always true, so this panel never blocks navigation; it has no question of its own.
    return true;
  }
}
