/*
 * Accepts client connections on serverSocket and starts one ClientRelayThread for each. In tcp
 * mode (httpMode off) it also connects to the fixed target host and port, and starts a paired
 * ServerRelayThread that uses that connection. In transparent mode each client relay creates its
 * server relays itself, one per request destination. serverSocket must be assigned before start,
 * and clearing running stops the loop only after the next accept returns.
 */
package belrifen;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import javax.swing.JOptionPane;

public final class ListenerThread extends Thread {
    private String targetHost = "";
    private int targetPort = 0;
    /**
     * Copied from httpMode at construction; the client and server relays read it to choose routing
     * and error handling.
     */
    public boolean transparent;
    ProxyCatcher mainFrame;
    public ServerSocket serverSocket = null;
    public boolean running = true;

    public ListenerThread(ProxyCatcher mainFrame, int port, String host, int targetPort) {
        this.mainFrame = mainFrame;
        transparent = mainFrame.httpMode;
        targetHost = host;
        this.targetPort = targetPort;
        running = true;
    }

    @Override
    public final void run() {
        try {
            while (running) {
                Socket clientSocket = serverSocket.accept();

                // check if software has expired
                Calendar expDate = Calendar.getInstance();
                // Each accepted connection first compares today with a fixed calendar date and
                // ends the whole process if that date has passed.
                expDate.set(2009, 12, 1);
                Calendar todayDate = Calendar.getInstance();
                if (todayDate.after(expDate)) {
                    System.out.println("This version of BelriFen has expired. Please download last version from www.proxytool.example");
                    if (!mainFrame.headless)
                        JOptionPane.showMessageDialog(null, "This version of BelriFen has expired. Please download last version from www.proxytool.example", "Information", JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                }

                Socket replySocket = null;
                // The target connection is made before any relay exists, so a connect failure
                // leaves the loop through the catch and closes the listening socket.
                if (!mainFrame.httpMode)
                    replySocket = new Socket(targetHost, targetPort);

                ClientRelayThread toServer;
                toServer = new ClientRelayThread(clientSocket, this);


                if (!mainFrame.httpMode) {
                    toServer.host = targetHost;

                    // The server relay gets the already connected socket and is marked secured, so
                    // sendPacket skips connecting and run streams each read as it arrives.
                    toServer.latestServer = new ServerRelayThread(toServer, this);
                    toServer.latestServer.threadId = toServer.threadId;
                    toServer.latestServer.host = targetHost;
                    toServer.latestServer.port = targetPort;
                    toServer.latestServer.secured = true;
                    toServer.latestServer.clientSocket = clientSocket;
                    toServer.latestServer.serverSocket = replySocket;
                    toServer.setPriority(MAX_PRIORITY);
                    toServer.latestServer.start();
                }
                toServer.setPriority(MAX_PRIORITY);
                toServer.start();

            }
        } catch (Exception ex) {
            // Any failure ends listening for good; the listening socket is closed and no further
            // clients are accepted.
            if (!mainFrame.headless)
                mainFrame.tabs.setSelectedIndex(1);
            try {
                serverSocket.close();
            } catch (IOException ex1) {
            }
        }
    }
}
