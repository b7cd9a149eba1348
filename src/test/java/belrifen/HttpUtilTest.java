/*
 * Checks HttpUtil's static request rules. parsed wraps a string in a RequestInfo, and parseRequest
 * fills its host, port, version and CONNECT fields and may rewrite packetbytes.
 * ProxyCatcher.noRelativeUri is static, so tearDown turns it back off.
 */
package belrifen;

import static org.junit.Assert.*;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;

/** The HTTP rules that proxy mode rests on. */
public class HttpUtilTest {

	private static RequestInfo parsed(String request) {
		// request.length() equals the byte count only because every request here is ASCII.
		RequestInfo info = new RequestInfo(1, 1, request.getBytes(), request.length(), true, false);
		HttpUtil.parseRequest(info);
		return info;
	}

	@After
	public void tearDown() {
		ProxyCatcher.noRelativeUri = false;
	}

	@Test
	public void findHeaderEndLimits() {
		// A blank line with nothing before it gives -1; otherwise the result is the index just
		// past "\r\n\r\n", 5 for "A\r\n\r\n", whatever body follows.
		assertEquals(-1, HttpUtil.findHeaderEnd("\r\n\r\n".getBytes()));
		assertEquals(5, HttpUtil.findHeaderEnd("A\r\n\r\n".getBytes()));
		assertEquals(5, HttpUtil.findHeaderEnd("A\r\n\r\nbody".getBytes()));
		assertEquals(-1, HttpUtil.findHeaderEnd("A\r\nB\r\n".getBytes()));
		// 8 + 800 + 4 = 812 bytes, too long a header for findHeaderEnd, so it gives -1.
		String longHeader = "X-Long: " + "x".repeat(800) + "\r\n\r\n";
		assertEquals(-1, HttpUtil.findHeaderEnd(longHeader.getBytes()));
	}

	@Test
	public void hostHeaderGivesHostAndPortWithDefault80() {
		// A Host without a port gives 80; the version flags follow the request line.
		RequestInfo info = parsed("GET / HTTP/1.0\r\nHost: example.test\r\n\r\n");
		assertEquals("example.test", info.host);
		assertEquals(80, info.port);
		assertTrue(info.http10);
		assertFalse(info.http11);
		info = parsed("GET / HTTP/1.1\r\nHost: 127.0.0.1:8081\r\n\r\n");
		assertEquals("127.0.0.1", info.host);
		assertEquals(8081, info.port);
		assertTrue(info.http11);
		assertFalse(info.secure);
		// Without a Host header the host is empty.
		assertEquals("", parsed("ping\n").host);
	}

	@Test
	public void connectTakesTheRequestLineTargetAndIsSecure() {
		// CONNECT takes host and port from the request line, not from Host, and counts as secure
		// and as HTTP/1.1 even on a 1.0 line.
		RequestInfo info = parsed("CONNECT 127.0.0.1:443 HTTP/1.0\r\nHost: other:1\r\n\r\n");
		assertTrue(info.connectRequest);
		assertTrue(info.secure);
		assertTrue(info.http11);
		assertEquals("127.0.0.1", info.host);
		assertEquals(443, info.port);
	}

	@Test
	public void absoluteUriIsMadeRelativeUnlessTheOptionIsOff() {
		String request = "GET http://example.test/a/b?c HTTP/1.1\r\nHost: example.test\r\n\r\n";
		// The scheme and host are cut from the request line, leaving path and query.
		assertEquals("GET /a/b?c HTTP/1.1\r\nHost: example.test\r\n\r\n", new String(parsed(request).packetbytes));
		ProxyCatcher.noRelativeUri = true;
		assertEquals(request, new String(parsed(request).packetbytes));
	}

	@Test
	public void connectionHeadersAreStrippedUnlessForwarded() {
		// With the check unselected, Proxy-Connection and Connection lines are dropped; a request
		// holding neither comes back as the same array.
		ProxyCatcher.forwardHeadersCheck = new JCheckBox("", false);
		String request = "GET / HTTP/1.1\r\nProxy-Connection: keep-alive\r\nHost: h\r\nConnection: close\r\n\r\n";
		assertEquals("GET / HTTP/1.1\r\nHost: h\r\n\r\n", new String(HttpUtil.stripConnectionHeaders(request.getBytes())));
		byte[] plain = "GET / HTTP/1.1\r\nHost: h\r\n\r\n".getBytes();
		assertSame(plain, HttpUtil.stripConnectionHeaders(plain));
		ProxyCatcher.forwardHeadersCheck.setSelected(true);
		assertEquals(request, new String(HttpUtil.stripConnectionHeaders(request.getBytes())));
	}
}
