package com.cyrirex.it.pfc.pdp;

import java.util.Collections;
import java.util.Vector;

/** This class saves in a ordenated array the services 
 * known by the user. It cache the registration for a specific
 * of time. Objects of this class 
 * are used as both, the local cache, and the other services. Note that
 * this class has get/add/remove/refresh methods, but not save/load methods.
 * So, the cache is erased when the application is turned off. 
 * 
 * @see PDPCacheData
*/

class PDPCache extends Vector {
  
  /** The PDP parent.*/
  private PDP padre;
  
  /** If the cache is local or not.*/
  private boolean local = false;
  
  /** The maximun size of the cache.*/
  private int max_size;
  
  /** The default service lifetime.*/
  private int pdp_time;

  
  /** Constructor.
   * @param padre The PDP parent.
   * @param max_size The maximun size of the cache.
   * @param local If the cache is local or not (i.e. the services on
   * the cache belongs to the own host or not).
   * @param pdp_time The default service lifetime.
   */
  protected PDPCache(PDP padre, int max_size, boolean local, int pdp_time) {
    // The Vector holds PDPCacheData kept sorted by expiration time, soonest first. refresh and
    // eviction both depend on that order.
    this.padre = padre;
    this.local = local;
    this.max_size = max_size;
    this.pdp_time = pdp_time;
  }
  
  
  /** Add an array of service entries to the cache. Entries with no-caching
   * flag are not added, and entries already hold are not added (if this is not
   * a local cache).
   * @param entry The ServiceEntry array.
   */
  protected void add(ServiceEntry[] entry) {
    //cache is size 0
    if (max_size == 0) return;
    // Null entries and no-caching entries are skipped. The single add rejects duplicates.
    int i,j;
    j = entry.length;
    for (i=0;i<j;i++)
      if (entry[i] != null && !entry[i].isNoCaching())
        add(entry[i].getPDPService(),entry[i].getLifetime());
  }
  
  /** Add a service to the cache. The lifetime is limited to the
   * default pdp time. Services already in the cache (or, for a non-local
   * cache, already in the local cache) are not added.
   * When the cache grows over its maximun size, the first entry is removed.
   * 
   * @param service The service to add
   * @param ttl The service URL lifetime.
   * @return True if the entry was added to the cache. False otherwise.
   */
  protected boolean add(PDPService service, int ttl) {
    //cache is size 0
    if (max_size == 0) return false;
    
    /* Parte extra que comprueba q otro servicio no tenga ya esta */
    if (!local)
      /*busco en el local a ver*/
      if (padre.getCache(true).hasPDPService(service) != -1)
        return false;
    /* fin de la parte extra*/

    boolean r = false;
    // A remote entry is refused if the local cache already holds the service, or if this cache
    // holds it.
    if (hasPDPService(service) == -1) {
      // The TTL is capped at pdp_time. For example, ttl 7200 with pdp_time 3600 stores 3600.
      if (ttl > pdp_time)
        ttl = pdp_time;
      PDPCacheData p = new PDPCacheData(service, ttl, local);
      this.add(p);
      // The sort restores the order after every add. For the local cache, the stored value is the
      // TTL itself, so the order is by TTL.
      Collections.sort(this);
      // When over max_size, index 0 is dropped: the entry expiring soonest, which may be the one
      // just added, and then it was not cached.
      if (this.size() > max_size)
        removeElementAt(0);
      r = contains(p);
    }
    return r;
  }

  /** Get the cached data in the nth position of
   * the cache.
   * @param i The position for getting the object.
   * @return The cached data to return.
   * @throw ClassCastException El objeto no era un PDPCacheData.
   */
  private PDPCacheData getData(int i) throws ClassCastException {
    PDPCacheData data;
    if (i >= 0 && i <= (size()))
      data = (PDPCacheData)elementAt(i);
    else
      data = null;
    return data;
  }
  
  /** Get the ServiceEntry's for a service type.
   * If the cache is 0 sized, returns an empty vector.
   * If the cache is not local, control for the
   * expiration time.
   * 
   * @param service_type The service type to search.
   * @return A Vector with the ServiceEntry array to return.
   */
  protected Vector getServices(String service_type) {
    //cache is size 0
    if (max_size == 0) return new Vector();
    // Refreshing first removes expired remote entries before matching.
    refresh();
    Vector v = new Vector();
    int i,j;
    PDPCacheData data;
    synchronized(this) {
      i = this.size();
      for (j=0;j<i;j++)
        try {
          data = getData(j);
          if (data.hasType(service_type))
            v.add(data.toServiceEntry());
        } catch (ClassCastException e) {
          // A non-PDPCacheData element is removed. Stepping j and i back keeps the next element
          // from being skipped.
          remove(j);
          j--;i--;
        }
    }
    v.trimToSize();
    return v;
  }

  /** Get the position of a service.
   * @param service The service to search.
   * @return The position. -1 if there is no such entry in the cache.
   */
  private int hasPDPService(PDPService service) {
    // This refreshes and then returns the first match. Setting j to i ends the scan.
    refresh();
    int w = -1;
    synchronized(this) {
      int i = size();
      for (int j=0;j<i;j++) 
        if (getData(j).hasService(service)) {
          w = j;
          j = i;
        }
    }
    return w;
  }

  /**Remove entries from the cache.
   * @param entry The array o entries to delete.
   */
  protected void remove(ServiceEntry[] entry) {
    //cache is size 0
    if (max_size == 0) return;
    int i,j;
    j = entry.length;
    for (i=0;i<j;i++)
      remove(entry[i].getPDPService());
  }
  
  /**Remove an entry from the cache.
   * If the service is all, no services are removed.
   * @param service The service to delete.
   */
  private void remove(PDPService service) {
    // A service named "all" is never removed, so the wildcard cannot delete entries.
    if (service.getService().equals("all"))
      return;
    synchronized(this) {
      int i = hasPDPService(service);
      if ( i != -1) {
        remove(i);
      }
    }
  }

  /** Refresh the cache. Removes invalid entries
   * from the cache.
   */
  private void refresh() {
    // Local entries never expire, so there is nothing to refresh.
    if (local) return;
    synchronized(this) {
      int i = size(); 
      int j=0;
      boolean fin = false;
      // Expired entries form a prefix because the list is sorted. The j-- offsets the loop's j++,
      // leaving j equal to the count of expired entries. For example, expired, expired, valid
      // gives j=2. If all are expired, j is size().
      for (j=0;j<i && !fin;j++)
        if (!getData(j).hasExpired()) {
          fin = true;
          j--;
        }
      // The whole expired prefix is dropped in one call.
      if (j > 0) 
        removeRange(0,j);
    }
  }
}
