/*
 * License step: shows the question's instructions, wrapped at 80 columns, in a read-only scrolling
 * text area with an accept checkbox below, and stores the checkbox state as the answer "yes" or
 * "no".
 */
package jalnotia.workspace.installer2.graph;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;

public class LicensePanel extends InstallerPanel {
	private JCheckBox accept;
	
   public LicensePanel(Question q, JButton nextButton, JButton previousButton, JButton cancelButton, int stepNo, int totalSteps) {
   		super(q, nextButton, previousButton, cancelButton, stepNo, totalSteps);

   		JTextArea textArea = new JTextArea(30, 20);
		textArea.setFont(new java.awt.Font("Courier", Font.PLAIN, 11));
		textArea.setEditable(false);
		textArea.setText( Installer.wrapText(q.getInstructions(), 80)); // luetaan tekstiä
		JScrollPane scrollPane = new JScrollPane(textArea);
            
		JPanel panel = new JPanel();
		panel.setLayout(new javax.swing.BoxLayout(panel ,javax.swing.BoxLayout.Y_AXIS));
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		panel.add(scrollPane);
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		Dimension keskiPaneeliSize = new Dimension(460, 200);
		panel.setMaximumSize(keskiPaneeliSize);
		panel.setPreferredSize(keskiPaneeliSize);
		panel.setMinimumSize(keskiPaneeliSize);
		panel.setAlignmentX(0.5f);	   			
	

		JPanel acceptPanel = new JPanel();
		Dimension acceptSize = new Dimension(405, 25);
		acceptPanel.setMaximumSize(acceptSize);
		acceptPanel.setPreferredSize(acceptSize);
		acceptPanel.setMinimumSize(acceptSize);
		acceptPanel.setAlignmentX(0.5f);
	
		// The box starts ticked only when the stored answer is exactly "yes"; any other value
		// leaves it clear.
		accept = new JCheckBox(q.getAgreement(), q.getAnswer().equals("yes"));
		acceptPanel.add(accept);
		
		JPanel full = new JPanel();
		full.setLayout(new javax.swing.BoxLayout(full ,javax.swing.BoxLayout.Y_AXIS));
		full.add(panel);
		full.add(acceptPanel);
    
		// Wraps the text area and checkbox in the common header, message area and buttons.
		this.createPanel(full);
   }

/**
 * Always returns true, so each setAnswer call re-arms warnings for this step rather than letting
 * one already shown be skipped.
 */
public boolean setMyAnswer() {
		this.getQuestion().setAnswer((accept.isSelected() ? "yes" : "no"));
		return true;
}

/**
 * Uses the same exact "yes" test as the constructor, so re-entering the step shows the stored
 * state.
 */
public void getMyAnswer() {
		accept.setSelected(this.getQuestion().getAnswer().equals("yes"));
}

}
