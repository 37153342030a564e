import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Screen for registering up to MAX_SIZE local services before searching. Each accepted entry is
 * listed below the buttons.
 */
public class LocalCache extends Panel {
	private PDPClient p = null;
	/**
	 * MAX_SIZE is the capacity, count is the number of entries accepted here, and ttl is the
	 * default shown in the TTL field.
	 */
	private int MAX_SIZE;
	private int ttl;
	private int count;
	private Label label = null;
	private TextField t0 = null;  
	private TextField t1 = null;  
	private TextField t2 = null;  
	private Button acceptb = null;
	private Button deleteb = null;
	private Button finishb = null;
	private List list = null;
  
  public static void main(String[] args)  {
	Frame f = new Frame();
	f.setSize(250,300);
    f.add(new LocalCache(null,5,5));
    f.setVisible(true);
  }  

  /**
   * Capacity is checked before the fields are read, so a full cache reports that it is full even
   * when the fields are empty.
   */
  private void add() throws Exception {

	  if(count==MAX_SIZE)
		  throw new Exception("Local cache full");
	  
	  String type = t0.getText();
	  String url = t1.getText();
	  String ttlS = t2.getText();
	  
	  if(type.equals(""))
		  throw new Exception("Please fill the service type field");
	  if(url.equals(""))
		  throw new Exception("Please fill the URL field");
	  if(ttlS.equals(""))
		  throw new Exception("Please fill the TTL field");
	  
	  // This local shadows the ttl field, which keeps its default. The parsed value is passed on
	  // with no range check, so zero or negative values go through as typed.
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
		  finishb.setEnabled(true);
		  list.add(new StringBuffer( String.valueOf(ttl) ).
				  				append(" @ service:").
				  				append(type).
				  				append("://").
				  				append(url).toString());		  
	  }
	  else throw new Exception("Service stored yet");
		  
  }
  
  /**
   * Empties type and URL and puts the default TTL back. A default of 600 shows as "600".
   */
  private void reset() {
	t0.setText("");
	t1.setText("");
	t2.setText(""+ttl);
	label.setText("");
  }
    
  private Button getAcceptp() {
		if (acceptb == null) {
			acceptb = new Button();
			acceptb.setBounds(25,95,60,17);
			acceptb.setLabel("Add");
			acceptb.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Every input is disabled while add runs, then restored. Done keeps its
						// earlier state unless this add succeeded.
						boolean f = finishb.isEnabled();
						try {
							t0.setEnabled(false);
							t1.setEnabled(false);
							t2.setEnabled(false);
							acceptb.setEnabled(false);
							deleteb.setEnabled(false);
							finishb.setEnabled(false);
							
							add();
							
							f = true;
						}
						catch (Exception ex) {
							label.setText( ex.getMessage() );
						}
						
						// Once the cache is full, Add and Clear stay disabled.
						if(count==MAX_SIZE)
						{
							acceptb.setEnabled(false);
							deleteb.setEnabled(false);
						}
						else
						{
							acceptb.setEnabled(true);
							deleteb.setEnabled(true);
						}
						t0.setEnabled(true);
						t1.setEnabled(true);
						t2.setEnabled(true);
						finishb.setEnabled(f);
					}
				});
		}
		return acceptb;
	}
  
	private Button getDeleteb() {
		if (deleteb == null) {
			deleteb = new Button();
			deleteb.setBounds(90,95,60,17);
			deleteb.setLabel("Clear");
			deleteb.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						reset();
					}
				});
		}
		return deleteb;
	}

	private Button getFinishb() {
		if (finishb == null) {
			finishb = new Button();
			finishb.setBounds(155,95,60,17);
			finishb.setLabel("Done");
			// Done is off until the first successful add.
			finishb.setEnabled(false);
			finishb.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.swap(PDPClient.SEARCH);
					}
				});
		}
		return finishb;
	}

	private List getList() {
		if (list == null) {
			// The visible row count equals the capacity, so MAX_SIZE must be set before initialize
			// calls this.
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
    // Assigned before initialize and reset, which read MAX_SIZE and ttl.
    MAX_SIZE = max_size;
    count = 0;
    p = param;
    ttl = ttlv;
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
	label = new Label();
	
	this.setLayout(null);
	this.setSize(240,270);
	this.setFont(new Font("", Font.PLAIN, 10));
	  
	label.setBounds(17,116,205,21);
	label.setText("");
	label.setAlignment(Label.CENTER);
	this.add(label,null);
		
	tl.setText("Pervasive Discovery Protocol. 2005 (c)");
	tl.setLocation(0, 255);
	tl.setSize(240, 15);
	this.add(tl, null);
	
	this.add(getAcceptp(), null);
	this.add(getDeleteb(), null);
	this.add(getFinishb(), null);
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
	
	
	t0 = new TextField();
	t1 = new TextField();
	t2 = new TextField();


	t0.setLocation(115, 35);
	t0.setSize(90, 16);
	t1.setLocation(115, 55);
	t1.setSize(90, 16);
	t2.setLocation(115, 75);
	t2.setSize(90, 16);

	this.add(t0, null);
	this.add(t1, null);
	this.add(t2, null);
  }
}  //  @jve:decl-index=0:visual-constraint="10,10"
