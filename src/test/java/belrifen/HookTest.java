/*
 * Tests hooks, the settings file and the BelriFen embedding class against TestHook, whose static
 * counters are read by reflection. The counters last for the whole JVM, so each test compares them
 * before and after instead of with fixed numbers. Settings files are temporary files handed over
 * as file URLs.
 */
package belrifen;

import static belrifen.TestSupport.*;
import static org.junit.Assert.*;

import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;

import org.junit.Test;

/** Jobs 10 to 12: hooks, the settings file and the embedding API. */
public class HookTest {

	/**
	 * URL of TestHook.class on the test class path, as a settings file's UserClass would name it.
	 */
	private static String hookUrl() throws Exception {
		return hookClass().getResource("/TestHook.class").toString();
	}

	/**
	 * Binding the port on all addresses fails with BindException only while something already
	 * holds it.
	 */
	private static boolean bound(int port) throws Exception {
		try (ServerSocket probe = new ServerSocket(port)) {
			return false;
		} catch (BindException e) {
			return true;
		}
	}

	@Test
	public void settingsFileLoadsTheUserClassAndRunsItsSetUp() throws Exception {
		ProxyCatcher pc = new ProxyCatcher();
		int setUps = hookCount("setUps");
		// 0 means success; TestHook is loaded from its URL and its setUp runs once.
		assertEquals(0, pc.loadSettings(settings("HeadLess=1\nMode=0\nCustomHook=1\nUserClass=" + hookUrl() + "\n")));
		assertEquals("TestHook", pc.hook.getClass().getName());
		assertEquals(setUps + 1, hookCount("setUps"));
		assertTrue(pc.headless);
		assertFalse(pc.httpMode);
		assertTrue(pc.customHookEnabled);
		int shutDowns = hookCount("shutDowns");
		new ShutdownHook(pc).run();
		assertEquals(shutDowns + 1, hookCount("shutDowns"));
		// With the hook switched off, the shutdown hook must not call shutDown.
		pc.customHookEnabled = false;
		new ShutdownHook(pc).run();
		assertEquals(shutDowns + 1, hookCount("shutDowns"));
	}

	@Test
	public void onlyTheValueOneTurnsAFlagOnAndFailuresGiveMinusOne() throws Exception {
		ProxyCatcher pc = new ProxyCatcher();
		// "true" and "yes" leave the flags off, while Mode=1 gives HTTP mode.
		assertEquals(0, pc.loadSettings(settings("HeadLess=true\nMode=1\nCustomHook=yes\n")));
		assertFalse(pc.headless);
		assertTrue(pc.httpMode);
		assertFalse(pc.customHookEnabled);
		// Each of these gives -1: no CustomHook line, a UserClass URL that is no class, a string
		// that is no URL, and a settings file that does not exist.
		assertEquals(-1, pc.loadSettings(settings("HeadLess=1\nMode=1\n")));
		assertEquals(-1, pc.loadSettings(settings("HeadLess=1\nMode=1\nCustomHook=1\nUserClass=" + settings("") + "\n")));
		assertEquals(-1, pc.loadSettings(settings("HeadLess=1\nMode=1\nCustomHook=1\nUserClass=not a url\n")));
		assertEquals(-1, pc.loadSettings("file:/nonexistent/BelriFen.properties"));
	}

	@Test
	public void embeddedProxyListensOnTheGivenPortAndRunsTheHook() throws Exception {
		int port = closedPort();
		BelriFen proxy = new BelriFen();
		proxy.setListenOnPort(port);
		proxy.setMode(0);
		int setUps = hookCount("setUps");
		int shutDowns = hookCount("shutDowns");
		// setCustomHook runs the hook's setUp at once, before start.
		proxy.setCustomHook(newHook());
		assertEquals(setUps + 1, hookCount("setUps"));
		proxy.start();
		assertTrue(bound(port));
		proxy.shutDown();
		assertEquals(shutDowns + 1, hookCount("shutDowns"));
	}

	@Test
	public void embeddedTcpModeNeedsAHostAndAServerThatIsUp() throws Exception {
		BelriFen proxy = new BelriFen();
		// Mode 1 without a server host fails at start with this message.
		proxy.setMode(1);
		try {
			proxy.start();
			fail();
		} catch (Exception e) {
			assertEquals("You need to specify Host you are targeting by calling first setServerHost method", e.getMessage());
		}
		proxy.setServerHost("127.0.0.1");
		proxy.setListenOnPort(closedPort());
		// A port that was bound and then released, so the connect is refused.
		proxy.setServerPort(closedPort());
		try {
			proxy.start();
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ConnectException);
		}
		int port = closedPort();
		proxy = new BelriFen();
		proxy.setMode(1);
		proxy.setServerHost("127.0.0.1");
		// With the echo server up, start succeeds and the listen port is taken.
		proxy.setServerPort(echoServer());
		proxy.setListenOnPort(port);
		proxy.start();
		assertTrue(bound(port));
	}
}
