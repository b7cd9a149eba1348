package belrifen;

import static belrifen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 3 and 4: the relays, started behind the expiry check as ListenerThread.run starts them. */
public class RelayTest {
	private ProxyCatcher pc;

	@Before
	public void setUp() {
		pc = new ProxyCatcher();
		pc.headless = true;
		ProxyCatcher.catchMode = false;
	}

	@After
	public void tearDown() throws Exception {
		ProxyCatcher.noRelativeUri = false;
		set(hookClass(), "bounce", false);
	}

	@Test
	public void httpModeSendsToTheHostHeaderServerWithARelativeUri() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		int port = server.getLocalPort();
		// serveOnce gives the request up to its blank line; readAllBytes on the client returns
		// only once the relay closes.
		FutureTask<String> request = serveOnce(server, "HTTP/1.0 200 OK\r\n\r\nhello");
		Socket client = relay(pc);
		// An absolute URI whose port is the test server's; the server must see only "/a".
		client.getOutputStream().write(("GET http://127.0.0.1:" + port + "/a HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
		assertEquals("HTTP/1.0 200 OK\r\n\r\nhello", new String(client.getInputStream().readAllBytes()));
		assertTrue(request.get().startsWith("GET /a HTTP/1.1\r\n"));
	}

	@Test
	public void unreachableServerIsAnsweredWithTheNotFoundPage() throws Exception {
		// Nothing listens on this port, so the relay answers with its own 404 page.
		int port = closedPort();
		Socket client = relay(pc);
		client.getOutputStream().write(("GET / HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
		String answer = new String(client.getInputStream().readAllBytes());
		assertTrue(answer.startsWith("HTTP/1.0 404 Not Found\r\n"));
		assertTrue(answer.endsWith("<html>ERROR: BelriFen could not found the requested resource</html>"));
	}

	@Test
	public void connectTunnelCarriesBytesBothWaysAfterThe200() throws Exception {
		int port = echoServer();
		Socket client = relay(pc);
		OutputStream out = client.getOutputStream();
		InputStream in = client.getInputStream();
		// After the 200 line, bytes pass through unchanged; three rounds show that the tunnel
		// stays open between writes.
		out.write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\n\r\n").getBytes());
		assertTrue(readUntil(in, "\r\n\r\n").startsWith("HTTP/1.1 200 OK Connection established\r\n"));
		for (int i = 1; i <= 3; i++) {
			out.write(("ping" + i).getBytes());
			assertEquals("ping" + i, readUntil(in, "ping" + i));
		}
	}

	@Test
	public void tcpModeRelaysBytesBothWaysToTheOneServer() throws Exception {
		int port = echoServer();
		// TCP mode: the listener's target is the echo server, and bytes go there whatever they
		// hold.
		pc.httpMode = false;
		ListenerThread listener = new ListenerThread(pc, 0, "127.0.0.1", port);
		Socket[] s = pair();
		// wired as ListenerThread.run does after its expiry check
		ClientRelayThread toServer = new ClientRelayThread(s[1], listener);
		toServer.host = "127.0.0.1";
		// The server relay takes the client relay's threadId and host, and writes back to s[1],
		// the accepted socket.
		toServer.latestServer = new ServerRelayThread(toServer, listener);
		toServer.latestServer.threadId = toServer.threadId;
		toServer.latestServer.host = "127.0.0.1";
		toServer.latestServer.port = port;
		toServer.latestServer.secured = true;
		toServer.latestServer.clientSocket = s[1];
		toServer.latestServer.serverSocket = new Socket(LOOPBACK, port);
		toServer.latestServer.start();
		toServer.start();
		// Text that is no HTTP comes back unchanged, twice over one connection.
		for (String text : new String[] {"not http at all", "second"}) {
			s[0].getOutputStream().write(text.getBytes());
			assertEquals(text, readUntil(s[0].getInputStream(), text));
		}
	}

	@Test
	public void hookRunsOnEachPacketAndItsBounceAnswersTheSender() throws Exception {
		// No server is involved: the hook turns the packet round, so "bounced hi" comes from the
		// relay itself, and the packet counter rises by one.
		pc.hook = newHook();
		pc.customHookEnabled = true;
		set(hookClass(), "bounce", true);
		int before = hookCount("packets");
		Socket client = relay(pc);
		client.getOutputStream().write("hi".getBytes());
		assertEquals("bounced hi", readUntil(client.getInputStream(), "bounced hi"));
		assertEquals(before + 1, hookCount("packets"));
	}

	@Test
	public void absoluteUriIsKeptWhenTheOptionIsOff() throws Exception {
		// With the option on, the absolute request line reaches the server unchanged; readAllBytes
		// first waits for the relay to finish.
		ProxyCatcher.noRelativeUri = true;
		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		int port = server.getLocalPort();
		FutureTask<String> request = serveOnce(server, "HTTP/1.0 204 No Content\r\n\r\n");
		Socket client = relay(pc);
		String line = "GET http://127.0.0.1:" + port + "/a HTTP/1.0\r\n";
		client.getOutputStream().write((line + "Host: 127.0.0.1:" + port + "\r\n\r\n").getBytes());
		client.getInputStream().readAllBytes();
		assertTrue(request.get().startsWith(line));
	}
}
