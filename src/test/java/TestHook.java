import belrifen.BelriFenPacket;
import belrifen.CustomHook;

/**
 * Hook class in no package, as users write them: counts its calls and, when asked, bounces each
 * packet back to its sender.
 */
public class TestHook implements CustomHook {
	/**
	 * Static, so the counts build up across tests; callers compare against a count read first.
	 */
	public static int setUps, packets, shutDowns;
	public static boolean bounce;

	public void setUp() {
		setUps++;
	}

	public void modifyPacket(BelriFenPacket packet) {
		packets++;
		if (bounce) {
			packet.bounceBack = true;
			// Decoding and re-encoding use the default charset, so non-text bytes may not survive
			// the round trip.
			packet.packetbytes = ("bounced " + new String(packet.packetbytes)).getBytes();
		}
	}

	public void shutDown() {
		shutDowns++;
	}
}
