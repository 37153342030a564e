/*
 * Runs a background thread that receives discovery datagrams on the multicast group and port,
 * parses each into a PDPMessage and hands it to the PDP object. Requests and replies first add the
 * entries they carry and then notify the PDP, deregisters remove an entry, and packets from this
 * host's own address are dropped. The thread starts in the constructor and loops until kill clears
 * the flag and closes the socket.
 */
package com.cyrirex.it.pfc.pdp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

class NetworkReader extends Thread {

	private byte[] data;
	private DatagramPacket packet;
	/**
	 * Volatile because kill sets it from another thread while run is blocked in receive.
	 */
	private volatile boolean activo=true;
	private MulticastSocket socket;
	private String localhostaddress;
	private PDP pdp;
	private InetAddress group;

	NetworkReader(PDP pdp,String hostAddress, InetAddress in) throws Exception {
		// Bound to the wildcard address: Linux hands datagrams sent to the group only to sockets
		// bound to it or to the group, not to the interface's unicast address.
		InetSocketAddress isa=new InetSocketAddress(PDPNetworkManager.PORT);
		this.group=in;
		socket = new MulticastSocket(isa);
		socket.joinGroup(in);
		this.localhostaddress=hostAddress;
		this.pdp=pdp;
		setName("NETWORK_READER");
		start();
                System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] Starting network reader"); 
		System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] Using "+localhostaddress+" address"); 
	}

	protected void kill() {
                System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] Closing network reader"); 
		try {
			// Leaving the group on an interface that has lost its address throws an AssertionError.
			socket.leaveGroup(group);
		}catch (Exception | AssertionError e) {}
		// Cleared before closing, so the exception that closing raises in a blocked receive lands
		// in a loop that then exits.
		activo=false;
		socket.close();
		socket=null;
        }

	public void run() {
		int len;
		byte[] received;
		String address;
		PDPMessage pmess;
		while (activo) {
			System.gc();
			try {
				// A fresh buffer for each packet, sized to the largest allowed message; only the
				// received length is copied on below.
				data=new byte[PDPNetworkManager.MAX_PACKET_SIZE];
				packet=new DatagramPacket(data, data.length);
                		System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] Listening..."); 
				// Receive failures, including those after kill closes or nulls the socket, restart
				// the loop, where the cleared flag ends it.
				socket.receive(packet);
			} catch (Exception e) {continue;}

			address=packet.getAddress().getHostAddress();
			
			// ignore packets sent by this host
			synchronized (localhostaddress) {
				if (localhostaddress.equals(address)) continue;
		        }

			len=packet.getLength();
			received=new byte[len];	
			System.arraycopy(data,0,received,0,len);

			System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] New packet received"); 

			try {
				// A packet that fails to parse is printed and skipped without stopping the thread.
				pmess=new PDPMessage(received);
			} catch (PDPException e) {
				System.out.println("Es aqui");
				e.printStackTrace();
				continue;
			}
			received=null;
			// Unknown function IDs match no case, so the packet is ignored.
			switch (pmess.getFunctionID()) {
			case PDPMessage.PDP_SERVICE_REQUEST: 
	                	System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] New service request received");
				pdp.add(pmess.getPrList());
			   	pdp.newRequest(pmess);
				break;
			case PDPMessage.PDP_SERVICE_REPLY:
	                	System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] New service reply received");
			    	pdp.add(pmess.getServiceEntry());
				pdp.newReply(pmess);
				break;
			case PDPMessage.PDP_SERVICE_DEREGISTER: 
	                	System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] New service deregister received");
			    	pdp.remove(pmess.getServiceEntry());
				break;
			}
		}
		data=null;
		packet=null;
		System.gc();
		System.out.println("[NR] [read ] [@"+System.currentTimeMillis()+"] Network reader is about to stop");
	}
}
