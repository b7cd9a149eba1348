/*
 * Button handler that turns catching off and then sends the edited packet, by calling sendPacket
 * with true.
 */
package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopCatchingSendListener implements ActionListener {
	private PacketEditorFrame frame;

	StopCatchingSendListener(PacketEditorFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent evt) {
		frame.sendPacket(true);
	}
}
