package com.cyrirex.it.pfc.pdp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

class NetworkSniffer extends Thread {    
    private boolean loop=false,activenetwork=false;
    private String netif;
    private PDPNetworkManager padre;
    private Object lock;

    NetworkSniffer(PDPNetworkManager padre,Object lock) {
	this.loop=true;
        this.padre=padre;
        this.lock=lock;
        setName("NETWORK_SNIFFER");
        start();
    }

    /**
     * Fails at construction if the named interface does not exist; losing it later only makes red
     * report no address.
     */
    NetworkSniffer(PDPNetworkManager padre,String netif,Object lock) throws Exception {
	this.loop=true;
        this.padre=padre;
        this.lock=lock;
	this.netif=netif;
        NetworkInterface ni=NetworkInterface.getByName(netif);
        if (ni==null) {
		System.out.println("es null");
		throw new Exception("No "+netif+" interface available");
	}
        setName("NETWORK_SNIFFER");
        start();
	System.out.println("[NS] [sniff] [@"+System.currentTimeMillis()+"] Starting network sniffer"); 
    }

    public void run() {
        System.gc();
        while (loop) {
            try {
                synchronized (this) {
                    red();
		    // Waiting on this object releases its monitor, so stopSniffer can take it and notify
		    // to end the wait early.
		    wait(PDPNetworkManager.WAITING_TIME);
                }
            } catch (Exception  e) {}
        }
	System.out.println("[NS] [sniff] [@"+System.currentTimeMillis()+"] Network sniffer is about to stop"); 
        System.gc();
    }

    /**
     * If startNM throws, activenetwork stays false, so the next poll tries the same start again;
     * waiters on the lock are woken only when the state really changes.
     */
    private void updateNetwork(String ip) { 
        if (!activenetwork && ip!=null) {
            padre.stopLoop(); 
	    try {
        	padre.startNM(ip);
	        activenetwork=true;
		synchronized (lock) {        
		    lock.notifyAll();
	            System.out.println("[NS] [sniff] [@"+System.currentTimeMillis()+"] Network is up!"); 
        	}
	    } catch (Exception e) {}
        }
        else if (activenetwork && ip==null) {
            padre.stopLoop(); 
            activenetwork=false;
	    synchronized (lock) {
	        lock.notifyAll();
                System.out.println("[NS] [sniff] [@"+System.currentTimeMillis()+"] Network is down!"); 
	    }
        }
    }

    private void red() {
	Enumeration nets;
	Enumeration en;
	NetworkInterface ni;
	InetAddress ia;
        String ip=null;
	try {
		if (netif!=null && !netif.equals("")) {
			// Any exception in either branch, such as a missing interface or one with no
			// addresses, sets the address to null and counts as network down.
			ni=NetworkInterface.getByName(netif);
			en=ni.getInetAddresses();
			ia=(InetAddress)en.nextElement();
			ip=ia.getHostAddress(); 
		        if (ip.equals("0.0.0.0") || ip.startsWith("127.")) ip=null;
		}
		else {
			nets=NetworkInterface.getNetworkInterfaces();
			if (nets!=null) {
				while (nets.hasMoreElements() && ip==null) {
					ni=(NetworkInterface)nets.nextElement();
                    			en=ni.getInetAddresses();
                    			if (!en.hasMoreElements()) continue; //No address: try the next interface
                    			ia=(InetAddress)en.nextElement();
                    			ip=ia.getHostAddress(); 
					if (ip.equals("0.0.0.0") || ip.startsWith("127.")) ip=null;
				}
			}   
            	}
        } catch (Exception e) {ip=null;}
	updateNetwork(ip);
    }
 
    public void stopSniffer() {
       synchronized (this) {
		System.out.println("[NS] [sniff] [@"+System.currentTimeMillis()+"] Closing network sniffer"); 
		loop=false;
		notify();
	}
    }
}
