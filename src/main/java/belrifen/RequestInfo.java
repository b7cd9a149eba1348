/*
 * Holds one relayed chunk of bytes with its routing flags and timing stamps. The constructor
 * copies the first len bytes into a new array only when len differs from the input's length;
 * otherwise the packet keeps the caller's array itself. packetCount counts constructions across
 * all instances.
 */
package belrifen;

import java.util.Date;

public final class RequestInfo
        extends BelriFenPacket {
    private static int packetCount = 0;
    public boolean secure = false;
    public boolean closeAfterSend = false;
    public String host = "";
    public int port;
    public boolean connectRequest;
    public boolean http11;
    public boolean http10;
    public Date timestamp = new Date();
    public byte[] outgoingBytes;
    public long sendStartNanos;
    public long receiveNanos;

    public RequestInfo(int tid, int packetIndex, byte[] input, int len, boolean fromClient, boolean connect) {
        packetCount++;
        if (input.length != len) {
            byte[] packetbytes = new byte[len];
            System.arraycopy(input, 0, packetbytes, 0, len);
            this.packetbytes = packetbytes;
        } else {
            this.packetbytes = input;
        }
        this.threadId = tid;
        this.packetIndex = packetIndex;
        this.fromClient = fromClient;
        this.bounceBack = false;
        this.connectRequest = connect;
    }
}
