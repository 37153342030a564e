/*
 * Drives the window program through its licence, configuration, local cache and search screens. It
 * finds AWT components by type and position and fires their buttons on the event thread, then
 * checks labels, lists, button states and the engine in c.pdp. nth and count walk the component
 * tree depth first, so an index counts every match in the order the screens add them; button,
 * shows and configured are built on them. Tests that change eth0 in the pdpA namespace use ip and
 * restore the host by rerunning stubs/hosts.sh in a finally block. exits runs main in a JVM of its
 * own to check the EXIT button.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.cyrirex.it.pfc.pdp.HostB;

/** Jobs 6 to 8 of the window program in pdpA, its buttons fired as a click would. */
public class PDPClientTest {

	/**
	 * The window under test; left null by tests that only call exits, which close then skips.
	 */
	PDPClient c;

	@After
	public void close() {
		if (c == null) return;
		// pdp stays null until a configuration has been accepted, so the engine is shut down only
		// when one was built, and before the window is disposed.
		if (c.pdp != null) c.pdp.byebye();
		c.dispose();
	}

	/** The n-th component of the given type in the window, in the order the screens add them. */
	static <T extends Component> T nth(Container w, Class<T> type, int n) {
		// Depth first: a matching child is counted before the matches inside it. With a panel
		// holding buttons B0 and B1, followed by button B2, n = 2 skips the panel's two buttons (n
		// becomes 0) and then returns B2.
		for (Component k : w.getComponents()) {
			// n is decremented only when the type matches, because && skips n-- otherwise.
			if (type.isInstance(k) && n-- == 0) return type.cast(k);
			if (k instanceof Container) {
				int before = count((Container) k, type);
				// Descends only when the wanted match lies inside this container; otherwise all
				// its matches are discounted and the walk goes on.
				if (n < before) return nth((Container) k, type, n);
				n -= before;
			}
		}
		// Reached when fewer than n + 1 components of the type exist.
		return null;
	}

	static int count(Container w, Class<?> type) {
		int n = 0;
		for (Component k : w.getComponents()) {
			if (type.isInstance(k)) n++;
			// Counts nested matches in the same depth-first way that nth skips them, so both agree
			// on positions.
			if (k instanceof Container) n += count((Container) k, type);
		}
		return n;
	}

	static Button button(Container w, String label) {
		for (int i = 0; i < count(w, Button.class); i++)
			if (nth(w, Button.class, i).getLabel().equals(label)) return nth(w, Button.class, i);
		// Labels are compared exactly, case included.
		throw new AssertionError("No button " + label);
	}

	static void click(Container w, String label) throws Exception {
		Button b = button(w, label);
		// invokeAndWait runs the listeners on the AWT event thread and returns only after they
		// finish, so the next assertion sees the screen they left.
		EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
	}

	static boolean shows(Container w, String text) {
		for (int i = 0; i < count(w, Label.class); i++)
			if (text.equals(nth(w, Label.class, i).getText())) return true;
		return false;
	}

	static boolean screen(Container w, Class<?> panel) {
		// Each screen is a single panel that replaces the previous one, so exactly one child of
		// the panel's class identifies the current screen.
		return w.getComponentCount() == 1 && panel.isInstance(w.getComponent(0));
	}

	/** Starts the window program and accepts the licence, with the given configuration. */
	static PDPClient configured(String local, String remote, String availability) throws Exception {
		PDPClient c = new PDPClient();
		// The first Accept leaves the licence screen; the second accepts the configuration, with
		// the fields filled in the order local cache size, remote cache size, availability time.
		click(c, "Accept");
		nth(c, TextField.class, 0).setText(local);
		nth(c, TextField.class, 1).setText(remote);
		nth(c, TextField.class, 2).setText(availability);
		click(c, "Accept");
		return c;
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms for up to 200 tries, about 20 s, then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/** EXIT on the licence screen, or with an argument on the search screen; run alone by exits. */
	public static void main(String[] args) throws Exception {
		// With no arguments EXIT is pressed on the licence screen; any argument first reaches the
		// search screen, with no local cache.
		click(args.length == 0 ? new PDPClient() : configured("0", "5", "10"), "EXIT");
	}

	/** Runs main in a JVM of its own and tells whether it ended by itself, with status 0. */
	static boolean exits(String... args) throws Exception {
		// Uses the same JVM and class path as the tests, so the child finds both the program and
		// this class.
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.net.preferIPv4Stack=true", "-cp", System.getProperty("java.class.path"), "PDPClientTest");
		b.command().addAll(java.util.Arrays.asList(args));
		Process p = b.inheritIO().start();
		// The order of && matters: exitValue throws while the process still runs, so it is read
		// only after waitFor reports an end. A process still running after 30 s gives false.
		return p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0;
	}

	static void run(String... command) throws Exception {
		// The exit status is not checked; callers only need the command to have finished.
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	@Test
	public void licenceAcceptOpensTheConfiguration() throws Exception {
		c = new PDPClient();
		assertTrue(screen(c, License.class));
		click(c, "Accept");
		assertTrue(screen(c, Configuration.class));
	}

	@Test
	public void licenceExitEndsTheProgram() throws Exception {
		assertTrue(exits());
	}

	@Test
	public void configurationChecksItsFieldsThenBuildsThePdp() throws Exception {
		c = new PDPClient();
		click(c, "Accept");
		TextField local = nth(c, TextField.class, 0), remote = nth(c, TextField.class, 1),
				availability = nth(c, TextField.class, 2);
		// All three checkboxes start checked.
		for (int i = 0; i < 3; i++) assertTrue(nth(c, Checkbox.class, i).getState());
		local.setText("");
		click(c, "Accept");
		assertTrue(shows(c, "Please fill the local cache size field"));
		local.setText("5");
		availability.setText("");
		click(c, "Accept");
		assertTrue(shows(c, "Please fill the availability time field"));
		// Non-numeric text in a filled field gets a different message than an empty field.
		remote.setText("five");
		availability.setText("10");
		click(c, "Accept");
		assertTrue(shows(c, "Please insert correct values"));
		remote.setText("5");
		// 0 is numeric but not positive.
		availability.setText("0");
		click(c, "Accept");
		assertTrue(shows(c, "Please use positive values"));
		nth(c, Checkbox.class, 1).setState(false);
		// Reset restores the defaults: the unchecked box is checked again and availability goes
		// back to 10.
		click(c, "Reset");
		assertTrue(nth(c, Checkbox.class, 1).getState());
		assertEquals("10", availability.getText());
		assertTrue(screen(c, Configuration.class));
		// No engine is built while the fields are refused.
		assertEquals(null, c.pdp);
		try {
			// Linux renames only a link that is down, so down comes first; with no eth0 left in
			// pdpA, Accept must refuse the interface.
			run("ip", "-n", "pdpA", "link", "set", "eth0", "down");
			run("ip", "-n", "pdpA", "link", "set", "eth0", "name", "eth9");
			click(c, "Accept");
			assertTrue(shows(c, "No eth0 interface available"));
		} finally {
			// Restores the name, then reruns the host setup script to bring the link back for
			// later tests.
			run("ip", "-n", "pdpA", "link", "set", "eth9", "name", "eth0");
			run("bash", "stubs/hosts.sh");
		}

		// A local cache size of 0 skips the local cache screen and goes straight to search.
		local.setText("0");
		click(c, "Accept");
		assertTrue(screen(c, SearchServices.class));
		until(() -> c.pdp.isConnected());
		// With no local cache, configuration/pdp.conf registers nothing.
		assertEquals(0, nth(c, java.awt.List.class, 1).getItemCount());
	}

	@Test
	public void localCacheAddsServicesUntilFull() throws Exception {
		// A local cache of 1 opens the local cache screen first, with an availability of 2.
		c = configured("1", "5", "2");
		assertTrue(screen(c, LocalCache.class));
		TextField type = nth(c, TextField.class, 0), url = nth(c, TextField.class, 1), ttl = nth(c, TextField.class, 2);
		// With an availability of 2 the TTL field starts at 120, that is 2 × 60, just as the
		// console program reports 10 as 600 s.
		assertEquals("120", ttl.getText());
		// Done stays disabled until a service is stored.
		assertFalse(button(c, "Done").isEnabled());
		click(c, "Add");
		assertTrue(shows(c, "Please fill the service type field"));
		type.setText("fax");
		click(c, "Add");
		assertTrue(shows(c, "Please fill the URL field"));
		url.setText("hosta/fax");
		ttl.setText("");
		click(c, "Add");
		assertTrue(shows(c, "Please fill the TTL field"));
		ttl.setText("ten");
		click(c, "Add");
		assertTrue(shows(c, "Please insert a correct TTL value"));
		// www at hosta/index is already registered from configuration/pdp.conf, so it is refused
		// as stored.
		type.setText("www");
		url.setText("hosta/index");
		ttl.setText("600");
		click(c, "Add");
		assertTrue(shows(c, "Service stored yet"));
		type.setText("fax");
		url.setText("hosta/fax");
		// The TTL field still holds 600 from the refused entry, so the stored fax gets 600.
		click(c, "Add");
		assertArrayEquals(new String[] {"600 @ service:fax://hosta/fax"}, nth(c, java.awt.List.class, 0).getItems());
		assertTrue(button(c, "Done").isEnabled());
		// The same fax is added again, but the single slot is taken: fullness is reported rather
		// than a duplicate.
		click(c, "Add");
		assertTrue(shows(c, "Local cache full"));
		// Clear empties the fields and puts back the default TTL.
		click(c, "Clear");
		assertEquals("", type.getText());
		assertEquals("120", ttl.getText());
		click(c, "Done");
		assertTrue(screen(c, SearchServices.class));
	}

	@Test
	public void searchScreenListsTheOtherHostsServiceAndStops() throws Exception {
		// The other host publishes a fax service before this window searches; try-with-resources
		// ends it before exits runs.
		try (HostB b = new HostB()) {
			b.add("fax", "hostb/fax");
			c = configured("0", "5", "10");
			TextField type = nth(c, TextField.class, 0);
			java.awt.List response = nth(c, java.awt.List.class, 0), cache = nth(c, java.awt.List.class, 1);
			click(c, "Search");
			// An empty type is answered in the list itself, with no search.
			assertArrayEquals(new String[] {"Write a service type"}, response.getItems());
			type.setText("fax");
			click(c, "Search");
			// The placeholder is already shown when the listener returns, before any reply
			// arrives.
			assertArrayEquals(new String[] {"Searching..."}, response.getItems());
			until(() -> !response.getItem(0).equals("Searching..."));
			// 600 is the lifetime from the other host's 10 minutes of availability.
			assertArrayEquals(new String[] {"600 @ service:fax://hostb/fax"}, response.getItems());
			cache.removeAll();
			// REFRESH refills the cache list from the engine, so the found fax shows there with
			// whatever lifetime is left.
			click(c, "REFRESH");
			assertTrue(cache.getItem(0), cache.getItem(0).matches("\\d+ @ service:fax://hostb/fax"));

			// No host offers scanner, so this search keeps waiting for replies until it is
			// stopped.
			nth(c, Checkbox.class, 0).setState(false);
			type.setText("scanner");
			click(c, "Search");
			// as a user would, Stop once the search waits for replies
			until(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t instanceof SearchBG && t.getState() == Thread.State.WAITING));
			click(c, "Stop");
			// Stop leaves an empty first line in the response list.
			until(() -> response.getItem(0).equals(""));
			assertTrue(button(c, "Search").isEnabled());
			// Clear empties the type and the responses and checks the first box again.
			click(c, "Clear");
			assertEquals("", type.getText());
			assertEquals(0, response.getItemCount());
			assertTrue(nth(c, Checkbox.class, 0).getState());
		}
		// Runs main with an argument, which presses EXIT from the search screen.
		assertTrue(exits("search"));
	}

	@Test
	public void networkLightFollowsTheAddressOfEth0() throws Exception {
		c = configured("0", "5", "10");
		// The network light is the last label added.
		Label light = nth(c, Label.class, count(c, Label.class) - 1);
		until(() -> light.getBackground().equals(Color.green));
		try {
			assertEquals(0, new ProcessBuilder("ip", "-n", "pdpA", "addr", "del", "10.77.0.1/24", "dev", "eth0").start().waitFor());
			until(() -> !c.pdp.isConnected() && light.getBackground().equals(Color.red));
			for (String b : new String[] {"Search", "Clear", "Stop"}) assertFalse(button(c, b).isEnabled());
		} finally {
			// The host setup script puts the address back.
			run("bash", "stubs/hosts.sh");
		}
		until(() -> c.pdp.isConnected() && light.getBackground().equals(Color.green));
		assertTrue(button(c, "Search").isEnabled());
		assertTrue(button(c, "Clear").isEnabled());
	}
}
