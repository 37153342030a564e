package com.cyrirex.it.pfc.pdp;

import java.util.Vector;

/**
 * Builds a reply for one queried type from the caches, waits a random delay, and sends it only if
 * no other agent's answer arrived meanwhile. The thread name holds the query's xid.
 */
class PDP_SA extends Thread	{

	private PDP padre = null; //Owning PDP
	private boolean any = false;
	private String type;
	private Vector reply;
	private ServiceEntry[] known; //Known answers from other agents
	private Object lock;

	protected PDP_SA(PDP padre, PDPMessage msg)	{
		super(Integer.toString(msg.getXID()));
		this.padre = padre;
		this.type = msg.getServiceType();
		reply = new Vector();
		any = msg.isAny();
        known = msg.getPrList();
        lock = new Object();
		if (known == null) known = new ServiceEntry[0];
		start();
	}

	protected int getTiming()	{
		// The bound shrinks as TTL times reply count grows; e.g. TTL 10 with 2 entries gives
		// 36000/3620 = 9, so up to 9000 ms. Once the quotient reaches 0 the bound is 100 ms.
		int max = 36000/(3600 + padre.getTTL()*reply.size()); //Max in seconds
		if (max == 0) max = 100;

		else max = max*1000; //Set the result in ms
		return (int) (Math.random() * max);
	}

	public void run()	{
		int max;
		reply.addAll(padre.getCache(true).getServices(type));
		// With any, only getCache(true) is offered and answers already given are not filtered out.
		if (any == false) {
			reply.addAll(padre.getCache(false).getServices(type));
			synchronized (lock) { delKnown(); } //An answer given meanwhile by newData is kept
		}
		boolean loop = true, reply_ua = true;
		while(loop)	{
			loop = false;
			if (reply.size() > 0) {
				reply_ua = true;
				max = getTiming();
				synchronized (lock) {
					if (known.length == 0) { //If lenght == 0 we haven't received a reply
							try {
								lock.wait(max);
							} catch (Exception e) {
								// Interrupted: give up without answering.
								reply_ua = false;
								loop = false;
								known = new ServiceEntry[0];
							}
                        // Another answer arrived during the wait. Without any, the remaining
                        // entries are retried after the duplicates are removed; with any, this
                        // agent stays silent.
                        if (known.length != 0) { //New SA!
								reply_ua = false;
								if (any == false) {
									delKnown();
									loop = true;
								}
						}
					}
					else { //A new SA of an UA has come
						reply_ua = false;
						if (any == false) {
							delKnown();
							loop = true;
		                } else loop = false;
					}
				}
			} else reply_ua = false;
		}

		//Send answer if > 0 responses
		if (reply_ua == true) { //Ua has not responsed, so answer!
			// The thread name is the xid set in the constructor.
			int xid = Integer.parseInt(this.getName());
			try {
				PDPMessage msg = new PDPMessage(xid, reply);
				padre.toNetworkManager(msg);
			} catch (PDPException e) {}
		}
		// Always deregisters itself, whether or not it answered.
		padre.killSA(this.getName());
	}

	/**
	 * Removes every reply entry whose full description matches a known one, then empties known so
	 * the same answers are not applied twice. It walks backwards so removals don't shift unvisited
	 * indexes.
	 */
	private void delKnown()	{
		if (known == null) return;
		int i, k, l;
		l = reply.size()-1;
		for (i = l; i >= 0; i--)	{
			PDPService s1 = ((ServiceEntry) reply.elementAt(i)).getPDPService();
			for (k = 0; k < known.length; k++)	{
				PDPService s2 = known[k].getPDPService();
				if (s1.equals(s2)) {
					reply.remove(i);
					// Stops the inner scan after the first match.
					k = known.length;
				}
			}
		}
		known = new ServiceEntry[0];
	}

	/**
	 * Hands over another agent's answers and wakes run if it is waiting; otherwise run picks them
	 * up on its next pass.
	 */
	protected void newData(ServiceEntry[] data) {
		synchronized(lock) {
			known = data;
			lock.notify();
		}
	}

}
