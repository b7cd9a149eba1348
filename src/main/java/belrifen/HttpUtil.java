/*
 * Static helpers for raw HTTP request bytes: they find where the headers end, drop Connection and
 * Proxy-Connection headers unless forwarding is checked, and parse a request into a RequestInfo.
 * parseRequest can rewrite an absolute URI to a relative one. It records the HTTP version and
 * reads host and port from a CONNECT line or the Host header.
 */
package belrifen;

public final class HttpUtil {
	static char carriageReturn = 13;
	static char lineFeed = 10;

	// index just past the blank line that ends the headers, or -1
	public static int findHeaderEnd(byte[] packetBytes) {
		// Inputs shorter than 5 bytes give -1. The scan stops before length - 3, so a header block
		// that ends the packet still matches.
		if (packetBytes.length < 5) return -1;
		// Only the first 800 bytes are searched, so longer headers give -1. CR LF CR at i marks
		// the blank line, and i + 4 is the index past the final LF; for "A\r\n\r\nB" the CR at 1
		// gives 5, the index of B.
		for (int i = 0; i < 800 && i < packetBytes.length - 3; i++) {
			if (packetBytes[i] == carriageReturn && packetBytes[i + 1] == lineFeed && packetBytes[i + 2] == carriageReturn) {
				return i + 4;
			}
		}
		return -1;
	}

	/**
	 * Cuts from the character before the header name up to the next newline, so the line break
	 * ahead of the header goes and the one after it stays; "a\r\nX: 1\r\nb" becomes "a\r\nb".
	 */
	private static String removeHeader(String originalString, String header) {
		int start = originalString.indexOf(header + ":");
		if (start < 0) return originalString;
		int end = originalString.indexOf("\n", start);
		String newString = originalString.substring(0, start - 1) + originalString.substring(end, originalString.length());
		return newString;
	}

	public static byte[] stripConnectionHeaders(byte[] packetBytes) {
		if (ProxyCatcher.forwardHeadersCheck.isSelected()) return packetBytes;
		String packetString = new String(packetBytes);
		boolean redo = false;
		// Proxy-Connection is handled first because "Connection:" also matches inside it; once it
		// is gone, the next search finds only the plain header.
		if (packetString.indexOf("Proxy-Connection:") > 0) {
			packetString = removeHeader(packetString, "Proxy-Connection");
			redo = true;
		}
		if (packetString.indexOf("Connection:") > 0) {
			packetString = removeHeader(packetString, "Connection");
			redo = true;
		}
		// A new array is built only when a header was removed; otherwise the caller gets back the
		// same array.
		if (redo) return packetString.getBytes();
		return packetBytes;
	}

	public static void parseRequest(RequestInfo info) {
		String requestString = new String(info.packetbytes);
		// Only the first line is treated as the request line; if the first newline is at 0 or
		// there is none, parsing goes straight to the Host header.
		int lineEndIndex = requestString.indexOf("\n");
		if (lineEndIndex > 0) {
			String reqLine = requestString.substring(0, lineEndIndex);
			if (!ProxyCatcher.noRelativeUri) {
				int httpIndex = reqLine.toUpperCase().indexOf("HTTP://");
				if (httpIndex >= 0) {
					int slashAfterHostIndex = reqLine.indexOf("/", httpIndex + 7);
					reqLine = reqLine.substring(0, httpIndex) + reqLine.substring(slashAfterHostIndex, reqLine.length());
					requestString = reqLine + requestString.substring(lineEndIndex, requestString.length());
					info.packetbytes = requestString.getBytes();
				}
			}
			// HTTP/1.1 is checked first; a line with neither version keeps the flags it already
			// had.
			if (reqLine.indexOf("HTTP/1.1") >= 0) {
				info.http11 = true;
				info.http10 = false;
			}
			else if (reqLine.indexOf("HTTP/1.0") >= 0) {
				info.http10 = true;
				info.http11 = false;
			}
			boolean isGet = reqLine.startsWith("GET");
			// CONNECT takes host:port from the request line, marks HTTP/1.1 and a secured tunnel,
			// and skips the Host header.
			if (reqLine.indexOf("CONNECT") >= 0) {
				info.connectRequest = true;
				info.secure = true;
				// The target lies between the first and last spaces, so "CONNECT host:443
				// HTTP/1.1" gives host "host" and port 443.
				String dst = reqLine.substring(reqLine.indexOf(" "), reqLine.lastIndexOf(" "));
				dst = dst.trim();
				String[] d = dst.split(":");
				info.http11 = true;
				info.http10 = false;
				info.host = d[0];
				info.port = Integer.parseInt(d[1]);
				return;
			}
		}
		// The value runs from after "Host:" to the end of its line, and trim drops a trailing CR.
		// "Host: host:8080" gives port 8080, and "Host: host" defaults to 80.
		int hostIndex = requestString.indexOf("Host:");
		if (hostIndex >= 0) {
			String hostLine = requestString.substring(hostIndex, hostIndex + requestString.substring(hostIndex, requestString.length()).indexOf("\n"));
			hostLine = hostLine.substring(hostLine.indexOf(":") + 1, hostLine.length()).trim();
			String host = null;
			String port = null;
			int colonIndex = hostLine.indexOf(":");
			if (colonIndex < 0) {
				host = hostLine;
				port = "80";
			}
			else {
				host = hostLine.substring(0, colonIndex);
				port = hostLine.substring(colonIndex + 1, hostLine.length());
			}
			// An empty host value leaves info.host and info.port as they were.
			if (host.length() > 0) {
				info.host = host;
				info.port = Integer.parseInt(port);
			}
		}

	}

}
