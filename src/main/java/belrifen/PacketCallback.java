/*
 * Receives the bytes of an edited packet when one of the packet editor's send buttons is used.
 */
package belrifen;

public interface PacketCallback {
	public void receiveBytes(byte[] newPacket);
}
