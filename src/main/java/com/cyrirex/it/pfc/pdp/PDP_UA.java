/*
 * Runs one service query on its own thread, named after the transaction id. It gathers matching
 * entries from both PDP caches, and multicasts a request unless an any-query already has a local
 * match. It then collects replies fed in by newData for up to 15 seconds, and finally hands the
 * collected list to the owning PDP unless stopUA was called.
 */
package com.cyrirex.it.pfc.pdp;

import java.util.Vector;

class PDP_UA extends Thread	{

	private PDP padre = null; //Owning PDP
	private String type = null;
	private int xid;
	private boolean any;
	private Vector known;
	private volatile boolean stop;
	private Object lock;

	protected PDP_UA(PDP padre, String type, int xid, boolean any) {
		super(Integer.toString(xid));
		this.padre = padre;
		this.type = type;
		this.xid = xid;
		this.any = any;
		known = new Vector();
		stop = false;
		lock = new Object();
		start();
	}

	public void run() {
		known.addAll(padre.getCache(true).getServices(type));
		known.addAll(padre.getCache(false).getServices(type));

		try {
			if (any == false || known.size() == 0) {
				PDPMessage msg = new PDPMessage(xid, type, known, any);
				padre.toNetworkManager(msg);

				//Wait for replies until the timeout
				long timing = System.currentTimeMillis() + 15000;
				while (stop == false && System.currentTimeMillis() <= timing) {
					synchronized (lock) {
						long l = timing - System.currentTimeMillis();
						if (l > 0) {
							lock.wait(l);
							// For an any-query, the first reply or wakeup ends the wait.
							if (any) timing = System.currentTimeMillis() - 100; //Any=1
						} else break;
					}
				}
			}
		} catch (PDPException e) {
		} catch (Exception e) {}
		// Also after a failed query, so that the owning PDP is not left waiting.
		if (stop == false) padre.reply(known);
	}

	protected void newData(ServiceEntry[] data) {
		synchronized(lock) {
			for (int i = 0; i < data.length; i++) known.add(data[i]);
			lock.notify();
		}
	}

	protected void stopUA()	{
		synchronized(lock) {
			stop = true;
			// With stop set and the list cleared, run returns without replying to the PDP.
			known.removeAllElements();
			lock.notify();
		}
	}

}
