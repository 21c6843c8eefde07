package jalnotia.workspace.installer2.graph;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;

/**
 * Graphical installer component.
 *
 * Extends the {@link jalnotia.workspace.installer2.Installer Installer}
 * class.
 *
 * @see jalnotia.workspace.installer2.Installer
 */
public class GraphicalInstaller extends Installer{
  /**
   * Window title and fixed window size; the size is also used to centre the frame.
   */
  private static final String IKKUNAN_OTSIKKO = "Jalnotia Workspace";
  private static final Dimension IKKUNAN_OLETUSKOKO = new Dimension(516, 360);

  private static final String OK = "ok";
  private static final String CANCEL = "cancel";
  private static final String PREVIOUS = "previous";
  private static final String NEXT = "next";
  private static final String LAUNCHING_INSTALLER = "launching_installer";

  //This is used to indicate if Question is skippable.
  public static final String SKIPPABLE = "skippable";

  //Set of steps for question.
  Step[] steps;

  // The main user interface of the application.
  JFrame frame;

  // Panel which is shown currently
  InstallerPanel current = null;

  // This vector stores all installerPanels in a convenient way.
  Vector panels = new Vector();

  //Index for panels for switching purposes
  int index = -1;

  //Black magic to wait until the installation process has really started.
  //Unfortunately there is not other way for synchronizing data between
  //dialog and install-methods than to peek variable continuously!
  volatile boolean installStarted = false;

  //Because the button is needed in method done reference it as a instance variable.
  JButton jButton = null;

  //This is used to store some variables needed for BYEBYE message.
  String url = "";
  String organization = "";

  //If installation is chosen to be a virtual host installation, we should
  //know it so that the final note is correct.
  boolean virtualHost = false;

  /**
   * Constructor which initializes all other components and finally shows
   * the dialog.
   *
   * @exception Exception may sound bad, but it is thrown if any
   * exceptions are thrown. Couldn't work out any solution for
   * handling different kind of exceptions.
   */
  public GraphicalInstaller(Locale language, String eC) throws Exception {
    super(language);
    //Create buildup message in order to notify that user really has
    //started the installation process.
    try {
      // Written as bytes in the eC encoding rather than through println, so the console gets the
      // charset it asked for.
      String message = "\n" + getLabel(LAUNCHING_INSTALLER);
      byte[] bytes = message.getBytes(eC);
      System.out.write(bytes, 0, bytes.length);
    } catch(UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }

    // Panels are built before the frame so that getNext can index them once the start screen is
    // left.
    initPanels();
    initFrame();
    frame.setVisible(true);
  }

  /**
   * Called when installation finishes. getNext must already have reached the install screen;
   * before that jButton is still null.
   */
  public void done(String url, String organization, boolean virtualHost) {

    this.url = url;
    this.organization = organization;
    this.virtualHost = virtualHost;

    //Activate the button, ready to rock!
    jButton.setEnabled(true);
  }

  /**
   * Function which switches panels to next one or if we are in last
   * step calls install-method.
   */
  public void getNext() {
    // True when the last question panel is showing. Answering it moves to the install screen
    // instead of another panel.
    if (index == panels.size()-1) {
      current.setAnswer();
      if (!current.isOk()) {
        return;
      }

      frame.getContentPane().removeAll();

      // Assigns the field so that done can enable it later. It stays disabled while installation
      // runs.
      jButton = new JButton(getLabel(NEXT));
      jButton.setEnabled(false);
      jButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JButton button = new JButton(getLabel(OK));
            button.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  Thread.sleep(500);
                } catch (InterruptedException ie) {}
                System.exit(0);
              }
            });

            JButton button2 = new JButton(getLabel(CANCEL));
            button2.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  Thread.sleep(500);
                } catch (InterruptedException ie) {}
                System.exit(0);
              }
            });

            // Two thank you screens for normal or virtual-host installations
            String slashlessUrl = url;
            if (url.endsWith("/")) {
              slashlessUrl = slashlessUrl.substring(0, slashlessUrl.length()-1);
            }
            frame.getContentPane().removeAll();
            if (virtualHost) {
              // Virtual-host message takes one argument {0}; the normal message below takes {0}
              // for admin and {1} for the organization's client URL.
              frame.getContentPane().add(new StartScreen(button,
                                  button2,
                                  getLabel("thankyou"),
                                  MessageFormat.format(getLabel("byebye_virtualhost"),
                    new String[] {"<a href=\""
                    + slashlessUrl + "/\">"
                    + slashlessUrl + "/</a>"})));
            } else {
              frame.getContentPane().add(new StartScreen(button,
                                  button2,
                                  getLabel("thankyou"),
                                  MessageFormat.format(getLabel("byebye"),
                          new String[] {"<a href=\""
                          + slashlessUrl + "/workspace.admin/\">"
                          + slashlessUrl + "/workspace.admin/</a>",
                          "<a href=\"" +
                          slashlessUrl + "/workspace.client_"
                          + organization + "/" +
                          "\">" + slashlessUrl + "/workspace.client_"
                          + organization + "/</a>"})));
            }
            frame.validate();
            frame.pack();
            frame.repaint();
          }
        }
      );
      // No question and no navigation buttons; the only button is the disabled jButton, and the
      // panel shows as position 1 of 1.
      current = new InstallationPanel(null,
                          null,
                          null,
                          jButton,
                          1, 1);
      frame.getContentPane().add(current);

      //FIXME: This is not totally right. I would use semaphores or something
      //but as registered before this will do it for now. Let's not forget it
      //or there will be hell to your CPU (while busy waiting).
      installStarted = true;
    } else {
      //Silly hack to make it possible to reuse current components
      //rather than just replacing them. Problem is still in here,
      //need to find out a way to get this work properly. At the
      //moment compact and nullPointerException friendly method
      //setAnswer should handle all bad cases.
      if (current != null) {
        // Stores the answer first, so isOk judges the current input. If it is rejected, the same
        // panel stays shown.
        current.setAnswer();
        if (current.isOk()) {
          frame.getContentPane().removeAll();
          current = (InstallerPanel) panels.get(++index);
          current.hello();
          frame.getContentPane().add(current);
        }
      } else {
            // current is null only on the first call from the start screen, so index moves from -1
            // to 0 with nothing to validate.
            frame.getContentPane().removeAll();
            current = (InstallerPanel) panels.get(++index);
            current.hello();
            frame.getContentPane().add(current);
      }
    }
    frame.validate();
    frame.pack();
    frame.repaint();
  }

  /**
   * Returns to the previous panel.
   */
  public void getPrevious() {
    // Keeps the answer without validating it. The first panel's previous button is disabled, so
    // index never drops below 0.
    current.setAnswer();

    frame.getContentPane().removeAll();
    current = (InstallerPanel) panels.get(--index);
    current.hello();
    frame.getContentPane().add(current);
    frame.validate();
    frame.pack();
    frame.repaint();
  }

  /**
   * Waits until the installation has been started from the dialog.
   */
  public void askQuestions() {
    //This may sound stupid but it is needed or we may overflow the system.
    //Needed for wait the actual install process to start.
    while (!installStarted) {
      try {
        // One check per second keeps the wait from spinning the CPU.
        Thread.sleep(1000);
      } catch (InterruptedException ie) {}
    }
  }

  /**
   * This method is used for giving feedback to the user. Normal use:
   * to indicate warning or error. Should fatalError be true, the
   * message is also printed to standard error.
   * @param message warning (or error) message.
   * @param fatalError whether the message reports a fatal error.
   */
  public void noticeMe(String message, boolean fatalError) {
    noticeMe(message);
    if (fatalError) {
      System.err.println(message);
    }
  }

  /**
   * This method is used for giving feedback to the user. Normal use:
   * to write progress of the generating of the database or copying all
   * the files.
   * @param message progress message.
   */
  public void noticeMe(String message) {
    // Messages sent before any panel is shown are dropped.
    if (current != null) {
      current.setMessage(message);
    }
  }

  /**
   * Set's up the values of the main frame.
   */
  public void initFrame() {
    frame = new JFrame(IKKUNAN_OTSIKKO);
    frame.setSize(IKKUNAN_OLETUSKOKO);
    frame.setResizable(false);

    //Get the size of the screen, for centering the frame.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension scrnsize = toolkit.getScreenSize();

    //Position the frame in the center of the screen.
    Point point = new Point((int)(scrnsize.getWidth()/2 - IKKUNAN_OLETUSKOKO.getWidth()/2),
                (int)(scrnsize.getHeight()/2 - IKKUNAN_OLETUSKOKO.getHeight()/2));
    frame.setLocation(point);

    frame.addWindowListener(
      new WindowAdapter() {
        // Closing the window ends the whole JVM, including any running installation.
        public void windowClosing(WindowEvent sulkeutuminen) {
          System.exit(0);
        }
      }
    );

    // This local shadows the field; the field stays null until the last getNext.
    JButton jButton = new JButton(getLabel(OK));
    jButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          getNext();
        }
      }
    );

    JButton button2 = new JButton(getLabel(CANCEL));
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });

    // Start screen. Its OK button calls getNext, which shows panel 0.
    frame.getContentPane().add(new StartScreen(jButton,
                                button2,
                                getLabel("welcome"),
                                getLabel("instructions")));

    frame.validate();
    frame.pack();
  }

  /**
   * Creates the panels which are used to ask questions in the installation phase.
   *
   */
  public void initPanels() {
    // Local steps; the field of the same name is not set here.
    Step[] steps = getSteps();
    //This goes through all steps to be run.
    for (int i = 0; i < steps.length; i++) {
      Question[] questions = steps[i].getQuestions();
      //This initializes all panels related to this step and puts them to separate
      //step.
      for (int j = 0; j < questions.length; j++) {
        JButton nextButton = new JButton(getLabel(NEXT));
        nextButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              getNext();
            }
          }
        );
        JButton previousButton = new JButton(getLabel(PREVIOUS));
        // Only the very first panel overall has no way back.
        if (i == 0 && j == 0) {
          previousButton.setEnabled(false);
        }
        previousButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              getPrevious();
            }
          }
        );
        JButton button3 = new JButton(getLabel(CANCEL));
        button3.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            System.exit(0);
          }
        });
        InstallerPanel panel = null;
        //FIXME: When there are many different type of questions, this should
        //probably used abstract Factory or something similar to generate the
        //mentioned panels.
        switch (questions[j].getType()) {
          // Type 1 gets a license panel; every other type gets a normal panel.
          case 1:
            panel = new LicensePanel(questions[j],
                         nextButton,
                         previousButton,
                         button3,
                         j+1,
                         questions.length);
            break;
          default:
            //This panel can also handle passwords!
            panel = new NormalPanel(questions[j],
                      nextButton,
                      previousButton,
                      button3,
                      j+1,
                      questions.length);
        }
        panels.add(panel);
      }
    }
  }
}
