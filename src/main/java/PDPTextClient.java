/*
 * Console client for the same discovery engine. It asks for an availability time and a network
 * interface, builds a PDP with local and remote cache sizes of 10 and all three roles on, and then
 * reads commands in a loop. EXIT ends the loop and sends byebye. CACHE prints the cache and ADD
 * registers a local service. Any other word is searched for, blocking on the lock the engine
 * returns until results can be read.
 */
import com.cyrirex.it.pfc.pdp.PDP;
import com.cyrirex.it.pfc.pdp.PDPException;
import com.cyrirex.it.pfc.pdp.ServiceEntry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class PDPTextClient  {
  
  public static void main(String[] args)  {
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      boolean loop = true;
      PDP pdp;
      String l;
      
      int time ;

      try {
        System.out.print("Enter availability time for this device (minutes): ");
        l = br.readLine().trim();

        // Minutes are turned into seconds, e.g. 10 becomes 600.
        time  = Integer.parseInt(l) * 60;
      }
     catch(NumberFormatException nfe) {
        // Input that does not parse gives a random time from 500 to 1499 seconds.
        time  = ( (int) (Math.random() * 1000)) + 500;
        System.out.println("Using a random timer");
      }

      System.out.println("Availability time: " + time + "s\n\n");
      System.out.print("Enter network interface to use (e.g. eth0): ");
      l = br.readLine().trim();
     
      pdp = new PDP(10,10,time ,l);
      pdp.setDereg(true);
      pdp.setUA(true);
      pdp.setSA(true);

      Object obj = new Object();
      synchronized(obj) {
        // Waits one second after the engine starts, before the menu is printed.
        obj.wait(1000);
      }

      System.out.println("\n\nPDP Client. (text console version)");
      System.out.println("\n   Commands:");
      System.out.println("\t\"EXIT\"    to exit");
      System.out.println("\t\"CACHE\"   to show the cache");
      System.out.println("\t\"ADD\"     to add new services to the local cache");
      System.out.println("\t[ENTER]   to show the command prompt");
      System.out.println("\t\"foo\"     to discover the \"foo\" service\n\n");

      while(loop) {
        System.out.print("\"EXIT\" \"CACHE\" \"ADD\" [service]: ");
        // Input is lowercased, so service names are searched in lowercase.
        l = br.readLine().trim().toLowerCase();

        System.out.println();

        if(l.equals("")) continue;

        if(l.equals("exit")) {
          loop = false;
          continue;
        }

        if(l.equals("add")) {
          try {
            System.out.print("  service type...... ");
            String type = br.readLine().trim();
            System.out.print("  service location.. ");
            String url = br.readLine().trim();

            String desc = "service:"+type+"://"+url;

            // Local services get the device's availability time as their lifetime.
            if(pdp.addLocal(type,url,time)) System.out.println("  Service " + desc + " added");
            else System.out.println("  Couldn't add service " + desc);

            System.out.println();

            continue;
          }
          catch(PDPException pdpe) {
            System.out.println("Error: " + pdpe.getData());
            continue;
          }
        }
        else if(l.equals("cache")) {
          Vector vector = pdp.showCache();
          int len = vector.size();
          System.out.println("\n---------------------");
          for(int i=0;i<len;i++) {
            System.out.println(((ServiceEntry)vector.elementAt(i)).getPDPService().getDescription() + " " + ((ServiceEntry)vector.elementAt(i)).getLifetime());
          }
          System.out.println("---------------------\n");

          continue;
        }

        String service = l;
        
        boolean b;
        
        // The word "all" skips the ANY/ALL prompt and searches with false, the ALL setting; any
        // other reply to that prompt returns to the command prompt.
        if (!service.equals("all")) {
	        System.out.print("\"ANY\" \"ALL\" : ");
	        l = br.readLine().trim().toLowerCase();
	    
	        if(l.equals("any")) b = true;
	        else if(l.equals("all")) b = false;
	        else continue;
	    }
	    else
	    	b = false;
	    
        
        
        // The caller waits on the returned lock until it is notified, then reads the results with
        // getResponse.
        Object lock = pdp.searchService(service,b);
        synchronized(lock) {
          lock.wait();
        }
        
        Vector vector = pdp.getResponse();
        int len = vector.size();
        System.out.println("\n---------------------");
        for(int i=0;i<len;i++) {
          System.out.println(((ServiceEntry)vector.elementAt(i)).getPDPService().getDescription() + " " + ((ServiceEntry)vector.elementAt(i)).getLifetime());
        }
        System.out.println("---------------------\n\n");

      }

      pdp.byebye();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

}
