package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The engine as the two programs join it, in pdpA. */
public class PDPTest {

	static String list(Vector v) {
		StringBuilder b = new StringBuilder();
		for (Object o : v)
			b.append(((ServiceEntry) o).getPDPService().getDescription()).append(' ').append(((ServiceEntry) o).getLifetime()).append('\n');
		return b.toString();
	}

	@Test
	public void constructionRegistersTheServicesOfPdpConf() throws Exception {
		PDP pdp = new PDP(5, 5, 3000, "eth0");
		try {
			assertEquals("service:printer:lpr://hosta/queue 3000\nservice:www://hosta/index 3000\n", list(pdp.showCache()));
		} finally {
			pdp.byebye();
		}
	}

	/** A PDP as PDPTextClient builds it. */
	static PDP host() throws Exception {
		PDP pdp = new PDP(10, 10, 600, "eth0");
		pdp.setDereg(true);
		pdp.setUA(true);
		pdp.setSA(true);
		return pdp;
	}

	static Vector search(PDP pdp, String type, boolean any) throws Exception {
		Object lock = pdp.searchService(type, any);
		synchronized (lock) {
			lock.wait();
		}
		return pdp.getResponse();
	}

	@Test
	public void exitDeregistersTheOtherHostsServices() throws Exception {
		PDP pdp = host();
		try (HostB b = new HostB()) {
			b.add("fax", "hostb/fax");
			assertEquals("service:fax://hostb/fax 600\n", list(search(pdp, "fax", true)));
			assertTrue(list(pdp.showCache()).contains("service:fax://hostb/fax"));
			b.close();
			assertFalse(list(pdp.showCache()).contains("service:fax://hostb/fax"));
		} finally {
			pdp.byebye();
		}
	}

	@Test
	public void serviceAgentAnswersOnlyWhileOn() throws Exception {
		PDP pdp = host();
		try (HostB b = new HostB()) {
			pdp.addLocal("fax", "hosta/fax", 300);
			pdp.addLocal("scanner", "hosta/scan", 300);
			assertTrue(b.search("fax", "any").contains("service:fax://hosta/fax 300\n"));
			pdp.setSA(false);
			assertFalse(b.search("scanner", "any").contains("scanner"));
		} finally {
			pdp.byebye();
		}
	}
}
