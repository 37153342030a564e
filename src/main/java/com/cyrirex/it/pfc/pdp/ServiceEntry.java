/*
 * Pairs a service with a lifetime and a no-caching flag, and converts it to and from a wire
 * record. Byte 0 holds the no-caching flag in its top bit and byte 1 is zero. Bytes 2-3 hold the
 * lifetime and bytes 4-5 the description length, both big-endian, followed by the description
 * bytes.
 */
package com.cyrirex.it.pfc.pdp;

public class ServiceEntry {

	public static final byte MINIMUN_LENGTH = 6;

	private boolean no_caching = false;
	private long lifetime;
	private PDPService service;

	protected ServiceEntry(PDPService service, long lifetime) {
		this.lifetime = lifetime;
		this.service = service;
	}

	protected ServiceEntry(byte[] data) throws PDPException {
		if (data == null) throw new PDPException(PDPException.PARSING_ERROR);
		if (data.length < MINIMUN_LENGTH) throw new PDPException(PDPException.PARSING_ERROR);

		//Length of the description
		byte[] temp = new byte[2];
		System.arraycopy(data, 4, temp, 0, 2);
		int len = PDPUtil.toInt(temp);

		// The record must be exactly header plus description; e.g. a 13-byte description needs 19
		// bytes, and trailing or missing bytes are rejected.
		if (data.length != MINIMUN_LENGTH + len)
			throw new PDPException(PDPException.PARSING_ERROR);

		byte[] description = new byte[len];

		no_caching = ((data[0] & 0x80) == 0x80);
		System.arraycopy(data, 2, temp, 0, 2);
		lifetime = PDPUtil.toInt(temp);

		System.arraycopy(data, MINIMUN_LENGTH, description, 0, len);
		service = new ServiceURL(new String(description));
	}

	protected void setNoCaching() {
		no_caching = true;
	}

	public boolean isNoCaching() {
		return no_caching;
	}

	public PDPService getPDPService() {
		return this.service;
	}

	public int getLifetime() {
		return (int) lifetime;
	}

	protected byte[] getBytes() {
		int slen;
		byte[] description = service.getDescription().getBytes(), data, temp;
		slen = description.length;
		data = new byte[MINIMUN_LENGTH+slen];
		data[0] = 0; //A flag byte
		data[1] = 0; //A flag byte
		if (no_caching == true) data[0] |= 0x80;
		// Only the low 16 bits of the lifetime are written, so values above 65535 do not survive a
		// round trip.
		temp = PDPUtil.toByteArray((int) lifetime, 2);
		System.arraycopy(temp, 0, data, 2, 2);
		temp = PDPUtil.toByteArray(slen, 2);
		System.arraycopy(temp, 0, data, 4, 2);
		System.arraycopy(description, 0, data, MINIMUN_LENGTH, slen);
		return data;
	}

	protected int getLength() {
		// Counts the encoded bytes, as getBytes writes them.
		return MINIMUN_LENGTH + service.getDescription().getBytes().length;
	}

}
