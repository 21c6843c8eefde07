/*
 * Generic question step: shows the instructions as an HTML label, then a box captioned with the
 * question text. For a yes/no question the box holds a checkbox; for any other question it holds a
 * 30-column text field. Only the widget for that kind is created, so setMyAnswer and getMyAnswer
 * test isYesNoQuestion again to reach the one that exists.
 */
package jalnotia.workspace.installer2.graph;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jalnotia.workspace.installer2.Question;

public class NormalPanel extends InstallerPanel {

	private JTextField questionTextField;
	private JCheckBox questionCheckbox;
	
public NormalPanel(Question q, JButton nextButton, JButton previousButton, JButton cancelButton, int stepNo, int totalSteps) {
   		super(q, nextButton, previousButton, cancelButton, stepNo, totalSteps);

		// Newlines become <br> inside <html> so the JLabel shows several lines, e.g. "Pick\na
		// folder" becomes "<html>Pick<br>a folder</html>".
		String instructionText = "<html>" + q.getInstructions().replaceAll("\n","<br>") + "</html>";
		JLabel instructions = new JLabel(instructionText);
		instructions.setFont(new java.awt.Font("Arial", Font.PLAIN, 11));

		JPanel keskiPaneeli = new JPanel();
		keskiPaneeli.setLayout(new javax.swing.BoxLayout(keskiPaneeli ,javax.swing.BoxLayout.Y_AXIS));
		keskiPaneeli.add(Box.createRigidArea(new Dimension(0, 10)));
		keskiPaneeli.add(instructions);
		keskiPaneeli.add(Box.createRigidArea(new Dimension(0, 10)));
		Dimension keskiPaneeliSize = new Dimension(405, 100);
		keskiPaneeli.setMaximumSize(keskiPaneeliSize);
		keskiPaneeli.setPreferredSize(keskiPaneeliSize);
		keskiPaneeli.setMinimumSize(keskiPaneeliSize);
		keskiPaneeli.setAlignmentX(0.5f);
		keskiPaneeli.setAlignmentY(0.0f);
			   			
		String title = q.getQuestion();
		JPanel directory = new JPanel();
		// The question text becomes the border caption above the input.
		directory.setBorder(BorderFactory.createTitledBorder(title));		

		if (q.isYesNoQuestion()) {
			// yes no -question, use checkbox
			questionCheckbox = new JCheckBox(q.getAgreement(), q.getAnswer().equals("yes"));
			directory.add(questionCheckbox);
		}
		else {
			// other question, use textbox
			questionTextField = new JTextField(q.getAnswer(),30);
			directory.add(questionTextField);
		}		
		Dimension directorySize = new Dimension(405, 123);
		directory.setMaximumSize(directorySize);
		directory.setPreferredSize(directorySize);
		directory.setMinimumSize(directorySize);
		directory.setAlignmentX(0.5f);
		directory.setAlignmentY(0.0f);	
   			

		JPanel keskiosa = new JPanel();
		keskiosa.setLayout(new javax.swing.BoxLayout(keskiosa, javax.swing.BoxLayout.Y_AXIS));
		keskiosa.add(keskiPaneeli);
		keskiosa.add(directory);   			
		
		createPanel(keskiosa);
		
	  }

	/**
	 * Returns whether a new answer was stored; checkbox answers always count as stored.
	 */
	public boolean setMyAnswer() {
		if (this.getQuestion().isYesNoQuestion()) {
			this.getQuestion().setAnswer((questionCheckbox.isSelected() ? "yes" : "no"));
			return true;
		}
		else {
			// Is the answer the same as previous
	   		if (questionTextField.getText().equals(this.getQuestion().getAnswer())) {
	   			// Yes, do nothing
	   			return false;
	   		}
	   		else {
	   			// No, set new answer
	   			this.getQuestion().setAnswer(questionTextField.getText());
	   			return true;
	   		}	   					
		}
	}

	/**
	 * Pushes the stored answer back into whichever widget exists, as hello does on entering the
	 * step.
	 */
	public void getMyAnswer() {
		if (this.getQuestion().isYesNoQuestion())
			questionCheckbox.setSelected(this.getQuestion().getAnswer().equals("yes"));
		else 
			questionTextField.setText(this.getQuestion().getAnswer());
	}

}
