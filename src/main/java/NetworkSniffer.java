/**
 * Background thread that watches the engine's connectivity and calls connected() or disconnected()
 * on its SearchServices parent when that state changes; it starts itself and waits on the engine's
 * network lock between checks.
 */
public class NetworkSniffer extends Thread {
	
	boolean loop = true;
	SearchServices padre = null;
	Object snifferlock = null;
	boolean active = false;
	
	NetworkSniffer(SearchServices param)
	{
		padre = param;
		snifferlock = padre.p.pdp.getNetworkLock();
		start();
	}
	
	public void stopSniffer()
	{
		loop = false;
	}
	
	public void run()
	{
		while(loop)
		{
			synchronized (snifferlock)
			{
				boolean nactive = padre.p.pdp.isConnected();
				// active starts false, so a network already connected fires connected() on the
				// first pass.
				if( (nactive) && (!active) )
				{
					padre.connected();
				}
				else
				if( (!nactive) && (active) )
				{
					padre.disconnected();
				}
				active = nactive;
				try
				{
					// woken up when the network state changes
					snifferlock.wait();
				}
				catch(Exception e)
				{}
			}
		}
	}
}
