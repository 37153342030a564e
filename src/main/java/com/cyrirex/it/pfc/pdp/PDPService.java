/*
 * Contract for a discoverable service: type, URL, attributes, description, byte form and equality
 * tests.
 */
package com.cyrirex.it.pfc.pdp;

public interface PDPService {

	public String getService();

	public String getURL();

	public String getAttributes();

	public String getDescription();

	public boolean equals(String s);

	public boolean equals(PDPService s);

	public byte[] getBytes();

}
