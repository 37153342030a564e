package com.cyrirex.it.pfc.pdp;

/**
 * PDP exception class.
 * <br>
 *  A PDPException is divided in code and data.
 * <br><br>
 *  The code number and explanation are:
 * <ul>
 * <li> 0: PDP_GENERAL_ERROR
 * <li> 1: PARSING_ERROR
 * <li> 3: NETWORK_ERROR
 * <li> 4: UA_BUSY
 * <li> 5: UA_DISABLED
 * </ul>
 * <br>
 * The data is an alfanumeric string with details of the exception.
 */
public class PDPException extends Exception {
	
  /** PDP codes errors */
  
  public final static byte PDP_GENERAL_ERROR = 0;
  /**
   * Code 2 has no constant. It, 0 and any other value map to "Internal error".
   */
  public final static byte PARSING_ERROR = 1;
  public final static byte NETWORK_ERROR = 3;
  public final static byte UA_BUSY = 4;
  public final static byte UA_DISABLED = 5;

  String data;
  int code;
  
  /** Constructor. 
   * @param code The error code.
   * @param data The error description in human readable form.
   */
  public PDPException(int code, String data) {
    this.code = code;
    this.data = data;
  }

  /** Constructor. 
   * @param code The error code.
   * The error description is in human readable form and default.
   * @see #defaultData
   */
  public PDPException(int code) {
    this.code = code;
    // defaultData reads this.code, so the code must be assigned first.
    this.data = defaultData();
  }

  /** Constructor. 
   * @param data The error description in human readable form.
   */
  public PDPException(String data) {
    this(PDP_GENERAL_ERROR,data);
  }


  /** The error description default in human readable form.
   * Use for identify any error code listed.
   * @return The error description in human readable form.
   */
  private String defaultData() {
		String r ="";
		
		switch (code) {
			case PARSING_ERROR: {
				r = "Parsing error";
				break;
			}
			case NETWORK_ERROR: {
				r = "Network error";
				break;
			}
			case UA_BUSY: {
				r = "UA is working. Get the reply or stop UA.";
				break;
			}
			case UA_DISABLED: {
				r = "UA is disabled.";
				break;
			}
			default: {
				r = "Internal error";
			}
		}
		return r;
	}

  /** The data exception in human readable form. In the constructor,
   * The error data can be specified o calculated if the error only contains a code.
   * @return the data error in human readable form.
   */
  public String toString() {
    // The output is the code, a period, then the text. For example, "5. UA is disabled.".
    return (new StringBuffer(String.valueOf(code)).append(". ").append(data).toString());
  }

  /** The data exception in human readable form. In the constructor,
   * The error data can be specified o calculated if the error only contains a code.
   * @return the data error in human readable form.
   */
	public String getData() {
		return data;
	}
}
