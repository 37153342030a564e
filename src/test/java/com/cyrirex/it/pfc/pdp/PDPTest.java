/*
 * Builds PDP engines in pdpA directly, sometimes with the other host started through HostB. The
 * tests check the cache, searches, deregistration, the service agent's replies and the network
 * writer. search starts a search, waits on the object it returns until notified, then reads
 * getResponse; list turns entries into one description-and-lifetime line each. Two tests join the
 * multicast group themselves to see what is sent. Every test shuts its engine or writer down in
 * finally.
 */
package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import java.util.Vector;

import org.junit.Test;

/** The engine as the two programs join it, in pdpA. */
public class PDPTest {

	/**
	 * Also used by the cache tests; one line per entry, the description and then the remaining
	 * lifetime.
	 */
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
			// Both pdp.conf services show the 3000 s availability as lifetime.
			assertEquals("service:printer:lpr://hosta/queue 3000\nservice:www://hosta/index 3000\n", list(pdp.showCache()));
		} finally {
			pdp.byebye();
		}
	}

	/** A PDP as PDPTextClient builds it. */
	static PDP host() throws Exception {
		PDP pdp = new PDP(10, 10, 600, "eth0");
		// Deregistration, the user agent and the service agent are all turned on.
		pdp.setDereg(true);
		pdp.setUA(true);
		pdp.setSA(true);
		return pdp;
	}

	static Vector search(PDP pdp, String type, boolean any) throws Exception {
		// The returned object is notified when the search ends; getResponse then holds the entries
		// found.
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
			// An any search finds the other host's fax with its 600 s lifetime, and the engine
			// also keeps it in its cache.
			assertEquals("service:fax://hostb/fax 600\n", list(search(pdp, "fax", true)));
			assertTrue(list(pdp.showCache()).contains("service:fax://hostb/fax"));
			// Closing types exit in pdpB and waits for the program to end; the assertion that
			// follows expects its services to have left this host's cache without any further
			// wait.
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
			// The other host's search sees this host's fax with the 300 s it was added with.
			assertTrue(b.search("fax", "any").contains("service:fax://hosta/fax 300\n"));
			pdp.setSA(false);
			// With the service agent off, no scanner entry comes back.
			assertFalse(b.search("scanner", "any").contains("scanner"));
		} finally {
			pdp.byebye();
		}
	}

	static void connected(PDP pdp) throws InterruptedException {
		// Polls up to 100 times, every 100 ms, about 10 s in all.
		for (int i = 0; i < 100 && !pdp.isConnected(); i++) Thread.sleep(100);
		assertTrue(pdp.isConnected());
	}

	@Test
	public void serviceAgentLeavesOutThePreviousResponses() throws Exception {
		// With the longest availability time the SA answers within 100 ms.
		PDP pdp = new PDP(5, 5, 65535, "eth0");
		pdp.setSA(true);
		// Joining the group on the PDP port lets the test receive the replies itself; the 3 s
		// timeout bounds each receive.
		try (MulticastSocket s = new MulticastSocket(PDPNetworkManager.PORT)) {
			s.joinGroup(InetAddress.getByName(PDPNetworkManager.MULTICAST_ADDRESS));
			s.setSoTimeout(3000);
			connected(pdp);
			pdp.addLocal("printer:ipp", "hosta/ipp", 600);
			// The previous-response list holds the local printer:lpr entries, here the pdp.conf
			// queue, so the reply must carry only the ipp entry.
			pdp.newRequest(new PDPMessage(40000, "printer", pdp.getCache(true).getServices("printer:lpr"), false));
			DatagramPacket p = new DatagramPacket(new byte[PDPNetworkManager.MAX_PACKET_SIZE], PDPNetworkManager.MAX_PACKET_SIZE);
			s.receive(p);
			PDPMessage reply = new PDPMessage(java.util.Arrays.copyOf(p.getData(), p.getLength()));
			assertEquals(40000, reply.getXID());
			assertEquals("service:printer:ipp://hosta/ipp 600\n", list(new Vector(java.util.Arrays.asList(reply.getServiceEntry()))));

			// This time the list holds both printer services, leaving nothing to answer, so no
			// packet may arrive within 3 s.
			pdp.newRequest(new PDPMessage(40001, "printer", pdp.getCache(true).getServices("printer"), false));
			try {
				s.receive(p);
				fail("answered what the request already held");
			} catch (SocketTimeoutException e) {}
		} finally {
			pdp.byebye();
		}
	}

	@Test
	public void messagesQueuedTogetherAreAllSent() throws Exception {
		InetAddress group = InetAddress.getByName(PDPNetworkManager.MULTICAST_ADDRESS);
		NetworkWriter w = new NetworkWriter(group, "10.77.0.1");
		try (MulticastSocket s = new MulticastSocket(PDPNetworkManager.PORT)) {
			s.joinGroup(group);
			s.setSoTimeout(3000);
			java.lang.reflect.Field lock = NetworkWriter.class.getDeclaredField("lock");
			lock.setAccessible(true);
			// both are queued before the writer thread can take the first
			synchronized (lock.get(w)) {
				w.newData(new PDPMessage(1, "fax", null, true));
				w.newData(new PDPMessage(2, "www", null, true));
			}
			java.util.Set<Integer> sent = new java.util.TreeSet<>();
			DatagramPacket p = new DatagramPacket(new byte[PDPNetworkManager.MAX_PACKET_SIZE], PDPNetworkManager.MAX_PACKET_SIZE);
			// Other packets on the group are skipped and only request XIDs count; the sorted set
			// makes the order of arrival irrelevant.
			while (sent.size() < 2) {
				s.receive(p);
				PDPMessage m = new PDPMessage(java.util.Arrays.copyOf(p.getData(), p.getLength()));
				if (m.getFunctionID() == PDPMessage.PDP_SERVICE_REQUEST) sent.add(m.getXID());
			}
			assertEquals("[1, 2]", sent.toString());
		} finally {
			w.kill();
		}
	}

	@Test
	public void searchesNeedAnEnabledAndIdleUserAgent() throws Exception {
		PDP pdp = new PDP(5, 5, 600, "eth0");
		try {
			try {
				pdp.searchService("fax", true);
				fail("searched with the UA off");
			} catch (PDPException e) {
				assertEquals("UA is disabled.", e.getData());
			}
			pdp.setUA(true);
			// This search is still running when the next call comes.
			pdp.searchService("fax", true);
			try {
				pdp.searchService("fax", true);
				fail("two searches at once");
			} catch (PDPException e) {
				assertEquals(PDPException.UA_BUSY, e.code);
			}
			pdp.stopUA();
			// After stopUA there is no response.
			assertNull(pdp.getResponse());
		} finally {
			pdp.byebye();
		}
	}

	@Test
	public void withoutAnInterfaceNameTheFirstAddressIsFound() throws Exception {
		PDP pdp = new PDP(5, 5, 600);
		try {
			connected(pdp);
			// The address found is eth0's in pdpA, the same one the window test removes.
			assertEquals("10.77.0.1", pdp.getLocalhostAddress());
		} finally {
			pdp.byebye();
		}
	}
}
