/*
 * Main window: sizes itself, shows the license panel and then moves through the screens through
 * swap. Configuration stores its settings here with setConf; swap(LOCALCACHE) builds the PDP
 * engine from them, and later screens reach that engine through the protected pdp field. close
 * shuts the engine down and exits.
 */
import com.cyrirex.it.pfc.pdp.PDP;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;

public class PDPClient extends Frame {
	
	private int X_OFFSET;
	private int Y_OFFSET;
	
	/**
	 * Each constant names the screen being left: LICENSE leads to configuration, LOCALCACHE builds
	 * the engine and leads to the local cache, SEARCH leads to the search screen.
	 */
	public static final byte LICENSE = 0;
	public static final byte LOCALCACHE = 1;
	public static final byte SEARCH = 2;
	
	private boolean ua;
	private boolean sa;
	private boolean de;
	
	private int lo;
	private int re;
	
	private int tm;
	
	
	/**
	 * Stays null until swap(LOCALCACHE) succeeds, so close checks it before saying goodbye.
	 */
	protected PDP pdp;
	
	public static void main(String[] args)
	{
	  new PDPClient();
	}

	public PDPClient()
	{
	  super();
	  Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	
	  int w=0;
	  int h=0;
	
	  // offset the panels only on screens large enough for window decorations
	  if( (dim.height>=480) && (dim.width>=640) )
	  {
		  w = 5;
		  h = 23;
	  }
	
	  dim = null;
	  X_OFFSET = w;
	  Y_OFFSET = h;
	  initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
	  setLayout(null);
	  setSize(250,300);
	  setTitle("PDP Demo Client v1.1");
	  Panel p = null;
	  p = new License(this);
	  p.setLocation(X_OFFSET,Y_OFFSET);
	  add(p);
	  setVisible(true);
	}
	  
	protected void setConf(boolean uaOn, boolean saOn, boolean deOn, int loSize, int reSize, int tmTime)
	{
		ua = uaOn;
		sa = saOn;
		de = deOn;
		lo = loSize;
		re = reSize;
		tm = tmTime;
	}

	protected void swap(int screen)
	{
		Panel p = null;
		
		switch (screen) 
		{
			case LICENSE:
				removeAll();
				p = new Configuration(this);
				p.setLocation(X_OFFSET,Y_OFFSET);
				add(p);
				break;
				
			case LOCALCACHE:
				try
				{
					// If construction fails, the configuration screen stays shown, since removeAll has
					// not run yet, and shows the exception's message.
					pdp = new PDP(lo,re,tm,"eth0");
					pdp.setUA(ua);
					pdp.setSA(sa);
					pdp.setDereg(de);
					
					// With a local size of 0 there is nothing to seed, so the call recurses
					// straight to the search screen.
					if(lo==0)
						swap(SEARCH);
					else
					{
						removeAll();
						p = new LocalCache(this,lo,tm);
						p.setLocation(X_OFFSET,Y_OFFSET);
						add(p);
					}
				}
				catch(Exception e)
				{
					throw new RuntimeException(e.getMessage(), e);
				}
				break;
				
			case SEARCH:
				removeAll();
				p = new SearchServices(this);
				p.setLocation(X_OFFSET,Y_OFFSET);
				add(p);
				break;
				
			default:
				break;
		}
		// Repaints after the child panel has been replaced, so the new screen is drawn.
		repaint();
		System.gc();
	}
	
	protected void close()
	{
		if(pdp!=null) pdp.byebye();
		System.exit(0);
	}
}  //  @jve:decl-index=0:visual-constraint="71,0"
