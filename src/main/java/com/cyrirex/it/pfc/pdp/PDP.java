package com.cyrirex.it.pfc.pdp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * PDP class. This class is the entry point to PDP API.
 *<br><br>
 * This class create the different support objects (cache, network manager, SAs and UAs).
 * Here is the API for controlling local services and searching for remote services, 
 * as a high-level API.
 *<br><br>
 * Note that each PDP application must have a 
 * instance of a PDP object for communication 
 * with other PDP applications.
 *<br><br>
 * The PDP class must be used in this order:<br>
 * [PDP Constructor] -> [registration] -> [send query] <-> [manage replies] -> [deregistration].
 *<br>
 * While the application is running, the registration and the UA may change.
 *<br><br>
 * The PDP uses a network interface dinamically and periodically searching for a valid one.
 * However, this can be forced in the PDP constructor
 */

public class PDP {

  /** Controls the mazimum simultaneus remote PDP queries the SA is allowed to reply.*/
  private static final byte MAX_CONNECTIONS = 10;
  
  /** The waiting time for the UA / SA searching for configuration and neibourghs. */
  protected static final int CONFIG_WAIT_REPLY = 15;

  /** The waiting time for the client searching for a service. */
  public static final int CLIENT_WAIT = 20000;

  /** The waiting time between the PDP messages transmition when registering services. 
   * If this is 0 the transmission is inmmediate.
   */
  public static final int CONFIG_WAIT_TRANSMIT = 10;

  /** The default service availability time
   * that this PDP used for its services.*/
  public final static int DEFAULT_AVAILABILITY_TIME = 3600;
  
  /** The PDP UA.*/
  private PDP_UA ua;

  /** THe PDP SA list.*/
  private PDP_SA sa[];
  
  /** The Network Manager.*/
  private PDPNetworkManager nm;

  /** The Local cache.*/
  private PDPCache local;
  
  /** The "Other" cache.*/
  private PDPCache cache;
  
  /** The boolean for controking if the UA is active.*/
  private boolean ua_active;
  
  /** The boolean for controking if the SA is active.*/
  private boolean sa_active;
  
  /** If the PDP must deregister all its services when finish.*/
  private boolean deregister;
  
  /** Internal PDP boolean for controling new data received by the UA.*/
  private boolean new_data;
  
  /** The boolean for controking if the UA is doing a service discovery.*/
  private boolean ua_busy;
  
  /** The default service availability time. */
  private int pdp_time;
  
  /** The next XID unused.*/
  private int xid;
  
  /** The vector for the UA answer.*/
  private Vector reply;
  
  /** The object for notifying when data arrives.*/
  private Object SDnotifier;

  /** The object for notifying when a new network interface exist.*/
  private Object NTnotifier;
  
  /** Access control object for for UA changes.*/
  private Object UAlock;

  /** Access control object for SA changes.*/
  private Object SAlock;

  /** Access control object for the deregister.*/
  private Object DElock;
  
  /** The current localhost address.*/
  private String localhostadress;

  /** Constructor with a default network interface.
   * 
   * @param local_length The size for the local cache (local services).
   * @param cache_length The size for the cache (remote PDP services).
   * @param pdp_time The service avaibility time default value.
   * The remote application can cache local services for a specific 
   * of time. If the cache uses a expiration time greater than the 
   * service ttl, the PDP API will not answer the service.
   * The time is in seconds.
   */
  public PDP(int local_length, int cache_length, int pdp_time) throws Exception {
    /* 2 bytes maximo 18h*/
    if (pdp_time > ((1 << 16) - 1))
      pdp_time = (1 << 16) - 1;
    // The TTL given has already been capped at 65535 seconds, about 18 hours, the most a 2-octet
    // field can hold.
    sa = null;
    ua = null;
    // The starting XID lies in 0..65533. searchService increments it before each query, so the
    // first query uses the start value plus one.
    xid = (int)(Math.random() * 65534.0);
    this.pdp_time = pdp_time;
    // The local cache is built with local=true, so its entries never expire. The remote cache's
    // entries do expire. Both caches cap any TTL at pdp_time.
    local = new PDPCache(this, local_length,true, pdp_time);
    cache = new PDPCache(this, cache_length,false, pdp_time);
    ua_active = false;
    sa_active = false;
    deregister = false;
    new_data = false;
    ua_busy = false;
    // The locks and notifiers are created before the network manager, which is handed this PDP and
    // NTnotifier.
    UAlock = new Object();
    SAlock = new Object();
    DElock = new Object();
    SDnotifier = new Object();
    NTnotifier = new Object();
    reply = null;       
    nm = new PDPNetworkManager(this, NTnotifier);
    // This runs last because addLocal needs the local cache to exist already.
    getServicesFromFile();
  }

  /** Constructor with an specific network interface.
   * 
   * @param local_length The size for the local cache (local services).
   * @param cache_length The size for the cache (remote PDP services).
   * @param pdp_time The service avaibility time default value. 
   * The remote application can cache local services for a specific 
   * of time. If the cache uses a expiration time greater than the 
   * service ttl, the PDP API will not answer the service.
   * The time is in seconds.
   * 
   * @param netif The local interface for the PDP.
   * 
   * @throw Exception If the cache can't be loaded.
   * 
   */
  public PDP(int local_length, int cache_length, int pdp_time, String netif) throws Exception {
    /* 2 bytes maximo 18h*/
    if (pdp_time > ((1 << 16) - 1))
      pdp_time = (1 << 16) - 1;
    sa = null;
    ua = null;
    xid = (int)(Math.random() * 65534.0);
    this.pdp_time = pdp_time;
    local = new PDPCache(this, local_length,true, pdp_time);
    cache = new PDPCache(this, cache_length,false, pdp_time);
    ua_active = false;
    sa_active = false;
    deregister = false;
    new_data = false;
    ua_busy = false;
    UAlock = new Object();
    SAlock = new Object();
    DElock = new Object();
    SDnotifier = new Object();
    NTnotifier = new Object();
    reply = null;       
    // The only difference from the other constructor is the fixed interface name passed to the
    // network manager.
    nm = new PDPNetworkManager(this, netif, NTnotifier);
    getServicesFromFile();
  }

  /** Register the services in pdp.conf.
   * This services are the UIs of a PDP app during the app is running.
   * These services are liberated if and only if the PDP app is terminated
   * (deregisterServices).
   */
  public void getServicesFromFile() {
    System.out.println("Adding services from pdp.conf");

    /* Read pdp.conf */
    FileReader pdpregFile = null;
    try {
      // The path is relative to the working directory: configuration/pdp.conf.
      pdpregFile = new FileReader("configuration" + File.separator + "pdp.conf");
    } catch (FileNotFoundException ex) {
      // When the file is missing, nothing is registered and the constructor carries on. Run from
      // an archive, the class path has no "." to name.
      URL urlResource = ClassLoader.getSystemClassLoader().getResource(".");
      System.out.println((urlResource == null ? "" : urlResource.toString()) + "configuration/pdp.conf not found");
      return;
    }

    BufferedReader pdpregBuff = new BufferedReader(pdpregFile);
    String line;
    String serviceName;
    String serviceUrl;
    String serviceTtl;
    int ttl;

    try {
      while (pdpregBuff.ready()) {
        line = pdpregBuff.readLine().trim();

        if (line.indexOf("service:") == 0) {
          int index1 = "service:".length();
          int index2 = line.indexOf(",", index1 + 1);
          if (index2 != -1) {
            serviceName = line.substring(index1, index2);
            index1 = index2 + 1;
            index2 = line.indexOf(",", index1);
            if (index2 != -1) {
              serviceUrl = line.substring(index1, index2);
              serviceTtl = line.substring(index2 + 1);
              // The TTL text must be a plain integer, because only the whole line is trimmed. A
              // NumberFormatException is not caught in this method.
              ttl = Integer.valueOf(serviceTtl).intValue();
              // addLocal returns false for a duplicate or a zero-sized local cache, and then
              // nothing is printed.
              if (addLocal(serviceName, serviceUrl, ttl))
                System.out.println("service:" + serviceName + "@" + serviceUrl + "," + ttl + " is add to pdp");
            }
          }
        }
      }
    } catch (IOException ex) {
      // An error stops reading at the current line. Services added from earlier lines stay
      // registered.
      System.out.println("Error in reading pdp.conf file");
    } catch (PDPException ex) {
      System.out.println("Error in PDP registration");
    } finally {
      try {
        pdpregBuff.close();
      } catch (IOException ex) {}
    }

  }
  
  /** En/disable the User Agent.
   * @param active True for ebabling.
   */
  public void setUA(boolean active) {
    // A running search is stopped, and its waiter woken, before ua_active is cleared, because
    // stopUA throws when the UA is already disabled. That exception is swallowed when disabling
    // twice.
    synchronized(UAlock) {
      try {
        if (!active)
          stopUA();
      } catch (Exception e) {}
      ua_active = active;
    }	
  }
  
  /** En/disable the Service Agent.
   * @param active True for ebabling.
   */

  public void setSA(boolean active) {
    // Enabling replaces the slot array with MAX_CONNECTIONS empty slots without stopping running
    // SAs. The invariant is that sa is non-null whenever sa_active is true. Both change together
    // under SAlock, and the other SA methods rely on this.
    synchronized(SAlock) {
      if (active)
        sa = new PDP_SA[MAX_CONNECTIONS];
      else
        sa = null;
      sa_active = active;
    }	
  }
  
  /** En/disable the local services deregistarion from PDP.
   * Use this feature if want local service to be the same when
   * the PDP app is running and when not.
   * @param active True for ebabling.
   */
  public void setDereg(boolean active) {
    synchronized(DElock) {
      deregister = active;
    }	
  }

  /** Add an entry to the local cache. This method allows an application 
   * registrates a service in its PDP. Note the PDP manage (search, registar) 
   * and cache. The service availability time will be the PDP time if is less
   * than the service availability time or the service time otherwise.
   * 
   * @param service service:printer:lpr
   * @param url service:printer:lpr://host/queue
   * @param ttl service time in seconds.
   * @return True if the entry was added to the cache. False otherwise.
   * @throw PDPException If the service can not be parsed.
   */
  public boolean addLocal(String service, String url, int ttl) throws PDPException {
    // Only the ServiceURL constructor can raise the PDPException. local.add reports a duplicate or
    // a full-stop zero-size cache by returning false.
    ServiceURL u = new ServiceURL(service,url);
    return local.add(u, ttl);
  }
  
  /** The method for searching a service in pdp. The UA is started with the data of
   * the service type. The value returned is the monitor (notifier) 
   * that warns when there is new data available.
   * If the UA is busy the method returns (and throw an exception) inmediatly.
   * Stops the UA after the service discovery is over.
   * @param type The service type.
   * @param any If this is an any search.
   * @return The lock object for waiting reply. When the UA notifies, new data is available.
   * An exception is thrown when the UA is busy.
   * @throw PDPException When the UA is busy or is disabled.
   */
  public Object searchService(String type,boolean any) throws PDPException {
    // Only one discovery may run at a time. Resetting reply and new_data keeps getResponse from
    // returning a previous search's results.
    synchronized(UAlock) {
      if (!ua_active)
        throw new PDPException(PDPException.UA_DISABLED);
      if (ua_busy)
        throw new PDPException(PDPException.UA_BUSY);
      else {
        new_data = false;
        ua_busy = true;
        reply = null;
        // The new XID is set under UAlock so that newReply matches incoming replies to this query
        // only.
        xid++;
        ua = new PDP_UA(this, type, xid,any);
      }
    }
    // The caller waits on this monitor. reply() and stopUA() wake a single waiter with notify().
    return SDnotifier;
  }
  
  /** If new data is available and UA is ebabled, this method returns the new data.<br><br>
   * After this method returns the UA is killed. For getting more data re-call the
   * searchService method. <br>
   * If this method is called when there is no-one, it returns a <code>null</code> value. 
   * @return The service discovery results.
   * @throw PDPException When the UA is disabled. 
   */
  public Vector getResponse() throws PDPException {
    Vector data = null;
    synchronized(UAlock) {
      if (!ua_active)
        throw new PDPException(PDPException.UA_DISABLED);
      // With no new data this returns null and leaves the search running. Taking the data kills
      // the UA, which frees it for the next searchService.
      if (new_data) {
        data = reply;
        new_data = false;
        killUA();
      }
    }
    return data;
  }

  /** Returns the entire cache dump of the PDP, i.e. the services discovered during the app
   * lifetime.
   * @return The cache dump.
   */
  public Vector showCache() {
    // Local services are listed first, then remote ones. Fetching from the remote cache drops its
    // expired entries.
    Vector v = new Vector();
    v.addAll(local.getServices("all"));
    v.addAll(cache.getServices("all"));
    return v; 
  }
  
  /** If there is an active service discovery, the service discovery is stopped.
   * It unblocks the searchService monitor (notifier) for continue.
   * The UA is killed normally. This method does nothing if no service discovery
   * is running.
   * @throw PDPException When the UA is disabled.
   */
  public void stopUA() throws PDPException {
    synchronized(UAlock) {
      if (!ua_active)
        throw new PDPException(PDPException.UA_DISABLED);
      // new_data is cleared, so a getResponse after a stop returns null.
      if (ua_busy) {
        ua.stopUA();
        new_data = false;
        killUA();
        // The lock order is UAlock then SDnotifier, the same as in reply(). Keeping that order
        // avoids the two methods blocking each other.
        synchronized(SDnotifier) {
          SDnotifier.notify();
        }
      }
    }
  }
  
  /** Get a monitor (notifier) that warns when a new network interface 
   * is up or down.
   * @return The monitor (notifier) that warns when a new local address is up or down.
   */
  public Object getNetworkLock() {
    return NTnotifier;
  }
  
  /** Get current local address.
   * @return The localhost address (without "/" as prefix).
   * Return 0.0.0.0 if there is no interface active.
   */
  public String getLocalhostAddress() {
    return localhostadress == null?"0.0.0.0":localhostadress;
  }
  
  /** Test if there is any network interface ebabled.
   * @return <code>true</code> if there is localhost address.
   */
  public boolean isConnected() {
    if (localhostadress != null)
      return true;
    return false;
  }

  /** Call it when you do not want this object no more, it stop
   * all actives processes.
   */
  public void byebye() { 
    // Deregistration goes first because it sends through nm, which is stopped and nulled further
    // down.
    deregister();
    try {
      stopUA();
    } catch (Exception e) {}
    nm.stopLoop();
    nm.stopSniffer();
    synchronized(NTnotifier) {
      NTnotifier.notify();
    }
    ua_active = false;
    sa_active = false;
    deregister = false;
    // After this the object cannot be reused. nm and the locks are null, so later calls fail with
    // NullPointerException.
    SDnotifier = null;
    ua = null;
    sa = null;
    nm = null;
    UAlock = null;
    SAlock = null;
    DElock = null;
    reply = null;
    local = null;
    pdp_time = 0;
    xid = 0;
    System.gc();
  }
  
  /** Only de NetworkManager can use this method.
   * It warns a PDP thats the network manager has changed.
   * @param localhostaddress The new localhost address.
   */
  protected void networkInformation(String localhostaddress) {
    localhostadress = localhostaddress;
  }
  
  /** The SA uses this method for getting the default
   * service time (the application can change it
   * in the constructor).
   * @return The default local services lifetime.
   */
  protected int getTTL() {
    return pdp_time;
  }
  
  /** Get the asked cache.
   * @param local The local cache (if true) or the other services cache (if <b>not</b> true).
   * @return The asked cache.
   */
  protected PDPCache getCache(boolean local) {
    if (local)
      return this.local;
    return cache;
  }

  /** Remove an array of services from the cache. A PDP message can contain 
   * the deregistration of several services. Only the cache can remove data.
   * 
   * @param data The array of entries to remove.
   */
  protected synchronized void remove(ServiceEntry[] data) {
    cache.remove(data);
  }
  
  /** Add an array of services to the cache. A PDP message can contain 
   * several services. Note this services must come from remote hosts, if not
   * will not be added (a check is made).
   * Only the cache can add data.
   * 
   * @param data The array of entries to add.
   */
  protected synchronized void add(ServiceEntry[] data) {
    cache.add(data);
  }
  
  /** Only the cache and UA can send reply messages.
   * It allows to PDP to send a reply either the PDP, SA or UA
   * code version is different.
   * Called by the network manager.
   * @param msg The PDP message to send.
   */
  protected synchronized void newReply(PDPMessage msg) {
    // A reply carrying the current XID goes to the UA, but only while a search is running. The
    // lock order is the PDP monitor, then UAlock, then SAlock.
    int msg_xid = msg.getXID(),sa_xid;
    synchronized(UAlock) {
      if (ua_active && msg_xid == xid && ua_busy)
          ua.newData(msg.getServiceEntry());
    }
    synchronized(SAlock) {
      if (sa_active && msg_xid != xid)
        for (int i=0;i<MAX_CONNECTIONS;i++)
          if (sa[i] != null) {
            // Each SA's getName() is parsed as a decimal XID. killSA matches on the same string.
            sa_xid = Integer.parseInt(sa[i].getName());
            if (sa_xid == msg_xid)
              sa[i].newData(msg.getServiceEntry());
          }
    }
  }
  
  /** Only the network manager class can send network requests. 
   * It initiates a SA thread to reply if there is no one (there is no alive SA) with the same xid.
   * This method checks if the xid of the request belongs to an SA
   * and if it is the case, ignores the message.
   * @param msg The PDP message to send.
   */
  protected void newRequest(PDPMessage msg) {
    // A request carrying this PDP's current search XID is ignored.
    if (msg.getXID() == xid)
      return;
    synchronized(SAlock) {
      // The first empty slot, or the first slot whose SA is no longer alive, gets the new SA. When
      // all MAX_CONNECTIONS slots are busy, the request is dropped.
      if (sa_active)
        for (int i=0;i<MAX_CONNECTIONS;i++)
          if (sa[i] == null || 
              (sa[i] != null && !sa[i].isAlive())) {
          // Setting i to MAX_CONNECTIONS ends the loop after filling one slot.
          sa[i] = new PDP_SA(this, msg);
          i = MAX_CONNECTIONS;
        }
    } 
  }
  
  /** Only the UA/SA and the cache use the network manager.
   * It uses the network manager for sending a messgage to the network.
   * [wrapper]
   * @param msg The PDP message to send.
   */
  protected synchronized void toNetworkManager(PDPMessage msg) {
    // Being synchronized on the PDP, this sends one message at a time.
    nm.newData(msg);
  }
  
  /** Only the cache can do this (the cache needs the UA internals).
   * Inform the PDP that new services are available.
   * @param data This is the Vector with new services.
   */
  protected void reply(Vector data) {
    // reply and new_data are set together under UAlock, so getResponse never sees one without the
    // other.
    synchronized(UAlock) {
      reply = data;
      new_data = true;
      synchronized(SDnotifier) {
        SDnotifier.notify();
      }
    }
  }

  /** Only the SA can kill itself.
   * It sets the SA value null.
   * @param xid The xid of the SA to kill in a String format.
   */
  protected void killSA(String xid) {
    // Every slot whose name equals xid is cleared.
    synchronized(SAlock) {
      if (sa_active)
        for (int i=0;i<MAX_CONNECTIONS;i++)
          if (sa[i] != null && sa[i].getName().equals(xid))
            sa[i] = null;
    }
  }
  
  /** Kill the UA, i.e. the UA value is null.
   * @throw PDPException When the UA is disabled.
   */
  private void killUA() throws PDPException {
    // Callers hold UAlock. This throws when the UA is disabled, which is why setUA calls it before
    // clearing ua_active.
    if (ua_active) {
      ua = null;
      ua_busy = false;
    } 
    else
      throw new PDPException(PDPException.UA_DISABLED);
  }
  
  /** It send a PDP message with the deregistration of the local services.*/
  private void deregister() {
    // All local services go out in one deregister message. With an empty local cache, PDPMessage
    // throws PARSING_ERROR and nothing is sent.
    synchronized(DElock) {
      if (deregister) {
        Vector v = local.getServices("all");
        try {
          PDPMessage msg = new PDPMessage(v);
          toNetworkManager(msg);
          // Nothing in this class notifies DElock, so this waits up to one second before byebye
          // stops the network manager.
          DElock.wait(1000);
        } catch (PDPException e) {
        } catch (Exception e) {}
      }
    }
  }
}
