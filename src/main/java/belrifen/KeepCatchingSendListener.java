/*
 * Button handler that sends the edited packet and leaves catching as it is, by calling sendPacket
 * with false.
 */
package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class KeepCatchingSendListener implements ActionListener {
	private PacketEditorFrame frame;

	KeepCatchingSendListener(PacketEditorFrame frame2) {
		this.frame = frame2;
	}

	public final void actionPerformed(ActionEvent evt) {
		frame.sendPacket(false);
	}
}
