package com.cyrirex.it.pfc.pdp;

/** Base class for the cache manager. It saves the service
 * and the expire time.
 * <br><br>
 * The expiration time is a long value obtained from system (<code>System.currentTimeMillis()</code>).
 * 
 * @see PDPCache 
 * @see ServiceEntry 
 * 
 */

class PDPCacheData implements java.lang.Comparable {
  
  /** The service (address) and its type. */
  private PDPService service;
  
  /** The TTL of the service. */
  private long expiration_time;

  /** If this cache data is local or not.*/
  private boolean local;
  

  /**Constructor. Sets the availability time and the expiration time
   * of the data cached.
   * @param service The cached service (address) and its type.
   * @param ttl The service lifetime.
   * @param local If this cache data is local or not.
   */
  protected PDPCacheData(PDPService service, long ttl, boolean local) {
    this.service = service;
    this.local = local;
    // Seconds are converted to milliseconds. For example, ttl 600 becomes 600000.
    ttl *= 1000;///passing from seconds to milliseconds
    // A remote entry stores an absolute deadline: now plus 600000. A local entry stores only the
    // duration, since it never expires.
    if (!local)
      expiration_time = System.currentTimeMillis() + ttl;
    else
      expiration_time = ttl;
  }

  /** Compute if the cache is expired or not.
   * A local cache never expires.
   * @return If the cached data has expired.
   */
  protected boolean hasExpired() {
    if (local)
      return false;
    if (System.currentTimeMillis() >= expiration_time)
      return true;
    else 
      return false;
  }
  
  /** If this service type is not valid, it does not matter if the class data is valid or not.
   * 
   * @param service_type The service type to compare.
   * @return If this cached data is valid and hold the asked service type.
   */
  protected boolean hasType(String service_type) {
    return service.equals(service_type) && !hasExpired();
  }
  
  /** If the service has not expired and the registration and the service are enterily equal.
   * @param service The service to compate.
   * @return If this cached data is valid and hold the asked service.
   */
  protected boolean hasService(PDPService service) {
    if (!hasExpired()) {
      if (this.service.equals(service)) {
        return true;
      }
    }
    return false;
  }
  
  /** It returns the cache data in a ServiceEntry form for its transmision w/ a PDP message.
   * The lifetime must be plus from system time-stamp and remove the expiration time, i.e.
   * we give the time the service has alive.
   * @return The cache data in ServiceEntry form.
   */
  protected ServiceEntry toServiceEntry() {
    long ttl;
    // Local entries report their stored TTL. Remote entries report the whole seconds left. For
    // example, 90500 ms left gives 90, and under one second left gives 0.
    if (local)
      ttl = expiration_time / 1000;
    else
      ttl = (expiration_time - System.currentTimeMillis()) / 1000;
    return new ServiceEntry(service,ttl);
  }
  

  /** Compara this object with the data given by expiration time.
   <ul>
   <li>return 0 if both objects are equals.
   <li>return a positive value if this object us bigger than the data object.
   <li>return a negative value if this object us smaller than the data object.
   </ul>
   */
  public int compareTo(Object data) {
    PDPCacheData c = (PDPCacheData)data;
    
    // Entries sort ascending by expiration. All entries in one cache share the local flag, so both
    // values are of the same kind.
    return (int)(this.expiration_time - c.expiration_time);
  }
}
