/*
 * Sends queued PDP messages to the multicast group from a socket bound to the host's address and
 * the protocol port. Callers enqueue message bytes through newData, and the writer thread takes
 * them in order under the lock and sends each outside it, so enqueuing never waits on the network.
 * kill closes the socket, drops pending messages and wakes the thread so it exits.
 */
package com.cyrirex.it.pfc.pdp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Vector;

class NetworkWriter extends Thread {

    private DatagramPacket packet;
    private Object lock;
    private boolean active;
    private Vector queue=new Vector(); //Messages not yet taken by the writer thread
    private InetAddress group;
    private MulticastSocket socket;

    NetworkWriter(InetAddress in,String hostAddress) throws Exception {
	InetAddress ia=InetAddress.getByName(hostAddress);
	InetSocketAddress isa=new InetSocketAddress(ia,PDPNetworkManager.PORT);
        lock=new Object();
        active=true;
        packet=null;
	group=in;
      	socket=new MulticastSocket(isa);
        setName("NETWORK_WRITER");
        start();
	System.out.println("[NW] [write] [@"+System.currentTimeMillis()+"] Starting network writer."); 
	System.out.println("[NW] [write] [@"+System.currentTimeMillis()+"] Using "+hostAddress+" address");
    }


    void kill() {
        synchronized (lock) {
	    System.out.println("[NW] [write] [@"+System.currentTimeMillis()+"] Closing network writer"); 
	    socket.close();	
            queue.clear();
	    group=null;
	    socket=null;
            active=false;
            lock.notify();
        }
    }

    protected void newData(PDPMessage pmess) {
        synchronized (lock) {
            queue.add(pmess.getBytes());
            lock.notify();
        }
    }

    public void run() {
        int len;
        byte[] outgoing;
        while (active) {
            System.gc();
            synchronized (lock) {
                if (queue.isEmpty()) {
                    try {
                        lock.wait();
                    }catch (Exception e) {}
                    // A wake with nothing queued, such as the one from kill, goes back to the loop
                    // test, which exits once active is false.
                    if (queue.isEmpty()) continue;
                }
                outgoing=(byte[])queue.remove(0); //Each queued array is the message's own, so no copy is needed
                len=outgoing.length;
            }
	    packet=new DatagramPacket(outgoing, len, group, PDPNetworkManager.PORT);	    
	    try {
	    	// Send failures, including on a socket closed by kill, are swallowed and that message
	    	// is lost.
	    	socket.send(packet);
	    	System.out.println("[NW] [write] [@"+System.currentTimeMillis()+"] Packet sent"); 
	    } catch (Exception e) {}
            outgoing=null;
        }
	lock=null;
        packet=null;
        System.gc();
	System.out.println("[NW] [write] [@"+System.currentTimeMillis()+"] Network writer is about to stop");
    }
}
