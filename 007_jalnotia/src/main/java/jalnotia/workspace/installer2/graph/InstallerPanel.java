/*
 * Base Swing panel for one installer step. It frames a subclass's content between a header and a
 * row of navigation buttons, shows one message or error at a time, and decides whether the user
 * may leave the step. Subclasses copy the Question's stored answer into their widgets in
 * getMyAnswer and copy it back in setMyAnswer, and hello, setAnswer and isOk wrap those calls. The
 * firstTime flag links them: setError clears it, and hello or a stored answer sets it again. While
 * it is clear, isOk lets warnings through, so a warning blocks the first attempt and is skipped on
 * the next. Both subclasses call createPanel from their constructors, and it sets up the message
 * area that setMessage and setError fill.
 */
package jalnotia.workspace.installer2.graph;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;

public abstract class InstallerPanel extends JPanel {
	private static final String HELP = "help";
	private JButton nextButton;
    private JButton previousButton;
    private JButton cancelButton;
	/**
	 * Position of this step, shown as "(stepNo/totalSteps)" in the header; isOk runs the step-wide
	 * checks only when stepNo equals totalSteps.
	 */
	private int stepNo;
	private int totalSteps;
	/**
	 * Message area between the content and the lower ruler; setMessage and setError clear it
	 * first, so it holds the labels of one message or error at most.
	 */
	private JPanel empty = new JPanel();
	/**
	 * True until an error has been shown; while false, isOk ignores errors of WARNING priority.
	 */
	private boolean firstTime = true;
	/**
	 * Created in createPanel only when a question exists; the help button's listener shows it.
	 */
	private HelpFrame helpFrame;
	private Question question;

public InstallerPanel(Question q, JButton nextButton, JButton previousButton, JButton cancelButton, int stepNo, int totalSteps) {
    this.question = q;
	this.nextButton = nextButton;
	this.previousButton = previousButton;	
	this.cancelButton = cancelButton;
	this.stepNo = stepNo;
	this.totalSteps = totalSteps;
}

public abstract boolean setMyAnswer();
public abstract void getMyAnswer();

/**
 * Called when the step is entered: re-arms warnings and loads the stored answer into the widgets.
 */
public void hello() {
	firstTime = true;
	getAnswer();
}

public void getAnswer() {
	getMyAnswer();
}

/**
 * A true result from the subclass re-arms warnings, so a changed answer is checked as if new;
 * false leaves an already-shown warning skippable.
 */
public void setAnswer() {
	clearErrors();
	if (setMyAnswer()) firstTime = true;
}

/**
 * validate lays the panel out again so the removed labels disappear.
 */
public void clearErrors() {
	empty.removeAll();
	validate();
}

public Question getQuestion() {
	return question;
}

public boolean isFirstTime() {
	return firstTime;
}

public void setMessage(String s) {
	clearErrors();
	
	JLabel label = new JLabel(s);
	label.setFont(new Font("Arial", Font.ITALIC, 12));
	label.setHorizontalAlignment(SwingConstants.CENTER);
	label.setVerticalAlignment(SwingConstants.CENTER);
	label.setHorizontalTextPosition(SwingConstants.CENTER);
	empty.add(label);
	validate();
}

public void setError(InstallerError error) {
	clearErrors();
			
	JLabel label = new JLabel(error.getError());
	label.setFont(new Font("Arial", Font.BOLD, 12));
	label.setHorizontalAlignment(SwingConstants.CENTER);
	label.setVerticalAlignment(SwingConstants.CENTER);
	label.setHorizontalTextPosition(SwingConstants.CENTER);
	
	// priority 1 errors can be skipped by pressing next again
	if (error.getPriority() == InstallerError.WARNING) {
		// For a warning, a smaller hint label looked up by the "skippable" key goes above the
		// error text, followed by a 10-pixel strut.
		JLabel label2 = new JLabel(question.getInstaller().getLabel("skippable"));
		label2.setFont(new Font("Arial", Font.PLAIN, 10));
		label2.setHorizontalAlignment(SwingConstants.CENTER);
		label2.setVerticalAlignment(SwingConstants.CENTER);
		label2.setHorizontalTextPosition(SwingConstants.CENTER);
		empty.add(label2);
		empty.add(Box.createRigidArea(new Dimension(10,0)));
	}
	empty.add(label);	
	validate();
	// Records that an error has been shown, so the next isOk passes warnings.
	firstTime = false;
}

/**
 * On the final step only, the step's errors are checked first, in array order, and the first one
 * that is not a skipped warning is shown; then the question's own error is checked. Example: the
 * question reports a warning, isOk shows it and returns false, firstTime is now false, and if the
 * answer is left unchanged the next call returns true.
 */
public boolean isOk() {
	if (stepNo == totalSteps && ! getQuestion().getStep().isOk()) {		
		InstallerError[] errors = getQuestion().getStep().getErrors();
		for (int i = 0; i < errors.length; i++) {
			// If every step error is a passed-over warning, the loop ends and the question check
			// below still runs.
			if (errors[i].getPriority() == InstallerError.WARNING && ! firstTime) continue;
			setError(errors[i]);
			return false;
		}
	}
	// getError is read only when the question is not ok, because && short-circuits.
	if (! getQuestion().isOk() && (getQuestion().getError().getPriority() != InstallerError.WARNING || firstTime)) {
		setError(getQuestion().getError());
		return false;
	}
	return true;
}

/**
 * Stacks the header, a ruler, the given content, the message area, a second ruler and the button
 * row at a fixed 505 by 360 pixels. Image paths are relative to the process's working directory.
 */
public void createPanel (JPanel panel) {
	ImageIcon logo2 = new ImageIcon("../../bin/logo2.jpg","workspace logo2");
	JLabel logo3 = new JLabel(logo2);
	
	JLabel label = new JLabel();
	// For example, step label "Target" on step 2 of 5 gives "Target (2/5)"; with no question the
	// label stays empty.
	if (question != null) label = new JLabel(question.getStep().getLabel() + " (" + stepNo + "/" + totalSteps + ")");
	label.setFont(new Font("Arial", Font.BOLD, 11));
	
	JPanel oikeaYla = new JPanel();
	oikeaYla.setLayout(new javax.swing.BoxLayout(oikeaYla ,javax.swing.BoxLayout.Y_AXIS));
	oikeaYla.add(label);
	Dimension oikeaYlaSize = new Dimension(500, 54);
	oikeaYla.setMaximumSize(oikeaYlaSize);
	oikeaYla.setPreferredSize(oikeaYlaSize);
	oikeaYla.setMinimumSize(oikeaYlaSize);
	oikeaYla.setBackground(new java.awt.Color(255,255,255));
	
	Box ylaosa = Box.createHorizontalBox();
	ylaosa.add(logo3);
	ylaosa.add(oikeaYla);
	
	JButton helpButton = null;
	// A new HelpFrame is made on each call; the listener reads the field when clicked, so it shows
	// the latest one.
	if (question != null) {
		helpFrame = new HelpFrame(question.getInstaller());
		helpButton = new JButton(question.getInstaller().getLabel(HELP));
		 helpButton.addActionListener(new java.awt.event.ActionListener() { 
		     public void actionPerformed(java.awt.event.ActionEvent e) {
		   		helpFrame.setVisible(true);
		     }
		});
	}
	JPanel oikeaPaneeli2 = new JPanel();
	oikeaPaneeli2.setLayout(new javax.swing.BoxLayout(oikeaPaneeli2 ,javax.swing.BoxLayout.X_AXIS));
	oikeaPaneeli2.add(Box.createRigidArea(new Dimension(100,0)));
	if (helpButton != null) oikeaPaneeli2.add(helpButton);
	oikeaPaneeli2.add(Box.createRigidArea(new Dimension(10,0)));
	// Null buttons are left out. A Swing component has one parent, so adding a button already
	// shown elsewhere moves it into this row.
	if (previousButton != null) oikeaPaneeli2.add(previousButton);
	if (nextButton != null) oikeaPaneeli2.add(nextButton);
	oikeaPaneeli2.add(Box.createRigidArea(new Dimension(10,0)));
	if (cancelButton !=null) oikeaPaneeli2.add(cancelButton);
	oikeaPaneeli2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	oikeaPaneeli2.add(Box.createVerticalGlue());
	oikeaPaneeli2.add(Box.createHorizontalGlue());
	oikeaPaneeli2.setAlignmentX(JComponent.RIGHT_ALIGNMENT);	

	JPanel alaPaneeli = new JPanel();
	Dimension size = new Dimension(505, 50);
	alaPaneeli.setMaximumSize(size);
	alaPaneeli.setPreferredSize(size);
	alaPaneeli.setMinimumSize(size);
	alaPaneeli.setLayout(new javax.swing.BoxLayout(alaPaneeli ,javax.swing.BoxLayout.X_AXIS));
	alaPaneeli.add(oikeaPaneeli2);
	
	Box rulerBox1 = Box.createHorizontalBox();
	ImageIcon ruleHoriz1 = new ImageIcon("../../bin/rule_horizontal.gif","rule horizontal1");
	rulerBox1.add(new JLabel(ruleHoriz1));
	Box rulerBox2 = Box.createHorizontalBox();
	ImageIcon ruleHoriz2 = new ImageIcon("../../bin/rule_horizontal.gif","rule horizontal1");
	rulerBox2.add(new JLabel(ruleHoriz2));	

	// A fixed 505 by 35 size keeps the window layout steady whether or not a message is shown.
	empty.setLayout(new javax.swing.BoxLayout(empty ,javax.swing.BoxLayout.Y_AXIS));
	Dimension emptySize = new Dimension(505, 35);
	empty.setMaximumSize(emptySize);
	empty.setPreferredSize(emptySize);
	empty.setMinimumSize(emptySize);
	empty.setAlignmentY(0.5f);
	empty.setAlignmentX(0.5f);
		

	Dimension kokoikkunasize = new Dimension(505, 360);
	this.setMaximumSize(kokoikkunasize);
	this.setPreferredSize(kokoikkunasize);
	this.setMinimumSize(kokoikkunasize);

 	this.setLayout(new javax.swing.BoxLayout(this ,javax.swing.BoxLayout.Y_AXIS));
	this.add(ylaosa);
	this.add(rulerBox1);
	this.add(panel);
	this.add(empty);
	this.add(rulerBox2);
	this.add(alaPaneeli);
	this.validate();
}
}
