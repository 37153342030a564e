/*
 * Lets the user seed the local cache before searching. Each Add reads a type, URL and TTL, hands
 * them to the engine's addLocal and, on success, appends a line to the on-screen list and bumps a
 * counter. When the counter reaches the capacity passed in, the Add and Clear buttons are
 * disabled. Done becomes available after the first successful add and moves the client to the
 * search screen.
 */
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LocalCache extends Panel {
	private PDPClient p = null;
	/**
	 * Capacity from the constructor; in the client this is the configured local cache size, and it
	 * is never 0 here because PDPClient skips this screen in that case.
	 */
	private int MAX_SIZE;
	/**
	 * Default TTL put back into the TTL field by reset; PDPClient passes the availability in
	 * seconds, e.g. 600.
	 */
	private int ttl;
	/**
	 * Number of services accepted by the engine so far; only a successful addLocal raises it.
	 */
	private int count;
	private Label messageLabel = null;
	private TextField typeField = null;  
	private TextField urlField = null;  
	private TextField ttlField = null;  
	private Button addButton = null;
	private Button clearButton = null;
	private Button doneButton = null;
	private List list = null;
  
  public static void main(String[] args)  {
	Frame f = new Frame();
	f.setSize(250,300);
    f.add(new LocalCache(null,5,5));
    f.setVisible(true);
  }  

  /**
   * The capacity check comes before any field is read, so a full cache reports that first,
   * whatever the fields hold.
   */
  private void add() throws Exception {

	  if(count==MAX_SIZE)
		  throw new Exception("Local cache full");
	  
	  String type = typeField.getText();
	  String url = urlField.getText();
	  String ttlS = ttlField.getText();
	  
	  if(type.equals(""))
		  throw new Exception("Please fill the service type field");
	  if(url.equals(""))
		  throw new Exception("Please fill the URL field");
	  if(ttlS.equals(""))
		  throw new Exception("Please fill the TTL field");
	  
	  int ttl;
	  
	  try 
	  {
		  ttl = Integer.parseInt(ttlS);
	  }
	  catch (Exception e) 
	  {
		  throw new Exception("Please insert a correct TTL value");
	  }
	  
	  
	  if(p.pdp.addLocal(type,url,ttl))
	  {
		  count++;
		  doneButton.setEnabled(true);
		  list.add(new StringBuffer( String.valueOf(ttl) ).
				  				append(" @ service:").
				  				append(type).
				  				append("://").
				  				append(url).toString());		  
	  }
	  else throw new Exception("Service stored yet");
		  
  }
  
  private void reset() {
	typeField.setText("");
	urlField.setText("");
	// Only the inputs and message are reset; entries already in the list and in the engine stay.
	ttlField.setText(""+ttl);
	messageLabel.setText("");
  }
    
  private Button getAddButton() {
		if (addButton == null) {
			addButton = new Button();
			addButton.setBounds(25,95,60,17);
			addButton.setLabel("Add");
			addButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Remembers whether Done was on, so a failed add restores it; a successful
						// add forces it on.
						boolean doneEnabled = doneButton.isEnabled();
						try {
							// Every input and button is disabled while add runs, then re-enabled
							// below.
							typeField.setEnabled(false);
							urlField.setEnabled(false);
							ttlField.setEnabled(false);
							addButton.setEnabled(false);
							clearButton.setEnabled(false);
							doneButton.setEnabled(false);
							
							add();
							
							doneEnabled = true;
						}
						catch (Exception ex) {
							messageLabel.setText( ex.getMessage() );
						}
						
						// Once full, only Done stays usable, because further adds would fail
						// anyway.
						if(count==MAX_SIZE)
						{
							addButton.setEnabled(false);
							clearButton.setEnabled(false);
						}
						else
						{
							addButton.setEnabled(true);
							clearButton.setEnabled(true);
						}
						typeField.setEnabled(true);
						urlField.setEnabled(true);
						ttlField.setEnabled(true);
						doneButton.setEnabled(doneEnabled);
					}
				});
		}
		return addButton;
	}
  
	private Button getClearButton() {
		if (clearButton == null) {
			clearButton = new Button();
			clearButton.setBounds(90,95,60,17);
			clearButton.setLabel("Clear");
			clearButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						reset();
					}
				});
		}
		return clearButton;
	}

	private Button getDoneButton() {
		if (doneButton == null) {
			doneButton = new Button();
			doneButton.setBounds(155,95,60,17);
			doneButton.setLabel("Done");
			// Starts disabled so the user cannot leave before at least one service has been added.
			doneButton.setEnabled(false);
			doneButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.swap(PDPClient.SEARCH);
					}
				});
		}
		return doneButton;
	}

	private List getList() {
		if (list == null) {
			// The AWT List is created with MAX_SIZE visible rows.
			list = new List(MAX_SIZE);
			list.setBounds(10,140,220,115);
			list.setMultipleMode(false);
		}
		return list;
	}
	
  /** Builds the local cache panel with the given capacity and default TTL */
  public LocalCache(PDPClient param,int max_size,int ttlv)
  {
    super();
    MAX_SIZE = max_size;
    count = 0;
    p = param;
    ttl = ttlv;
	// reset needs the text fields that initialize creates.
	initialize();
	reset();
  }

  /**
   * This method initializes this
   */
  private void initialize() 
  {
    Label tl = new Label();
	Label tempLabel0 = new Label();
	Label tempLabel1 = new Label();
	Label tempLabel2 = new Label();
	messageLabel = new Label();
	
	this.setLayout(null);
	this.setSize(240,270);
	this.setFont(new Font("", Font.PLAIN, 10));
	  
	messageLabel.setBounds(17,116,205,21);
	messageLabel.setText("");
	messageLabel.setAlignment(Label.CENTER);
	this.add(messageLabel,null);
		
	tl.setText("Pervasive Discovery Protocol. 2005 (c)");
	tl.setLocation(0, 255);
	tl.setSize(240, 15);
	this.add(tl, null);
	
	this.add(getAddButton(), null);
	this.add(getClearButton(), null);
	this.add(getDoneButton(), null);
	this.add(getList(), null);
	
	tl = new Label();
	tl.setBounds(5,5,193,15);
	tl.setText("LOCAL CACHE CONFIGURATION");
	tl.setFont(new Font("", Font.BOLD, 12));
	this.add(tl,null);
	
	tempLabel0.setBounds(35,35,80,15);
	tempLabel0.setText("Service type");
	this.add(tempLabel0,null);
	
	tempLabel1.setBounds(35,55,80,15);
	tempLabel1.setText("URL");
	this.add(tempLabel1,null);
	
	tempLabel2.setBounds(35,75,80,15);
	tempLabel2.setText("TTL (seconds)");
	this.add(tempLabel2,null);
	
	
	typeField = new TextField();
	urlField = new TextField();
	ttlField = new TextField();


	typeField.setLocation(115, 35);
	typeField.setSize(90, 16);
	urlField.setLocation(115, 55);
	urlField.setSize(90, 16);
	ttlField.setLocation(115, 75);
	ttlField.setSize(90, 16);

	this.add(typeField, null);
	this.add(urlField, null);
	this.add(ttlField, null);
  }
}  //  @jve:decl-index=0:visual-constraint="10,10"
