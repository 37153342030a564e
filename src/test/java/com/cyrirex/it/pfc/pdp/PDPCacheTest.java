/*
 * Builds a PDP in pdpA with a remote cache of the given size and 60 s of availability. It adds and
 * removes entries through the cache returned by getCache(false) and reads them back as text with
 * PDPTest.list. Each test shuts the engine down afterwards.
 */
package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The remote cache of a PDP in pdpA, with room for two services and 60 s of availability (job 13). */
public class PDPCacheTest {

	PDP pdp;
	PDPCache cache;

	@After
	public void close() {
		pdp.byebye();
	}

	/**
	 * The remote cache size is the second constructor argument.
	 */
	void build(int size) throws Exception {
		pdp = new PDP(5, size, 60, "eth0");
		cache = pdp.getCache(false);
	}

	static ServiceURL url(String type, String url) throws PDPException {
		return new ServiceURL(type, url);
	}

	String all() {
		return PDPTest.list(cache.getServices("all"));
	}

	@Test
	public void lifetimesAreCappedAndDuplicatesRefused() throws Exception {
		build(2);
		assertTrue(cache.add(url("fax", "hostb/fax"), 7200));
		// 7200 is capped at the 60 s availability; 59 appears if a second passed before listing.
		assertTrue(all(), all().matches("service:fax://hostb/fax (59|60)\n"));
		// A duplicate is refused even with another lifetime.
		assertFalse(cache.add(url("fax", "hostb/fax"), 30));
		// configuration/pdp.conf put this one in the local cache.
		assertFalse(cache.add(url("www", "hosta/index"), 30));
		ServiceEntry e = new ServiceEntry(url("scanner", "hostb/scan"), 30);
		// An entry marked no-caching is left out when added as a batch.
		e.setNoCaching();
		cache.add(new ServiceEntry[] {e});
		assertFalse(all().contains("scanner"));
	}

	@Test
	public void theSoonestToExpireIsDroppedAndExpiredOnesGo() throws Exception {
		build(2);
		cache.add(url("a", "hostb/a"), 50);
		cache.add(url("b", "hostb/b"), 1);
		cache.add(url("c", "hostb/c"), 30);
		// With two slots, b with 1 s left is dropped to make room for c.
		assertTrue(all(), all().matches("service:c://hostb/c \\d+\nservice:a://hostb/a \\d+\n"));
		// The entry to remove carries lifetime 0 and still matches a.
		cache.remove(new ServiceEntry[] {new ServiceEntry(url("a", "hostb/a"), 0)});
		cache.add(url("d", "hostb/d"), 1);
		// After 1.1 s, d has expired and is gone from the listing.
		Thread.sleep(1100);
		assertTrue(all(), all().matches("service:c://hostb/c \\d+\n"));
	}

	@Test
	public void aCacheOfSizeZeroHoldsNothing() throws Exception {
		build(0);
		assertFalse(cache.add(url("fax", "hostb/fax"), 30));
		assertEquals("", all());
	}
}
