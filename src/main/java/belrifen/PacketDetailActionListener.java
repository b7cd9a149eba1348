package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Packet Detailed View" button listener that shows the selected packet.
 */
final class PacketDetailActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	PacketDetailActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * Shows whichever row the table has selected at click time; the event carries no row.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.showSelectedPacket();
	}
	
}
