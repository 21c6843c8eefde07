/*
 * Welcome screen kept apart from the question steps. It shows a white top area with a logo on the
 * left and, on the right, the topic in bold with the text below it. A ruler and a bottom row with
 * the caller's ok and cancel buttons follow. Unlike InstallerPanel it has no message area or step
 * count, yet it fixes itself to the same 505 by 360 pixels. The buttons' actions come from the
 * caller; the screen only places them.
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

public class StartScreen extends JPanel {
	private JLabel sij;

	public StartScreen(JButton ok, JButton cancel, String topic, String text) {			
			
				// Left column of the white top area; the glue added after the logo takes the spare
				// height, so the logo stays at the top.
				JPanel vasenPaneeli = new JPanel();
				vasenPaneeli.setBackground(new java.awt.Color(255,255,255));
				vasenPaneeli.setLayout(new javax.swing.BoxLayout(vasenPaneeli ,javax.swing.BoxLayout.Y_AXIS));			

				// asetetaan kuva logoka
				ImageIcon logo = new ImageIcon("../../bin/logo.jpg","workspace logo");
				vasenPaneeli.add(new JLabel(logo));
				vasenPaneeli.add(Box.createVerticalGlue());
				vasenPaneeli.add(Box.createHorizontalGlue());
								
				// Newlines become <br> inside <html> so each JLabel can span several lines.
				String welcomeText = "<html>" + topic.replaceAll("\n","<br>") + "</html>";
				String instructionText = "<html>" + text.replaceAll("\n","<br>") + "</html>";				
				
				JLabel aloitus1 = new JLabel(welcomeText);
				JLabel aloitus2 = new JLabel(instructionText);

				
				aloitus1.setFont(new java.awt.Font("Arial", Font.BOLD, 15));
				aloitus1.setForeground(java.awt.Color.black);
				aloitus2.setFont(new java.awt.Font("Arial", Font.PLAIN, 11));
				aloitus2.setForeground(java.awt.Color.black);
			
				JPanel oikeaPaneeli = new JPanel();
				oikeaPaneeli.setLayout(new javax.swing.BoxLayout(oikeaPaneeli ,javax.swing.BoxLayout.Y_AXIS));
	
				// asetetaan rajaa yläreunaan
				ImageIcon leveys263 = new ImageIcon("../../bin/leveys_263.gif","leveys 263");
				oikeaPaneeli.add(new JLabel(leveys263));
				
				oikeaPaneeli.add(aloitus1);
				// A 10-pixel strut separates the bold topic from the smaller text.
				oikeaPaneeli.add(Box.createRigidArea(new Dimension(0, 10)));
				oikeaPaneeli.add(aloitus2);
				oikeaPaneeli.setBackground(new java.awt.Color(255,255,255));
				// The 10-pixel empty border keeps the text off the edges of the white area.
				oikeaPaneeli.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			
				oikeaPaneeli.add(Box.createVerticalGlue());
				oikeaPaneeli.add(Box.createHorizontalGlue());
				sij = new JLabel("1");
				sij.setFont(new java.awt.Font("Arial", Font.BOLD, 12));
				sij.setForeground(java.awt.Color.black);
								
				JPanel oikeaPaneeli2 = new JPanel();
				oikeaPaneeli2.setLayout(new javax.swing.BoxLayout(oikeaPaneeli2 ,javax.swing.BoxLayout.X_AXIS));
				// A 200-pixel strut pushes ok and cancel toward the right of the row, with a
				// 10-pixel gap between them.
				oikeaPaneeli2.add(Box.createRigidArea(new Dimension(200,0)));
				
				oikeaPaneeli2.add(ok);
				oikeaPaneeli2.add(Box.createRigidArea(new Dimension(10,0)));
				oikeaPaneeli2.add(cancel);
				oikeaPaneeli2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
				oikeaPaneeli2.add(Box.createVerticalGlue());
				oikeaPaneeli2.add(Box.createHorizontalGlue());
				oikeaPaneeli2.setAlignmentX(JComponent.RIGHT_ALIGNMENT);


				// Fixed at 505 by 50, the same size as the button row InstallerPanel builds.
				JPanel alaPaneeli = new JPanel();
				Dimension size = new Dimension(505, 50);
				alaPaneeli.setMaximumSize(size);
				alaPaneeli.setPreferredSize(size);
				alaPaneeli.setMinimumSize(size);
				alaPaneeli.setLayout(new javax.swing.BoxLayout(alaPaneeli ,javax.swing.BoxLayout.X_AXIS));				
				alaPaneeli.add(oikeaPaneeli2);

				
				// Wraps the right column so it carries the white background beside the logo.
				JPanel oikeaYla = new JPanel();
				oikeaYla.setLayout(new javax.swing.BoxLayout(oikeaYla ,javax.swing.BoxLayout.Y_AXIS));
				oikeaYla.add(oikeaPaneeli);
				oikeaYla.setBackground(new java.awt.Color(255,255,255));
				
				// The left and right columns sit side by side in an X_AXIS box, also white,
				// forming the top area.
				JPanel ylaosa = new JPanel();
				ylaosa.setLayout(new javax.swing.BoxLayout(ylaosa ,javax.swing.BoxLayout.X_AXIS));
				ylaosa.add(vasenPaneeli);
				ylaosa.add(oikeaYla);
				ylaosa.setBackground(new java.awt.Color(255,255,255));
			
							
							
				// A single ruler separates the top area from the buttons; the step panels use two
				// around their content.
				Box rulerBox = Box.createHorizontalBox();
				ImageIcon ruleHoriz = new ImageIcon("../../bin/rule_horizontal.gif","rule horizontal");
				rulerBox.add(new JLabel(ruleHoriz));
					
				// Minimum, preferred and maximum are all 505 by 360, so a BoxLayout parent can
				// neither stretch nor shrink the screen.
				Dimension kokoikkunasize = new Dimension(505, 360);
				this.setMaximumSize(kokoikkunasize);
				this.setPreferredSize(kokoikkunasize);
				this.setMinimumSize(kokoikkunasize);

							
			 	// Top to bottom: the logo and text area, the ruler, then the button row.
			 	this.setLayout(new javax.swing.BoxLayout(this ,javax.swing.BoxLayout.Y_AXIS));
				this.add(ylaosa);
				this.add(rulerBox);
				this.add(alaPaneeli);
	}
}
