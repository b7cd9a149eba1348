/*
 * Mutable record of one packet and where it came from, the type a CustomHook receives.
 */
package belrifen;

public class BelriFenPacket {
    public int threadId;
	public int packetIndex;
	public byte[] packetbytes;
	public boolean fromClient;
	public String ipClient;
	public String ipHost;
	public boolean bounceBack = false;
}
