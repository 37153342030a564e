/*
 * Builds a fixed-layout AWT panel for searching discovery services by type and showing both the
 * latest results and the local cache of known services. The Search button checks the typed type,
 * locks the controls and hands the query to a SearchBG object. Results come back through
 * addResponse, which lists them, unlocks the controls and reloads the cache view. Stop asks the
 * client's PDP to halt the search, Clear restores the start state, and connected and disconnected
 * switch a coloured indicator while saving and restoring which buttons were enabled.
 */
import com.cyrirex.it.pfc.pdp.PDPException;
import com.cyrirex.it.pfc.pdp.ServiceEntry;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SearchServices extends Panel {

	/**
	 * Client whose pdp field serves the stop and cache actions and whose close method serves Exit;
	 * main passes null here.
	 */
	protected PDPClient p=null;
	private List response=null;  
	private List cache=null;  
	private TextField type=null;  
	private Checkbox all=null;
	private Button stop = null;
	private Button refresh = null;
	private  Button clear = null;
	private  Button accept = null;
	private  Button exit = null;
	private Label led=null;
	/**
	 * Button states saved by disconnected and restored by connected, so a reconnect returns the
	 * controls to how they were rather than all enabled; they start false, so the first connected
	 * call in initialize disables Search, Clear and Stop.
	 */
	private boolean acceptEnabled,clearEnabled,stopEnabled;

	/**
	 * Returns the form to its idle state: empty input and results, the all-services box ticked,
	 * and every control but Stop usable.
	 */
	private void reset() {
		response.removeAll();
		type.setText(null);
		type.setEnabled(true);
		all.setState(true);
		stop.setEnabled(false);
		clear.setEnabled(true);
		accept.setEnabled(true);
		all.setEnabled(true);
	}    

	/**
	 * Lowercases the input, so typing ALL also matches the all case and ticks the box; an empty
	 * input only shows a prompt and leaves the controls as they are, otherwise the controls stay
	 * locked until addResponse or stop releases them.
	 */
	private void search() {
		String stype=type.getText().toLowerCase();
		response.removeAll();
		if (stype.equals("")) {
			response.add("Write a service type");
		} else {
			if (stype.equals("all")) all.setState(true);
			all.setEnabled(false);
			accept.setEnabled(false);
			clear.setEnabled(false);
			stop.setEnabled(true);
			response.add("Searching...");
			type.setEnabled(false);
			// The checkbox is read after the all check above, so the query "all" is always sent
			// with true.
			new SearchBG(this,stype,all.getState());
		}    
	} 

	private void set(String s) {
		response.removeAll();
		response.add(s);
	}

	/**
	 * On success Search and Clear come back, but the type field stays disabled until Clear or a
	 * response; on a PDPException its data replaces the result list and the controls stay locked.
	 */
	private void stop() {
		try {
			p.pdp.stopUA();
			String s=type.getText();
			boolean b=all.getState();
			type.setText(s);
			all.setState(b);
			accept.setEnabled(true);
			clear.setEnabled(true);
			stop.setEnabled(false);
		} catch (PDPException e) {
			set(e.getData());
		}
	}

	/**
	 * Null gives one blank line, an empty vector gives NOT FOUND, and each entry gives a line of
	 * lifetime and description, so an entry with lifetime 60 shows as 60 @ followed by its
	 * description; the controls are then unlocked and the cache list reloaded.
	 */
	protected void addResponse(Vector r) {
		ServiceEntry se;
		String de;
		int tm,size;

		response.removeAll();
		if (r==null) response.add("");
		else {
			size=r.size();
			if (size==0) response.add("NOT FOUND");
			else for (int i=0;i<size;i++) {
				se=(ServiceEntry)r.elementAt(i);
				de=se.getPDPService().getDescription();
				tm=se.getLifetime();
				response.add(tm+" @ "+de);
			}
		}
		stop.setEnabled(false);
		accept.setEnabled(true);
		clear.setEnabled(true);
		type.setEnabled(true);
		refreshCache();
	}

	/**
	 * Rebuilds the cache list from the PDP's cache in the same lifetime @ description form as the
	 * results, clearing it first so entries are not duplicated.
	 */
	private void refreshCache() {
		Vector ventry;
		ServiceEntry sentry=null;
		String de;
		int tm;

		cache.removeAll();

		ventry = p.pdp.showCache();

		for (int i=0;i<ventry.size();i++) {
			sentry=(ServiceEntry)ventry.elementAt(i);
			de=sentry.getPDPService().getDescription();
			tm=sentry.getLifetime();
			cache.add(tm+" @ "+de);
		}
	}

	/**
	 * Builds the result list on first call and fixes its position; later calls return the same
	 * list, as the other getters below do for their components.
	 */
	private List getResponse() {
		if (response==null) {
			response=new List();
			response.setBounds(15,105,210,65);
		}
		return response;    
	}

	private List getCache() {
		if (cache==null) {
			cache=new List();
			cache.setBounds(15,190,210,65);
		}
		return cache;    
	}

	/**
	 * Stop starts disabled and is enabled only while a search runs.
	 */
	private Button getStop() {
		if (stop == null) {
			stop = new Button();
			stop.setBounds(160,65,45,13);
			stop.setLabel("Stop");
			stop.setEnabled(false);
			stop.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					stop();
				}
			});
		}
		return stop;
	}

	private Button getRefresh() {
		if (refresh == null) {
			refresh = new Button();
			refresh.setBounds(168,180,55,12);
			refresh.setLabel("REFRESH");
			refresh.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					refreshCache();
				}
			});
		}
		return refresh;
	}

	private Button getClear() {
		if (clear == null) {
			clear = new Button();
			clear.setBounds(110,65,45,13);
			clear.setLabel("Clear");
			clear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reset();
				}
			});
		}
		return clear;
	}

	private Button getAccept() {
		if (accept == null) {
			accept = new Button();
			accept.setBounds(60,65,45,13);
			accept.setLabel("Search");
			accept.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					search();
				}
			});
		}
		return accept;
	}

	private Button getExit() {
		if (exit == null) {
			exit = new Button();
			exit.setLabel("EXIT");
			exit.setBounds(205,0,35,12);
			exit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					p.close();
				}
			});
		}    
		return exit; 
	}

	/**
	 * Standalone launcher that shows the panel in a frame with no client.
	 */
	public static void main(String args[]) {
		Frame f=new Frame();
		f.setSize(250,300);
		f.add(new SearchServices(null)); 
		f.setVisible(true);
	}

	/**
	 * Order matters: initialize creates every component, reset sets the idle button states, and
	 * disconnected then saves those states before disabling them, so the panel starts red and
	 * locked until connected is called.
	 */
	public SearchServices(PDPClient p) {
		super();
		this.p=p;
		initialize();
		reset();
		refreshCache();
		disconnected();
		new NetworkSniffer(this);
	}

	/**
	 * With a null layout each component needs explicit bounds, and every field that reset and
	 * disconnected use must be created here first.
	 */
	private void initialize() {
		setFont(new Font("", Font.PLAIN,10));
		setLayout(null);
		setSize(240,270);
		add(getResponse(),null);
		add(getCache(),null);
		Label title=new Label();
		Label ServiceTypeLabel=new Label();
		Label AllServLabel=new Label();
		Label ResponseLabel=new Label();
		Label CacheLabel=new Label();

		Label status=new Label();
		status.setText("Pervasive Discovery Protocol. 2005 (c)");
		status.setLocation(0,255);
		status.setSize(240,15);
		add(status,null);

		title.setBounds(5,5,95,15);
		title.setText("Search Services");    
		title.setFont(new Font("", Font.BOLD, 12));
		add(getStop(), null);
		add(getRefresh(), null);
		add(getClear(), null);
		add(getAccept(), null);
		add(title,null);
		ServiceTypeLabel.setText("Service type");    
		add(ServiceTypeLabel,null);
		AllServLabel.setText("Request all available services");    
		add(AllServLabel,null);
		ResponseLabel.setBounds(15,90,50,15);
		ResponseLabel.setText("Response");          
		add(ResponseLabel,null);
		CacheLabel.setBounds(15,175,35,15);
		CacheLabel.setText("Cache");   
		add(CacheLabel,null);
		type = new TextField();
		add(type, null);
		all = new Checkbox();
		ServiceTypeLabel.setSize(63,15);
		ServiceTypeLabel.setLocation(40,25); 
		AllServLabel.setSize(148,15);
		AllServLabel.setLocation(40,45); 
		type.setBounds(105,25,99,16);
		all.setBounds(191,46,14,14);
		add(all, null);
		add(getExit(), null);	
		led=new Label();  
		led.setBounds(193,0,12,12);
		connected();
		add(this.led,null);
	}

	protected void connected() {
		led.setBackground(Color.green);
		accept.setEnabled(acceptEnabled);
		clear.setEnabled(clearEnabled);
		stop.setEnabled(stopEnabled);		
	}

	/**
	 * Two calls without a connected between them overwrite the saved states with the disabled
	 * ones.
	 */
	protected void disconnected() {
		led.setBackground(Color.red);
		acceptEnabled=accept.isEnabled();
		clearEnabled=clear.isEnabled();
		stopEnabled=stop.isEnabled();
		accept.setEnabled(false);
		clear.setEnabled(false);
		stop.setEnabled(false);		
	}
}
