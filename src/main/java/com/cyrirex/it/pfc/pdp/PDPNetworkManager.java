/*
 * Manages the multicast link for a PDP: a sniffer is created at construction, startNM opens a
 * writer and a reader on the protocol's multicast group for a given local IP, and stopLoop tears
 * them down again. Outgoing messages pass through newData to the writer only while the link is up.
 * The owning PDP is told the active IP on start and null on stop.
 */
package com.cyrirex.it.pfc.pdp;

import java.net.InetAddress;

public class PDPNetworkManager	{

	public static final String MULTICAST_ADDRESS = "239.255.255.253"; //Default multicast address of the protocol
	public static final int PORT = 3000; //Default multicast UDP port
	public static final int WAITING_TIME = 5000; //Waiting time (msec)
	public static final int MAX_PACKET_SIZE = 65000; //Maximun UDP packet size

	private NetworkSniffer sniff = null;
	private NetworkWriter writer = null;
	private NetworkReader reader = null;
	private PDP pdp = null;
	private boolean activenetwork = false;

	private InetAddress group;

	public PDPNetworkManager(PDP pdp, Object snifferlock) {
		super();
		this.pdp = pdp;
		sniff = new NetworkSniffer(this, snifferlock);
	}

	public PDPNetworkManager(PDP pdp, String netif, Object snifferlock) throws Exception {
		super();
		this.pdp = pdp;
		sniff = new NetworkSniffer(this, netif, snifferlock);
	}

	private void kill() {
		writer.kill();
		reader.kill();
		writer = null;
		reader = null;
		activenetwork = false;
		pdp.networkInformation(null);
	}

	protected void newData(PDPMessage msg) {
		try {
			// Messages handed in while the network is down are dropped, and any exception from the
			// writer is swallowed.
			if (activenetwork) writer.newData(msg);
		} catch (Exception e) {}
	}

	protected void startNM(String ip) throws Exception {
		System.out.println("[NM] [manag] [@"
			+ System.currentTimeMillis() + "] Starting network");
		group = InetAddress.getByName(MULTICAST_ADDRESS);
		writer = new NetworkWriter(group, ip);
		reader = new NetworkReader(pdp, ip, group);
		// Set only after both writer and reader exist; kill clears it, after which newData stops
		// forwarding.
		activenetwork = true;
		pdp.networkInformation(ip);
		System.out.println("[NM] [manag] [@"
			+ System.currentTimeMillis() + "] Network up");
	}

	protected void stopLoop() {
		try {
			System.out.println("[NM] [manag] [@"
				+ System.currentTimeMillis() + "] Stopping network");
			kill();
			System.out.println("[NM] [manag] [@"
				+ System.currentTimeMillis() + "] Network down");
		} catch (Exception e) {}
	}

	protected void stopSniffer() {
		sniff.stopSniffer();
	}


}
