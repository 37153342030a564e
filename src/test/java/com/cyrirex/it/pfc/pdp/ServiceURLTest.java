/*
 * Checks how ServiceURL reads full service: descriptions and builds them from a type and a URL,
 * which inputs it refuses and with what message, how ServiceEntry bytes read back, and how a
 * service matches a searched type.
 */
package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** How a service is described and matched. */
public class ServiceURLTest {

	static void refused(String description) {
		try {
			new ServiceURL(description);
			fail("read " + description);
		} catch (PDPException e) {}
	}

	static void refused(String type, String url, String why) {
		try {
			new ServiceURL(type, url);
			fail("built " + type + " " + url);
		} catch (PDPException e) {
			assertEquals(why, e.getData());
		}
	}

	@Test
	public void malformedDescriptionsAreRefused() throws Exception {
		// These are refused with any message: null, a missing service: prefix, no ://, an empty
		// type and an empty location.
		refused((String) null);
		refused("printer://hosta/queue");
		refused("service:printer/hosta");
		refused("service:://hosta/queue");
		refused("service:printer://");
		refused("", "hosta/queue", "Empty service");
		refused("fax", "", "Empty url");
		// ALL, a search keyword, cannot be a type.
		refused("ALL", "hosta/x", "Invalid service type");
		refused("service: ", "hosta/x", "Invalid service type");
		// Type and URL are trimmed and lowercased, and a leading service: in the type is dropped.
		assertEquals("service:fax://hosta/fax", new ServiceURL(" Service:FAX ", "hosta/Fax").getDescription());
	}

	@Test
	public void malformedEntriesAreRefused() throws Exception {
		byte[] b = new ServiceEntry(new ServiceURL("fax", "hosta/fax"), 60).getBytes();
		// null, five bytes, and a valid entry missing its last byte are all refused.
		for (byte[] data : new byte[][] {null, new byte[5], java.util.Arrays.copyOf(b, b.length - 1)})
			try {
				new ServiceEntry(data);
				fail("read an entry");
			} catch (PDPException e) {}
		assertEquals(60, new ServiceEntry(b).getLifetime());
	}

	@Test
	public void typesMatchAllTheirBareTypeOrThemselves() throws Exception {
		ServiceURL u = new ServiceURL("printer:lpr", "hosta/queue");
		// equals(String) matches all, the bare type before the colon, or the full type; a shorter
		// prefix such as print does not match.
		assertTrue(u.equals("all"));
		assertTrue(u.equals("printer"));
		assertTrue(u.equals("printer:lpr"));
		assertFalse(u.equals("printer:ipp"));
		assertFalse(u.equals("print"));
		assertTrue(new ServiceURL("www", "hosta/index").equals("www"));
		// The same type at another URL is a different service.
		assertFalse(u.equals((PDPService) new ServiceURL("printer:lpr", "hostb/queue")));
	}
}
