/*
 * Key handler for the packet editor's search field: Enter moves to the next match, and any other
 * released key restarts the search from the top.
 */
package belrifen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class FindKeyListener implements KeyListener {
	private PacketEditorFrame frame;

	FindKeyListener(PacketEditorFrame frame) {
		this.frame = frame;
	}

	public final void keyPressed(KeyEvent ke) {
	}

	public final void keyReleased(KeyEvent ke) {
		if (ke.getKeyChar() == '\n') {
			frame.findNext();
		}
		else {
			frame.findFromStart();
		}
	}

	public final void keyTyped(KeyEvent ke) {
	}
}
