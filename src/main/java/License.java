/*
 * First screen the client shows: a read-only scrolling text area holding the notice, plus two
 * buttons. Accept tells the owning PDPClient to move on to the configuration screen. EXIT asks the
 * client to shut down, which also says goodbye to the engine if one was created.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class License extends Panel {

	private PDPClient p = null;
	private TextArea textArea = null;
	private Button acceptButton = null;
	private Button exitButton = null;
	
	private TextArea getTextArea() {
		if (textArea == null) {
			// Built once on first use; the text is read-only but stays enabled, so it can still be
			// scrolled and selected.
			textArea = new TextArea("",10,10,TextArea.SCROLLBARS_VERTICAL_ONLY);
			textArea.setBounds(5,5,230,240);
			textArea.setBackground(Color.white);
			textArea.setEditable(false);
			textArea.setEnabled(true);
			textArea.setFont(new Font("", Font.PLAIN, 10));
			textArea.setText( 
			 "PPD DEMO Client v1.1\n"
			+"Copyright (c) 2005\n"
			+"\n"
			+"Pervasive Discovery Protocol (c) DEMO Client and the "
			+"Pervasive Discovery Protocol (c) reference implementation"
			+" come with ABSOLUTELY NO WARRANTY. This is free software, "
			+"and you are welcome to redistribute it under LGPL conditions. "
			+"See http://creativecommons.org/licenses/LGPL/2.1/ for details.\n\n"
			+"  Contact:\n"
			+"     Example University\n"
			+"     http://www.university.example/\n"
			+"     Alex Doe - alex.doe@university.example\n"
			+"     Sam Roe     - sam.roe@university.example\n"					
			);
		}
		return textArea;
	}
	
	private Button getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new Button();
			acceptButton.setBounds(30,250,80,15);
			acceptButton.setLabel("Accept");
			acceptButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// LICENSE names the screen being left; swap answers it by putting up the
						// Configuration panel.
						p.swap(PDPClient.LICENSE);			
					}
				});
		}
		return acceptButton;
	}
	
	private Button getExitButton() {
		if (exitButton == null) {
			exitButton = new Button();
			exitButton.setBounds(120,250,80,15);
			exitButton.setLabel("EXIT");
			exitButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// close sends byebye only when an engine exists, then exits the JVM.
						p.close();
					}
				});
		}
		return exitButton;
	}
  
  public static void main(String[] args)  {
    Frame f = new Frame();
	f.setSize(245,300);
    f.add(new License(null));
    f.setVisible(true);
  }

  /** Builds the license panel for the given client */
  public License(PDPClient param) {
    super();
    p = param;
	initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
	// Null layout with absolute bounds; 240x270 fits inside the 250x300 frame after PDPClient's
	// offset.
	this.setLayout(null);
	this.setBounds(0,0,240,270);
	this.setFont(new Font("", Font.PLAIN, 10));
	this.add(getTextArea(), null);
	this.add(getAcceptButton(), null);
	this.add(getExitButton(), null);
  }
  
	
}  //  @jve:decl-index=0:visual-constraint="10,10"
