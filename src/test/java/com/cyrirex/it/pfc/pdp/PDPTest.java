package com.cyrirex.it.pfc.pdp;

import static org.junit.Assert.assertEquals;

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
}
