/*
 * Builds each kind of message, encodes it with getBytes and decodes the bytes with the byte-array
 * constructor, checking that function ID, XID, type, any flag and entries come back. entries gives
 * lifetimes 100, 101 and so on, and read renders each entry as lifetime @ description for
 * comparison. Damaged byte arrays must fail with PARSING_ERROR, while a damaged single entry is
 * dropped from an otherwise good reply.
 */
package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The wire format that the hosts exchange. */
public class PDPMessageTest {

	static Vector entries(String... descriptions) throws PDPException {
		Vector v = new Vector();
		for (int i = 0; i < descriptions.length; i++)
			v.add(new ServiceEntry(new ServiceURL(descriptions[i]), 100 + i));
		return v;
	}

	static String[] read(ServiceEntry[] e) {
		String[] s = new String[e.length];
		for (int i = 0; i < e.length; i++)
			s[i] = e[i].getLifetime() + " @ " + e[i].getPDPService().getDescription();
		return s;
	}

	static PDPMessage again(PDPMessage m) throws PDPException {
		// Round trip through the wire bytes.
		return new PDPMessage(m.getBytes());
	}

	@Test
	public void messagesReadBackAsWritten() throws Exception {
		Vector v = entries("service:printer:lpr://hosta/queue", "service:www://hosta/index");
		String[] both = {"100 @ service:printer:lpr://hosta/queue", "101 @ service:www://hosta/index"};

		PDPMessage m = again(new PDPMessage(513, "printer", v, false));
		assertEquals(PDPMessage.PDP_SERVICE_REQUEST, m.getFunctionID());
		assertEquals(513, m.getXID());
		assertFalse(m.isAny());
		assertEquals("printer", m.getServiceType());
		assertArrayEquals(both, read(m.getPrList()));

		// An any request carries no previous-response list.
		m = again(new PDPMessage(7, "www", v, true));
		assertTrue(m.isAny());
		assertEquals("www", m.getServiceType());
		assertEquals(0, m.getPrList().length);

		// 65535, the largest 16-bit value, reads back unsigned.
		m = again(new PDPMessage(65535, v));
		assertEquals(PDPMessage.PDP_SERVICE_REPLY, m.getFunctionID());
		assertEquals(65535, m.getXID());
		assertArrayEquals(both, read(m.getServiceEntry()));

		// A deregister is built without an XID, so 0 is read.
		m = again(new PDPMessage(v));
		assertEquals(PDPMessage.PDP_SERVICE_DEREGISTER, m.getFunctionID());
		assertEquals(0, m.getXID());
		assertArrayEquals(both, read(m.getServiceEntry()));
	}

	static void refused(byte[] data) {
		try {
			new PDPMessage(data);
			fail("read " + Arrays.toString(data));
		} catch (PDPException e) {
			assertEquals(PDPException.PARSING_ERROR, e.code);
		}
	}

	@Test
	public void malformedMessagesAreRefused() throws Exception {
		byte[] reply = new PDPMessage(1, entries("service:fax://hosta/fax")).getBytes();
		// 9 bytes is one short of the 10-byte reply header that precedes the first entry.
		refused(Arrays.copyOf(reply, 9));
		// Dropping the last byte cuts the final entry short.
		refused(Arrays.copyOf(reply, reply.length - 1));
		byte[] b = reply.clone();
		b[0] = 2;
		refused(b);
		b = reply.clone();
		b[1] = 4;
		refused(b);
		b = new PDPMessage(1, "fax", entries("service:fax://hosta/fax"), false).getBytes();
		refused(Arrays.copyOf(b, 20));
		try {
			// A reply needs at least one entry.
			new PDPMessage(1, new Vector());
			fail("an empty reply was built");
		} catch (PDPException e) {}
	}

	@Test
	public void aCorruptEntryIsSkipped() throws Exception {
		byte[] b = new PDPMessage(1, entries("service:fax://hosta/fax", "service:www://hosta/index")).getBytes();
		// The first entry's description, at offset 10 + 6, no longer starts with "service:".
		b[16] = 'x';
		// Only the second entry, with lifetime 101, survives.
		assertArrayEquals(new String[] {"101 @ service:www://hosta/index"}, read(new PDPMessage(b).getServiceEntry()));
	}
}
