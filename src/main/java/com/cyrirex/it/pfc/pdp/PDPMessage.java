package com.cyrirex.it.pfc.pdp;

import java.util.Vector;

/**
 * This class implements the PDP message defined internally.
 * <br><br>
 * The PDP messages can be divided in:
 * <ul>
 * <li> PDP_SERVICE_REQUEST
 * <li> PDP_SERVICE_REPLY
 * <li> PDP_SERVICE_DEREGISTER
 * </ul>
 * <br><br>
 * The PRList means Previous Response List. A PDP message has
 * a service type (a simple string) and a vector of entries.
 * The get/set methods return (or set) the local types. 
 * 
 * @see ServiceEntry
 */

class PDPMessage {
  
  /** The code version. */
  public final static byte PDP_VERSION = 1;

  /** The request function. */
  protected final static byte PDP_SERVICE_REQUEST = 1;
  /** The reply function. */
  protected final static byte PDP_SERVICE_REPLY = 2;
  /** The deregister function. */
  protected final static byte PDP_SERVICE_DEREGISTER = 3;
  /** The minimun size header size of an empty message.
   * 3 (version + fn + flags) + 3 (len) + 2 (xid) + 2 (prl). */
  private final static byte MINIMUN_MESSAGE_LENGTH = 10;
  /** Maximun size beacuse of the length field. */
  private final static int MAXIMUN_MESSAGE_LENGTH = 65534;
  
  /** Function id. */
  private byte function_id;
  /** If this message contains more entries that what there are in the msg*/
  private boolean overflow;
  /** If this message contains an any flag messege*/
  private boolean any;
  /** Transaction ID.*/
  private int xid;
  
  /** Service type. */
  private String service_type;
  
  /** Service entry. 
   * Warning: This can be a ServiceEntry[0]. */
  private ServiceEntry[] entry;
  
/************** CONSTRUCTORS *****************/

  /**
   * PDP service request constructor. It initiates the PDPMessage, 
   * for creating a PDP Service Request message. The method 
   * then construct the PDP message. If the service_type field is null
   * an exception is thrown.
   *<br><br>The PR list is null for the first query search.
   * 
   * @param xid The message PDP XID. 
   * @param service_type The service type (a String).
   * @param pr_list The PR list.
   * @param any If this is an any message.
   * @throw PDPException If the service type is null. 
   */
  protected PDPMessage(int xid, String service_type, Vector pr_list, boolean any) throws PDPException {
    // A null type is refused here. A null PR list is treated as empty.
    if (service_type == null)
      throw new PDPException(PDPException.PARSING_ERROR,"Searching for a null service");
    if (pr_list == null)
      pr_list = new Vector();
    int len = pr_list.size();
    this.any = any;
    // An any request never carries a PR list.
    if (any) len = 0;
    function_id = PDP_SERVICE_REQUEST;
    this.xid = xid;
    this.service_type = service_type;
    // The 12 octets are the 10-octet header plus the 2-octet service type length.
    int length = 12 + service_type.getBytes().length,i;
    ServiceEntry e;
    for (i=0;i<len;i++) {
      e = (ServiceEntry)pr_list.elementAt(i);
      length += e.getLength();
      // Once the running length reaches 65534, len becomes i and overflow is set. For example,
      // if entry 5 crosses the limit, entries 0..4 are kept. The loop then ends because i now
      // exceeds len.
      if (length >= MAXIMUN_MESSAGE_LENGTH) {
        len = i;
        overflow = true;
      }
    }
    newEntry(pr_list,len);
  }
  
  /**
   * PDP service reply. It initiates the PDPMessage,
   * for creating a PDP Service Reply message.
   *<br><br>
   * This constructor should not be used directly by external classes, 
   * because is used by the PDP cache manager for sending the notifications.
   * 
   * @param xid The message PDP XID. 
   * @param entry The services entries to send.
   * @throw PDPException When there is no entries in the entry Vector.
   */
  protected PDPMessage(int xid, Vector entry) throws PDPException {
    this(xid,entry,PDP_SERVICE_REPLY);
  }

  /**
   * PDP deregister message. It initiates the PDPMessage, 
   * for creating a PDP deregister message.
   *<br><br>
   * This constructor should not be used directly by external classes.
   * It is used by the PDP for sending the deregistrations to the 
   * SAs/UAs.
   * 
   * @param entry The services entries to send.
   * @throw PDPException When there is no entries in the entry Vector.
   */
  protected PDPMessage(Vector entry) throws PDPException {
    this(0,entry,PDP_SERVICE_DEREGISTER);
  }

  /** PDP message constructor. The method will construct the message only if 
   * there is any entry. 
   * If the entry is greater than the maximun ip packet lenght,
   * only the maximun length the ip packet can handle is used and the rest of the entries are not
   * written but ignored.
   *Note the maximun lenght is 65534 because of the length field in the PDP header.
   *<br><br>
   * This constructor must only be called by the constructors, and not
   * to the external objects.
   * 
   * @param xid The message PDP XID. 
   * @param entry The services entries to send.
   * @param id The PDP message id (3 for deregister; 2 for reply).
   * @throw PDPException When there is no entries in the entry Vector.
   */
  private PDPMessage(int xid, Vector entry, byte id) throws PDPException {
    // The count starts at the 10-octet header, since replies and deregistrations have no service
    // type.
    int len = entry.size(),i;
    int length = MINIMUN_MESSAGE_LENGTH;
    function_id = id;
    any = false;
    this.xid = xid;
    ServiceEntry e;
    for (i=0;i<len;i++) {
      e = (ServiceEntry)entry.elementAt(i);
      length += e.getLength();
      if (length >= MAXIMUN_MESSAGE_LENGTH) {
        len = i;
        overflow = true;
      }
    }
    // A message with no entries is refused. This covers an empty vector, or a first entry that
    // already crosses the limit.
    if (len == 0)
      throw new PDPException(PDPException.PARSING_ERROR);
    newEntry(entry,len);
  }
  
  /** PDP message constructor. The method will construct the message base of a byte array.
   * If the array is not valid the constructor throws a parsing exception.
   *<br><br>
   * This constructor should not be used directly by external classes, 
   * because is used by the PDP network manager for parsing an incoming byte array.
   * 
   * @param data The byte array for parsing.
   * @throw PDPException When the length of the array is not valid or
   * the PDP code version is not equal to the internal one.
   */

  protected PDPMessage(byte[] data) throws PDPException {
    // Input outside 10..65534 octets, a foreign version, or a function outside 1..3 is rejected
    // before any field is read.
    if (data.length < MINIMUN_MESSAGE_LENGTH)
      throw new PDPException(PDPException.PARSING_ERROR);
    if (data.length > MAXIMUN_MESSAGE_LENGTH)
      throw new PDPException(PDPException.PARSING_ERROR);

    /* VERSIONES PDP */
    if (data[0] != PDP_VERSION)
      throw new PDPException(PDPException.PARSING_ERROR);
    
    if (data[1] < PDP_SERVICE_REQUEST || data[1] > PDP_SERVICE_DEREGISTER)
      throw new PDPException(PDPException.PARSING_ERROR);
    
    function_id = data[1];//function_id
    // Flag bits are 0x80 for overflow and 0x40 for any, the same as getFlags.
    overflow = (data[2] & 0x80) == 0x80;//flags
    any = (data[2] & 0x40) == 0x40;

    /* destination array for i/o */
    byte[] temp;
    
    // The XID is in octets 6..7. The 3-octet length field at octets 3..5 is not read.
    temp = new byte[2];
    System.arraycopy(data,6,temp,0,2);
    xid = PDPUtil.toInt(temp);
    ServiceEntry entry;
    
    // Parsing starts at offset 8, the 2-octet entry count.
    int len,i, index = MINIMUN_MESSAGE_LENGTH - 2;
    int entry_len;
    
    switch (function_id) {
      case PDP_SERVICE_REQUEST:{
        
        temp = new byte[2]; //length of the pr_list
        System.arraycopy(data,index,temp,0,2);
        len = PDPUtil.toInt(temp);
        index += 2;
        Vector v = new Vector();
        for (i=0;i<len;i++) {
          // Each entry has 6 fixed octets, and octets 4..5 give the size of the rest. For example,
          // a value of 20 means a 26-octet entry. A truncated entry fails the whole message.
          if (data.length < index + ServiceEntry.MINIMUN_LENGTH)
            throw new PDPException(PDPException.PARSING_ERROR);
          temp = new byte[2];
          System.arraycopy(data,index+4,temp,0,2); 
          entry_len = PDPUtil.toInt(temp) + ServiceEntry.MINIMUN_LENGTH;
          if (data.length < index + entry_len) {
            throw new PDPException(PDPException.PARSING_ERROR);
          }
          /* copying the entry */
          temp = new byte[entry_len];
          System.arraycopy(data,index,temp,0,entry_len);
          // An entry that ServiceEntry rejects is skipped, but its length was already consumed, so
          // parsing stays aligned.
          try {
            entry = new ServiceEntry(temp);
            v.add(entry);
          } catch (PDPException e) {
            /*entrada corrompida*/
          }
          index += entry_len;
        }

        /* service type length and service type */
        if (data.length < index + 2)
          throw new PDPException(PDPException.PARSING_ERROR);
        temp = new byte[2];
        System.arraycopy(data,index,temp,0,2); 
        // The service type is a 2-octet length followed by that many octets. Any octets after it
        // are ignored.
        int lenaux = PDPUtil.toInt(temp);
        index += 2;
        if (data.length < index + lenaux)
          throw new PDPException(PDPException.PARSING_ERROR);
        temp = new byte[lenaux];
        System.arraycopy(data,index,temp,0,lenaux);
        // Decoding uses the platform default charset.
        service_type = new String(temp);
        newEntry(v,v.size());
        break;
      }
      case PDP_SERVICE_REPLY:
      case PDP_SERVICE_DEREGISTER: {
        
        /* Copying the service entries length var */
        temp = new byte[2]; //length of the pr_list
        System.arraycopy(data,index,temp,0,2);
        len = PDPUtil.toInt(temp);
        index += 2;
      
        Vector v = new Vector();
        for (i=0;i<len;i++) {
          
          /*the lifetime has a length of 3 */
          if (data.length < index + ServiceEntry.MINIMUN_LENGTH)
            throw new PDPException(PDPException.PARSING_ERROR);
          temp = new byte[2];
          System.arraycopy(data,index+4,temp,0,2); 
          entry_len = PDPUtil.toInt(temp) + ServiceEntry.MINIMUN_LENGTH;
          if (data.length < index + entry_len)
            throw new PDPException(PDPException.PARSING_ERROR);
          
          /* copying the entry */
          temp = new byte[entry_len];
          System.arraycopy(data,index,temp,0,entry_len);    
          try {
            entry = new ServiceEntry(temp);
            v.add(entry);
          } catch (PDPException e) {
             //entrada corrompida
          }
          index += entry_len;
        }
        /*Si hay algun fallo se ignora */
        newEntry(v,v.size());
        v = null;
      }
    }
  }
  
  
  
  /** Get if the message is any.
   * @return Is this is any.
   */
  protected boolean isAny() {
    return any;
  }


  /** Get the service entry value.
   * Warning: This can be a ServiceEntry[0].
   * @return The service entry value.
   */
  protected ServiceEntry[] getServiceEntry() {
    return entry;
  }


  /** Get the function code of the PDP message.
   * @return The PDP message function code.
   */
  protected byte getFunctionID() {
    return function_id;
  }

  /** Get the previous response list.
   * Warning: This can be a ServiceEntry[0].
   * @return The previous response list field.
   */
  protected ServiceEntry[] getPrList() {
    // This is the same array as getServiceEntry, because a request's entries are its PR list.
    return entry;
  }
  
  /** Get the service type.
   * @return The service type field.
   */
  protected String getServiceType() {
    return service_type;
  }
  
  /** Get the transaction ID.
   * @return The XID field.
   */
  protected int getXID() {
    return xid;
  }
  
  /** Set the transaction ID.
   * @param xid The new XID field.
   */
  protected void setXid(int xid) {
    this.xid = xid;
  }
  
//*************************** Methods *****************************

  /** Get the flags field.
   * @return The flags field.
   */
  private byte getFlags() {
    // The bit layout matches the parsing constructor: 0x80 for overflow, 0x40 for any.
    byte data = 0x0;
    if (overflow) data |= 0x80;
    if (any) data |= 0x40;
    return data;
  }
  
  
  /** Get the PDP byte array of the PDP message. For send the message by wire.
   *<br><br>
   * This method must only be called by the PDP network manager, and not
   * to the external objects.
   *<br>
   * A service request is constructed in the form:<code><pre>
   *  PDP_VERSION     ( 1 octet )
   *  function_id     ( 1 octet )
   *  flags           ( 1 octet )
   *  length          ( 3 octets)
   *  xid             ( 2 octets)
   *  service length  ( 2 octets)
   *  entries         ( n octets)
   *  service length  ( 2 octets)
   *  service type    ( n octets)
   * </pre></code>
   * And A service reply and deregister:<code><pre>
   *  PDP_VERSION     ( 1 octet )
   *  function_id     ( 1 octet )
   *  flags           ( 1 octet )
   *  length          ( 3 octets)
   *  xid             ( 2 octets)
   *  service length  ( 2 octets)
   *  entries         ( n octets)
   * </pre></code>
   * @return The PDP byte array.
   */
     
   protected byte[] getBytes() {
    byte[] data=null;
    byte[] entry=null;
    // The entry count goes into the 2-octet count field at offset 8.
    int j = this.entry.length;
    
    switch (function_id) {
      case PDP_SERVICE_REQUEST:{
        entry = getEntryBytes();
        int pr_len = entry.length, sr_len = service_type.getBytes().length;
        // For example, a request with no entries and the 15-character type "service:printer" is 12
        // + 0 + 15 = 27 octets.
        int length = 12 + pr_len + sr_len;
        data = new byte[length];
        data[0] = PDP_VERSION;
        data[1] = function_id;
        data[2] = getFlags();
        // The layout is the total length at offset 3 (3 octets), the XID at 6, the count at 8,
        // then entries from 10, the type length, and the type.
        System.arraycopy(PDPUtil.toByteArray(length,3),0,data,3,3);
        System.arraycopy(PDPUtil.toByteArray(xid,2),0,data,6,2);
        System.arraycopy(PDPUtil.toByteArray(j,2),0,data,8,2);
        System.arraycopy(entry,0,data,10,pr_len);
        System.arraycopy(PDPUtil.toByteArray(sr_len,2),0,data,10+pr_len,2);
        System.arraycopy(service_type.getBytes(),0,data,12+pr_len,sr_len);
        break;
      }
      case PDP_SERVICE_REPLY:
      case PDP_SERVICE_DEREGISTER: {
        //reply puts the xid
        int length = MINIMUN_MESSAGE_LENGTH;
        entry = getEntryBytes();
        int elength = entry.length;
        length += elength;
        data = new byte[length];
        data[0] = PDP_VERSION;
        data[1] = function_id;
        data[2] = getFlags();
        System.arraycopy(PDPUtil.toByteArray(length,3),0,data,3,3);
        System.arraycopy(PDPUtil.toByteArray(xid,2),0,data,6,2);
        System.arraycopy(PDPUtil.toByteArray(j,2),0,data,8,2);
        System.arraycopy(entry,0,data,10,elength);
        entry = null;
        break;
      }
    }
    return data;
  }




  /** Create th entry vector from the input Vector v. */
  private void newEntry(Vector v, int i) {
    // Only the first i elements are copied, which may be fewer than v.size().
    entry = new ServiceEntry[i];
    int j;
    for (j=0;j<i;j++)
      entry[j] = (ServiceEntry)v.elementAt(j);
  }

  /** Get the entry byte array.
   * @return The entry byte associated to this object.
   */
  private byte[] getEntryBytes() {
    // The first pass sizes the buffer from getLength, and the second copies getBytes. Each entry's
    // getLength must equal its getBytes().length.
    int j = entry.length,i,iaux,laux;
    byte[] aux;
    int elength = 0;
    for (i=0;i<j;i++)
      elength += entry[i].getLength();
    // The local array shadows the field, so the field is reached as this.entry.
    byte[] entry = new byte[elength];
    iaux = 0;
    for (i=0;i<j;i++) {
      aux = this.entry[i].getBytes();
      laux = aux.length;
      System.arraycopy(aux,0,entry,iaux,laux);
      iaux += laux;
    }
    return entry;
  }
}
