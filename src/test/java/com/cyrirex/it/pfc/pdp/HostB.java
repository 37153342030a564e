package com.cyrirex.it.pfc.pdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** The other host of the tests that cross hosts: PDPTextClient in pdpB, typed into as a user would. */
public class HostB implements AutoCloseable {

	private final Process p;
	private final StringBuffer out = new StringBuffer();
	private int mark;

	/** Starts the console program in pdpB with 10 minutes of availability, on eth0. */
	public HostB() throws Exception {
		p = new ProcessBuilder("ip", "netns", "exec", "pdpB", System.getProperty("java.home") + "/bin/java",
				"-Djava.net.preferIPv4Stack=true", "-cp", "target/classes", "PDPTextClient")
				.redirectErrorStream(true).start();
		Thread t = new Thread(() -> {
			try (InputStream in = p.getInputStream()) {
				for (int c; (c = in.read()) != -1; ) out.append((char) c);
			} catch (IOException e) {}
		});
		t.setDaemon(true);
		t.start();
		type("10", "eth0");
		await("[service]: ");
	}

	public void type(String... lines) throws IOException {
		OutputStream in = p.getOutputStream();
		for (String l : lines) in.write((l + "\n").getBytes());
		in.flush();
	}

	/** Waits up to 30 s for the text to be printed after the last text awaited, and returns what came before it. */
	public String await(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			int i = out.indexOf(text, mark);
			if (i != -1) {
				String s = out.substring(mark, i);
				mark = i + text.length();
				return s;
			}
		}
		throw new AssertionError("Not printed in pdpB: " + text + "\n" + out.substring(mark));
	}

	/** Adds a local service and waits for it to be added. */
	public void add(String type, String url) throws Exception {
		type("add", type, url);
		await("Service service:" + type + "://" + url + " added");
	}

	/** Searches a type and returns the list it prints. */
	public String search(String type, String anyOrAll) throws Exception {
		type(type, anyOrAll);
		await("---------------------\n");
		return await("---------------------\n");
	}

	/** EXIT, and waits for the program to end. */
	public void close() throws Exception {
		if (!p.isAlive()) return;
		type("exit");
		if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroyForcibly();
	}
}
