/*
 * Relays one server connection back to a client socket. ClientRelayThread calls sendPacket, which
 * opens the server socket on first use and writes each request. run reads the replies, passes each
 * through the custom hook and, in catch mode, through the editor, whose result comes back through
 * receiveBytes. With secured set, run forwards each read as its own packet; otherwise it gathers
 * one whole response, sends it and closes both sockets. finished tells the client relay whether
 * this relay can still be reused.
 */
package belrifen;

import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public final class ServerRelayThread
        extends Thread implements PacketCallback {
    private byte[] buffer = new byte[5000];
    Socket clientSocket;
    Socket serverSocket;
    String host;
    int port;
    int threadId;
    String clientAddress = "";
    /**
     * Set when run ends, by either exit; ClientRelayThread skips finished relays when matching
     * secure requests.
     */
    public boolean finished = false;
    /**
     * Chooses the streaming read path in run and the 300 ms timeout; sendPacket replaces it with
     * the first packet's secure flag when it opens the socket itself.
     */
    boolean secured = false;
    private ClientRelayThread parent;
    private ListenerThread listener;
    /**
     * Set true by interceptPacket and cleared in receiveBytes; volatile so the 100 ms poll sees
     * the change from another thread.
     */
    private volatile boolean waiting = false;
    private byte[] response;
    /**
     * Ends with CR LF CR LF and nothing after it, since every later byte belongs to the tunnel.
     */
    private static byte[] connectedResponse =
            "HTTP/1.1 200 OK Connection established\r\nProxy-agent: BelriFen\r\n\r\n".getBytes();
    private static byte[] error =
            "Info: BelriFen won't forward CONNECT Request but just Open secured socket on Host".getBytes();
    /**
     * Content-Length 68 counts the trailing CR of lineEnding plus the 67-byte HTML body, so any
     * edit to either part must update the number.
     */
    private static byte[] notFound10Response =
            ("HTTP/1.0 404 Not Found\r\nProxy-agent: BelriFen \r\nContent-Length:68\n" + ClientRelayThread.lineEnding + "<html>ERROR: BelriFen could not found the requested resource</html>").getBytes();
    private static byte[] notFound11Response =
            ("HTTP/1.1 404 Not Found\r\nProxy-agent: BelriFen \r\nContent-Length:68\n" + ClientRelayThread.lineEnding + "<html>ERROR: BelriFen could not found the requested resource</html>").getBytes();
    private boolean tunnelEstablished = false;
    private String remoteAddress = "";
    /**
     * -1 until the first write; each reply packet copies the time of the latest write, so its two
     * stamps bracket the exchange.
     */
    private long sendStartNanos = -1;
    private boolean closed = false;
    private long writeStartNanos, writeEndNanos;
    private long bytesIn = 0, bytesOut = 0, packetsSent = 0, packetsReceived = 0;
    private long totalWriteNanos;
    private long totalBytes = 0;
    private RequestInfo currentPacket;
    private long receiveNanos;

    /**
     * Counts the relay as alive at construction; run lowers the count on both of its exits.
     */
    public ServerRelayThread(ClientRelayThread parent, ListenerThread listener) {
        this.listener = listener;
        this.parent = parent;
        parent.listener.mainFrame.threadsAlive.incrementAndGet();
        if (!parent.listener.mainFrame.headless)
            PacketLogThread.statusChanged = true;
    }

    /**
     * Blocks this relay thread until the editor returns bytes through receiveBytes, polling every
     * 100 ms. editorBusy lets only one caught packet be shown at a time. If an exception is thrown
     * before the wait ends, rq.packetbytes keeps its old bytes.
     */
    private void interceptPacket(RequestInfo rq) {
        try {
            String packetInfo = "Catched packet from server";
            while (!ProxyCatcher.editorBusy.compareAndSet(false, true))
                Thread.sleep(100);
            waiting = true;
            ProxyCatcher.showDetail(rq.packetbytes, packetInfo, true, this, rq.packetIndex, (byte) 1);

            while (waiting) {
                Thread.sleep(100);
            }
            ProxyCatcher.editorBusy.set(false);

            // The editor's bytes replace the packet, and the caller writes them to the client.
            rq.packetbytes = response;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the response before clearing the volatile flag, so interceptPacket reads it only
     * after it is set.
     */
    @Override
    public final void receiveBytes(byte[] bytes) {
        response = bytes;
        waiting = false;
    }

    /**
     * Opens the server connection on the first packet and reuses it afterwards. A CONNECT request
     * is never forwarded; the client is sent the 200 reply instead. In transparent mode a failure
     * sends a 404 to the client; in tcp mode it closes the client connection.
     */
    public final void sendPacket(RequestInfo rq) {
        try {
            // Only the first call connects. In tcp mode ListenerThread supplies an open socket, so
            // this is skipped and secured keeps its preset value.
            if (serverSocket == null) {
                serverSocket = new Socket(host, port);
                remoteAddress = serverSocket.getRemoteSocketAddress().toString();
                secured = rq.secure;
                try {
                    // The 300 ms timeout makes the streaming loop in run come back often;
                    // unsecured relays wait up to 3000 ms.
                    if (secured)
                        serverSocket.setSoTimeout(300);
                    else
                        serverSocket.setSoTimeout(3000);
                } catch (SocketException ex) {
                    ex.printStackTrace();
                }
            }
            if (!rq.connectRequest) {
                // Unless headless or the forward-headers box is checked, the bytes go through
                // HttpUtil.stripConnectionHeaders first; outgoingBytes records what was written to
                // the server.
                if (parent.listener.mainFrame.headless || ProxyCatcher.forwardHeadersCheck.isSelected())
                    rq.outgoingBytes = rq.packetbytes;
                else
                    rq.outgoingBytes = HttpUtil.stripConnectionHeaders(rq.packetbytes);
                serverSocket.getOutputStream().write(rq.outgoingBytes);
                // Taken after the write returns; run copies it onto each later reply packet.
                sendStartNanos = System.nanoTime();
                serverSocket.getOutputStream().flush();
                parent.listener.mainFrame.queuePacket(rq);
            } else {
                // establish tunneled connection between client and server
                parent.listener.mainFrame.queuePacket(rq);
                // After a CONNECT, run closes the client socket when the server ends the stream.
                tunnelEstablished = true;
                clientSocket.getOutputStream().write(connectedResponse);
                clientSocket.getOutputStream().flush();
                // The 200 reply is logged as a server packet only when there is a UI.
                if (!parent.listener.mainFrame.headless) {
                    RequestInfo rq2 = new RequestInfo(this.threadId, ProxyCatcher.nextSequence(), connectedResponse, connectedResponse.length, false, false);
                    parent.listener.mainFrame.queuePacket(rq2);
                }
            }
        } catch (Exception ex) {
            // Example: in transparent mode, a failed connect for a secure request sends the
            // HTTP/1.1 404 and leaves the client connection open, while a plain request gets the
            // HTTP/1.0 404 and the client output is closed. In tcp mode the client socket is
            // simply closed.
            try {
                if (listener.transparent) {
                    if (secured) {
                        RequestInfo rq2 = new RequestInfo(this.threadId, ProxyCatcher.nextSequence(), notFound11Response, notFound11Response.length, false, false);
                        parent.listener.mainFrame.queuePacket(rq2);
                        clientSocket.getOutputStream().write(notFound11Response);
                        clientSocket.getOutputStream().flush();
                    } else {
                        if (!parent.listener.mainFrame.headless) {
                            RequestInfo rq2 = new RequestInfo(this.threadId, ProxyCatcher.nextSequence(), notFound10Response, notFound10Response.length, false, false);
                            parent.listener.mainFrame.queuePacket(rq2);
                        }
                        clientSocket.getOutputStream().write(notFound10Response);
                        clientSocket.getOutputStream().flush();
                        clientSocket.getOutputStream().close();
                    }
                } else
                    clientSocket.close();
            } catch (Exception ex2) {
            }
        }

    }

    /**
     * Polls every 15 ms while the listener runs, both sockets are usable and the server has not
     * ended its stream. The non-secured path closes the client socket after one response, which
     * ends the loop.
     */
    @Override
    public final void run() {
        try {
            RequestInfo rq = null;
            while (listener.running && !clientSocket.isClosed() && clientSocket != null &&
                    !clientSocket.isOutputShutdown() && serverSocket != null && !serverSocket.isInputShutdown() &&
                    !closed) {
                Thread.sleep(15);
                if (secured) {
                    try {
                        int cnt, size;
                        // If more bytes are ready than the buffer holds, the buffer grows to that
                        // size so one read can take them all, and it never shrinks. Example: 12000
                        // available bytes replace the 5000-byte buffer with a 12000-byte one.
                        if ((size = serverSocket.getInputStream().available()) > buffer.length)
                            buffer = new byte[size]; // increase buffer
                        cnt = serverSocket.getInputStream().read(buffer);
                        receiveNanos = System.nanoTime();
                        // The server ended its stream; the loop stops, and for a CONNECT tunnel
                        // the client output is closed too.
                        if (cnt == -1) {
                            closed = true;
                            if (tunnelEstablished) {
                                // tunneled connection is closed gracefully -> just close client output
                                clientSocket.getOutputStream().close();
                            }
                        } else if (cnt > 0) {
                            // Server activity also refreshes the client relay's idle clock, so a
                            // long download keeps the transparent-mode 6000 ms limit from closing
                            // the client.
                            parent.lastActivityMillis = System.currentTimeMillis();
                            rq = new RequestInfo(this.threadId, ProxyCatcher.nextSequence(), buffer, cnt, false, false);
                            currentPacket = rq;
                            rq.ipClient = clientAddress;
                            rq.ipHost = this.remoteAddress;
                            rq.outgoingBytes = rq.packetbytes; // same as outgoing since we don't know any better
                            rq.sendStartNanos = sendStartNanos;
                            rq.receiveNanos = receiveNanos;
                            // A reply stamped earlier than the last send is only reported on
                            // stderr.
                            if (rq.sendStartNanos > rq.receiveNanos) {
                                System.err.println("start=" + rq.sendStartNanos + " end=" + rq.receiveNanos);
                            }
                            // check custom hook
                            if (parent.listener.mainFrame.customHookEnabled) {
                                try {
                                    parent.listener.mainFrame.hook.modifyPacket(rq);
                                    // Bounce back here answers the server instead of the client:
                                    // the packet is logged as client traffic and written to the
                                    // server socket.
                                    if (rq.bounceBack) {
                                        rq.fromClient = true; // mark as from client
                                        parent.listener.mainFrame.queuePacket(rq);
                                        serverSocket.getOutputStream().write(rq.packetbytes);
                                        serverSocket.getOutputStream().flush();
                                        if (rq.closeAfterSend)
                                            serverSocket.getOutputStream().close();
                                        continue;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Outside catch mode the packet is logged only when there is a UI. The
                            // catch path always logs it and adds the write to the timing totals.
                            if (!ProxyCatcher.catchMode) {
                                if (ProxyCatcher.timingEnabled)
                                    writeStartNanos = System.nanoTime();
                                clientSocket.getOutputStream().write(rq.packetbytes, 0, rq.packetbytes.length);
                                clientSocket.getOutputStream().flush();
                                rq.host = host;
                                if (!parent.listener.mainFrame.headless) {
                                    parent.listener.mainFrame.queuePacket(rq);
                                }
                            } else {
                                // interceptPacket replaces packetbytes, so outgoingBytes is reset
                                // to the edited bytes.
                                interceptPacket(rq);
                                rq.outgoingBytes = rq.packetbytes;
                                if (ProxyCatcher.timingEnabled)
                                    writeStartNanos = System.nanoTime();
                                clientSocket.getOutputStream().write(rq.packetbytes, 0, rq.packetbytes.length);
                                clientSocket.getOutputStream().flush();
                                if (ProxyCatcher.timingEnabled) {
                                    writeEndNanos = System.nanoTime();
                                    totalWriteNanos += (writeEndNanos - writeStartNanos);
                                    totalBytes += rq.packetbytes.length;
                                }
                                rq.host = host;
                                parent.listener.mainFrame.queuePacket(rq);
                            }
                        }

                    } catch (SocketTimeoutException ste) {
                        // do nothing
                    }
                } else {
                    // Starts with a 500000-byte buffer. The first read waits up to 3000 ms and
                    // later reads 300 ms, so the response counts as complete when the server
                    // closes or goes quiet for 300 ms.
                    byte[] content = new byte[500000];
                    int cumul = 0;
                    int cnt;
                    serverSocket.setSoTimeout(3000);
                    try {
                        while (-1 < (cnt = serverSocket.getInputStream().read(buffer))) {
                            serverSocket.setSoTimeout(300);
                            // When the next chunk would not fit, the array at least doubles.
                            // Example: with 499000 bytes held and 5000 arriving, it grows to
                            // 1000000 bytes.
                            if (cnt > content.length - cumul)
                                content = Arrays.copyOf(content, Math.max(content.length * 2, cumul + cnt));
                            System.arraycopy(buffer, 0, content, cumul, cnt);
                            cumul += cnt;
                        }
                        // Reached only when the server closed the stream; if the 300 ms timeout
                        // fires instead, receiveNanos is moved back by those 300 ms, so it marks
                        // the last data rather than the timeout.
                        receiveNanos = System.nanoTime();
                        parent.lastActivityMillis = System.currentTimeMillis();
                    } catch (SocketTimeoutException ste) {
                        // socket timed out -> we are done receiving
                        receiveNanos = System.nanoTime() - 300000000;

                    }
                    // cumul is 0 when the server sent nothing, giving an empty packet that is
                    // still forwarded and logged.
                    rq = new RequestInfo(this.threadId, ProxyCatcher.nextSequence(), content, cumul, false, false);
                    rq.ipClient = clientAddress;
                    rq.ipHost = this.remoteAddress;
                    rq.receiveNanos = receiveNanos;
                    rq.sendStartNanos = sendStartNanos;
                    // check custom hook
                    if (parent.listener.mainFrame.customHookEnabled) {
                        // Unlike the secured path, a hook exception here is not caught locally; it
                        // ends run through the outer catch.
                        parent.listener.mainFrame.hook.modifyPacket(rq);
                        if (rq.bounceBack) {
                            rq.fromClient = true; // mark as from client
                            parent.listener.mainFrame.queuePacket(rq);
                            serverSocket.getOutputStream().write(rq.packetbytes);
                            serverSocket.getOutputStream().flush();
                            if (rq.closeAfterSend)
                                serverSocket.getOutputStream().close();
                            continue;
                        }
                    }

                    // let the user edit the packet if catching is on
                    if (ProxyCatcher.catchMode) {
                        // In catch mode the reply is written without an immediate flush or timing;
                        // the flush after logging sends it.
                        interceptPacket(rq);
                        clientSocket.getOutputStream().write(rq.packetbytes, 0, rq.packetbytes.length);
                    } else {
                        if (ProxyCatcher.timingEnabled)
                            writeStartNanos = System.nanoTime();
                        clientSocket.getOutputStream().write(rq.packetbytes, 0, rq.packetbytes.length);
                        clientSocket.getOutputStream().flush();
                        if (ProxyCatcher.timingEnabled) {
                            writeEndNanos = System.nanoTime();
                            totalWriteNanos += (writeEndNanos - writeStartNanos);
                            totalBytes += rq.packetbytes.length;
                        }
                    }
                    rq.host = host;
                    parent.listener.mainFrame.queuePacket(rq);
                    clientSocket.getOutputStream().flush();
                    // Closing the client output also closes the client socket, so the main loop
                    // ends after this one exchange.
                    clientSocket.getOutputStream().close();
                    serverSocket.close();
                }// end of else() - not secured
            } // end of while() - main loop
            if (clientSocket.isOutputShutdown()) {
                System.out.println("client was shutdown- lets dye also");
                clientSocket = null;
            }
            // Both sockets are closed here only on a stop request or after the server ended its
            // stream.
            if (!listener.running || closed) {
                // listener is not running or the server ended the stream -> close the sockets!
                try {
                    serverSocket.close();
                    clientSocket.close();
                } catch (Exception ex) {
                }
            }
            serverSocket = null;
            parent.listener.mainFrame.threadsAlive.decrementAndGet();
            PacketLogThread.statusChanged = true;
            // Set on both exits, so ClientRelayThread stops choosing this relay for reuse.
            finished = true;
        } // end global try..catch
        catch (Exception ex) {
            // Any failure still lowers the alive count and marks the relay finished before both
            // sockets are closed.
            parent.listener.mainFrame.threadsAlive.decrementAndGet();
            PacketLogThread.statusChanged = true;
            finished = true;
            try {
                serverSocket.close();
                clientSocket.close();
                try {
                    this.finalize();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Exception e) {
            }
        }
    }
}
