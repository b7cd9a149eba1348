/*
 * Find button handler that moves the packet editor's selection to the next match of the search
 * text.
 */
package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindNextListener implements ActionListener {
	private PacketEditorFrame frame;

	FindNextListener(PacketEditorFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent ke) {
		frame.findNext();
	}
}
