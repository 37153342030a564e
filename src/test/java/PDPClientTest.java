import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 to 8 of the window program in pdpA, its buttons fired as a click would. */
public class PDPClientTest {

	PDPClient c;

	@After
	public void close() {
		if (c == null) return;
		if (c.pdp != null) c.pdp.byebye();
		c.dispose();
	}

	/** The n-th component of the given type in the window, in the order the screens add them. */
	static <T extends Component> T nth(Container w, Class<T> type, int n) {
		for (Component k : w.getComponents()) {
			if (type.isInstance(k) && n-- == 0) return type.cast(k);
			if (k instanceof Container) {
				int before = count((Container) k, type);
				if (n < before) return nth((Container) k, type, n);
				n -= before;
			}
		}
		return null;
	}

	static int count(Container w, Class<?> type) {
		int n = 0;
		for (Component k : w.getComponents()) {
			if (type.isInstance(k)) n++;
			if (k instanceof Container) n += count((Container) k, type);
		}
		return n;
	}

	static void click(Container w, String label) throws Exception {
		for (int i = 0; i < count(w, Button.class); i++) {
			Button b = nth(w, Button.class, i);
			if (b.getLabel().equals(label)) {
				EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
				return;
			}
		}
		throw new AssertionError("No button " + label);
	}

	static boolean shows(Container w, String text) {
		for (int i = 0; i < count(w, Label.class); i++)
			if (text.equals(nth(w, Label.class, i).getText())) return true;
		return false;
	}

	static boolean screen(Container w, Class<?> panel) {
		return w.getComponentCount() == 1 && panel.isInstance(w.getComponent(0));
	}

	/** Starts the window program and accepts the licence, with the given configuration. */
	static PDPClient configured(String local, String remote, String availability) throws Exception {
		PDPClient c = new PDPClient();
		click(c, "Accept");
		nth(c, TextField.class, 0).setText(local);
		nth(c, TextField.class, 1).setText(remote);
		nth(c, TextField.class, 2).setText(availability);
		click(c, "Accept");
		return c;
	}

	/** Job 6, EXIT: run alone by exitEndsTheProgram, since it ends its JVM. */
	public static void main(String[] args) throws Exception {
		click(new PDPClient(), "EXIT");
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
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "PDPClientTest").inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	@Test
	public void configurationChecksItsFieldsThenBuildsThePdp() throws Exception {
		c = new PDPClient();
		click(c, "Accept");
		TextField local = nth(c, TextField.class, 0), remote = nth(c, TextField.class, 1),
				availability = nth(c, TextField.class, 2);
		for (int i = 0; i < 3; i++) assertTrue(nth(c, Checkbox.class, i).getState());
		local.setText("");
		click(c, "Accept");
		assertTrue(shows(c, "Please fill the local cache size field"));
		local.setText("5");
		availability.setText("");
		click(c, "Accept");
		assertTrue(shows(c, "Please fill the availability time field"));
		remote.setText("five");
		availability.setText("10");
		click(c, "Accept");
		assertTrue(shows(c, "Please insert correct values"));
		remote.setText("5");
		availability.setText("0");
		click(c, "Accept");
		assertTrue(shows(c, "Please use positive values"));
		nth(c, Checkbox.class, 1).setState(false);
		click(c, "Reset");
		assertTrue(nth(c, Checkbox.class, 1).getState());
		assertEquals("10", availability.getText());
		assertTrue(screen(c, Configuration.class));
		assertEquals(null, c.pdp);

		local.setText("0");
		click(c, "Accept");
		assertTrue(screen(c, SearchServices.class));
		assertTrue(c.pdp.isConnected());
		// With no local cache, configuration/pdp.conf registers nothing.
		assertEquals(0, nth(c, java.awt.List.class, 1).getItemCount());
	}

	@Test
	public void localCacheAddsServicesUntilFull() throws Exception {
		c = configured("1", "5", "2");
		assertTrue(screen(c, LocalCache.class));
		TextField type = nth(c, TextField.class, 0), url = nth(c, TextField.class, 1), ttl = nth(c, TextField.class, 2);
		assertEquals("120", ttl.getText());
		assertFalse(nth(c, Button.class, 2).isEnabled());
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
		type.setText("www");
		url.setText("hosta/index");
		ttl.setText("60");
		click(c, "Add");
		assertTrue(shows(c, "Service stored yet"));
		type.setText("fax");
		url.setText("hosta/fax");
		click(c, "Add");
		assertArrayEquals(new String[] {"60 @ service:fax://hosta/fax"}, nth(c, java.awt.List.class, 0).getItems());
		assertTrue(nth(c, Button.class, 2).isEnabled());
		click(c, "Add");
		assertTrue(shows(c, "Local cache full"));
		click(c, "Clear");
		assertEquals("", type.getText());
		assertEquals("120", ttl.getText());
		click(c, "Done");
		assertTrue(screen(c, SearchServices.class));
	}
}
