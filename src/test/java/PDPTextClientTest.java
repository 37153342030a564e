/*
 * Runs the console program inside the test JVM with System.in, out and err replaced, feeds it
 * lines as a user would type them, and checks the printed text. One test instead packs
 * target/classes into a jar and runs it in a fresh JVM from a new directory. The first two input
 * lines answer the availability time in minutes and the interface name, and exit ends the program.
 * Tests that search start the other host in pdpB through HostB.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.cyrirex.it.pfc.pdp.HostB;

/** Jobs 1 to 3 of the console program on one host (pdpA), its input typed as a user would. */
public class PDPTextClientTest {

	/** Runs the console program on the given input and returns all it printed. */
	static String run(String input) throws Exception {
		// Saves the real streams so that finally can restore them even when main throws.
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush is on and err shares the buffer, so every printed line is in the result in the
		// order it was written.
		PrintStream p = new PrintStream(b, true);
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		System.setOut(p);
		System.setErr(p);
		try {
			PDPTextClient.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return b.toString();
	}

	@Test
	public void startBringsTheNetworkUpAndPrintsTheHelp() throws Exception {
		String o = run("10\neth0\nexit\n");
		// An availability of 10 is reported as 600 s.
		assertTrue(o, o.contains("Availability time: 600s"));
		assertTrue(o, o.contains("Network is up!"));
		// The pdp.conf entry is announced with 7200, yet the cache test lists it at 600, the
		// availability.
		assertTrue(o, o.contains("service:www@hosta/index,7200 is add to pdp"));
		assertTrue(o, o.contains("\"ADD\"     to add new services to the local cache"));
	}

	@Test
	public void startOnAnUnknownInterfaceEnds() throws Exception {
		// A non-numeric availability falls back to a random timer; an unknown interface ends the
		// program before the command help is printed.
		String o = run("x\nnosuch\n");
		assertTrue(o, o.contains("Using a random timer"));
		assertTrue(o, o.contains("No nosuch interface available"));
		assertFalse(o, o.contains("Commands:"));
	}

	@Test
	public void startFromAnArchiveGoesOnWithoutPdpConf() throws Exception {
		String bin = System.getProperty("java.home") + "/bin/";
		File dir = Files.createTempDirectory("pdp").toFile(), jar = new File(dir, "pdp.jar");
		// Archives target/classes; jar exits 0 on success.
		assertEquals(0, new ProcessBuilder(bin + "jar", "cf", jar.getPath(), "-C", "target/classes", ".").start().waitFor());
		File out = new File(dir, "out");
		// The working directory is the new temporary one, which has no configuration directory, so
		// the relative configuration/pdp.conf is absent.
		Process p = new ProcessBuilder(bin + "java", "-Djava.net.preferIPv4Stack=true", "-cp", jar.getPath(), "PDPTextClient")
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		p.getOutputStream().write("10\neth0\nexit\n".getBytes());
		// Closing stdin after the lines ends the input.
		p.getOutputStream().close();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		// Has no effect if the process already ended; output goes to a file, so nothing blocks on
		// a full pipe.
		p.destroyForcibly();
		String o = Files.readString(out.toPath());
		assertTrue(o, ended && o.contains("configuration/pdp.conf not found") && o.contains("Commands:"));
	}

	@Test
	public void addRefusesADuplicateAndAnEmptyType() throws Exception {
		// add and ADD both work, so commands ignore case; the third add gives an empty type line.
		String o = run("10\neth0\nadd\nfax\nhosta/fax\nADD\nfax\nhosta/fax\nadd\n\nhosta/x\nexit\n");
		assertTrue(o, o.contains("Service service:fax://hosta/fax added"));
		assertTrue(o, o.contains("Couldn't add service service:fax://hosta/fax"));
		assertTrue(o, o.contains("Error: Empty service"));
	}

	@Test
	public void cacheListsConfiguredAndAddedServices() throws Exception {
		String o = run("10\neth0\nadd\nfax\nhosta/fax\ncache\nexit\n");
		// Both pdp.conf services and the added one are listed with the 600 s availability as
		// lifetime.
		assertTrue(o, o.contains("service:printer:lpr://hosta/queue 600\n"));
		assertTrue(o, o.contains("service:www://hosta/index 600\n"));
		assertTrue(o, o.contains("service:fax://hosta/fax 600\n"));
	}

	@Test
	public void searchListsTheServicesTheOtherHostAnswers() throws Exception {
		String o;
		try (HostB b = new HostB()) {
			b.add("printer:lpr", "hostb/queue");
			b.add("fax", "hostb/fax");
			// Each search is a type followed by ANY or ALL; maybe is neither, so the prompt is
			// shown again.
			o = run("10\neth0\nprinter\nALL\nfax\nany\nwww\nmaybe\ncache\nexit\n");
		}
		// the network threads print their own lines between the lists' lines
		o = o.replaceAll("\\[N[A-Z]\\] \\[[a-z ]{5}\\] \\[@\\d+\\] .*\n", "");
		// ALL gathers matches from both hosts, the local lpr queue first.
		assertTrue(o, o.contains("service:printer:lpr://hosta/queue 600\nservice:printer:lpr://hostb/queue 600\n"));
		assertTrue(o, o.contains("---------------------\nservice:fax://hostb/fax 600\n---------------------"));
		assertTrue(o, o.contains("\"ANY\" \"ALL\" : \"EXIT\""));
		// After the searches, the cache lists the other host's two services after the local www
		// entry, in either order and with any lifetime left.
		assertTrue(o, o.matches("(?s).*service:www://hosta/index 600\n(service:(printer:lpr|fax)://hostb/\\w+ \\d+\n){2}---.*"));
	}
}
