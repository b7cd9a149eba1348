/*
 * Reads the bytes a client sends on one accepted socket and wraps each read in a RequestInfo. Each
 * packet then goes through the optional custom hook and, in catch mode, through the interactive
 * editor. After that it is either written straight back to the client (bounce back) or handed to a
 * ServerRelayThread. In tcp mode ListenerThread creates latestServer before start; in transparent
 * mode the request is parsed and sent to one of up to three remembered server relays, or to a new
 * one. The editor returns edited bytes through receiveBytes, which releases the wait loop in run.
 */
package belrifen;

import java.io.BufferedInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class ClientRelayThread extends Thread implements PacketCallback {
    private static char carriageReturn =
            0x0d;  //CR
    private static char lineFeed =
            0x0a;  //LF
    private static char trailingCarriageReturn =
            0x0d;  //CR
    /**
     * Starting the concatenation with an empty string makes this string concatenation rather than
     * char arithmetic, giving the three characters CR, LF, CR; ServerRelayThread places it between
     * its 404 headers and body.
     */
    protected static final String lineEnding =
            carriageReturn + "" + lineFeed + trailingCarriageReturn;
    private BufferedInputStream clientInput;
    private Socket clientSocket;
    int threadId;
    ListenerThread listener;
    public String host = "";
    /**
     * Updated on each client read and also by the server relays on each server read, so traffic in
     * either direction counts as activity for the transparent-mode 6000 ms idle check.
     */
    long lastActivityMillis = System.currentTimeMillis();

    /**
     * Reused for every read; RequestInfo copies out the bytes when fewer than 5000 arrive, but
     * when a read fills all 5000 the packet refers to this same array.
     */
    private byte[] buffer = new byte[5000];
    /**
     * Set true here before the editor opens and cleared in receiveBytes; volatile so the poll loop
     * in run sees that change from another thread.
     */
    private volatile boolean waiting = false;
    private byte[] editedBytes;
    /**
     * Up to three server relays are remembered, newest first, so secure requests in transparent
     * mode can reuse a live connection to the same host and port.
     */
    ServerRelayThread latestServer;
    private ServerRelayThread previousServer;
    private ServerRelayThread olderServer;

    private String clientAddress = "";

    /**
     * Counts this thread as alive before it starts and sets a 6000 ms read timeout, so the read in
     * run wakes at least that often to recheck the loop condition and the idle limit. A setup
     * failure is only printed.
     */
    public ClientRelayThread(Socket s, ListenerThread listener) {
        this.listener = listener;
        this.threadId = ProxyCatcher.nextThreadId();
        listener.mainFrame.threadsAlive.incrementAndGet();
        if (!listener.mainFrame.headless)
            PacketLogThread.statusChanged = true;
        this.clientSocket = s;
        clientAddress = clientSocket.getRemoteSocketAddress().toString();
        try {
            clientInput = new BufferedInputStream(s.getInputStream());
            s.setSoTimeout(6000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the edited bytes before clearing the volatile flag, so once run sees waiting false,
     * editedBytes already holds the result.
     */
    @Override
    public final void receiveBytes(byte[] bytes) {
        editedBytes = bytes;
        waiting = false;
    }

    /**
     * Loops until the listener stops, input is shut down or the client ends the stream, and each
     * positive read becomes one packet with a fresh sequence number. Any unexpected failure goes
     * to the outer catch, which lowers the alive count and closes the client socket.
     */
    @Override
    public final void run() {
        RequestInfo rq;
        boolean closed = false;
        try {
            while (listener.running && !clientSocket.isInputShutdown() && !closed) {
                try {
                    int cnt;
                    cnt = clientInput.read(buffer);
                    // -1 means the client closed its side; the loop ends and no packet is made.
                    if (cnt == -1) {
                        closed = true;

                    } else if (cnt > 0) {
                        lastActivityMillis = System.currentTimeMillis();
                        int next = ProxyCatcher.nextSequence();
                        rq = new RequestInfo(this.threadId, next, buffer, cnt, true, false);
                        rq.ipClient = clientAddress;
                        rq.ipHost = host;

                        // The hook may change rq in place, including setting bounceBack; a hook
                        // exception is printed and processing goes on with rq as it then stands.
                        if (listener.mainFrame.customHookEnabled) {
                            try {
                                listener.mainFrame.hook.modifyPacket(rq);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // end of try/catch for modfying hookup
                        try {
                            if (ProxyCatcher.catchMode) {
                                String packetInfo = "Catched Packet " + rq.packetIndex + " from client";
                                // editorBusy is shared with the server relays; retrying
                                // compareAndSet every 100 ms lets only one caught packet hold the
                                // editor at a time.
                                while (!ProxyCatcher.editorBusy.compareAndSet(false, true))
                                    Thread.sleep(100);
                                waiting = true;
                                ProxyCatcher.showDetail(rq.packetbytes, packetInfo, true, this, rq.packetIndex, (byte) 0);
                                // Blocks this client's reads until receiveBytes clears waiting;
                                // the repaint keeps the detail window refreshing while it is
                                // shown.
                                while (waiting) {
                                    Thread.sleep(100);
                                    if (ProxyCatcher.detailWindow != null)
                                        ProxyCatcher.detailWindow.repaint();
                                }
                                // Released only after the wait, so no other caught packet from any
                                // relay can open the editor earlier.
                                ProxyCatcher.editorBusy.set(false);
                                rq.packetbytes = editedBytes;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A bounced packet never reaches a server. It is logged as server traffic
                        // and written back to the client, client output is closed if the hook
                        // asked for it, and the next read starts.
                        if (rq.bounceBack) {
                            // handle bounce back
                            rq.fromClient = false; // mark as from server
                            listener.mainFrame.queuePacket(rq);
                            clientSocket.getOutputStream().write(rq.packetbytes);
                            clientSocket.getOutputStream().flush();
                            if (rq.closeAfterSend)
                                clientSocket.getOutputStream().close();

                            continue;
                        }

                        // In tcp mode latestServer was created by ListenerThread before this
                        // thread started, and every packet goes to that one relay.
                        if (!listener.transparent) { // not transparent mode -> proxy to host in question
                            latestServer.sendPacket(rq);
                        } else { // transparent mode -> determine host from request
                            // The routing below depends on rq.host, rq.port and rq.secure as they
                            // stand after parseRequest.
                            HttpUtil.parseRequest(rq);
                            // With no host the packet goes to the newest relay; in transparent
                            // mode that relay exists only if an earlier packet created one.
                            if (rq.host.length() == 0) {
                                // unable to parse host from packet -> just send packet to last host contacted
                                rq.host = latestServer.host;
                                latestServer.sendPacket(rq);
                            } else {
                                // Secure packets check the remembered relays newest first and
                                // reuse the first unfinished one with the same host and port.
                                // Example: with relays for a:443, b:443 and c:443, newest first, a
                                // secure packet for c:443 goes to olderServer if that relay is not
                                // finished.
                                if (rq.secure &&
                                        latestServer != null &&
                                        rq.host.equals(latestServer.host) &&
                                        rq.port == latestServer.port &&
                                        !latestServer.finished) { //secure connection is alive to this same host!
                                    rq.host = latestServer.host;
                                    latestServer.sendPacket(rq);
                                } else if (rq.secure &&
                                        (previousServer != null) &&
                                        (rq.host.equals(previousServer.host)) &&
                                        (rq.port == previousServer.port) &&
                                        !previousServer.finished) {
                                    previousServer.sendPacket(rq);

                                } else if (rq.secure &&
                                        (olderServer != null) &&
                                        (rq.host.equals(olderServer.host)) &&
                                        (rq.port == olderServer.port) &&
                                        !olderServer.finished) {
                                    olderServer.sendPacket(rq);

                                } else if (rq.host.length() > 0) { // only connect if packet contained destination host
                                    // The remembered relays shift down by one, dropping the oldest
                                    // reference, and a new relay becomes the newest. It sends the
                                    // first packet before start, which opens its server socket; if
                                    // that connect fails, serverSocket stays null and the new
                                    // relay's run loop exits at once.
                                    olderServer = previousServer;
                                    previousServer = latestServer;
                                    latestServer = new ServerRelayThread(this, listener);
                                    latestServer.threadId = this.threadId;
                                    latestServer.clientAddress = clientAddress;
                                    latestServer.host = rq.host;
                                    latestServer.port = rq.port;
                                    latestServer.secured = rq.secure;
                                    // The relay shares this client's socket and writes server
                                    // replies to it directly.
                                    latestServer.clientSocket = clientSocket;
                                    latestServer.sendPacket(rq);
                                    latestServer.setPriority(MAX_PRIORITY);
                                    latestServer.start();
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException ste) {
                    // A read timeout is normal. In transparent mode the client socket is closed
                    // once more than 6000 ms pass without activity in either direction, so the
                    // next read fails and run ends in the outer catch.
                    if (listener.transparent) {
                        // hard limit if multiplexed clients side socket...
                        if (System.currentTimeMillis() - lastActivityMillis > 6000) {
                            clientSocket.close();
                        }
                    }
                }
            }
            // The socket is closed here only on a stop request; when the client ended the stream
            // it is left open here.
            if (!listener.running) {
                // close client socket when proxy is requested to stop
                try {
                    clientSocket.close();
                    clientSocket = null;
                } catch (Exception ex) {
                }
            }
            listener.mainFrame.threadsAlive.decrementAndGet();
            PacketLogThread.statusChanged = true;
            return;
        } catch (Exception ex) {
            // Reached by any other failure, including a read on a socket closed by the idle check.
            listener.mainFrame.threadsAlive.decrementAndGet();
            if (!listener.mainFrame.headless)
                PacketLogThread.statusChanged = true;
            try {
                clientSocket.close();
                try {
                    this.finalize();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } catch (Exception ex2) {
            }
        }
    }
}
