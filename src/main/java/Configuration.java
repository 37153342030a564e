/*
 * Collects the discovery settings on a fixed-layout AWT panel: three checkboxes for user agent,
 * service agent and deregistration, and fields for local cache size, remote cache size and
 * availability time. The constructor and the Reset button fill in defaults. Accept validates the
 * three numbers, converts availability from minutes to seconds, stores everything in the owning
 * PDPClient through setConf, and then asks it to swap to the next screen. The Accept listener
 * catches validation errors, and any exception raised while the client switches screens, and shows
 * them in the message label.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Configuration extends Panel {
	
	/**
	 * Owning frame that receives the settings and performs the screen switch; main passes null, so
	 * that run only previews the layout.
	 */
	private PDPClient p = null;
	private Checkbox uaCheck = null;
	private Checkbox saCheck = null;
	private Checkbox deregCheck = null;
	private TextField localSizeField = null;  
	private TextField remoteSizeField = null;  
	private TextField availabilityField = null;  
	private Button acceptButton = null;
	private Button resetButton = null;
	private Label messageLabel = null;

	/**
	 * Restores the defaults: all three roles on, caches of 5 entries each, and an availability of
	 * 10 minutes.
	 */
	private void reset() {
		uaCheck.setState(true);
		saCheck.setState(true);
		deregCheck.setState(true);
		localSizeField.setText("5");
		remoteSizeField.setText("5");
		availabilityField.setText("10");
	}
  
	/**
	 * Checks run in a fixed order: empty fields first, then parsing, then range. The first failure
	 * throws an Exception whose message is the text shown to the user.
	 */
	private void accept() throws Exception {
		String localSizeText = localSizeField.getText();
		String remoteSizeText = remoteSizeField.getText();
		String availabilityText = availabilityField.getText();
		
		// Checking for empty text before parsing lets the message name the field that was left
		// blank, rather than giving the generic parse error.
		if(localSizeText.equals("")) {
			throw new Exception("Please fill the local cache size field");
		}
		if(remoteSizeText.equals("")) {
			throw new Exception("Please fill the remote cache size field");
		}
		if(availabilityText.equals("")) {
			throw new Exception("Please fill the availability time field");
		}
		
		int localSize;
		int remoteSize;
		int availability;
		
		// One try block covers all three parses, so a bad value in any field, such as "5a" or "",
		// gives the same message.
		try {
			localSize = Integer.parseInt(localSizeText);
			remoteSize = Integer.parseInt(remoteSizeText);
			availability = Integer.parseInt(availabilityText);
		} catch (Exception e) {
			throw new Exception("Please insert correct values");
		}
		
		// Cache sizes of 0 pass this check, but availability must be at least 1 minute. A local
		// size of 0 later makes PDPClient skip the local cache screen.
		if ((localSize < 0) || (remoteSize < 0) || (availability <= 0)) {
			throw new Exception("Please use positive values");
		}
		
		// availability is entered in minutes, stored in seconds
		p.setConf((uaCheck.getState()),(saCheck.getState()),(deregCheck.getState()),localSize,remoteSize,availability*60);
			
		// setConf must run first, because swap(LOCALCACHE) builds the engine from the fields it
		// has just set, e.g. availability 10 becomes tm 600.
		p.swap(PDPClient.LOCALCACHE);
	}
	
  public static void main(String[] args)  {
    Frame f = new Frame();
	f.setSize(245,300);
    f.add(new Configuration(null));
    f.setVisible(true);
  }

  /** Builds the configuration panel for the given client */
  public Configuration(PDPClient param) {
    super();
    p = param;
	// initialize must come first, because reset writes into the checkboxes and text fields that
	// initialize creates.
	initialize();
	reset();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    Label titleLabel = null;
    Label tempLabel0 = null;
	Label tempLabel1 = null;
	Label tempLabel2 = null;
	Label tempLabel3 = null;
	Label tempLabel4 = null;
	Label tempLabel5 = null;
	messageLabel = new Label();
	
	// With a null layout nothing is sized automatically, so every component below gets an explicit
	// location and size. Without them it would have zero size and stay invisible.
	this.setLayout(null);
	this.setSize(240,270);
	this.setFont(new Font("", Font.PLAIN, 10));
	  
	titleLabel = new Label();
	titleLabel.setText("Pervasive Discovery Protocol. 2005 (c)");
	titleLabel.setLocation(0, 255);
	titleLabel.setSize(240, 15);
	this.add(titleLabel, null);

	titleLabel = new Label();
	titleLabel.setText("PDP CONFIGURATION");
	titleLabel.setLocation(5, 5);
	titleLabel.setSize(186, 15);
	titleLabel.setFont(new Font("", Font.BOLD, 12));
	this.add(titleLabel, null);
	
	tempLabel0 = new Label();
	tempLabel0.setText("Enable user agent");
	tempLabel0.setLocation(41, 40);
	tempLabel0.setSize(110, 16);
	this.add(tempLabel0, null);
	
	tempLabel1 = new Label();
	tempLabel1.setText("Enable service agent");
	tempLabel1.setLocation(41, 60);
	tempLabel1.setSize(110, 15);
	this.add(tempLabel1, null);
	
	tempLabel2 = new Label();
	tempLabel2.setText("Enable deregister");
	tempLabel2.setLocation(41, 80);
	tempLabel2.setSize(110, 15);
	this.add(tempLabel2, null);
	
	
	tempLabel3 = new Label();
	tempLabel3.setText("Local cache size (#services)");
	tempLabel3.setLocation(26, 104);
	tempLabel3.setSize(145, 15);
	this.add(tempLabel3, null);
	
	tempLabel4 = new Label();
	tempLabel4.setText("Remote cache size (#services)");
	tempLabel4.setLocation(26, 124);
	tempLabel4.setSize(145, 15);
	this.add(tempLabel4, null);
	
	tempLabel5 = new Label();
	tempLabel5.setText("Availability time (in minutes)");
	tempLabel5.setLocation(26, 144);
	tempLabel5.setSize(145, 15);
	this.add(tempLabel5, null);
	
	
	this.add(getAcceptButton(), null);
	this.add(getResetButton(), null);

	uaCheck = new Checkbox();
	saCheck = new Checkbox();
	deregCheck = new Checkbox();
	
	uaCheck.setLocation(25, 40);
	uaCheck.setSize(15, 15);
	saCheck.setLocation(25, 60);
	saCheck.setSize(15, 15);
	deregCheck.setLocation(25, 80);
	deregCheck.setSize(15, 15);

	this.add(uaCheck, null);
	this.add(saCheck, null);
	this.add(deregCheck, null);
	
	
	localSizeField = new TextField();
	remoteSizeField = new TextField();
	availabilityField = new TextField();
	
	localSizeField.setLocation(176, 104);
	localSizeField.setSize(30, 15);
	remoteSizeField.setLocation(176, 124);
	remoteSizeField.setSize(30, 15);
	availabilityField.setLocation(176, 144);
	availabilityField.setSize(30, 15);

	// The message area sits between the buttons at y=174 and the footer label at y=255.
	messageLabel.setBounds(20, 214, 205, 21);
	messageLabel.setText("");
	messageLabel.setAlignment(Label.CENTER);

	this.add(localSizeField, null);
	this.add(remoteSizeField, null);
	this.add(availabilityField, null);
	this.add(messageLabel, null);
  }
  
  /**
   * Creates the button lazily, so repeated calls return the same instance and the listener is
   * attached only once.
   */
  private Button getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new Button();
			acceptButton.setSize(60, 16);
			acceptButton.setLocation(41, 174);
			acceptButton.setLabel("Accept");
			acceptButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try 
						{
							accept();
						}
						catch (Exception ex) 
						{
							// Shows the message of whatever accept or the screen swap threw. A
							// successful accept leaves the label untouched, because swap replaces
							// the whole panel.
							messageLabel.setText(ex.getMessage());
						}
					}
				});
		}
		return acceptButton;
	}
  
	private Button getResetButton() {
		if (resetButton == null) {
			resetButton = new Button();
			resetButton.setLabel("Reset");
			resetButton.setLocation(111, 174);
			resetButton.setSize(60, 16);
			resetButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only restores the default values; it does not touch the message label or
						// the client.
						reset();
					}
				});
		}
		return resetButton;
	}
	  
}  //  @jve:decl-index=0:visual-constraint="10,10"
