/*
 * Starts belrifen.BootStrap in a child JVM for the runs that reach the expiry check, with
 * target/classes as class path, so those tests need the main classes built. The child's output and
 * errors are merged into one stream, each wait is capped at 30 seconds, and the process is killed
 * in finally so none outlives a failed test. The last two tests run in this JVM.
 */
package belrifen;

import static belrifen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Jobs 1, 11 and 13. The starts run in a child JVM: the expiry check ends the JVM it runs in.
 */
public class StartTest {
	private static final String EXPIRED = "This version of BelriFen has expired.";

	private static Process bootStrap(String... args) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Five fixed entries come first, then the arguments; with one settings URL the command has
		// six entries.
		String[] command = new String[5 + args.length];
		// Headless mode lets the GUI start run without a display.
		String[] head = {java, "-Djava.awt.headless=true", "-cp", "target/classes", "belrifen.BootStrap"};
		System.arraycopy(head, 0, command, 0, 5);
		System.arraycopy(args, 0, command, 5, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	public void guiStartPrintsTheExpiryMessageAndEnds() throws Exception {
		Process gui = bootStrap();
		try {
			assertTrue(gui.waitFor(30, TimeUnit.SECONDS));
			assertTrue(new String(gui.getInputStream().readAllBytes()).contains(EXPIRED));
		} finally {
			gui.destroyForcibly();
		}
	}

	@Test
	public void settingsFileStartListensAndItsFirstConnectionHitsTheExpiryCheck() throws Exception {
		int port = closedPort();
		Process proxy = bootStrap(settings("HeadLess=1\nMode=1\nCustomHook=0\nListenOnPort=" + port + "\n"));
		try {
			// Reading up to the start line also shows that the listener is up before the
			// connection below.
			String started = readUntil(proxy.getInputStream(), "successfully started in httpmode");
			assertTrue(started.contains("Listening on local port " + port));
			assertTrue(started.endsWith("BelriFen successfully started in httpmode"));
			// One connection is enough to reach the check, after which the child must end.
			new Socket(LOOPBACK, port).close();
			assertTrue(proxy.waitFor(30, TimeUnit.SECONDS));
			assertTrue(new String(proxy.getInputStream().readAllBytes()).contains(EXPIRED));
		} finally {
			proxy.destroyForcibly();
		}
	}

	@Test
	public void tcpSettingsFileStartAimsTheListenerAtServerPort() throws Exception {
		int server = echoServer();
		ProxyCatcher pc = new ProxyCatcher();
		// Mode=0 is TCP mode; ServerHost and ServerPort name the echo server.
		assertEquals(0, pc.loadSettings(settings("HeadLess=1\nMode=0\nCustomHook=0\nListenOnPort=" + closedPort() + "\nServerHost=127.0.0.1\nServerPort=" + server + "\n")));
		pc.startFromCommandLine();
		// serverThread is private, so it is read by reflection; its targetPort must equal
		// ServerPort.
		Object listener = get(pc, "serverThread");
		assertTrue(((Thread) listener).isAlive());
		assertEquals(server, get(listener, "targetPort"));
	}

	@Test
	public void probeFindsTheShippedSettingsFile() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and put back in finally, so a throw cannot leave it
		// redirected; test.main must print nothing.
		System.setOut(new PrintStream(out));
		try {
			test.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertEquals("", out.toString());
	}
}
